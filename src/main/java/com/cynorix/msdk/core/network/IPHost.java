/*
 * Pairs an IP address with the host name to use with it. isEnable returns true only when both
 * strings are non-empty, so null or empty in either one makes the pair unusable.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

public class IPHost {

    // IP
    public String ip;
    // 虚拟HOST
    public String host;

    // 构造函数
    public IPHost(String ip, String host) {
        this.ip = ip;
        this.host = host;
    }

    /**
     * 判断是否可用
     * @return true-可用 false-不可用
     */
    public boolean isEnable() {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(host)) {
            return false;
        }
        return true;
    }

    /**
     * 重写toString方法
     * @return 返回字符串
     */
    @Override
    public String toString() {
        return "IPHost{" +
                "ip='" + ip + '\'' +
                ", host='" + host + '\'' +
                '}';
    }
}
