/*
 * Keeps at most one loading dialog in the static mLoading, created by show_Loading and cleared by
 * stop_Loading. Both wrap their work in runOnMain, so the field and the dialog are only touched on
 * the main thread. Posts from one worker thread run in the order they were made.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * The one shared loading dialog. show_Loading and stop_Loading may be called from any thread and
 * in any order: a show while one is up only changes its message, a stop with nothing up does
 * nothing.
 */
public class Brasaria_Loading extends Dialog
{

	private static final String Log_Tag = "Brasaria_Loading  ==>";

	private static Brasaria_Loading mLoading;

	private Context mContext;
	private String mMsg;
	private TextView mMsg_Text;

	private Brasaria_Loading(Context context, String msg, boolean cancelable)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mMsg = msg;
		setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_loading",
				"layout"));
		setCanceledOnTouchOutside(false);

		mMsg_Text = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_loading_msg", "id"));
		// onCreate runs at show(), so the first message is set here; later messages go straight to
		// mMsg_Text.
		mMsg_Text.setText(mMsg);
	}

	public static void show_Loading(final Context ctx, final String msg,
			final boolean cancelable)
	{
		Logs.i("info", Log_Tag + "show_Loading msg = " + msg);
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				// A dialog the user cancelled is no longer showing, so a new one replaces it;
				// while one shows, this call's cancelable flag is ignored.
				if (mLoading != null && mLoading.isShowing())
				{
					mLoading.mMsg_Text.setText(msg);
					return;
				}
				mLoading = new Brasaria_Loading(ctx, msg, cancelable);
				mLoading.show();
			}
		});
	}

	public static void stop_Loading()
	{
		Logs.i("info", Log_Tag + "stop_Loading");
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				if (mLoading != null)
				{
					mLoading.dismiss();
					mLoading = null;
				}
			}
		});
	}

	private static void runOnMain(Runnable r)
	{
		// On the main thread the work runs before returning; on any other thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
