package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Changes the password of the bound email (Brasaria_FBPlay_Charging.BindEmail). Opens on top of
 * the email detail dialog. On success a confirmation box is shown, and its confirm button closes
 * this dialog.
 */
public class Brasaria_US_ChangePassWord extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_US_ChangePassWord  ==>";

	private TextView mAccount_tv;
	private EditText mOldPwd_edit, mNewPwd_edit;
	private Button mRegist_btn;
	private ImageView mBackButon;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	public Brasaria_US_ChangePassWord(Context context)
	{
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_changepwd", "layout"));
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
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);

		mAccount_tv = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_email_textview", "id"));
		mAccount_tv.setText(Brasaria_FBPlay_Charging.BindEmail);
		mAccount_tv.setFocusable(false);
		mAccount_tv.setEnabled(false);
		mOldPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_changepwddialog_oldpwd_editText", "id"));
		mOldPwd_edit.requestFocus();
		mOldPwd_edit.setTypeface(Typeface.SANS_SERIF);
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
	}

	private void initListener()
	{
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Back closes the dialog on release. Search, menu (84, 82) and back's down/repeat are
		// consumed.
		if (paramKeyEvent.getAction() == 1)
		{
			if (paramKeyEvent.getKeyCode() == 4)
			{
				this.dismiss();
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

	@Override
	public void onClick(View v)
	{
		if (v == mRegist_btn)
		{
			String mOldPwd = mOldPwd_edit.getText().toString();
			String mNewPwd = mNewPwd_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mOldPwd))
			{
				showToast("brasaria_regist_tip_null_pwd");
				return;
			}
			if (!CheckPassWord(mNewPwd))
				return;
			showLoading();
			String userToken = Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken();
			mBrasaria_US_LoginAuthority_Net.ChangePassword(userToken,
					Brasaria_FBPlay_Charging.BindEmail, mNewPwd, mOldPwd);
		}
		else if (v == mBackButon)
		{
			this.dismiss();
		}
	}

	private void showToast(String name)
	{
		Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, name),
				Toast.LENGTH_SHORT);
	}

	/**
	 * The password rules of the email login, in the same order: the first failing rule decides
	 * the toast.
	 */
	private boolean CheckPassWord(String pwd)
	{
		if (Brasaria_Statics.IsNull(pwd))
		{
			showToast("brasaria_regist_tip_null_pwd");
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 14)
		{
			showToast("brasaria_regist_tip_pwd_error");
			return false;
		}
		if (Brasaria_Statics.isNumeric(pwd))
		{
			showToast("brasaria_regist_tip_pwd_allnum");
			return false;
		}
		if (Brasaria_Statics.isEnglish(pwd))
		{
			showToast("brasaria_regist_tip_pwd_allenglish");
			return false;
		}
		if (Brasaria_Statics.isSpaces(pwd))
		{
			showToast("brasaria_regist_tip_pwd_spaces");
			return false;
		}
		if (!Brasaria_Statics.isPassWord(pwd))
		{
			showToast("brasaria_regist_tip_pwd_formaterror");
			return false;
		}
		if (pwd.length() != pwd.getBytes().length)
		{
			showToast("brasaria_tip_account_notchinese_error");
			return false;
		}
		return true;
	}

	private void showLoading()
	{
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading()
	{
		Brasaria_Loading.stop_Loading();
	}

	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback()
	{

		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo)
		{
			Logs.i("info", Log_Tag + "flag:" + flag);
			CloseLoading();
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
