package brasaria.android.DeleteAccount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Shown when the server answers that the account is being deleted (status 1, reset 1210). The
 * login that got this answer never completes, so the reminder takes down the loading indicator
 * and stays up: customer service opens over it, and the exit button leaves the game. Back does
 * nothing.
 */
public class Brasaria_BasePlay_DestoryReminder extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_BasePlay_DestoryReminder  ==>";

	private Context mContext;

	private Button mService_Btn, mExit_Btn;

	public Brasaria_BasePlay_DestoryReminder(Context context)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_destoryreminder", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		Brasaria_Loading.stop_Loading();

		initView();
		initListener();
	}

	private void initView()
	{
		mService_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_destoryreminder_service", "id"));
		mExit_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_destoryreminder_exit", "id"));
	}

	private void initListener()
	{
		mService_Btn.setOnClickListener(this);
		mExit_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mService_Btn)
		{
			Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		}
		else if (v == mExit_Btn)
		{
			dismiss();
			Brasaria_Statics.exitGame();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Back, search and menu (4, 84, 82) are consumed on every action.
		if (paramKeyEvent.getAction() == 0 || paramKeyEvent.getAction() == 1
				|| paramKeyEvent.getAction() == 2)
		{
			if (paramKeyEvent.getKeyCode() == 4)
			{
				return true;
			}
			else if (paramKeyEvent.getKeyCode() == 84)
			{
				return true;
			}
			else if (paramKeyEvent.getKeyCode() == 82)
			{
				return true;
			}
		}
		return super.dispatchKeyEvent(paramKeyEvent);
	}
}
