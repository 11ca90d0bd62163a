// Stand-in for Play Core's OnSuccessListener (Play Store service, not available here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
