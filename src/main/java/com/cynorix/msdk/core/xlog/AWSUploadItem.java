/*
 * Holds three strings describing one upload target: a client IP, an object key and a presigned
 * URL, with plain accessors and a toString that quotes each value. The first two share their names
 * with fields of AWSParamItem, but nothing here links or validates them.
 */
package com.cynorix.msdk.core.xlog;

public class AWSUploadItem {
    private String client_ip;
    private String object_key;
    private String presign_url;

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public String getObject_key() {
        return object_key;
    }

    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public String getPresign_url() {
        return presign_url;
    }

    public void setPresign_url(String presign_url) {
        this.presign_url = presign_url;
    }

    @Override
    public String toString() {
        return "AWSUploadItem{" +
                "client_ip='" + client_ip + '\'' +
                ", object_key='" + object_key + '\'' +
                ", presign_url='" + presign_url + '\'' +
                '}';
    }
}
