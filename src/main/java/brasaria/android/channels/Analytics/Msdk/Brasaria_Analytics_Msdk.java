/*
 * Connects MSDKManager analytics to the channel interface of Brasaria_Base_Charging. Login,
 * payment and UI hooks do nothing. Init, onResume and onPause pass lifecycle events to the SDK
 * singleton. Game code reaches tracking through the two Channel_Spreads overloads, which match a
 * command string in the first argument and send the remaining values to private helpers that log
 * and then call MSDKManager.
 */
package brasaria.android.channels.Analytics.Msdk;

import android.content.res.Configuration;

import com.cynorix.msdk.MSDKManager;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Analytics_Msdk extends Brasaria_Base_Charging
{
	/**
	 * Prefix added to each log message so this channel's entries can be told apart.
	 */
	final protected static String Log_Tag = "Brasaria_Analytics_Msdk";
	
	@Override
	public void Init()
	{
		// Initialises the SDK singleton; the success callback on the next line fires as soon as
		// init() returns.
		MSDKManager.getInstance().init();
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
	}
	
	@Override
	public boolean Login()
	{
		// This channel offers no login; Pay and Analysis_ChargrInfo likewise return false.
		return false;
	}
	
	@Override
	public void logout()
	{
		
	}
	
	@Override
	public void onRestart()
	{
		
	}
	
	@Override
	public void onStart()
	{
		
	}
	
	@Override
	public void onResume()
	{
		// Tells the SDK the app is active again; onPause sends true for the same flag.
		MSDKManager.getInstance().onApplicationPause(false);
	}
	
	@Override
	public void onStop()
	{
		
	}
	
	@Override
	public void onPause()
	{
		MSDKManager.getInstance().onApplicationPause(true);
	}
	
	@Override
	public void Destroyed()
	{
		
	}
	
	@Override
	public void ShowFloatFrame()
	{

	}
	
	@Override
	public void CloseFloatFrame()
	{

	}
	
	@Override
	public void Goto_UserCenter()
	{

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

	}
	
	@Override
	public String GetEnableInterface()
	{
		// Returns null rather than an empty string.
		return null;
	}
	@Override
	public boolean Pay()
	{
		return false;
	}
	
	@Override
	public boolean Analysis_ChargrInfo(JSONObject i_JObj)
	{
		return false;
	}

	@Override
	public void SwitchAccount() 
	{

	}

	/**
	 * Chooses an action by parames[0]. The tracking commands read two more values (event name,
	 * description), and the version update reads one. Only msdk_getDid and msdk_getCallbackInfo
	 * return SDK data; other commands, including unknown ones, return an empty string. Example:
	 * ("msdk_sendTrackEventLog", "login", "ok") calls trackEvent("login", "ok").
	 */
	@Override
	public String Channel_Spreads(String... parames) 
	{
		Logs.i("info", Log_Tag + " Channel_Spreads data =" + parames[0]);
		
		if(parames[0].equals("msdk_sendTrackAttributionEventLog"))
		{
			sendTrackAttributionEventLog(parames[1], parames[2]);
		}
		else if(parames[0].equals("msdk_sendTrackEventLog"))
		{
			sendTrackEventLog(parames[1], parames[2]);
		}
		else if(parames[0].equals("msdk_updateClientVersion"))
		{
			updateClientVersion(parames[1]);
		}
		else if(parames[0].equals("msdk_getDid"))
		{
			return getDid();
		}
		else if(parames[0].equals("msdk_getCallbackInfo"))
		{
			return getCallbackInfo();
		}
		
		return "";
	}
	
	/**
	 * Handles only msdk_setUserInfo. The map must hold all seven keys with non-null values,
	 * because each one is turned into a String with toString(). Any other command does nothing and
	 * returns an empty string.
	 */
	@Override
	public String Channel_Spreads(HashMap<String, Object> mHashMap, Object... parames) 
	{
		if("msdk_setUserInfo".equals(parames[0]))
		{
			setUserInfo(mHashMap.get("accountId").toString(), mHashMap.get("roleId").toString(), mHashMap.get("serverId").toString(), 
					mHashMap.get("level").toString(), mHashMap.get("userCreateTime").toString(), mHashMap.get("currentDiamond").toString(), 
					mHashMap.get("gameLanguage").toString());
		}
		
		return "";
	}
	
	private void sendTrackAttributionEventLog(String eventName, String eventDesc)
	{
		Logs.i("msg", Log_Tag + "sendTrackAttributionEventLog eventName =" + eventName + ", eventDesc =" + eventDesc);
		MSDKManager.getInstance().trackAttributionEvent(eventName, eventDesc);
	}
	
	private void sendTrackEventLog(String eventName, String eventDesc)
	{
		Logs.i("msg", Log_Tag + "sendTrackEventLog eventName =" + eventName + ", eventDesc =" + eventDesc);
		MSDKManager.getInstance().trackEvent(eventName, eventDesc);
	}
	
	private void setUserInfo(String accountId, String roleId, String serverId, String level, 
			String userCreateTime, String currentDiamond, String gameLanguage)
	{
		Logs.i("msg", Log_Tag + "setUserInfo accountId =" + accountId + ", roleId =" + roleId + ", serverId =" + serverId + ", " +
				"level =" + level + ", userCreateTime =" + userCreateTime + ", currentDiamond =" + currentDiamond + ", gameLanguage =" + gameLanguage);
		
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("accountId", accountId);//用户accountId
		mHashMap.put("roleId", roleId);//当前角色ID
		// The caller's serverId is sent to the SDK under the key zoneId; every other key keeps its
		// name.
		mHashMap.put("zoneId", serverId);//用户当前所在服ID
		mHashMap.put("level", level);//用户当前等级
		mHashMap.put("userCreateTime", userCreateTime);//用户当前角色的创建时间
		mHashMap.put("currentDiamond", currentDiamond);//用户当前代币余额
		mHashMap.put("gameLanguage", gameLanguage);//当前用户的语言设置
		
		MSDKManager.getInstance().setUserInfo(mHashMap);
	}
	
	private void updateClientVersion(String clientVersion)
	{
		Logs.i("msg", Log_Tag + "updateClientVersion clientVersion =" + clientVersion);
		MSDKManager.getInstance().updateClientVersion(clientVersion);
	}
	
	private String getDid() 
	{
		// Returned unchanged through Channel_Spreads to the game.
		String did = MSDKManager.getInstance().getDid();
		Logs.i("msg", Log_Tag + "getDid did =" + did);
		
		return did;
	}
	
	private String getCallbackInfo() 
	{
		// Logged and then returned unchanged through Channel_Spreads to the game.
		String callbackInfo = MSDKManager.getInstance().getCallbackInfo();
		Logs.i("msg", Log_Tag + "getCallbackInfo callbackInfo =" + callbackInfo);
		
		return callbackInfo;
	}
	
}
