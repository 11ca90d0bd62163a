package brasaria.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * The game's door into the SDK. Init reads the settings file, fills Brasaria_Entry_Model and
 * Brasaria_Statics, then creates the channel named there; every account, pay and lifecycle call
 * is forwarded to that channel. Without a channel the forwarded calls do nothing and answer "".
 */
public class Brasaria_Entry
{

	private static final String Log_Tag = "Brasaria_Entry ==>";

	private static final String CONFIG_FILE = "brasaria_config.json";
	private static final String PUSH_PREFS = "brasaria_push";
	private static final String PUSH_KEY = "pushtoken";

	/** Init failure codes: the settings file is missing or incomplete; the channel cannot be made. */
	private static final int INIT_FAIL_SETTINGS = 1;
	private static final int INIT_FAIL_CHANNEL = 2;
	/** Logout failure code: nobody is logged in. */
	private static final int LOGOUT_FAIL_NO_USER = 1;
	/** Payment failure code: the channel did not start the payment. */
	private static final int PAY_FAIL_NOT_STARTED = -1;

	private static Brasaria_Entry mInstance;

	private Brasaria_Base_Charging mCharging;

	/**
	 * Records the activity for the whole SDK; a null activity keeps the one recorded before.
	 */
	public static synchronized Brasaria_Entry getInstance(Activity activity)
	{
		if (activity != null)
		{
			Brasaria_Entry_Model.mActivity = activity;
		}
		if (mInstance == null)
		{
			mInstance = new Brasaria_Entry();
		}
		return mInstance;
	}

	public void Brasaria_Init(String gameId, String gameKey, String appId, Brasaria_CallBackListener listener)
	{
		Logs.i("info", Log_Tag + "Brasaria_Init gameId = " + gameId + " appId = " + appId);
		Brasaria_Statics.mCallBackListener = listener;
		Activity activity = Brasaria_Entry_Model.mActivity;
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		String channelClass;
		try
		{
			JSONObject config = new JSONObject(ReadAsset(activity, CONFIG_FILE));
			model.localInitData.serviceId = config.getString("serviceId");
			model.localInitData.channelId = config.getString("channelId");
			model.localInitData.localeId = config.getString("localeId");
			model.localInitData.deviceGroupId = config.getString("deviceGroupId");
			model.netInitData.setUser_url(config.getString("userUrl"));
			model.netInitData.setLog_url(config.getString("logUrl"));
			Brasaria_Statics.SecretKey = config.getString("SecretKey");
			Brasaria_Statics.SecretDK = config.getString("SecretDK");
			channelClass = config.getString("channelClass");
		} catch (Exception e)
		{
			Logs.e("info", Log_Tag + "settings " + CONFIG_FILE + " : " + e);
			listener.Brasaria_InitFail(INIT_FAIL_SETTINGS);
			return;
		}
		Brasaria_Statics.mMapPhoneInfo.put("p_info_mac", GetMac());
		model.userInfo = Brasaria_UserInfo.load(activity);

		try
		{
			mCharging = (Brasaria_Base_Charging) Class.forName(channelClass).newInstance();
		} catch (Exception | LinkageError e)
		{
			Logs.e("info", Log_Tag + "channel " + channelClass + " : " + e);
			mCharging = null;
			listener.Brasaria_InitFail(INIT_FAIL_CHANNEL);
			return;
		}
		// The channel reports InitSuccess itself.
		mCharging.Init();
	}

	public void SetLogs(boolean show)
	{
		Logs.SetShowLogs(show);
	}

