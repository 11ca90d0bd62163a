package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Shown after a Facebook, Google or Twitter login failed. Retry opens the switch-login dialog.
 * Cancel closes it and, for a login that was not a switch, reports the failure to the game. One
 * instance is reused, so the state comes with show(boolean).
 */
public class Brasaria_US_Loginfail extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_US_Loginfail  ==>";

	private Context mContext;
	private boolean mIsChange;

	private Button mRetry_Btn, mCancel_Btn;

	public Brasaria_US_Loginfail(Context context)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_loginfail", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		mRetry_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_loginfail_retry", "id"));
		mCancel_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_loginfail_cancel", "id"));

		mRetry_Btn.setOnClickListener(this);
		mCancel_Btn.setOnClickListener(this);
	}

	/**
	 * isChange: whether the failed login was a switch of account.
	 */
	public void show(boolean isChange)
	{
		Logs.i("info", Log_Tag + "show isChange = " + isChange);
		mIsChange = isChange;
		show();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mRetry_Btn)
		{
			dismiss();
			new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
		}
		else if (v == mCancel_Btn)
		{
			dismiss();
			// A switch keeps the current login; a first login still waits for its answer.
			if (!mIsChange)
			{
				Brasaria_Statics.LoginFail(-1, Brasaria_GetResId.GetString(
						Brasaria_Entry_Model.mActivity,
						"brasaria_LoginFail_Login_Error"));
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Back, search and menu (4, 84, 82) are consumed on up, down and multiple, so one of the
		// two buttons always answers.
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
