package brasaria.tools.android.logs;

import android.util.Log;

/**
 * SDK log lines, written only while logs are switched on (Brasaria_Entry.SetLogs).
 */
public class Logs
{

	private static boolean mShowLogs = false;

	public static void SetShowLogs(boolean show)
	{
		mShowLogs = show;
	}

	public static void i(String tag, String msg)
	{
		if (mShowLogs)
		{
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg)
	{
		if (mShowLogs)
		{
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg)
	{
		if (mShowLogs)
		{
			Log.e(tag, msg);
		}
	}
}
