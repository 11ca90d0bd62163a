// Stand-in for the Facebook SDK's GraphRequest (a sign-in and social service not available here):
// answers the Graph API friend paths for the stand-in's player, who has FRIENDS friends of each
// kind (friends, invitable_friends, taggable_friends), made from the token's user id and a
// counter, PAGE to a page with next/previous links. Without an access token, or for any other
// path, the answer is an error (no JSON).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final int FRIENDS = 5;
    private static final int PAGE = 2;
    private static final Pattern FRIEND_PATH = Pattern.compile("/?me/(friends|invitable_friends|taggable_friends)(?:\\?offset=(\\d+))?");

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
        Matcher path = FRIEND_PATH.matcher(graphPath);
        if (accessToken == null || !path.matches()) {
            return null;
        }
        String kind = path.group(1);
        int offset = path.group(2) == null ? 0 : Integer.parseInt(path.group(2));
        try {
            JSONArray data = new JSONArray();
            for (int i = offset; i < Math.min(offset + PAGE, FRIENDS); i++) {
                data.put(new JSONObject().put("id", accessToken.getUserId() + "-" + kind + "-" + (i + 1))
                        .put("name", kind + " " + (i + 1)));
            }
            JSONObject paging = new JSONObject();
            if (offset + PAGE < FRIENDS) {
                paging.put("next", "me/" + kind + "?offset=" + (offset + PAGE));
            }
            if (offset > 0) {
                paging.put("previous", "me/" + kind + "?offset=" + Math.max(0, offset - PAGE));
            }
            JSONObject json = new JSONObject();
            json.put("data", data);
            json.put("paging", paging);
            json.put("summary", new JSONObject().put("total_count", FRIENDS));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
