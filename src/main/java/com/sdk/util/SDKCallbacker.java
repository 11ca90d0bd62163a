package com.sdk.util;

/**
 * Receives every SDK result meant for Lua as a numeric code and its data text.
 */
public interface SDKCallbacker {
    void finish(int code, String data);
}
