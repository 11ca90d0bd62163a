package brasaria.android.pay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Static SDK state and helpers shared by every channel.
 */
public class Brasaria_Statics
{

	private static final String Log_Tag = "Brasaria_Statics ==>";

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;

	/**
	 * The running payment: its callback and the ten values the game passed to Brasaria_Pay, under
	 * the keys propId, chargeCash, currencyType, propName, propCount, propDes, gameUrl,
	 * extendParams, rolelv and roleviplv.
	 */
	public static Brasaria_PaymentCallBack mPaymentCallBack;
	public static HashMap<String, String> mPayInfo = new HashMap<String, String>();

	public static boolean IsExecute = false;
	public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();
	public static Map<String, String> mMapPhoneInfo = new HashMap<String, String>();
	public static JSONObject ExtendInfo;
	public static String Brasaria_Authority_BindingMode;
	public static String SecretKey = "";
	public static String SecretDK = "";

	/**
	 * Headers of the account-server requests, whose body is a form.
	 */
	public static Map<String, String> getHeader()
	{
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		return header;
	}

	public static boolean IsNull(String str)
	{
		return str == null || str.length() == 0;
	}

	public static void LoginSuccess(String token, String data)
	{
		mCallBackListener.Brasaria_LoginSuccess(token, data);
	}

	public static void LoginFail(int code, String msg)
	{
		Logs.i("info", Log_Tag + "LoginFail code = " + code + " msg = " + msg);
		mCallBackListener.Brasaria_LoginFail(code);
	}

	public static void SwitchingLoginSuccess(String token, String data)
	{
		mCallBackListener.Brasaria_SwitchingAccount(true, token, data);
	}

	/**
	 * The account-center text for an error code: string "brasaria_ucenter_<code>", or
	 * "brasaria_ucenter_default" when there is none.
	 */
	public static String GetToast_Ucenter(Context context, int code)
	{
		int id = Brasaria_GetResId.GetId(context, "brasaria_ucenter_" + code, "string");
		if (id > 0)
		{
			return context.getString(id);
		}
		return Brasaria_GetResId.GetString(context, "brasaria_ucenter_default");
	}

	/**
	 * The JSON the game reads to know which account functions the channel offers; only the value
	 * "Enabled" counts.
	 */
	public static String GetEnableInterface(boolean userCenter, boolean switchAccount, boolean logout)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("UserCenter", userCenter ? "Enabled" : "Disabled");
			json.put("SwitchAccount", switchAccount ? "Enabled" : "Disabled");
			json.put("Logout", logout ? "Enabled" : "Disabled");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Sends spreads event id to the game, when the game has set its spreads callback.
	 */
	public static void SendSpreads(String id, String... args)
	{
		if (mSpreadsCallBack != null)
		{
			mSpreadsCallBack.Brasaria_Spreads(id, args);
		}
	}

	/**
	 * The "exit game" answer of the SDK's dialogs: the game ends itself.
	 */
	public static void exitGame()
	{
		mCallBackListener.Brasaria_ExitGame();
	}

	public static boolean isNumeric(String str)
	{
		return str.matches("[0-9]+");
	}

	public static boolean isEnglish(String str)
	{
		return str.matches("[a-zA-Z]+");
	}

	public static boolean isSpaces(String str)
	{
		return str.matches("(?s).*\\s.*");
	}

	/**
	 * Passwords may use printable ASCII letters, digits and signs.
	 */
	public static boolean isPassWord(String str)
	{
		return str.matches("[\\x21-\\x7E]+");
	}

	/**
	 * The fields every request to the log/service server carries: who sends it, from which game.
	 */
	public static JSONObject BaseLogJson()
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		JSONObject json = new JSONObject();
		try
		{
			json.put("userId", model.userInfo.getUserID());
			json.put("serviceId", model.localInitData.serviceId);
			json.put("channelId", model.localInitData.channelId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * POSTs json to the log/service server (base from the settings) and returns the answer body,
	 * or null. Call it off the UI thread.
	 */
	public static String PostJson(String path, JSONObject json)
	{
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/json; charset=utf-8");
		String url = Brasaria_Entry_Model.getInstance().netInitData.getLog_url() + path;
		String answer = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url, json.toString(), false, true, header, 0);
		Logs.i("info", Log_Tag + "PostJson " + url + " " + json + " -> " + answer);
		return answer;
	}

	/**
	 * PostJson on a new thread, for calls whose answer nobody reads.
	 */
	public static void PostJsonInBackground(final String path, final JSONObject json)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PostJson(path, json);
			}
		}).start();
	}
}
