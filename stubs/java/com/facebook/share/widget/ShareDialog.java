// Stand-in for the Facebook SDK's ShareDialog (a sign-in and social service not available here):
// show opens the stand-in FacebookActivity for a result under the SDK's share request code; the
// answer comes back through the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    /** The Facebook SDK's share request code (0xface + 1). */
    private static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("share failed, result " + resultCode));
                }
            }
        });
    }

    /**
     * Unlike the Facebook SDK's ShareDialog, which picks a mode for the content such as the native
     * app or a web dialog, this stub always starts FacebookActivity, with the link, quote or photo
     * URLs copied into extras.
     */
    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra("link", content.getContentUrl().toString());
        }
        if (content instanceof ShareLinkContent) {
            intent.putExtra("quote", ((ShareLinkContent) content).getQuote());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> photos = new ArrayList<String>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(String.valueOf(photo.getImageUrl()));
            }
            intent.putStringArrayListExtra("photos", photos);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
