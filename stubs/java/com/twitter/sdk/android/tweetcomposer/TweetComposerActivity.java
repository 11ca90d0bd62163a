// Stand-in for the Twitter compose screen that Twitter Kit's TweetComposer intent opens (a social
// service not available here). Started for a result, it logs the tweet and finishes at once with
// RESULT_OK and a tweet id that carries a counter.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class TweetComposerActivity extends Activity {
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_TWEET_ID = "tweet_id";

    private static final AtomicInteger tweets = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TweetComposer", "tweet " + getIntent().getStringExtra(EXTRA_TEXT) + " image " + getIntent().getStringExtra(EXTRA_IMAGE));
        Intent data = new Intent();
        data.putExtra(EXTRA_TWEET_ID, Long.toString(tweets.incrementAndGet()));
        setResult(RESULT_OK, data);
        finish();
    }
}
