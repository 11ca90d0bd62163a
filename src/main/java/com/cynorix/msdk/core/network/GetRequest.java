/*
 * GET request. The URL is built from mParams, mHost and mPath by HttpUtils.generateRequestUrl and
 * sent with mHeaders and mTag; the body-based hooks return null because no body is sent.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

public class GetRequest extends Request {

    protected GetRequest(String url) {
        super(url);
        setRequestType(RequestType.GET);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        return null;
    }

    @Override
    protected String generateGetUrl() {
        return HttpUtils.generateRequestUrl(mParams, mHost, mPath);
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        return HttpUtils.appendHeaders(
                new okhttp3.Request.Builder(), mHeaders)
                .get()
                .url(url)
                .tag(mTag)
                .build();
    }

}
