/*
 * RegistQuick builds the request, and net_execute sends it on a new thread through GetData, which
 * encrypts it, posts it and decrypts the answer. The answer goes to a handler made on the UI
 * thread, where Response sorts it into the blocked dialog, the deleting reminder, success or
 * failure. Success also stores the uid, binding mode and any new deviceUniqueId, starts the
 * heartbeat and sends a register or login statistic chosen by loginType. mFlag, message, userId
 * and isConfigured are instance fields, written by one answer and read by the code that handles
 * it.
 */
package brasaria.android.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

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

/**
 * Guest (quick) registration and login on the account server: interfaceId "0001" on
 * /uMember/userLoginMgr.do, sent like every account request (DES "jsonStr" plus "dk"). The device
 * is known to the server by the deviceUniqueId it handed out before, kept in the default
 * SharedPreferences as "Our_Overseas_DeviceUniqueId". The answer comes through Login_Net_callback
 * on the UI thread; go_http keeps the last request's URL and error for the caller's failure log.
 */
public class Brasaria_LoginAuthority_Net
{
	/**
	 * Passed back to the callback as loginType.
	 */
	public static final int LOGINFLAG_RegistQuick = 1;

	private static final String DeviceUniqueId_Key = "Our_Overseas_DeviceUniqueId";

	public Brasaria_Go_Http go_http;
	private Login_Net_callback mCallback;
	private Context mContext;
	private int mFlag;
	private String Url;
	private Brasaria_Handler mBrasaria_Handler;

	private String message;
	private String userId;
	private String isConfigured;

