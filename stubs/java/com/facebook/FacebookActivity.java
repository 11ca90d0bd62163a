// Stand-in for the Facebook SDK's FacebookActivity, its login, share and game-request screen (a
// sign-in and social service not available here). Started for a result, it finishes at once with
// RESULT_OK. Login: a token for the app's player; the user id is made from what was passed (the
// app's package), so the same app always logs in as the same player, and the token carries a
// counter. Share and game request: the post or request id carries the counter; a request goes to
// no recipients. A game request without a message is refused, as the SDK does: the screen answers
// RESULT_FIRST_USER, which the dialog reports as an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_GAME_REQUEST = "apprequest";

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    private static final AtomicInteger counter = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getStringExtra(EXTRA_ACTION);
        String userId = Long.toString((getPackageName() + "/facebook").hashCode() & 0xffffffffL);
        int n = counter.incrementAndGet();
        Intent data = new Intent();
        if (ACTION_LOGIN.equals(action)) {
            Log.i("FacebookActivity", "login " + request.getStringArrayListExtra(EXTRA_PERMISSIONS));
            data.putExtra(EXTRA_TOKEN, "fbtoken." + userId + "." + n);
            data.putExtra(EXTRA_USER_ID, userId);
        } else if (ACTION_SHARE.equals(action)) {
            Log.i("FacebookActivity", "shared " + request.getExtras());
            data.putExtra(EXTRA_POST_ID, userId + "_" + n);
        } else if (ACTION_GAME_REQUEST.equals(action)) {
            Log.i("FacebookActivity", "game request " + request.getExtras());
            if (TextUtils.isEmpty(request.getStringExtra("message"))) {
                setResult(RESULT_FIRST_USER);
                finish();
                return;
            }
            data.putExtra(EXTRA_REQUEST_ID, Integer.toString(n));
            data.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
