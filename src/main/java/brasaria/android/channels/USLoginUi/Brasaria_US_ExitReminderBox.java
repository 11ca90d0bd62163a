package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Exit confirmation. Confirm ends the game through Brasaria_Statics.exitGame(); cancel (shown
 * unless singleButton) and back only close the box.
 */
public class Brasaria_US_ExitReminderBox extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_US_ExitReminderBox  ==>";

	private Context mContext;
	private boolean mSingleButton;
	private String mMessage;

	private TextView mMessage_Text;
	private Button mConfirm_Btn, mCancel_Btn;

	public Brasaria_US_ExitReminderBox(Context context, boolean singleButton,
			String message)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
		mSingleButton = singleButton;
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_exitreminderbox", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		mMessage_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_exitreminderbox_message", "id"));
		mConfirm_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_exitreminderbox_confirm", "id"));
		mCancel_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_exitreminderbox_cancel", "id"));

		mMessage_Text.setText(mMessage);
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
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Back closes the box on release. Search, menu (84, 82) and back's down/repeat are
		// consumed.
		if (paramKeyEvent.getAction() == 1)
		{
			if (paramKeyEvent.getKeyCode() == 4)
			{
				dismiss();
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
		if (paramKeyEvent.getAction() == 0 || paramKeyEvent.getAction() == 2)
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
