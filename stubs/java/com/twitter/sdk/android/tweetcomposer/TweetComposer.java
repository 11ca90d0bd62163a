// Stand-in for Twitter Kit's TweetComposer (a sign-in and social service not available here): its
// intent opens the stand-in compose screen, TweetComposerActivity, with the text and image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, TweetComposerActivity.class);
            intent.putExtra(TweetComposerActivity.EXTRA_TEXT, text);
            if (image != null) {
                intent.putExtra(TweetComposerActivity.EXTRA_IMAGE, image.toString());
            }
            return intent;
        }
    }
}
