/*
 * Confirmation box that ends the game: the constructor stores the message and the button mode,
 * initView finds the three views by resource name, fills in the message and hides cancel when one
 * button is wanted, and this dialog is the click listener for both buttons. Confirm dismisses the
 * box and then calls Brasaria_Statics.exitGame(); cancel and back only dismiss it.
 */
package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_BaseDialog;

/**
 * Exit confirmation. Confirm ends the game through Brasaria_Statics.exitGame(); cancel (shown
 * unless singleButton) and back only close the box.
 */
public class Brasaria_US_ExitReminderBox extends Brasaria_BaseDialog
{

	private boolean mSingleButton;
	private String mMessage;

	private TextView mMessage_Text;
	private Button mConfirm_Btn, mCancel_Btn;

	public Brasaria_US_ExitReminderBox(Context context, boolean singleButton,
			String message)
	{
		super(context, "brasaria_dialog_style_notitle",
				"brasaria_us_exitreminderbox");
		mSingleButton = singleButton;
		mMessage = message;
	}

	@Override
	protected void initView()
	{
		mMessage_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_exitreminderbox_message", "id"));
		mConfirm_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_exitreminderbox_confirm", "id"));
		mCancel_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_exitreminderbox_cancel", "id"));

		mMessage_Text.setText(mMessage);
		// With cancel gone, only confirm or back can close the box.
		if (mSingleButton)
		{
			mCancel_Btn.setVisibility(View.GONE);
		}
		mConfirm_Btn.setOnClickListener(this);
		mCancel_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The buttons are told apart by identity because both share this dialog as their listener.
		if (v == mConfirm_Btn)
		{
			dismiss();
			Brasaria_Statics.exitGame();
		}
		else if (v == mCancel_Btn)
		{
			dismiss();
		}
	}

	@Override
	protected void onBackReleased()
	{
		dismiss();
	}
}
