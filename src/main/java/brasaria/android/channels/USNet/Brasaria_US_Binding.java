/*
 * Sends a request that links the signed-in account to another platform identity and reports the
 * outcome to an OnBindUsCompleteListener. The caller constructs the object and then calls start().
 * start() checks the user URL, builds the JSON body from the shared entry model and the supplied
 * map, and hands it to a background thread. That thread encrypts and sends the body, decrypts the
 * reply, and passes it through a handler created on the UI thread to LoginCheckResult.
 * LoginCheckResult then shows a dialog, fills the static bind state in Brasaria_FBPlay_Charging,
 * or calls the listener.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_Binding {

	/**
	 * Gets a failure code with each failure: -2 when there is no user URL, 14 when the body could
	 * not be built, -1 for an empty reply, 13 for an unreadable reply, and otherwise the server's
	 * reset value.
	 */
	private OnBindUsCompleteListener mOnCompleteListener;
	private Context mContext;
	private String userPlatformId;
	private Brasaria_Handler mBrasaria_US_Handler;
	/**
	 * message and reset are fields rather than locals so that the dialog's cancel callback, which
	 * runs later, can still read the values parsed from the reply.
	 */
	private String message;
	private String reset;
	/**
	 * Only read when start() builds the body, where each entry is copied as a string member of
	 * sdkParams.
	 */
	private HashMap<String, String> mHashMap_bind;

	public Brasaria_US_Binding(Context context, String platformId, HashMap<String, String> value,
			OnBindUsCompleteListener listener) {
		mContext = context;
		userPlatformId = platformId;
		mOnCompleteListener = listener;
		mHashMap_bind = value;

		// The handler is built inside runOnUiThread, so it stays null until that runnable has run,
		// and net_execute sends the result only when it is non-null.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_US_Handler = new Brasaria_Handler();
			}

		});
	}

	/**
	 * Neither early failure sends a request; each reports its code to the listener and returns.
	 */
	public void start() {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			String message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror",
					"string"));
			mOnCompleteListener.onComplete_Fail(-2, message);
			return;
		}
		String params = LoginBind();
		if (Brasaria_Statics.IsNull(params)) {
			String errorMsg = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror",
					"string"));
			Brasaria_Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, errorMsg);
			return;
		}
		net_execute(url, params);
	}

	/**
	 * params[0] is the URL and params[1] the JSON body, in the order start() passes them. The
	 * callback is set on the handler just before the message is sent, so the reply reaches
	 * LoginCheckResult.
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
	 * The body is encrypted with Brasaria_Statics.SecretKey and sent as the form string
	 * jsonStr=<cipher>&dk=<SecretDK>, and the reply is decrypted with the same key. A null reply
	 * or any exception yields null, which LoginCheckResult reports as code -1.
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
	 * Builds the interface 0049 body. pCode joins four local init strings with no separator, so
	 * serviceId 10, channelId 3, deviceGroupId 2 and localeId 5 give 10325. A JSONException makes
	 * this return null, which start() reports as code 14.
	 */
	private String LoginBind() {
		String cjson_params = null;
		try {
			JSONObject cjson_realParams = new JSONObject();
			JSONObject cjson_sdkParams = new JSONObject();
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
					+ Brasaria_Entry_Model.getInstance().localInitData.channelId
					+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
					+ Brasaria_Entry_Model.getInstance().localInitData.localeId;

			cjson_realParams.put("interfaceId", "0049");
			cjson_realParams.put("pCode", pCode);
			cjson_realParams.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			// emptyIfNull keeps the key in the body, because org.json's put with a null value
			// removes the key instead of storing it.
			cjson_realParams.put("userPlatformId", emptyIfNull(userPlatformId));
			cjson_realParams.put("originalUserPlatformId", Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId());
			cjson_realParams.put("originalUserId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());

			Iterator<String> it = mHashMap_bind.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = mHashMap_bind.get(key);
				cjson_sdkParams.put(key, value);
			}
			cjson_realParams.put("sdkParams", cjson_sdkParams);
			cjson_params = cjson_realParams.toString();
			Logs.i("info", "LoginBind  cjson_params.toString() = " + cjson_realParams.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cjson_params;
	}

	/**
	 * Reads the decrypted reply. Status 1 with reset 1200 shows an exit-or-return dialog, and
	 * status 1 with reset 1210 shows Brasaria_BasePlay_DestoryReminder. Status 0 with reset 1000
	 * records the bind data and reports success, and any other pair reports failure with reset as
	 * the code. A missing status, reset or desc key, or a non-numeric reset, throws and becomes
	 * code 13.
	 */
	private void LoginCheckResult(String results) {
		Logs.i("info", "BindResult  data== " + results);
		// Default text for an empty or unparseable reply; it is replaced by the server's desc once
		// that has been read.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail", "string"));

		if (Brasaria_Statics.IsNull(results)) {
			mOnCompleteListener.onComplete_Fail(-1, message);
		} else {
			try {
				JSONObject cjson_datas = new JSONObject(results);
				String status = cjson_datas.getString("status");
				reset = cjson_datas.getString("reset");
				message = cjson_datas.getString("desc");
				if ("1".equals(status)&&"1200".equals(reset)) {
					// Both dialog branches return before IsExecute is cleared at the end. In the
					// 1200 case only the cancel button clears it and reports failure, while
					// confirm exits the game.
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
				}else if("1".equals(status)&&"1210".equals(reset)){
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new Brasaria_BasePlay_DestoryReminder(mContext).show();
						}
					});
					return;
				}
				  else if ("0".equals(status) && "1000".equals(reset)) {

					if (cjson_datas.has("bindInfo")) {
						JSONArray UserBinddingInfo = cjson_datas.getJSONArray("bindInfo");
						Logs.i("info", "Bind BindMap  UserBinddingInfo = " + UserBinddingInfo);

						// Each entry is parsed in its own try, so a malformed entry is skipped and
						// the rest are still stored. returnJson is overwritten by each entry that
						// has one, so the last such entry wins.
						for (int i = 0; i < UserBinddingInfo.length(); i++) {
							try {
								JSONObject json = UserBinddingInfo.getJSONObject(i);
								if (json.has("returnJson")) {
									Brasaria_FBPlay_Charging.returnJson = json.getJSONObject("returnJson");
								}
								Brasaria_FBPlay_Charging.mBindMap.put(json.getString("bindingPlatformId"),
										json.getString("bindingUserId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					if (cjson_datas.has("emailAccount")) {
						Brasaria_FBPlay_Charging.BindEmail = cjson_datas.getString("emailAccount");
						Logs.i("info", "Bind  emailAccount = " + Brasaria_FBPlay_Charging.BindEmail);
					}
					//  返回结果 
					mOnCompleteListener.onComplete_Success();
				} else {
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "LoginCheckResult, e == " + e);
				mOnCompleteListener.onComplete_Fail(13, message);
			}
		}
		// Reached after the empty-reply, success, generic-failure and exception paths, and
		// releases the execution flag for the next request.
		Brasaria_Statics.IsExecute = false;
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
	 * onComplete_Fail may be called synchronously from start(), or later from the handler's
	 * callback in LoginCheckResult.
	 */
	public interface OnBindUsCompleteListener {
		/**
		 * 绑定成功回调
		 */
		public void onComplete_Success();

		/**
		 * 绑定失败回调
		 * @param status
		 * @param message
		 */
		public void onComplete_Fail(int status, String message);
	}

}
