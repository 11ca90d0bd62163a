/*
 * Holds the logged-in user's fields with getters and setters, clears them with cleanUserInfo and
 * fills them from a login answer with praseToBaseInfo. save writes every field as one JSON string
 * under key "userinfo" in the "brasaria_userinfo" preferences, and load rebuilds an instance from
 * that string. The two must therefore keep the same field names.
 */
package brasaria.android.info;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. save keeps it in SharedPreferences; load reads it back at init.
 */
public class Brasaria_UserInfo
{

	private static final String PREFS = "brasaria_userinfo";
	private static final String KEY = "userinfo";

	/**
	 * String fields start empty and the JSON fields start null; cleanUserInfo restores this same
	 * state, and load returns it when nothing is saved.
	 */
	private String userID = "";
	private String userName = "";
	private String userToken = "";
	private String userPlatformId = "";
	private String userloginType = "";
	private String userPwd = "";
	private boolean isBrasariaUser = false;
	private int userType = 0;
	private int userLoginFlag = 0;
	private JSONObject userReturnJson = null;
	private JSONArray userBindingInfo = null;

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String id)
	{
		userID = id;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String name)
	{
		userName = name;
	}

	public String getUserToken()
	{
		return userToken;
	}

	public void setUserToken(String token)
	{
		userToken = token;
	}

	public String getUserPlatformId()
	{
		return userPlatformId;
	}

	public void setUserPlatformId(String platformId)
	{
		userPlatformId = platformId;
	}

	public void setUserloginType(String loginType)
	{
		userloginType = loginType;
	}

	public void setUserPwd(String pwd)
	{
		userPwd = pwd;
	}

	public void setIsBrasariaUser(boolean brasariaUser)
	{
		isBrasariaUser = brasariaUser;
	}

	public void setUserType(int type)
	{
		userType = type;
	}

	public void setUserLoginFlag(int flag)
	{
		userLoginFlag = flag;
	}

	public void setUserReturnJson(JSONObject returnJson)
	{
		userReturnJson = returnJson;
	}

	public JSONArray getUserBinddingInfo()
	{
		return userBindingInfo;
	}

	public void setUserBindingInfo(JSONArray bindingInfo)
	{
		userBindingInfo = bindingInfo;
	}

	/**
	 * Only the object in memory is reset; the saved copy stays until save runs again.
	 */
	public void cleanUserInfo()
	{
		userID = "";
		userName = "";
		userToken = "";
		userPlatformId = "";
		userloginType = "";
		userPwd = "";
		isBrasariaUser = false;
		userType = 0;
		userLoginFlag = 0;
		userReturnJson = null;
		userBindingInfo = null;
	}

	/**
	 * Takes a whole login answer: tokenId, userPlatformId, loginType and binddingInfo at the top,
	 * id (or the top-level uid), userName and returnJson inside "userInfo". Absent fields leave
	 * the current values.
	 */
	public void praseToBaseInfo(JSONObject response)
	{
		// Each key is read with the current value as fallback, so an answer without tokenId keeps
		// the old token.
		userToken = response.optString("tokenId", userToken);
		userPlatformId = response.optString("userPlatformId", userPlatformId);
		userloginType = response.optString("loginType", userloginType);
		// uid is read before "userInfo" so that an id inside "userInfo", when present, overrides
		// it.
		userID = response.optString("uid", userID);
		// The list is replaced only when the key exists; a value that is present but not an array
		// sets it to null.
		if (response.has("binddingInfo"))
		{
			userBindingInfo = response.optJSONArray("binddingInfo");
		}
		JSONObject info = response.optJSONObject("userInfo");
		if (info != null)
		{
			userID = info.optString("id", userID);
			userName = info.optString("userName", userName);
			if (info.has("returnJson"))
			{
				userReturnJson = info.optJSONObject("returnJson");
			}
		}
	}

	public static void save(Context context, Brasaria_UserInfo info) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("userID", info.userID);
		json.put("userName", info.userName);
		json.put("userToken", info.userToken);
		json.put("userPlatformId", info.userPlatformId);
		json.put("userloginType", info.userloginType);
		json.put("userPwd", info.userPwd);
		json.put("isBrasariaUser", info.isBrasariaUser);
		json.put("userType", info.userType);
		json.put("userLoginFlag", info.userLoginFlag);
		// A null userReturnJson or userBindingInfo makes put drop that key, so load finds none and
		// the field stays null.
		json.put("userReturnJson", info.userReturnJson);
		json.put("userBindingInfo", info.userBindingInfo);
		// Mode 0 is MODE_PRIVATE; commit writes before it returns, and its boolean result is
		// ignored.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
		editor.putString(KEY, json.toString());
		editor.commit();
	}

	/**
	 * The saved user, or an empty one when nothing was saved.
	 */
	public static Brasaria_UserInfo load(Context context)
	{
		Brasaria_UserInfo info = new Brasaria_UserInfo();
		String saved = context.getSharedPreferences(PREFS, 0).getString(KEY, null);
		if (saved == null)
		{
			return info;
		}
		try
		{
			// Saved text that is not valid JSON throws here and falls through to return the
			// still-empty instance.
			JSONObject json = new JSONObject(saved);
			// Keys missing from the saved JSON read back as an empty string, false or 0, which
			// match the field defaults.
			info.userID = json.optString("userID");
			info.userName = json.optString("userName");
			info.userToken = json.optString("userToken");
			info.userPlatformId = json.optString("userPlatformId");
			info.userloginType = json.optString("userloginType");
			info.userPwd = json.optString("userPwd");
			info.isBrasariaUser = json.optBoolean("isBrasariaUser");
			info.userType = json.optInt("userType");
			info.userLoginFlag = json.optInt("userLoginFlag");
			info.userReturnJson = json.optJSONObject("userReturnJson");
			info.userBindingInfo = json.optJSONArray("userBindingInfo");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return info;
	}
}
