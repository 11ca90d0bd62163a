/*
 * Shows a dialog that takes an email address and asks the server, through
 * Brasaria_US_LoginAuthority_Net, to send a password-reset mail for the current user. onCreate
 * syncs the locale and inflates the layout by resource name, then wires the views and listeners.
 * The submit button validates the address, shows a loading indicator and sends the request.
 * Results come back through mUS_Login_Net_callback, which closes the indicator and then either
 * shows a confirmation box whose confirm button dismisses this dialog, or toasts an error. A
 * shared 60-second countdown timer is cancelled on submit, on the back button and on success.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangeEmail_ResetPassWord extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_EmailResetPassWord  ==>";
	private EditText mAccount_edit, mCode_edit;
	private Button mRegist_btn;
	private ImageView mBackButon;
	private String mEmali, mPwd;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	private TextView mCode_Send;

	public Brasaria_US_ChangeEmail_ResetPassWord(Context context) {
		// The style is resolved by name against Brasaria_Entry_Model.mActivity, not the passed
		// context, so that activity must be set before construction.
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	public Brasaria_US_ChangeEmail_ResetPassWord(Context context, boolean isverid) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		// Runs before setContentView, so any locale change is in place when the layout is
		// inflated.
		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_emailresetpwd", "layout"));
		// Outside touches are ignored; the dialog closes through the back key, the back button or
		// confirming the success box.
		setCanceledOnTouchOutside(false);

		initView();
		initListener();
	}

	private void initView() {
		// mUS_Login_Net_callback is a field initialised before the constructor body runs, so it is
		// non-null here; every network result is delivered to it.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailresetpwddialog_user_editText", "id"));

		mCode_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailresetpwd_code_editText", "id"));

		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailresetpwd_regist_button", "id"));

		mCode_Send = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailresetpwd_code_button", "id"));

		mBackButon = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailresetpwddialog_us_back", "id"));

	}

	/**
	 * Must run after initView, since it attaches this dialog as the click handler of the views
	 * found there.
	 */
	private void initListener() {
		mCode_Send.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	/**
	 * Back closes the dialog only on release. Search, menu and back's down/repeat are
	 * consumed, so none reach the default handling. Other keys go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				this.dismiss();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Submit path: checks the address, then sends the reset request; the loading indicator
		// stays up until the callback closes it.
		if (v == mRegist_btn) {
			mEmali = mAccount_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mEmali)) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_username_null_email"),
						Toast.LENGTH_SHORT);
				return;
			} else if (mEmali.matches("[^" + "@" + "]*")) {
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_username_emailerror"),
						Toast.LENGTH_SHORT);
				return;
			}
			showLoading();
			// Stops any running countdown before a new request is made.
			if (timer != null)
				timer.cancel();

			// The token comes from the shared user model, so userInfo must be set on that instance
			// before submitting.
			String userToken = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			// "resetpwd" selects the kind of mail; the outcome is reported through
			// mUS_Login_Net_callback.
			mBrasaria_US_LoginAuthority_Net.SendEmail(userToken, mEmali,
					"resetpwd");
		} else if (v == mBackButon) {
			if (timer != null)
				timer.cancel();
			this.dismiss();

		}

	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	/**
	 * Counts down 60 seconds in 1-second ticks, writing the remaining whole seconds onto the
	 * send-code label and restoring the label when done.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 59999 ms left shows "59s", 999 ms shows "0s".
			mCode_Send.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			mCode_Send.setEnabled(true);
			mCode_Send.setText(Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_us_ui_dialog_send_code"));
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_normal"));
		}
	};

	/**
	 * Receives the result of SendEmail; both paths close the loading indicator first.
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo) {
			CloseLoading();
			if (timer != null)
				timer.cancel();
			// On success the user sees the reset-password tip with confirm and cancel labels; only
			// confirm closes this dialog, through mOnTipClickListener_Success.
			new Brasaria_US_New_ReminderBox(
					Brasaria_Entry_Model.mActivity,
					true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_dialog_reset_password_tip") ,mOnTipClickListener_Success).show();
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg) {

			CloseLoading();
			// Looks up a string resource named after the code, e.g. error_code 1001 gives
			// "brasaria_ucenter_1001"; the returned id decides which message is used.
			int ErrorCodeID = Brasaria_GetResId.GetId(
					Brasaria_Entry_Model.mActivity, "brasaria_ucenter_"
							+ error_code, "string");

			String ReminderMsg = Brasaria_GetResId
					.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_binging_fail");

			Logs.i("info", "ErrorCodeID : " + ErrorCodeID);
			// Only an id strictly between 0 and 9000 is read as a resource; any other id falls
			// through to GetToast_Ucenter_us, and if that returns null, to the generic failure
			// text.
			if (ErrorCodeID < 9000 && ErrorCodeID > 0) {
				ReminderMsg = Brasaria_Entry_Model.mActivity.getResources()
						.getString(ErrorCodeID);
			} else {
				ReminderMsg = Brasaria_US_static.GetToast_Ucenter_us(
						Brasaria_Entry_Model.mActivity, error_code);
				if (ReminderMsg == null)
					ReminderMsg = Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_binging_fail");
				Logs.i("info", "Remindermsg:" + ReminderMsg);
			}
			// The dialog stays open after a failure, so the user can correct the address and
			// submit again.
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, ReminderMsg,
					Toast.LENGTH_SHORT);
		}
	};

	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {
			// The guard makes confirm a no-op if this dialog has already been dismissed.
			if(Brasaria_US_ChangeEmail_ResetPassWord.this.isShowing())
				Brasaria_US_ChangeEmail_ResetPassWord.this.dismiss();
		}

		@Override
		public void onClickCancel() {

		}
	};
}
