package brasaria.android.view;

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
 * The closed-account tip: the server's message, a confirm button and a "contact customer service"
 * line showing the description. The confirm button answers onClickConfirm, the customer-service
 * line answers onClickCancel; both dismiss the tip first. Back does nothing.
 */
public class Brasaria_Account_Closure_Tip extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_Account_Closure_Tip  ==>";

	public interface OnTipClickListener
	{
		void onClickConfirm();

		void onClickCancel();
	}

	private Context mContext;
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
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mConfirmText = confirmText;
		mDescription = description;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_account_closure_tip", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		// The login that got this answer never completes, so the tip takes down the loading
		// indicator, as Brasaria_BasePlay_DestoryReminder does.
		Brasaria_Loading.stop_Loading();

		initView();
		initListener();
	}

	private void initView()
	{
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
	}

	private void initListener()
	{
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
