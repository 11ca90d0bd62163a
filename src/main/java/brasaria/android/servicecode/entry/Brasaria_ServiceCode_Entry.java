package brasaria.android.servicecode.entry;

import android.app.Activity;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The service code a player quotes to customer service: "<serviceId>-<userId>" of the logged-in
 * user, "" when nobody is logged in.
 */
public class Brasaria_ServiceCode_Entry
{

	private static final Brasaria_ServiceCode_Entry mInstance = new Brasaria_ServiceCode_Entry();

	public static Brasaria_ServiceCode_Entry getInstance(Activity activity)
	{
		return mInstance;
	}

	public String Brasaria_getServiceCode(String extend)
	{
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		String userId = model.userInfo.getUserID();
		if (Brasaria_Statics.IsNull(userId))
		{
			return "";
		}
		return model.localInitData.serviceId + "-" + userId;
	}
}
