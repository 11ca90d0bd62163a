/*
 * Builds an account event, register or login, from the shared model's user and settings fields as
 * they stand at call time. It then posts the event to /statistics/account on a new thread, without
 * waiting for or reading the answer.
 */
package brasaria.android.statistics;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * Account statistics: a register or login event for the current user, sent as
 * POST /statistics/account.
 */
public class Brasaria_Statistics_Entry
{

	private static final Brasaria_Statistics_Entry mInstance = new Brasaria_Statistics_Entry();

	public static Brasaria_Statistics_Entry getInstance()
	{
		return mInstance;
	}

	public void sendAccountRegister()
	{
		send("register");
	}

	public void sendAccountLogin()
	{
		send("login");
	}

	private void send(String event)
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		JSONObject json = new JSONObject();
		try
		{
			json.put("event", event);
			json.put("userId", model.userInfo.getUserID());
			json.put("userPlatformId", model.userInfo.getUserPlatformId());
			json.put("serviceId", model.localInitData.serviceId);
			json.put("channelId", model.localInitData.channelId);
			json.put("localeId", model.localInitData.localeId);
			json.put("deviceGroupId", model.localInitData.deviceGroupId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A failing put is only printed; the fields added before it are still sent.
		Brasaria_Statics.PostJsonInBackground("/statistics/account", json);
	}
}
