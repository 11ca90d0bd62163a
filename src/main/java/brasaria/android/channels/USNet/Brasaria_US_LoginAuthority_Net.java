/*
 * Sends account requests for email login, email binding, password change, verification email and
 * email removal to the user center, and turns each reply into a callback. Each public request
 * method stores its flag in mFlag and checks that the user center URL is set. It then validates
 * its arguments, reporting LoginFail with a fixed code when one is empty, or builds a JSON body
 * and hands it to net_execute. net_execute runs GetData on a new thread to encrypt, send and
 * decrypt, then passes the reply text through the handler created on the UI thread. Response
 * parses status and reset, updates the shared user state and statics, and either shows a dialog or
 * calls LoginSuccess or LoginFail with the flag captured when the request started.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Account_Closure_Tip;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_LoginAuthority_Net {
	/**
	 * Each LOGINFLAG value is stored in mFlag by its request method and passed back as the flag
	 * argument of LoginFail and LoginSuccess, so callers can tell which request a callback belongs
	 * to.
	 */
	public static final int LOGINFLAG_Email_Login = 76;
	public static final int LOGINFLAG_ChangePWD = 77;
	public static final int LOGINFLAG_BingEmail = 74;
	public static final int LOGINFLAG_GetUserName = 108;
	public static final int LOGINFLAG_SendEmail = 73;
	public static final int LOGINFLAG_DeleteEmail = 75;

	/**
	 * Built in the constructor from the context and used by GetData for every request.
	 */
	public Brasaria_Go_Http go_http;
	/**
	 * Checked only when a reply is delivered, so setting it after a request has started still
	 * suppresses that request's callback; it does not stop the thread or the HTTP call.
	 */
	private boolean Net_stop = false;
	private US_Login_Net_callback mCallback;
	private Context mContext;
	/**
	 * Flag of the most recent request; IsUrl and the validation failures read it directly, while
	 * net_execute copies it so that a later request cannot change the flag a pending reply is
	 * reported under.
	 */
	private int mFlag;
	private String Url;
	private Brasaria_Handler mBrasaria_Handler;

	private static final String interfaceId = "0003";
	/**
	 * Shared across requests: each request method seeds it, Response overwrites it with the
	 * reply's desc, and the dialogs in Response read it later on the UI thread.
	 */
	private String message;
	/**
	 * userId and isConfigured are set from the reply's uid and isConfigured only when present and
	 * are kept between requests, so a reply lacking them leaves the earlier values for the 1200
	 * dialog choice.
	 */
	private String userId;
	private String isConfigured;

	public Brasaria_US_LoginAuthority_Net(Context context,
			US_Login_Net_callback callback) {
		mCallback = callback;
		mContext = context;
		// Url is computed once here; IsUrl rechecks user_url on each request, but Url is not
		// rebuilt if user_url changes later.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";
		go_http = new Brasaria_Go_Http(mContext);

		// Activity.runOnUiThread runs the block at once when called on the UI thread and posts it
		// otherwise, so in the second case mBrasaria_Handler can still be null right after
		// construction, and net_execute then delivers no reply.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	/**
	 * Passing true suppresses callbacks for replies delivered afterwards; false re-enables them.
	 */
	public void setNetStop(boolean flag) {
		Net_stop = flag;
	}

	/**
	 * Builds a header with loginFlag as a decimal string, the tokenId and the serviceId,
	 * channelId, localeId and deviceGroupId from localInitData; a JSONException is only printed,
	 * so a partly filled object can be returned.
	 */
	private JSONObject getHead(int loginFlag, String tokenId) {
		JSONObject head = new JSONObject();
		try {
			head.put("interfaceId", interfaceId);
			head.put("loginFlag", String.valueOf(loginFlag));
			head.put("tokenId", tokenId);
			head.put("gameKey", "");
			head.put("serviceId",
					Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			head.put("channelId",
					Brasaria_Entry_Model.getInstance().localInitData.channelId);
			head.put("localeId",
					Brasaria_Entry_Model.getInstance().localInitData.localeId);
			head.put("deviceGroupId",
					Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head;
	}

	/**
	 * Reports LoginFail with code -2 under the current mFlag when the user center URL is empty, so
	 * each request method must set mFlag before calling this.
	 */
	private boolean IsUrl() {
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			mCallback.LoginFail(
					mFlag,
					-2,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_net_usercenterurl_error", "string")));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends interface 0076 with the email, the password, the MAC from the phone info map and the
	 * local init ids; an empty email or password instead reports LoginFail with code 22 and sends
	 * nothing.
	 */
	public void Email_Login(String email, String userPwd) {
		mFlag = LOGINFLAG_Email_Login;
		if (!IsUrl())
			return;
		if ((null == email) || (email.length() <= 0)) { // 账号为空
			mCallback.LoginFail(
					mFlag,
					22,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_dialog_login_up_error", "string")));
		} else if ((null == userPwd) || (userPwd.length() <= 0)) { // 用户密码
			mCallback.LoginFail(
					mFlag,
					22,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_dialog_login_up_error", "string")));
		} else {
			message = mContext.getString(Brasaria_GetResId.GetId(mContext,
					"brasaria_dialog_regist_error", "string"));
			// 封包体
			JSONObject post = new JSONObject();
			try {
				post.put("interfaceId", "0076");
				post.put("mac", Brasaria_Statics.mMapPhoneInfo
						.get("p_info_mac"));
				post.put("password", userPwd);
				post.put("serviceId",
						Brasaria_Entry_Model.getInstance().localInitData.serviceId);
				post.put("channelId",
						Brasaria_Entry_Model.getInstance().localInitData.channelId);
				post.put("localeId",
						Brasaria_Entry_Model.getInstance().localInitData.localeId);
				post.put("deviceGroupId",
						Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);

				post.put("email", email);
				post.put("IDFA", "");
				post.put("deviceUniqueID", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(post.toString());
		}
	}

	/**
	 * Sends interface 0074 with tokenId, verifyCode, email and password; any empty argument
	 * reports LoginFail with code 42 instead.
	 */
	public void BingEmail(String tokenId, String verifyCode, String email,
			String password) {
		mFlag = LOGINFLAG_BingEmail;
		if (!IsUrl())
			return;
		if ((null == tokenId) || (tokenId.length() <= 0)) {
			mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == verifyCode) || (verifyCode.length() <= 0)) {
			mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == email) || (email.length() <= 0)) {
			mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == password) || (password.length() <= 0)) {
			mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");
			// 封包体
			JSONObject post = new JSONObject();
			try {
				post.put("interfaceId", "0074");
				post.put("tokenId", tokenId);
				post.put("serviceId",
						Brasaria_Entry_Model.getInstance().localInitData.serviceId);
				post.put("channelId",
						Brasaria_Entry_Model.getInstance().localInitData.channelId);
				post.put("localeId",
						Brasaria_Entry_Model.getInstance().localInitData.localeId);
				post.put("deviceGroupId",
						Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);

				post.put("email", email);
				post.put("verifyCode", verifyCode);
				post.put("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(post.toString());
		}
	}

	/**
	 * Sends interface 0077 with tokenId, email and the new and old passwords; any empty argument
	 * reports LoginFail with code 32 instead.
	 */
	public void ChangePassword(String tokenId, String email,
			String new_password, String old_password) {
		mFlag = LOGINFLAG_ChangePWD;
		if (!IsUrl())
			return;
		if ((null == tokenId) || (tokenId.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == email) || (email.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == new_password) || (new_password.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == old_password) || (old_password.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");
			// 封包体
			JSONObject post = new JSONObject();
			try {
				post.put("interfaceId", "0077");
				post.put("tokenId", tokenId);
				post.put("serviceId",
						Brasaria_Entry_Model.getInstance().localInitData.serviceId);
				post.put("channelId",
						Brasaria_Entry_Model.getInstance().localInitData.channelId);
				post.put("localeId",
						Brasaria_Entry_Model.getInstance().localInitData.localeId);
				post.put("deviceGroupId",
						Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);

				post.put("email", email);
				post.put("newPassword", new_password);
				post.put("oldPassword", old_password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(post.toString());
		}
	}

	/**
	 * Sends interface 0073 with email and usage, which must be non-empty (code 32 otherwise);
	 * tokenId is not checked, and org.json's put removes the key when the value is null, so the
	 * request then goes without it.
	 */
	public void SendEmail(String tokenId, String email, String usage) {
		mFlag = LOGINFLAG_SendEmail;
		if (!IsUrl())
			return;
		if ((null == email) || (email.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == usage) || (usage.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");
			// 封包体
			JSONObject post = new JSONObject();
			try {
				post.put("interfaceId", "0073");
				post.put("tokenId", tokenId);

				post.put("serviceId",
						Brasaria_Entry_Model.getInstance().localInitData.serviceId);
				post.put("channelId",
						Brasaria_Entry_Model.getInstance().localInitData.channelId);
				post.put("localeId",
						Brasaria_Entry_Model.getInstance().localInitData.localeId);
				post.put("deviceGroupId",
						Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);

				post.put("email", email);
				post.put("usage", usage);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(post.toString());
		}
	}

	/**
	 * Sends interface 0075; only email and verifyCode are checked, with code 32 when either is
	 * empty, and a null tokenId is dropped from the body as in SendEmail.
	 */
	public void DeleteEmail(String tokenId, String email,
			String verifyCode) {
		mFlag = LOGINFLAG_DeleteEmail;
		if (!IsUrl())
			return;
		if ((null == email) || (email.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else if ((null == verifyCode) || (verifyCode.length() <= 0)) {
			mCallback.LoginFail(mFlag, 32, Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror"));
		} else {
			message = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_paramserror");
			// 封包体
			JSONObject post = new JSONObject();
			try {
				post.put("interfaceId", "0075");
				post.put("tokenId", tokenId);
				post.put("serviceId",
						Brasaria_Entry_Model.getInstance().localInitData.serviceId);
				post.put("channelId",
						Brasaria_Entry_Model.getInstance().localInitData.channelId);
				post.put("localeId",
						Brasaria_Entry_Model.getInstance().localInitData.localeId);
				post.put("deviceGroupId",
						Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
				post.put("email", email);
				post.put("verifyCode", verifyCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net_execute(post.toString());
		}
	}

	/**
	 * Sends interface 0023 with no other fields, and the reply is reported under
	 * LOGINFLAG_GetUserName.
	 */
	@Deprecated
	public void GetUserName() {
		mFlag = LOGINFLAG_GetUserName;
		if (!IsUrl())
			return;

		message = Brasaria_GetResId.GetString(mContext,
				"brasaria_tip_paramserror");
		// 封包体
		JSONObject post = new JSONObject();
		try {
			post.put("interfaceId", "0023");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net_execute(post.toString());
	}

	private void net_execute(final String... params) {
		// Copying mFlag ties the reply to this request: if Email_Login starts and BingEmail is
		// called before its reply, mFlag becomes 74, but this reply is still reported with 76.
		final int flag = mFlag;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// GetData returns null on any failure, which Response turns into LoginFail -3.
				String data = GetData(params[0]);
				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = data;
					// The handler is shared by all requests, and its callback is replaced on every
					// call before the message is sent.
					mBrasaria_Handler
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

								@Override
								public void handlerCallBack(String data) {
									// Net_stop is read when the message is handled, not when the
									// request was made.
									if (!Net_stop) {
										Response(data, flag);
									}
								}
							});
					mBrasaria_Handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Routes the reply: status 1 with reset 1200 or 1210 only shows a dialog and calls neither
	 * callback, status 0 with reset 1000 is a success, and anything else is a failure whose code
	 * is reset parsed as an int.
	 */
	private void Response(String answer, int flag) {
		if (answer != null && answer.length() > 0) {
			String _status = null;
			String _reset = null;

			String _tokenId = null;
			String _loginType = null;

			JSONObject _data = null;
			try {
				// desc, status and reset are read in that order with getString, which throws when
				// a key is missing; the throw skips the rest of the try, so with no desc both
				// _status and _reset stay null and the reply ends as LoginFail -3.
				JSONObject data = new JSONObject(answer);
				_data = data;
				message = data.getString("desc");
				_status = data.getString("status");
				_reset = data.getString("reset");

				if (data.has("isConfigured"))
					isConfigured = data.getString("isConfigured");

				// A non-empty uid is also copied into the shared userInfo.
				if (data.has("uid")) {
					userId = data.getString("uid");
					if (!Brasaria_Statics.IsNull(userId))
						Brasaria_Entry_Model.getInstance().userInfo
								.setUserID(userId);
				}

				// extendInfo replaces the static ExtendInfo seen by the rest of the app.
				if (data.has("extendInfo")) {
					Brasaria_Statics.ExtendInfo = data
							.getJSONObject("extendInfo");
					Logs.i("info", "Response extendInfo = "
							+ Brasaria_Statics.ExtendInfo.toString());
				}

				if ("1" .equals(_status) && "1200" .equals(_reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// isConfigured and userId are read when this runs on the UI thread, so
							// they hold whatever values the fields have at that moment.
							if (!Brasaria_Statics.IsNull(isConfigured)
									&& isConfigured.equals("1")
									&& !Brasaria_Statics.IsNull(userId)) {
								String description = Brasaria_GetResId
										.GetString(
												mContext,
												"brasaria_account_closure_customer_service_msg");
								Brasaria_Account_Closure_Tip closure_dialog = new Brasaria_Account_Closure_Tip(
										mContext,
										true,
										"",
										description,
										message,
										new Brasaria_Account_Closure_Tip.OnTipClickListener() {

											@Override
											public void onClickConfirm() {

											}

											@Override
											public void onClickCancel() {
												Brasaria_Loading.stop_Loading();
												Brasaria_OpService_Entry
														.getInstance()
														.EnterServiceQuestion();
											}
										});
								closure_dialog.show();
							} else {
								Brasaria_Tip tip_dialog = new Brasaria_Tip(
										mContext,
										true,
										Brasaria_GetResId.GetString(mContext,
												"brasaria_tip_exitgame"),
										"", message,
										new Brasaria_Tip.OnTipClickListener() {

											@Override
											public void onClickConfirm() {
												Brasaria_Statics.exitGame();
											}

											@Override
											public void onClickCancel() {

											}
										});
								tip_dialog.show();
							}
						}
					});
					return;
				}

				if ("1" .equals(_status) && "1210" .equals(_reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Brasaria_BasePlay_DestoryReminder(mContext)
									.show();
						}
					});
					return;
				}

				// Only an email login success reads tokenId, loginType and bindingMode; if one is
				// missing the throw skips the rest, but _status and _reset are already set, so the
				// success branch still runs with the fields read so far.
				if ("0" .equals(_status) && "1000" .equals(_reset)
						&& flag == LOGINFLAG_Email_Login) {

					_tokenId = data.getString("tokenId");
					_loginType = data.getString("loginType");
					Brasaria_Statics.Brasaria_Authority_BindingMode = data
							.getString("bindingMode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For every other flag LoginSuccess receives a null tokenId, because only the email
			// login branch fills it.
			if ("0" .equals(_status) && "1000" .equals(_reset)) {
				if (LOGINFLAG_Email_Login == flag) {
					// Order: mark the user, parse base info from the whole reply, start the
					// heartbeat, send the statistic, then notify the caller.
					Brasaria_Entry_Model.getInstance().userInfo
							.setIsBrasariaUser(true);
					Brasaria_Entry_Model.getInstance().userInfo
							.praseToBaseInfo(_data);
					Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat
							.startHeartbeat();

					// loginType 1 or 2 sends the register statistic and 10 or 11 the login
					// statistic; any other value sends neither.
					if ("1" .equals(_loginType) || "2" .equals(_loginType)) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountRegister();
					} else if ("11" .equals(_loginType)
							|| "10" .equals(_loginType)) {
						Brasaria_Statistics_Entry.getInstance()
								.sendAccountLogin();
					}
					mCallback.LoginSuccess(flag, _tokenId, _data);
				} else {
					mCallback.LoginSuccess(flag, _tokenId, _data);
				}
			} else {
				// Example: status 1 with reset 1300 reports LoginFail(flag, 1300, desc); a reset
				// of "abc", or a null one, falls to -3 with the no-data text.
				try {
					mCallback
							.LoginFail(flag, Integer.parseInt(_reset), message);
				} catch (NumberFormatException ee) {
					ee.printStackTrace();
					mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(
							mContext, "brasaria_http_error_nodata"));
				}
			}

		} else {
			// A null or empty reply, which GetData returns when there is no response or a step
			// throws, also ends as -3.
			mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext,
					"brasaria_http_error_nodata"));
		}
	}

	/**
	 * Encrypts the JSON with DES using Brasaria_Statics.SecretKey, sends it as the jsonStr field
	 * together with dk, and decrypts the reply with the same key; returns null when there is no
	 * reply or any step throws.
	 */
	private String GetData(String params) {
		String result = null;
		try {
			Logs.i("info", " GetDataGetDataGetData  new  ");
			params = DK_CreateSecret.EncryptByDESFromStringKey(params,
					Brasaria_Statics.SecretKey);
			// only the encrypted request and reply are logged, the plain ones hold passwords and tokens
			Logs.i("info", "GetData DecryptByDESFromStringKey  req = "+params);
			String data =  go_http.Get_HttpString(Url,
					"jsonStr=" + params + "&" + "dk=" + Brasaria_Statics.SecretDK,false, true,Brasaria_Statics.getHeader(),0);
			if (null != data) {
				result = DK_CreateSecret.DecryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
				if (Brasaria_Statics.IsNull(result)) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("message", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res = "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Receives every outcome: flag is the request's LOGINFLAG; for LoginSuccess, loginName carries
	 * the reply's tokenId (null except for email login) and jsonObject the whole parsed reply.
	 */
	public interface US_Login_Net_callback {
		public void LoginFail(int flag, int errid, String errmsg);

		public void LoginSuccess(int flag, String loginName,
				JSONObject jsonObject);
	}
}
