// Stand-in for Twitter Kit's Result (a sign-in and social service not available here).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
