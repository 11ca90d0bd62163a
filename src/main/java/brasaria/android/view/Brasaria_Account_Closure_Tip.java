package brasaria.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The closed-account tip: the server's message, a confirm button and a "contact customer service"
 * line showing the description. The confirm button answers onClickConfirm, the customer-service
 * line answers onClickCancel; both dismiss the tip first. Back does nothing.
 */
public class Brasaria_Account_Closure_Tip extends Brasaria_BaseDialog
{

	public interface OnTipClickListener extends Brasaria_Tip.OnTipClickListener
	{
	}

	private String mConfirmText, mDescription, mMessage;
	private OnTipClickListener mListener;

	private TextView mMessage_Text, mDescription_Text;
	private Button mConfirm_Btn;

	/**
	 * singleButton is Brasaria_Tip's flag; this tip only ever has its confirm button, the cancel
	 * slot being the customer-service line. An empty confirmText takes the default label.
	 */
	public Brasaria_Account_Closure_Tip(Context context, boolean singleButton,
			String confirmText, String description, String message,
			OnTipClickListener listener)
	{
		super(context, "brasaria_dialog_style_notitle",
				"brasaria_account_closure_tip");
		mConfirmText = confirmText;
		mDescription = description;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected void initView()
	{
		// The login that got this answer never completes, so the tip takes down the loading
		// indicator, as Brasaria_BasePlay_DestoryReminder does.
		Brasaria_Loading.stop_Loading();

		mMessage_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_account_closure_tip_message", "id"));
		mDescription_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_account_closure_tip_description", "id"));
		mConfirm_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_closure_tip_confirm", "id"));

		if (Brasaria_Statics.IsNull(mConfirmText))
		{
			mConfirmText = Brasaria_GetResId.GetString(mContext,
					"brasaria_account_closure_tip_confirm");
		}
		mMessage_Text.setText(mMessage);
		mDescription_Text.setText(mDescription);
		mConfirm_Btn.setText(mConfirmText);

		mConfirm_Btn.setOnClickListener(this);
		mDescription_Text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mConfirm_Btn)
		{
			dismiss();
			mListener.onClickConfirm();
		}
		else if (v == mDescription_Text)
		{
			dismiss();
			mListener.onClickCancel();
		}
	}
}
