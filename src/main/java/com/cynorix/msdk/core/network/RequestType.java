/*
 * HTTP method read by Request.execute: POST builds a request body, and any other value builds a
 * GET URL.
 */
package com.cynorix.msdk.core.network;

public enum RequestType {
    GET,
    POST;
}
