/*
 * POST request for data reporting. The body is a preset requestBody if one is set, otherwise
 * getRequestData encrypted with getEncryptKey through HttpUtils. The request targets mHost + mPath
 * with mHeaders and mTag, and the URL-based and GET URL hooks return null.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

public class DataReportRequest extends Request {

    protected DataReportRequest(String url) {
        super(url);
        setRequestType(RequestType.POST);
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (requestBody != null)
            return requestBody;

        return HttpUtils.generateRequestBody(getRequestData(), getEncryptKey());
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        return HttpUtils.appendHeaders(
                new okhttp3.Request.Builder(), mHeaders)
                .post(requestBody)
                .url(mHost + mPath)
                .tag(mTag)
                .build();
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        return null;
    }

    @Override
    protected String generateGetUrl() {
        return null;
    }

}
