package brasaria.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * A message with a confirm button and, unless singleButton, a cancel button. Either button
 * dismisses the tip and then tells the listener. Back does nothing, so one of the two always
 * answers.
 */
public class Brasaria_Tip extends Brasaria_BaseDialog
{

	public interface OnTipClickListener
	{
		void onClickConfirm();

		void onClickCancel();
	}

	private boolean mSingleButton;
	private String mConfirmText, mCancelText, mMessage;
	private OnTipClickListener mListener;

	private TextView mMessage_Text;
	private Button mConfirm_Btn, mCancel_Btn;

	public Brasaria_Tip(Context context, boolean singleButton,
			String confirmText, String cancelText, String message,
			OnTipClickListener listener)
	{
		this(context, "brasaria_tip", singleButton, confirmText, cancelText,
				message, listener);
	}

	/**
	 * The same tip in another layout, whose views are layoutName + "_message", "_confirm" and
	 * "_cancel".
	 */
	protected Brasaria_Tip(Context context, String layoutName,
			boolean singleButton, String confirmText, String cancelText,
			String message, OnTipClickListener listener)
	{
		super(context, "brasaria_dialog_style_notitle", layoutName);
		mSingleButton = singleButton;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected void initView()
	{
		mMessage_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, mLayoutName + "_message", "id"));
		mConfirm_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				mLayoutName + "_confirm", "id"));
		mCancel_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				mLayoutName + "_cancel", "id"));

		mMessage_Text.setText(mMessage);
		mConfirm_Btn.setText(mConfirmText);
		mCancel_Btn.setText(mCancelText);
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
			mListener.onClickConfirm();
		}
		else if (v == mCancel_Btn)
		{
			dismiss();
			mListener.onClickCancel();
		}
	}
}