	public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack callBack)
	{
		Brasaria_Statics.mSpreadsCallBack = callBack;
	}

	public String Brasaria_GetEnableInterface()
	{
		if (mCharging == null)
		{
			return "";
		}
		return mCharging.GetEnableInterface();
	}

	/**
	 * The device's push token is a UUID made once and kept in SharedPreferences.
	 */
	public void Brasaria_GetPushToken(Brasaria_PushCallBack callBack)
	{
		SharedPreferences prefs = Brasaria_Entry_Model.mActivity.getSharedPreferences(PUSH_PREFS, 0);
		String token = prefs.getString(PUSH_KEY, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			prefs.edit().putString(PUSH_KEY, token).commit();
		}
		try
		{
			JSONObject result = new JSONObject();
			result.put("pushtoken", token);
			callBack.Success(result.toString());
		} catch (JSONException e)
		{
			callBack.Fail(e.toString());
		}
	}

	public void Brasaria_Login()
	{
		if (mCharging != null)
		{
			mCharging.Login();
		}
	}

	/**
	 * Signs the user out of the channel, stops the heartbeat and forgets the user in memory (the
	 * saved profile stays). LogoutFail when nobody is logged in.
	 */
	public void Brasaria_Logout()
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		if (Brasaria_Statics.IsNull(model.userInfo.getUserID()))
		{
			Brasaria_Statics.mCallBackListener.Brasaria_LogoutFail(LOGOUT_FAIL_NO_USER);
			return;
		}
		if (mCharging != null)
		{
			mCharging.logout();
		}
		model.mBrasaria_Account_HeartBeat.stopHeartbeat();
		model.userInfo.cleanUserInfo();
		Brasaria_Statics.mCallBackListener.Brasaria_LogoutSuccess();
	}

	public void Brasaria_SwitchAccount()
	{
		if (mCharging != null)
		{
			mCharging.SwitchAccount();
		}
	}

	public void Brasaria_GoCenter()
	{
		if (mCharging != null)
		{
			mCharging.Goto_UserCenter();
		}
	}

	/**
	 * Sends the player's role as POST /log/role.
	 */
	public void Brasaria_SetGameInfo(int type, String serverName, String serverId, String roleName,
			String roleId, String roleLevel, String vipLevel)
	{
		try
		{
			JSONObject json = Brasaria_Statics.BaseLogJson();
			json.put("type", type);
			json.put("serverName", serverName);
			json.put("serverId", serverId);
			json.put("roleName", roleName);
			json.put("roleId", roleId);
			json.put("roleLevel", roleLevel);
			json.put("vipLevel", vipLevel);
			Brasaria_Statics.PostJsonInBackground("/log/role", json);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends an analytics event as POST /log/analytics.
	 */
	public void Brasaria_SendAnalyticsInfoLog(String logKey, HashMap<String, Object> params)
	{
		try
		{
			JSONObject json = Brasaria_Statics.BaseLogJson();
			json.put("logKey", logKey);
			json.put("params", new JSONObject(params));
			Brasaria_Statics.PostJsonInBackground("/log/analytics", json);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends a game log as POST /log/game.
	 */
	public void Brasaria_SendGameInfoLog(String logId, String logKey, Map<String, ?> params)
	{
		try
		{
			JSONObject json = Brasaria_Statics.BaseLogJson();
			json.put("logId", logId);
			json.put("logKey", logKey);
			json.put("params", new JSONObject(params));
			Brasaria_Statics.PostJsonInBackground("/log/game", json);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the payment in Brasaria_Statics (mPaymentCallBack, mPayInfo) for the channel's billing,
	 * then starts it. PaymentFail when the channel does not start it.
	 */
	public void Brasaria_Pay(String propId, String chargeCash, String currencyType, String propName,
			String propCount, String propDes, String gameUrl, String extendParams,
			Brasaria_PaymentCallBack callBack, String rolelv, String roleviplv)
	{
		HashMap<String, String> payInfo = new HashMap<String, String>();
		payInfo.put("propId", propId);
		payInfo.put("chargeCash", chargeCash);
		payInfo.put("currencyType", currencyType);
		payInfo.put("propName", propName);
		payInfo.put("propCount", propCount);
		payInfo.put("propDes", propDes);
		payInfo.put("gameUrl", gameUrl);
		payInfo.put("extendParams", extendParams);
		payInfo.put("rolelv", rolelv);
		payInfo.put("roleviplv", roleviplv);
		Brasaria_Statics.mPayInfo = payInfo;
		Brasaria_Statics.mPaymentCallBack = callBack;
		if (mCharging == null || !mCharging.Pay())
		{
			callBack.Brasaria_PaymentFail(PAY_FAIL_NOT_STARTED, "", "");
		}
	}

	public String Brasaria_Channel_Spreads(String... args)
	{
		if ("CloseAccountWithUserInfo".equals(args[0]))
		{
			CloseAccountWithUserInfo();
			return "";
		}
		if (mCharging == null)
		{
			return "";
		}
		return mCharging.Channel_Spreads(args);
	}

	public String Brasaria_Channel_Spreads(HashMap<String, Object> map, Object... args)
	{
		if (mCharging == null)
		{
			return "";
		}
		return mCharging.Channel_Spreads(map, args);
	}

	public void Brasaria_OpenSpecificWebView(String url)
	{
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url, false);
	}

	public String getServiceId()
	{
		return Brasaria_Entry_Model.getInstance().localInitData.serviceId;
	}

	public String getChannelId()
	{
		return Brasaria_Entry_Model.getInstance().localInitData.channelId;
	}

	/**
	 * The channel may ask the player first (Exit() true); otherwise the game ends at once.
	 */
	public void Brasaria_ExitGame(boolean flag)
	{
		if (mCharging == null || !mCharging.Exit())
		{
			Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
		}
	}

	public void Brasaria_onStart()
	{
		if (mCharging != null)
		{
			mCharging.onStart();
		}
	}

	public void Brasaria_onResume()
	{
		if (mCharging != null)
		{
			mCharging.onResume();
		}
	}

	public void Brasaria_onPause()
	{
		if (mCharging != null)
		{
			mCharging.onPause();
		}
	}

	public void Brasaria_onStop()
	{
		if (mCharging != null)
		{
			mCharging.onStop();
		}
	}

	public void Brasaria_onRestart()
	{
		if (mCharging != null)
		{
			mCharging.onRestart();
		}
	}

	public void Brasaria_onDestroy()
	{
		if (mCharging != null)
		{
			mCharging.Destroyed();
		}
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig)
	{
		if (mCharging != null)
		{
			mCharging.onConfigurationChanged(newConfig);
		}
	}

	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mCharging != null)
		{
			mCharging.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	/**
	 * Channels take no new intents.
	 */
	public void Brasaria_onNewIntent(Intent intent)
	{
	}

	/**
	 * Answers the game's account-closure request with the logged-in user's info, as spreads event
	 * "CloseAccountWithUserInfo".
	 */
	private void CloseAccountWithUserInfo()
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		JSONObject json = new JSONObject();
		try
		{
			json.put("userId", model.userInfo.getUserID());
			json.put("userName", model.userInfo.getUserName());
			json.put("userPlatformId", model.userInfo.getUserPlatformId());
			json.put("tokenId", model.userInfo.getUserToken());
			json.put("serviceId", model.localInitData.serviceId);
			json.put("channelId", model.localInitData.channelId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		Brasaria_Statics.SendSpreads("CloseAccountWithUserInfo", json.toString());
	}

	private static String ReadAsset(Activity activity, String name) throws Exception
	{
		return Brasaria_Go_Http.ReadText(activity.getAssets().open(name));
	}

	/**
	 * The hardware address of the first network interface that has one, as "AA:BB:..."; "" when
	 * the system shows none.
	 */
	private static String GetMac()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0 && !ni.isLoopback())
				{
					StringBuilder text = new StringBuilder();
					for (byte b : mac)
					{
						if (text.length() > 0)
						{
							text.append(':');
						}
						text.append(String.format("%02X", b & 0xff));
					}
					return text.toString();
				}
			}
		} catch (Exception e)
		{
			Logs.i("info", Log_Tag + "GetMac " + e);
		}
		return "";
	}
}
