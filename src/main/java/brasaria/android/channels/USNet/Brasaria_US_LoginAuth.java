/*
 * Runs the login check (interface 0050) for a platform identity and, on success, fills the shared
 * user record and passes the token and user data to an OnCompleteListener. start() checks the user
 * URL and builds the body from device info, local init data and Brasaria_Statics.mHashMap_Login. A
 * background thread then encrypts and sends the body and hands the decrypted reply through a
 * UI-thread handler to LoginCheckResult. That method turns each status and reset pair into a
 * dialog, a success or a failure. Brasaria_Statics.IsExecute is cleared on each path except where
 * the dialog branches return early.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_LoginAuth {

	/**
	 * On failure it gets -2 for no user URL, 14 when the body was not built, -1 for an empty
	 * reply, 13 for an unreadable reply, and otherwise the server's reset value.
	 */
	private OnCompleteListener mOnCompleteListener;
	private Context mContext;
	private String userPlatformId;
	private Brasaria_Handler mBrasaria_US_Handler;
	/**
	 * message and reset are fields so that the dialog's cancel callback can read them after
	 * LoginCheckResult has returned.
	 */
	private String message;
	private String reset;

	public Brasaria_US_LoginAuth(Context context, String platformId, OnCompleteListener listener) {
		mContext = context;
		userPlatformId = platformId;
		mOnCompleteListener = listener;
		// Until this runnable runs on the UI thread, the handler is null and net_execute drops the
		// result.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_US_Handler = new Brasaria_Handler();
			}
		});
	}

	/**
	 * Both early failures clear IsExecute themselves, since no request is started and
	 * LoginCheckResult never runs.
	 */
	public void start() {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			String message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror",
					"string"));
			mOnCompleteListener.onComplete_Fail(-2, message);
			Brasaria_Statics.IsExecute=false;
			return;
		}
		String params = LoginCheck();
		if (Brasaria_Statics.IsNull(params)) {
			String errorMsg = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror",
					"string"));
			Brasaria_Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, errorMsg);
			Brasaria_Statics.IsExecute=false;
			return;
		}
		net_execute(url, params);
	}

	/**
	 * params[0] is the URL and params[1] the body. The reply is routed to LoginCheckResult by
	 * setting the callback just before sending the message.
	 */
	private void net_execute(final String... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String results = GetData(params[0], params[1]);
				if (null != mBrasaria_US_Handler) {
					Message msg = new Message();
					msg.obj = results;
					mBrasaria_US_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

						@Override
						public void handlerCallBack(String data) {
							LoginCheckResult(data);
							Logs.i("info", "Thread!!!!!!!");
						}

					});
					mBrasaria_US_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Encrypts the body into the jsonStr form field beside dk, and decrypts the reply with the
	 * same key. A null reply or any exception returns null.
	 */
	private String GetData(String url, String params) {
		String result = null;
		try {
			Brasaria_Go_Http brasaria_US_Http = new Brasaria_Go_Http(mContext);
			String strParams = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(params, Brasaria_Statics.SecretKey)
					+ "&dk=" + Brasaria_Statics.SecretDK;
			String data = brasaria_US_Http.Get_HttpString(url, strParams, false, true, Brasaria_Statics.getHeader(), 0x00);

			if (null != data)
				result = DK_CreateSecret.DecryptByDESFromStringKey(data,
						Brasaria_Statics.SecretKey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the interface 0050 body. gameKey, IDFA, deviceUniqueID and tokenId are sent as empty
	 * strings, while the four init ids go as separate keys rather than one joined code. A
	 * JSONException returns null, which start() reports as code 14.
	 */
	private String LoginCheck() {
		String cjson_params = null;
		try {
			JSONObject cjson_realParams = new JSONObject();
			JSONObject cjson_sdkParams = new JSONObject();

			cjson_realParams.put("interfaceId", "0050");
			cjson_realParams.put("gameKey", "");

			// emptyIfNull keeps each key present, since org.json drops a key whose put value is
			// null.
			cjson_realParams.put("deviceMac", emptyIfNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));

			cjson_realParams.put("IDFA", "");
			cjson_realParams.put("deviceUniqueID", "");

			cjson_realParams.put("userPlatformId", emptyIfNull(userPlatformId));
			cjson_realParams.put("tokenId", "");
			cjson_realParams.put("serviceId", emptyIfNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			cjson_realParams.put("channelId", emptyIfNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			cjson_realParams.put("localeId", emptyIfNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			cjson_realParams.put("deviceGroupId", emptyIfNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));

			Iterator<String> it = Brasaria_Statics.mHashMap_Login.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkParams.put(key, value);
			}
			cjson_realParams.put("sdkParams", cjson_sdkParams);
			cjson_params = cjson_realParams.toString();
			Logs.i("info", "LoginCheck  cjson_params.toString() = " + cjson_realParams.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cjson_params;
	}

	/**
	 * Status 1 with reset 1200 shows the exit-or-return dialog, status 1 with reset 1210 shows
	 * Brasaria_BasePlay_DestoryReminder, status 0 with reset 1000 logs the user in, and any other
	 * pair fails with reset as the code. Any parse error or non-numeric reset inside the try
	 * becomes code 13.
	 */
	private void LoginCheckResult(String results) {
		Logs.i("info", "LoginCheckResult  data== " + results);
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));

		if (Brasaria_Statics.IsNull(results)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute=false;
			return;
		} else {
			try {
				JSONObject cjson_datas = new JSONObject(results);
				String status = cjson_datas.getString("status");
				reset = cjson_datas.getString("reset");
				message = cjson_datas.getString("desc");
				if ("1".equals(status) && "1200".equals(reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Brasaria_Tip(mContext, false,
									Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"),
									Brasaria_GetResId.GetString(mContext, "brasaria_tip_backgame"), message,
									new Brasaria_Tip.OnTipClickListener() {
										@Override
										public void onClickConfirm() {
											Brasaria_Statics.exitGame();
										}

										@Override
										public void onClickCancel() {

											Brasaria_Statics.IsExecute=false;
											mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
										}
									}).show();
						}
					});
					return;
				} else if ("1".equals(status) && "1210".equals(reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Brasaria_BasePlay_DestoryReminder(mContext).show();
						}
					});
					return;
				} else if ("0".equals(status) && "1000".equals(reset)) {
					// getString throws for a missing key, so a success reply lacking tokenId,
					// userInfo, userPlatformId, deviceUniqueId, loginType or bindingMode ends in
					// failure code 13.
					String tokenId = cjson_datas.getString("tokenId");
					String userInfo = cjson_datas.getString("userInfo");
					// This local shadows the field, so the id stored below is the server's value,
					// not the one passed to the constructor.
					String userPlatformId = cjson_datas.getString("userPlatformId");
					String deviceUniqueId = cjson_datas.getString("deviceUniqueId");
					Logs.i("info", "deviceUniqueId == " + deviceUniqueId);

					// An empty id is not saved, which leaves any earlier stored value in place.
					if (!Brasaria_Statics.IsNull(deviceUniqueId)) {
						SaveDeviceUniqueId(deviceUniqueId);
					}

					if (cjson_datas.has("emailAccount")) {
						Brasaria_FBPlay_Charging.BindEmail = cjson_datas.getString("emailAccount");
						Logs.i("info", "Bind  emailAccount = " + Brasaria_FBPlay_Charging.BindEmail);
					} else {
						// Cleared when absent, so an address from an earlier login does not carry
						// over.
						Brasaria_FBPlay_Charging.BindEmail = "";
					}

					String loginType = cjson_datas.getString("loginType");

					String bindingMode = cjson_datas.getString("bindingMode");
					// bindingMode 2 gives user type 0, and any other value gives 1.
					if (bindingMode.equals("2")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
					} else {
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
					}
					// string id (用户门户ID)
					// string userName
					JSONObject cjson_UserInfo = new JSONObject(userInfo);
					String id = cjson_UserInfo.getString("id");
					String userName = cjson_UserInfo.getString("userName");

					Brasaria_Entry_Model.getInstance().userInfo.setUserID(id);
					Brasaria_Entry_Model.getInstance().userInfo.setUserPlatformId(userPlatformId);
					Brasaria_Entry_Model.getInstance().userInfo.setUserName(userName);
					Brasaria_Entry_Model.getInstance().userInfo.setUserToken(tokenId);
					Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(loginType);
					Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(false);

					if (cjson_UserInfo.has("returnJson")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(cjson_UserInfo
								.getJSONObject("returnJson"));
					}

					if (cjson_datas.has("binddingInfo")) {
						Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(cjson_datas
								.getJSONArray("binddingInfo"));
						Brasaria_FBPlay_Charging.mBindMap = null;
					}
					Logs.i("info", "loginType == " + loginType);
					// loginType 0 sends the register statistic and 9 the login statistic; other
					// values send neither.
					if ("0".equals(loginType)) {
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					} else if ("9".equals(loginType)) {
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
					// The heartbeat starts only after the user record has been filled.
					Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
					// The user name is blanked and the whole decrypted reply is embedded under
					// data before the user JSON goes to the listener.
					cjson_UserInfo.put("userName", "");

					cjson_UserInfo.put("data", results);
					mOnCompleteListener.onComplete_Success(tokenId, cjson_UserInfo.toString());

				} else {
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == " + e);
				mOnCompleteListener.onComplete_Fail(13, message);
			}
		}
		Brasaria_Statics.IsExecute=false;
	}

	/**
	 * Writes to the activity's default preferences under Our_Overseas_DeviceUniqueId. commit
	 * writes synchronously, and synchronized serialises concurrent saves on this instance.
	 */
	public synchronized void SaveDeviceUniqueId(String deviceUniqueId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Our_Overseas_DeviceUniqueId", deviceUniqueId);
		editor.commit();
	}

	/**
	 * String 是否为空判断
	 */
	private String emptyIfNull(String string) {
		if (string == null) {
			string = "";
		}
		return string;
	}

	/**
	 * onComplete_Success receives the server's tokenId and the user JSON with userName blanked and
	 * the full reply under data.
	 */
	public interface OnCompleteListener {
		/**
		 * 验证成功回调
		 */
		public void onComplete_Success(String tokenId, String userInfo);

		/**
		 * 验证失败回调
		 */
		public void onComplete_Fail(int status, String message);
	}
}