	public Brasaria_LoginAuthority_Net(Context context, Login_Net_callback callback)
	{
		mCallback = callback;
		mContext = context;
		// The URL is fixed here, so netInitData must already hold the user URL when this object is
		// built.
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
		go_http = new Brasaria_Go_Http(mContext);

		// The handler is made on the UI thread so that its messages are handled there. Until this
		// runnable runs, mBrasaria_Handler is null, and net_execute then sends no answer.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	/**
	 * Registers this device as a guest on its first call and logs the same guest in afterwards.
	 * userName is the name asked for, "" to let the server choose.
	 */
	public void RegistQuick(String userName)
	{
		// Set before the thread starts; the handler callback reads it when the answer arrives.
		mFlag = LOGINFLAG_RegistQuick;
		// 封包体
		JSONObject post = new JSONObject();
		try
		{
			post.put("interfaceId", "0001");
			// JSONObject.put with a null value removes the key, so emptyIfNull keeps the key
			// present as "".
			post.put("mac", emptyIfNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			post.put("userName", emptyIfNull(userName));
			post.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			post.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
			post.put("localeId", Brasaria_Entry_Model.getInstance().localInitData.localeId);
			post.put("deviceGroupId", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
			post.put("IDFA", "");
			// On the first run this is "", so the device is new to the server; afterwards it is
			// the id the server returned.
			post.put("deviceUniqueID", GetDeviceUniqueId());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		net_execute(post.toString());
	}

	private void net_execute(final String... params)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// GetData blocks on the network, so it runs off the UI thread; it returns null on
				// any failure.
				String data = GetData(params[0]);
				if (mBrasaria_Handler != null)
				{
					Message msg = new Message();
					msg.obj = data;
					// The callback is replaced for each request, and Response gets mFlag as it
					// stands when the message is handled.
					mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack()
					{
						@Override
						public void handlerCallBack(String data)
						{
							Response(data, mFlag);
						}
					});
					mBrasaria_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * "1"/"1200" (account blocked) and "1"/"1210" (account being deleted) show their dialog and
	 * answer nothing; "0"/"1000" answers LoginSuccess with the whole answer; anything else
	 * LoginFail with the answer's reset code.
	 */
	private void Response(String answer, int flag)
	{
		// A null or empty answer from GetData ends here with code -3.
		if (Brasaria_Statics.IsNull(answer))
		{
			mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			return;
		}
		String _status = null;
		String _reset = null;
		String _tokenId = null;
		String _loginType = null;
		JSONObject _data = null;
		try
		{
			JSONObject data = new JSONObject(answer);
			_data = data;
			// If desc, status or reset is missing, getString throws and _status stays null. Trace:
			// the else branch below then calls Integer.parseInt(null), which throws
			// NumberFormatException, so the answer is code -3.
			message = data.getString("desc");
			_status = data.getString("status");
			_reset = data.getString("reset");

			// Kept in fields for ShowBlockedTip, which runs later on the UI thread. When an answer
			// lacks these keys, the fields keep their earlier values.
			if (data.has("isConfigured"))
				isConfigured = data.getString("isConfigured");

			if (data.has("uid"))
			{
				userId = data.getString("uid");
				if (!Brasaria_Statics.IsNull(userId))
					Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
			}

			if (data.has("extendInfo"))
			{
				Brasaria_Statics.ExtendInfo = data.getJSONObject("extendInfo");
				Logs.i("info", "Response extendInfo = " + Brasaria_Statics.ExtendInfo.toString());
			}

			// Checked before success; both dialog cases return without calling mCallback.
			if ("1".equals(_status) && "1200".equals(_reset))
			{
				ShowBlockedTip();
				return;
			}

			if ("1".equals(_status) && "1210".equals(_reset))
			{
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						new Brasaria_BasePlay_DestoryReminder(mContext).show();
					}
				});
				return;
			}

			// If tokenId is missing, the exception skips the rest of this block, but the success
			// branch below still runs with a null token.
			if ("0".equals(_status) && "1000".equals(_reset))
			{
				_tokenId = data.getString("tokenId");
				_loginType = data.optString("loginType");
				if (data.has("bindingMode"))
					Brasaria_Statics.Brasaria_Authority_BindingMode = data.getString("bindingMode");
				// optString gives "" for an absent key, so only a non-empty id overwrites the
				// stored one.
				if (!Brasaria_Statics.IsNull(data.optString("deviceUniqueId")))
					SaveDeviceUniqueId(data.getString("deviceUniqueId"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Re-checked outside the try so that success still holds after a late JSONException.
		if ("0".equals(_status) && "1000".equals(_reset))
		{
			Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(true);
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(_data);
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();

			// loginType "1" or "2" counts as a register, and "10" or "11" as a login; any other
			// value, or an absent one (""), sends no statistic.
			if ("1".equals(_loginType) || "2".equals(_loginType))
			{
				Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
			}
			else if ("11".equals(_loginType) || "10".equals(_loginType))
			{
				Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
			}
			mCallback.LoginSuccess(flag, _tokenId, _data);
		}
		else
		{
			try
			{
				// Example: status "1" with reset "1100" gives LoginFail(flag, 1100, desc). A reset
				// that is not numeric falls back to -3.
				mCallback.LoginFail(flag, Integer.parseInt(_reset), message);
			} catch (NumberFormatException ee)
			{
				ee.printStackTrace();
				mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			}
		}
	}

	/**
	 * A blocked account whose closure has a customer-service case (isConfigured "1" with a uid)
	 * is offered customer service; any other only the exit.
	 */
	private void ShowBlockedTip()
	{
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Customer service is offered only when isConfigured is "1" and userId is
				// non-empty.
				if ("1".equals(isConfigured) && !Brasaria_Statics.IsNull(userId))
				{
					new Brasaria_Account_Closure_Tip(mContext, true, "",
							Brasaria_GetResId.GetString(mContext, "brasaria_account_closure_customer_service_msg"),
							message, new Brasaria_Account_Closure_Tip.OnTipClickListener()
							{
								@Override
								public void onClickConfirm()
								{
								}

								@Override
								public void onClickCancel()
								{
									// Loading is stopped before the service screen opens over the
									// tip.
									Brasaria_Loading.stop_Loading();
									Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
								}
							}).show();
				}
				else
				{
					new Brasaria_Tip(mContext, true, Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"), "",
							message, new Brasaria_Tip.OnTipClickListener()
							{
								@Override
								public void onClickConfirm()
								{
									Brasaria_Statics.exitGame();
								}

								@Override
								public void onClickCancel()
								{
								}
							}).show();
				}
			}
		});
	}

	private String GetData(String params)
	{
		String result = null;
		try
		{
			// The request is DES-encrypted with SecretKey and posted as jsonStr plus dk; the
			// answer is decrypted with the same key.
			String secret = DK_CreateSecret.EncryptByDESFromStringKey(params, Brasaria_Statics.SecretKey);
			String data = go_http.Get_HttpString(Url, "jsonStr=" + secret + "&dk=" + Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);
			// A null body leaves result null, which Response reports as -3.
			if (null != data)
			{
				result = DK_CreateSecret.DecryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			}
			Logs.i("info", "RegistQuick GetData res = " + result);
		} catch (Exception e)
		{
			// Any exception, from the network or from decryption, also yields null.
			e.printStackTrace();
		}
		return result;
	}

	private String GetDeviceUniqueId()
	{
		// Returns "" when no id was ever saved.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		return sp.getString(DeviceUniqueId_Key, "");
	}

	private void SaveDeviceUniqueId(String deviceUniqueId)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity).edit();
		editor.putString(DeviceUniqueId_Key, deviceUniqueId);
		// commit writes before it returns, so the id is stored before LoginSuccess is called.
		editor.commit();
	}

	private String emptyIfNull(String string)
	{
		return string == null ? "" : string;
	}

	/**
	 * errcode is the answer's numeric reset code, or -3 when there was no usable answer.
	 */
	public interface Login_Net_callback
	{
		public void LoginFail(int loginType, int errcode, String msg);

		public void LoginSuccess(int loginType, String token, JSONObject userinfo);
	}
}
