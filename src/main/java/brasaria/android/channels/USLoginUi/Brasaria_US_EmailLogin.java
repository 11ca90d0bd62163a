/*
 * Runs the bind-email form in two server steps, each with its own net object and callback. A
 * send-code tap checks the address, locks the send button behind a 60-second countdown and asks
 * for a code mail. A submit tap checks the address, code and password, shows the loading view and
 * sends the bind. The countdown, the last address read (mEmali) and the show-password flag are
 * shared between clicks and callbacks. A successful bind stores the address in
 * Brasaria_FBPlay_Charging.BindEmail before the success box appears, which is the address the
 * change-password dialog shows.
 */
package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Binds an email and password to the current account, opened from the bind-account dialog. The
 * user asks for a code by mail (usage "bind"), enters it with a password and submits. After the
 * success box the game gets Ucenter_BindAccount_Success("email", ""), after a refused bind
 * Ucenter_BindAccount_Fail("email"); back and success both return to the bind-account dialog.
 */
public class Brasaria_US_EmailLogin extends Brasaria_US_PassWordDialog
{

	private EditText mAccount_edit, mCode_edit, mPwd_edit;
	private TextView mCode_Send;
	private Button mRegist_btn;
	private ImageView mBackButon, mLook_Pwd;
	/**
	 * Set from the address field on every send-code tap and every submit tap; the bind callback
	 * stores whichever tap set it last.
	 */
	private String mEmali;
	/**
	 * Starts false to match the masked field and closed-eye icon set in initView; each eye tap
	 * flips it.
	 */
	private Boolean isLookPwd = false;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	private Brasaria_US_LoginAuthority_Net mBBrasaria_US_LoginAuthority_Net;

