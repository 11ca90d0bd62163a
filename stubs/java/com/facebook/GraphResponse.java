// Stand-in for the Facebook SDK's GraphResponse (a sign-in and social service not available
// here): the answer's JSON (null on error) and its paging.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final AccessToken accessToken;
    private final JSONObject json;

    GraphResponse(AccessToken accessToken, JSONObject json) {
        this.accessToken = accessToken;
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    /** The request for the next or previous page, or null when the answer names none. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = json == null ? null : json.optJSONObject("paging");
        String link = paging == null ? null : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        if (link == null) {
            return null;
        }
        return GraphRequest.newGraphPathRequest(accessToken, link, null);
    }
}
