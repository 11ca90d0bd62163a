/*
 * Builds the change-password form and sends it to the server. initView creates one net object tied
 * to the callback below, fills the read-only email label and masks both password fields. A tap on
 * the change button checks the inputs, shows the loading view and calls ChangePassword with the
 * user token. Whatever the server answers, the callback closes the loading view, then shows either
 * the success box or a toast. The bound email comes from Brasaria_FBPlay_Charging.BindEmail both
 * for display and for the request; the label is never read back.
 */
package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.graphics.Typeface;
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
 * Changes the password of the bound email (Brasaria_FBPlay_Charging.BindEmail). Opens on top of
 * the email detail dialog. On success a confirmation box is shown, and its confirm button closes
 * this dialog. The back button and back close it.
 */
public class Brasaria_US_ChangePassWord extends Brasaria_US_PassWordDialog
{

	private TextView mAccount_tv;
	private EditText mOldPwd_edit, mNewPwd_edit;
	private Button mRegist_btn;
	private ImageView mBackButon;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	public Brasaria_US_ChangePassWord(Context context)
	{
		super(context, "brasaria_us_changepwd");
	}

	@Override
	protected void initView()
	{
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);

		mAccount_tv = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_email_textview", "id"));
		// The label is for display only: it is disabled and can't take focus, so the user cannot
		// edit it.
		mAccount_tv.setText(Brasaria_FBPlay_Charging.BindEmail);
		mAccount_tv.setFocusable(false);
		mAccount_tv.setEnabled(false);
		mOldPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_oldpwd_editText", "id"));
		// Focus starts on the old-password field, the first input the user fills.
		mOldPwd_edit.requestFocus();
		mOldPwd_edit.setTypeface(Typeface.SANS_SERIF);
		// Both password fields are masked from the start, and this dialog has no show-password
		// toggle, unlike the bind-email dialog.
		mOldPwd_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mNewPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_newpwd_editText", "id"));
		mNewPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mNewPwd_edit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_regist_button", "id"));
		mBackButon = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_us_back", "id"));

		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	@Override
	protected void onBackReleased()
	{
		this.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mRegist_btn)
		{
			String mOldPwd = mOldPwd_edit.getText().toString();
			String mNewPwd = mNewPwd_edit.getText().toString();
			// The old password is only checked for being empty. The new one goes through the
			// parent's CheckPassWord, and a false result ends the click without a request.
			if (Brasaria_Statics.IsNull(mOldPwd))
			{
				showToast("brasaria_regist_tip_null_pwd");
				return;
			}
			if (!CheckPassWord(mNewPwd))
				return;
			// Both callback branches close the loading view opened here, so any new exit path
			// added to the callback must close it too.
			showLoading();
			String userToken = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			// The argument order is token, email, new password, old password; swapping the last
			// two would send the passwords the wrong way round.
			mBrasaria_US_LoginAuthority_Net.ChangePassword(userToken,
					Brasaria_FBPlay_Charging.BindEmail, mNewPwd, mOldPwd);
		}
		else if (v == mBackButon)
		{
			this.dismiss();
		}
	}

	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback()
	{

		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo)
		{
			// flag tells which request answered; returntoken and userinfo are not used here.
			Logs.i("info", Log_Tag + "flag:" + flag);
			CloseLoading();
			// The confirm listener closes this dialog. The cancel listener does nothing, so cancel
			// leaves the form open.
			new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_dialog_changepwd_success"),
					mOnTipClickListener_Success).show();
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg)
		{
			Logs.i("info", Log_Tag + "flag:" + flag + "  msg:" + msg);
			CloseLoading();
			// A message for the US account service is tried first. When it has none for error_code
			// and returns null, the general Ucenter message is used instead.
			String ReminderMsg = Brasaria_US_static.GetToast_Ucenter_us(
					Brasaria_Entry_Model.mActivity, error_code);
			if (ReminderMsg == null)
				ReminderMsg = Brasaria_Statics.GetToast_Ucenter(
						Brasaria_Entry_Model.mActivity, error_code);
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, ReminderMsg,
					Toast.LENGTH_SHORT);
		}
	};

	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener()
	{

		@Override
		public void onClickConfirm()
		{
			// Skips dismiss when the dialog is already closed, for example by back.
			if (Brasaria_US_ChangePassWord.this.isShowing())
				Brasaria_US_ChangePassWord.this.dismiss();
		}

		@Override
		public void onClickCancel()
		{
		}
	};
}
