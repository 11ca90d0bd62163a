/*
 * Presents an email-and-password login dialog that checks the input locally, then hands the
 * credentials to Brasaria_US_LoginAuthority_Net.Email_Login and reacts through the
 * mUS_Login_Net_callback it registered. onCreate must run before any click arrives, because it
 * builds the network helper, looks up every view by resource name through Brasaria_GetResId, and
 * wires the four clickable views to onClick. On success the callback refills the shared user
 * record in Brasaria_Entry_Model, saves it, stores a device id in default SharedPreferences and
 * passes the result to Brasaria_Statics.SwitchingLoginSuccess; on failure it shows a toast. Back,
 * search and menu keys are swallowed and outside touches don't cancel the dialog.
 */
package brasaria.android.channels.FB_Play;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeEmail_ResetPassWord;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_EmailLogin_Charing extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_Account_Kor_RegistDialog  ==>";

	/**
	 * Read from the edit boxes on each login tap before any check runs, so after a rejected tap
	 * they still hold the rejected input.
	 */
	private String mAccount;
	private String mPwd;

	private Button mRegist_btn;
	private ImageView mBackButon;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private ImageView mLook_Pwd;
	private TextView mTextView;
	/**
	 * Created in initView, so it stays null until onCreate has run.
	 */
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;

	private Boolean isAgreement = true;
	/**
	 * Starts false, so the password opens masked; onClick flips it, and the eye icon and
	 * transformation method follow it.
	 */
	private Boolean isLookPwd = false;

	/**
	 * The style is looked up by name against Brasaria_Entry_Model.mActivity, not the passed
	 * context, so that static activity must be set before construction.
	 */
	public Brasaria_EmailLogin_Charing(Context context, boolean flag) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
	}

	public Brasaria_EmailLogin_Charing(Context context) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_logindialog", "layout"));
		setCanceledOnTouchOutside(false);
		Locale mLocale = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		// The saved user locale is applied to the entry activity only when needUpdateLocale
		// reports a mismatch.
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, mLocale)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		// initView must run first, because initListener dereferences the views it looks up.
		initView();
		initListener();
	}

	private void initView() {
		// The callback field is initialized with the instance, before onCreate, so it is not null
		// when handed over here.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(
				Brasaria_Entry_Model.mActivity, mUS_Login_Net_callback);
		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_user_editText", "id"));
		mAccount_edit.requestFocus();
		mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_pwd_editText", "id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_regist_button", "id"));

		mBackButon = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_emaildialog_us_back",
				"id"));
		mTextView = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity, "brasaria_changepwd_tip", "id"));
		mLook_Pwd = (ImageView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_registerdialog_input_see", "id"));
		// Icon and transformation are both chosen from isLookPwd, so the first state matches the
		// toggle logic in onClick.
		mLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity
				.getResources()
				.getDrawable(
						isLookPwd ? Brasaria_GetResId.GetId(
								Brasaria_Entry_Model.mActivity,
								"brasaria_us_bt_eye_open", "drawable")
								: Brasaria_GetResId.GetId(
										Brasaria_Entry_Model.mActivity,
										"brasaria_us_bt_eye_close", "drawable")));
		if (isLookPwd) {
			mPwd_edit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mPwd_edit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	private void initListener() {

		mTextView.setOnClickListener(this);

		mLook_Pwd.setOnClickListener(this);

		mRegist_btn.setOnClickListener(this);

		mBackButon.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the event, so back, search and menu never reach the default
		// handler for up, down or multiple actions; every other key falls through to super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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

		// The checks run in a fixed order and stop at the first failure, each showing one toast:
		// empty account, no '@', empty password, length, all digits, all letters, spaces, format,
		// then characters wider than one byte; only input that passes all of them reaches the
		// network.
		if (v == mRegist_btn) {

			mPwd = mPwd_edit.getText().toString();

			mAccount = mAccount_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mAccount)) {
				Brasaria_Toast
						.makeText(
								Brasaria_Entry_Model.mActivity,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_regist_tip_username_null_email"),
								Toast.LENGTH_SHORT);
				return;
			} else if (mAccount.matches("[^@]*")) {
				Brasaria_Toast
						.makeText(
								Brasaria_Entry_Model.mActivity,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_regist_tip_username_emailerror"),
								Toast.LENGTH_SHORT);
				return;
			}
			if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_null_pwd"),
						Toast.LENGTH_SHORT);
				return;
			}
			// Length counts chars: "abc12" (5) is rejected, while "abc123" (6) and any 14-char
			// value go on to the next check.
			if (mPwd.length() < 6 || mPwd.length() > 14) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_error"),
						Toast.LENGTH_SHORT);
				return;
			}

			if (Brasaria_Statics.isNumeric(mPwd)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_allnum"),
						Toast.LENGTH_SHORT);
				return;
			}

			if (Brasaria_Statics.isEnglish(mPwd)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_allenglish"),
						Toast.LENGTH_SHORT);
				return;
			}
			if (Brasaria_Statics.isSpaces(mPwd)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_spaces"),
						Toast.LENGTH_SHORT);
				return;
			}
			if (!Brasaria_Statics.isPassWord(mPwd)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_regist_tip_pwd_formaterror"),
						Toast.LENGTH_SHORT);
				return;
			}
			// getBytes uses the platform default charset, UTF-8 on Android, where any non-ASCII
			// character takes two or more bytes; "abc12é" has length 6 but 7 bytes, so it is
			// rejected.
			int mPwdlength = mPwd.length();
			int mPwdBytes = mPwd.getBytes().length;
			if (mPwdlength != mPwdBytes) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_tip_account_notchinese_error"),
						Toast.LENGTH_SHORT);
				return;
			}
			// The loading overlay is shown before the request and is stopped at the start of both
			// callback methods.
			showLoading();
			mBrasaria_US_LoginAuthority_Net.Email_Login(mAccount, mPwd);
		} else if (v == mLook_Pwd) {
			isLookPwd = !isLookPwd;
			if (isLookPwd) {
				mPwd_edit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				mPwd_edit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			mLook_Pwd.setImageDrawable(Brasaria_Entry_Model.mActivity
					.getResources()
					.getDrawable(
							isLookPwd ? Brasaria_GetResId.GetId(
									Brasaria_Entry_Model.mActivity,
									"brasaria_us_bt_eye_open", "drawable")
									: Brasaria_GetResId.GetId(
											Brasaria_Entry_Model.mActivity,
											"brasaria_us_bt_eye_close",
											"drawable")));
		} else if (v == mBackButon) {
			// This dialog is dismissed before the login-choice dialog opens, so only one of the
			// two stays shown.
			dismiss();
			new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
		} else if (v == mTextView) {
			// The reset-password dialog opens on top without dismissing this one.
			new Brasaria_US_ChangeEmail_ResetPassWord(
					Brasaria_Entry_Model.mActivity).show();
		}

	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(
				Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {

		@Override
		public void LoginSuccess(int channels, String token, JSONObject UserInfo) {
			CloseLoading();
			Logs.i("info", "flag:" + channels + "  json:" + UserInfo.toString());
			Brasaria_Loading.stop_Loading();
			try {
				// The response must hold a userInfo object; if it is missing, the catch only
				// prints the trace and the dialog stays open with the overlay already stopped.
				JSONObject jsonObject = UserInfo.getJSONObject("userInfo");
				// The whole response is embedded as a string under "data" in the nested userInfo
				// object, and that object's text is what SwitchingLoginSuccess receives.
				jsonObject.put("data", UserInfo.toString());
				// json is a separate object parsed from the response text; the top-level
				// deviceUniqueId and binddingInfo are read from it, while email comes from the
				// nested userInfo.
				JSONObject json = new JSONObject(UserInfo.toString());
				String userinfo = jsonObject.toString();
				if (jsonObject.has("email")) {
					// BindEmail is a static on Brasaria_FBPlay_Charging, so other code sees the
					// new address; it keeps its old value when the response has no email.
					Brasaria_FBPlay_Charging.BindEmail = jsonObject.getString("email");
					Logs.i("info", "BindEmail:" + Brasaria_FBPlay_Charging.BindEmail);
				}
				if (json.has("deviceUniqueId")) {
					String deviceUniqueId = json.getString("deviceUniqueId");
					// An empty device id is not stored, so any id saved earlier stays.
					if (!Brasaria_Statics.IsNull(deviceUniqueId)) {
						Logs.i("info", "deviceUniqueId == " + deviceUniqueId);
						SaveDeviceUniqueId(deviceUniqueId);
					}
				}
				// The shared user record is cleared, refilled from the whole response and marked
				// with user type 1 and login flag 1 before it is saved.
				Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
				Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(UserInfo);
				Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");
				if (json.has("binddingInfo")) {
					// mBindMap is reset only when the response carries binddingInfo, after the new
					// array has been stored on the user record.
					Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(json.getJSONArray("binddingInfo"));
					Brasaria_FBPlay_Charging.mBindMap = null;
				}
				// The record is saved before SwitchingLoginSuccess is called and before this
				// dialog is dismissed.
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "SuccessUserinfo:" + userinfo);
				Brasaria_Statics.SwitchingLoginSuccess(token, userinfo);
				// Reached only when no JSONException was thrown above.
				dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void LoginFail(int channels, int code, String msg) {
			CloseLoading();
			String toastMsg = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code);
			// Codes 1101 and 9006 both show the 9006 message from Brasaria_US_static; every other
			// code shows the text GetToast_Ucenter gives for it.
			if (code == 1101 || code == 9006) {
				toastMsg = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, 9006);
			}
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, toastMsg, Toast.LENGTH_SHORT);
		}
	};
	/**
	 * Synchronized on this dialog instance; commit writes the id at once under
	 * "Our_Overseas_DeviceUniqueId" in the entry activity's default preferences, replacing any
	 * earlier value.
	 */
	public synchronized void SaveDeviceUniqueId(String Id) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity).edit();
		editor.putString("Our_Overseas_DeviceUniqueId", Id);
		editor.commit();
	}
}
