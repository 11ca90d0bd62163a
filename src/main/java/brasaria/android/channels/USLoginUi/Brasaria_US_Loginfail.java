package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_BaseDialog;
import brasaria.tools.android.logs.Logs;

/**
 * Shown after a Facebook, Google or Twitter login failed. Retry opens the switch-login dialog.
 * Cancel closes it and, for a login that was not a switch, reports the failure to the game. One
 * instance is reused, so the state comes with show(boolean). Back does nothing, so one of the two
 * buttons always answers.
 */
public class Brasaria_US_Loginfail extends Brasaria_BaseDialog
{

	private boolean mIsChange;

	private Button mRetry_Btn, mCancel_Btn;

	public Brasaria_US_Loginfail(Context context)
	{
		super(context, "brasaria_dialog_style_notitle", "brasaria_us_loginfail");
	}

	@Override
	protected void initView()
	{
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
}
