/*
 * Receives the outcome of an App Set ID read: the ID, an error, or a cancellation.
 */
package com.cynorix.msdk.core.util;

public interface GoogleAsidReadCallback {
    public void onGoogleAsidReadSuccess(String googleAsid);

    public void onGoogleAsidReadFailed(Exception exception);

    public void onGoogleAsidReadCancel();
}
