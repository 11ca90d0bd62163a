package brasaria.android.DeleteAccount;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_BaseDialog;
import brasaria.android.view.Brasaria_Loading;

/**
 * Shown when the server answers that the account is being deleted (status 1, reset 1210). The
 * login that got this answer never completes, so the reminder takes down the loading indicator
 * and stays up: customer service opens over it, and the exit button leaves the game. Back does
 * nothing.
 */
public class Brasaria_BasePlay_DestoryReminder extends Brasaria_BaseDialog
{

	private Button mService_Btn, mExit_Btn;

	public Brasaria_BasePlay_DestoryReminder(Context context)
	{
		super(context, "brasaria_dialog_style_notitle", "brasaria_destoryreminder");
	}

	@Override
	protected void initView()
	{
		Brasaria_Loading.stop_Loading();

		mService_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_destoryreminder_service", "id"));
		mExit_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_destoryreminder_exit", "id"));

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
}