	/**
	 * Resend countdown of 60 s in 1 s ticks; onFinish gives the send-code button back.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000)
	{

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division drops the fraction, so 59500 ms left shows "59s".
			mCode_Send.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish()
		{
			// Only a finished countdown gives the button back. CountDownTimer.cancel does not call
			// onFinish, so after goBack or a successful bind the button stays disabled.
			mCode_Send.setEnabled(true);
			mCode_Send.setText(Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_us_ui_dialog_send_code"));
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_normal"));
		}
	};

	public Brasaria_US_EmailLogin(Context context)
	{
		super(context, "brasaria_us_emailbind");
	}

	@Override
	protected void initView()
	{
		// Code results (flag 73) and bind results (flag 74) each get their own net object.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
		mBBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mBindUS_Login_Net_callback);

		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_user_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mCode_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_code_editText", "id"));
		mCode_Send = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_code_button", "id"));
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_pwd_editText", "id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mPwd_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mLook_Pwd = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_input_see", "id"));
		mLook_Pwd.setImageDrawable(Brasaria_GetResId.GetDrawable(
				Brasaria_Entry_Model.mActivity, "brasaria_us_bt_eye_close"));
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_regist_button", "id"));
		mBackButon = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emailbinddialog_us_back", "id"));

		mCode_Send.setOnClickListener(this);
		mLook_Pwd.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	/**
	 * Back released acts like the back button.
	 */
	@Override
	protected void onBackReleased()
	{
		goBack();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mCode_Send)
		{
			mEmali = mAccount_edit.getText().toString();
			if (!CheckEmail(mEmali))
				return;
			// The button is locked and the countdown started before the request goes out. A failed
			// send does not undo this, so the user still waits the full 60 s before sending again.
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity, "brasaria_us_bt_send_pressed"));
			mCode_Send.setEnabled(false);
			timer.start();
			String mToken = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			// Usage "bind" picks the kind of code mail. No loading view is shown for this request,
			// so its callbacks have none to close.
			mBrasaria_US_LoginAuthority_Net.SendEmail(mToken, mEmali, "bind");
		}
		else if (v == mRegist_btn)
		{
			// The address is read again on submit, so if the user edits it after sending the code,
			// the edited address is the one bound.
			mEmali = mAccount_edit.getText().toString();
			String mCode = mCode_edit.getText().toString();
			String mPwd = mPwd_edit.getText().toString();
			if (!CheckEmail(mEmali))
				return;
			// Only an empty code is caught here.
			if (Brasaria_Statics.IsNull(mCode))
			{
				showToast("brasaria_binging_verify_null");
				return;
			}
			if (!CheckPassWord(mPwd))
				return;
			showLoading();
			String mToken = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			// The argument order is token, code, email, password; the answer comes to
			// mBindUS_Login_Net_callback.
			mBBrasaria_US_LoginAuthority_Net.BingEmail(mToken, mCode, mEmali,
					mPwd);
		}
		else if (v == mLook_Pwd)
		{
			isLookPwd = !isLookPwd;
			if (isLookPwd)
			{
				// HideReturnsTransformationMethod shows the password as typed, and
				// PasswordTransformationMethod masks it again.
				mPwd_edit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			else
			{
				mPwd_edit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			mLook_Pwd.setImageDrawable(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity,
					isLookPwd ? "brasaria_us_bt_eye_open"
							: "brasaria_us_bt_eye_close"));
		}
		else if (v == mBackButon)
		{
			goBack();
		}
	}

	private void goBack()
	{
		// The countdown is stopped before closing, so its ticks no longer update the button of the
		// closed dialog.
		timer.cancel();
		dismiss();
		onBackDone();
	}

	/**
	 * After back: the bind-account dialog again.
	 */
	protected void onBackDone()
	{
		new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
	}

	/**
	 * After a refused bind, reported as Brasaria_US_EmailDelete reports a refused unbind; the
	 * dialog stays for another try.
	 */
	protected void onBindRefused()
	{
		Brasaria_Statics.SendSpreads("Ucenter_BindAccount_Fail", "email");
	}

	/**
	 * The success box confirmed: the game hears of the bind and the bind-account dialog comes
	 * again.
	 */
	protected void onBindConfirmed()
	{
		// Sent only once the user confirms the success box, not when the server answers; the
		// second argument is empty.
		Brasaria_Statics.SendSpreads("Ucenter_BindAccount_Success", "email", "");
		dismiss();
		new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity)
				.show();
	}

	private boolean CheckEmail(String email)
	{
		// Empty input is rejected first, then any address without an @. "[^@]*" has to match the
		// whole string, so "abc" fails while "a@" passes.
		if (Brasaria_Statics.IsNull(email))
		{
			showToast("brasaria_regist_tip_username_null_email");
			return false;
		}
		else if (email.matches("[^@]*"))
		{
			showToast("brasaria_regist_tip_username_emailerror");
			return false;
		}
		return true;
	}

	/**
	 * Result of the code mail (flag 73).
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback()
	{

		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo)
		{
			Logs.i("info", Log_Tag + "send code flag:" + flag);
			// Toast shown when the code mail is sent; the countdown keeps running.
			showToast("brasaria_ucenter_1000");
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg)
		{
			Logs.i("info", Log_Tag + "send code flag:" + flag + "  msg:" + msg);
			// A failed send uses only the general Ucenter message and reports nothing to the game,
			// unlike a failed bind.
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
					Brasaria_Statics.GetToast_Ucenter(
							Brasaria_Entry_Model.mActivity, error_code),
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Result of the bind (flag 74).
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mBindUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback()
	{

		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo)
		{
			Logs.i("info", Log_Tag + "bind flag:" + flag);
			// The loading view from submit is closed in both bind branches.
			CloseLoading();
			timer.cancel();
			// BindEmail is set before the box is shown, so it holds the new address even if the
			// box is never confirmed.
			Brasaria_FBPlay_Charging.BindEmail = mEmali;
			new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_bindingsuccess"),
					mOnTipClickListener_Success).show();
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg)
		{
			Logs.i("info", Log_Tag + "bind flag:" + flag + "  msg:" + msg);
			CloseLoading();
			String ReminderMsg = Brasaria_US_static.GetToast_Ucenter_us(
					Brasaria_Entry_Model.mActivity, error_code);
			// A US-service message comes first; when there is none, the generic bind-failed string
			// is shown.
			if (ReminderMsg == null)
				ReminderMsg = Brasaria_GetResId.GetString(
						Brasaria_Entry_Model.mActivity,
						"brasaria_us_ui_string_binging_fail");
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, ReminderMsg,
					Toast.LENGTH_SHORT);
			// Reported after the toast. The dialog stays open, so the user can correct the input
			// and submit again.
			onBindRefused();
		}
	};

	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener()
	{

		@Override
		public void onClickConfirm()
		{
			onBindConfirmed();
		}

		// Cancel sends nothing to the game and leaves this dialog open; only confirm reports the
		// bind.
		@Override
		public void onClickCancel()
		{
		}
	};
}
