/*
 * Builds okhttp POST requests for the shared Request base. The body is a body already set on the
 * request if there is one, otherwise one made by HttpUtils from the parameters with the signing,
 * encoding and key settings, and the final request is built from that body with the stored headers
 * and tag.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

public class PostRequest extends Request {

    protected PostRequest(String host) {
        super(host);
        setRequestType(RequestType.POST);
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (requestBody != null) {
            return requestBody;
        }
        return HttpUtils.generateRequestBody(
                this.mParams,
                this.getUnSignParams(),
                this.getNeedSign(),
                this.getNeedEncode(),
                this.getEncryptKey(),
                this.getSignatureKey());
    }

    @Override
    protected String generateGetUrl() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        // The URL is host and path concatenated as they are, so any separator between them must
        // already be part of one of the two.
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), mHeaders)
                .post(requestBody)
                .url(mHost + mPath)
                .tag(mTag).build();
    }
}
