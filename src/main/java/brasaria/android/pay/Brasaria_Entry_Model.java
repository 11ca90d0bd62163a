package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.Brasaria_LocalInitData;
import brasaria.android.info.Brasaria_NetInitData;
import brasaria.android.info.Brasaria_UserInfo;

/**
 * The SDK's shared state: the game activity, the user, the settings and the heartbeat.
 * Brasaria_Entry fills it at init; until then the fields hold empty values.
 */
public class Brasaria_Entry_Model
{

	public static Activity mActivity;

	private static final Brasaria_Entry_Model mInstance = new Brasaria_Entry_Model();

	public Brasaria_UserInfo userInfo = new Brasaria_UserInfo();
	public Brasaria_NetInitData netInitData = new Brasaria_NetInitData();
	public Brasaria_LocalInitData localInitData = new Brasaria_LocalInitData();
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();

	public static Brasaria_Entry_Model getInstance()
	{
		return mInstance;
	}
}
