package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Toasts for the SDK. Callers reach it from worker threads too (the US login and binding threads),
 * so the toast is always shown on the main thread. An empty or missing message shows nothing.
 */
public class Brasaria_Toast
{

	private static final String Log_Tag = "Brasaria_Toast  ==>";

	public static void makeText(final Context ctx, final String msg, final int duration)
	{
		Logs.i("info", Log_Tag + "makeText msg = " + msg);
		if (Brasaria_Statics.IsNull(msg))
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(ctx, msg, duration).show();
			}
		});
	}

	/**
	 * Same as makeText, on the entry activity.
	 */
	public static void makeText_ex(String msg, int duration)
	{
		makeText(Brasaria_Entry_Model.mActivity, msg, duration);
	}
}
