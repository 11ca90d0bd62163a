package brasaria.android.channels;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A channel: Brasaria_Entry forwards the game's account, pay and lifecycle calls to one of these,
 * created by class name with its no-argument constructor.
 */
public abstract class Brasaria_Base_Charging
{

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract void logout();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void Destroyed();

	public abstract boolean Analysis_ChargrInfo(JSONObject result);

	public abstract String GetEnableInterface();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract String Channel_Spreads(String... strArray);

	public abstract String Channel_Spreads(HashMap<String, Object> hashMap, Object... strArray);

	public void attachBaseContext(Context newBase)
	{
	}

	/**
	 * Returns true when the channel handles the exit itself; false lets Brasaria_Entry end the
	 * game.
	 */
	public boolean Exit()
	{
		return false;
	}

	public void GoSnsShare(int type, String title, String message, String imgUri, String mediaUri)
	{
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
	}
}
