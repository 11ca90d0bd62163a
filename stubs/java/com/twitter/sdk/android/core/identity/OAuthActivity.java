// Stand-in for Twitter Kit's OAuthActivity, its sign-in screen (a sign-in and social service not
// available here). Started for a result, it finishes at once with RESULT_OK and a session: the
// user id and screen name are made from what was passed (the app's package), so the same app
// always signs in as the same player; the token and secret carry a counter.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class OAuthActivity extends Activity {
    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_SECRET = "ts";
    static final String EXTRA_SCREEN_NAME = "screen_name";
    static final String EXTRA_USER_ID = "user_id";

    private static final AtomicInteger signIns = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long userId = (getPackageName() + "/twitter").hashCode() & 0xffffffffL;
        int n = signIns.incrementAndGet();
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, userId + "-token" + n);
        data.putExtra(EXTRA_SECRET, "secret" + n);
        data.putExtra(EXTRA_USER_ID, userId);
        data.putExtra(EXTRA_SCREEN_NAME, "player" + userId);
        setResult(RESULT_OK, data);
        finish();
    }
}
