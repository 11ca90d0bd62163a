package brasaria.android.channels.USLoginUi.uitls;

import android.content.Context;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * Texts of the US user centre.
 */
public class Brasaria_US_static
{

	/**
	 * The text for an account-centre error code: string "brasaria_us_ui_string_errorcode_<code>",
	 * else "brasaria_ucenter_<code>". Null when neither exists, so callers pick their own
	 * fallback.
	 */
	public static String GetToast_Ucenter_us(Context context, int code)
	{
		int id = Brasaria_GetResId.GetId(context,
				"brasaria_us_ui_string_errorcode_" + code, "string");
		if (id <= 0)
		{
			id = Brasaria_GetResId.GetId(context, "brasaria_ucenter_" + code,
					"string");
		}
		if (id > 0)
		{
			return context.getString(id);
		}
		return null;
	}
}
