// Stand-in for the Facebook SDK's GraphRequest (a sign-in and social service not available here):
// answers the Graph API friend paths for the stand-in's player, who has no friends: an empty
// list with no further pages. Without an access token, or for any other path, the answer is an
// error (no JSON).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(accessToken, answer()));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || !graphPath.matches("/?me/(friends|invitable_friends|taggable_friends)")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("data", new JSONArray());
            json.put("summary", new JSONObject().put("total_count", 0));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
