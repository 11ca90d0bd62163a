/*
 * Receives an advertising ID string once it has been read.
 */
package com.cynorix.msdk.core.util;

public interface GoogleIdReadCallback {
	void onGoogleAdIdRead(String googleId);
}
