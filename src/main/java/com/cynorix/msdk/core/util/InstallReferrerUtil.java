/*
 * Opens a connection to the Play install referrer service and, once setup finishes, packs the
 * referrer details into a JSON string for the callback. startConnection builds a new client on
 * each call and keeps it in the static referrerClient. The listener handles the response code and
 * then ends the connection through the client it captured. Only the OK code can lead to success;
 * every other code, and any exception thrown while reading, reports a failure.
 */
package com.cynorix.msdk.core.util;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

public class InstallReferrerUtil extends BaseUtil {

	private final static String TAG = "InstallReferrerUtil";
	/**
	 * The latest client; each startConnection replaces it, and its listener keeps its own client.
	 */
	static InstallReferrerClient referrerClient;

	public static void startConnection(InstallReferrerInfoCallback callback) {

		// 创建这个类 获取安装来源
		final InstallReferrerClient client = InstallReferrerClient.newBuilder(getContext()).build();
		referrerClient = client;
		// Every response code ends the connection below; codes with no case here report a failure.
		client.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established
						try {
							ReferrerDetails response = client.getInstallReferrer();
							String installReferrer = response.getInstallReferrer();
							long referrerClickTime = response.getReferrerClickTimestampSeconds();
							long appInstallTime = response.getInstallBeginTimestampSeconds();
							long referrerClickTimeServer= response.getReferrerClickTimestampServerSeconds();
							long appInstallTimeServer= response.getInstallBeginTimestampServerSeconds();
							String version= response.getInstallVersion();
							boolean googlePlayInstant= response.getGooglePlayInstantParam();

							JSONObject jsonObject = new JSONObject();
							jsonObject.put("install_referrer",installReferrer);
							// All four timestamps are in seconds; the _server variants come from
							// the server-side timestamp getters of ReferrerDetails.
							jsonObject.put("referrer_click_timestamp",referrerClickTime);
							jsonObject.put("referrer_begin_timestamp",appInstallTime);
							jsonObject.put("referrer_click_timestamp_server",referrerClickTimeServer);
							jsonObject.put("referrer_begin_timestamp_server",appInstallTimeServer);
							// If getInstallVersion returns null, JSONObject.put removes the
							// install_version key instead of storing a null.
							jsonObject.put("install_version",version);
							jsonObject.put("google_play_instant",googlePlayInstant);

							Log.i(TAG, "onInstallReferrerSetupFinished: "+jsonObject.toString());

							// If reading or building the JSON throws, the failure callback fires.
							if(callback!=null){
								callback.onInstallReferrerReadSuccess(jsonObject.toString());
							}

						} catch (Exception e) {
							e.printStackTrace();
							if(callback!=null){
								callback.onInstallReferrerReadFailed();
							}
						}

						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						//API not available on the current Play Store app
						if(callback!=null){
							callback.onInstallReferrerReadFailed();
						}

						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
					default:
						//Connection could not be established
						if(callback!=null){
							callback.onInstallReferrerReadFailed();
						}

						break;
				}

				// Ends the connection after any response code, after the callback has already run;
				// because it uses the captured client, a newer call that has replaced
				// referrerClient is not affected.
				client.endConnection();

			}

			@Override
			public void onInstallReferrerServiceDisconnected() {

			}
		});
	}
}
