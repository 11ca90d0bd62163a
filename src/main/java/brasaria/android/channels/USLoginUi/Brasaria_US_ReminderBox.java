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
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * A message with a confirm button and, unless singleButton, a cancel button. Either button
 * dismisses the box and then tells the listener. Back, outside touches, search and menu do
 * nothing, so one of the two always answers.
 */
public class Brasaria_US_ReminderBox extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_US_ReminderBox  ==>";

	public interface Brasaria_USReminderBox_OnTipClickListener
	{
		void onClickConfirm();

		void onClickCancel();
	}

	private Context mContext;
	private boolean mSingleButton;
	private String mConfirmText, mCancelText, mMessage;
	private Brasaria_USReminderBox_OnTipClickListener mListener;

	private TextView mMessage_Text;
	private Button mConfirm_Btn, mCancel_Btn;

	public Brasaria_US_ReminderBox(Context context, boolean singleButton,
			String confirmText, String cancelText, String message,
			Brasaria_USReminderBox_OnTipClickListener listener)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
		mSingleButton = singleButton;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		initView();
		initListener();
	}

	private void initView()
	{
		mMessage_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_reminderbox_message", "id"));
		mConfirm_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_confirm", "id"));
		mCancel_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_reminderbox_cancel", "id"));

		mMessage_Text.setText(mMessage);
		mConfirm_Btn.setText(mConfirmText);
		mCancel_Btn.setText(mCancelText);
		if (mSingleButton)
		{
			mCancel_Btn.setVisibility(View.GONE);
		}
	}

	private void initListener()
	{
		mConfirm_Btn.setOnClickListener(this);
		mCancel_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mConfirm_Btn)
		{
			dismiss();
			mListener.onClickConfirm();
		}
		else if (v == mCancel_Btn)
		{
			dismiss();
			mListener.onClickCancel();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Back, search and menu (4, 84, 82) are consumed on up, down and multiple.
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
