/*
 * Receives the install referrer as a JSON string, or a failure with no detail.
 */
package com.cynorix.msdk.core.util;

public interface InstallReferrerInfoCallback {
	void onInstallReferrerReadSuccess(String installReferrer);

	void onInstallReferrerReadFailed();
}
