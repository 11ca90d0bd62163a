/*
 * Runs the dialog that unbinds the email held in Brasaria_FBPlay_Charging.BindEmail. Tapping the
 * send control disables it, starts a 60-second countdown and asks the server for an "unbind" code.
 * Submitting the typed code issues the delete request. A success with flag 75 logs the result,
 * clears BindEmail and shows a reminder box; its confirm opens the bind-account dialog and
 * dismisses this one. The views, strings and net objects are all built from the static
 * Brasaria_Entry_Model.mActivity, not from the constructor's context.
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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Dialog that unbinds the email held in Brasaria_FBPlay_Charging.BindEmail. The user requests a
 * code by mail, enters it, and submits it. The code request and the delete request go through
 * separate net objects, so each result reaches its own callback.
 */
public class Brasaria_US_EmailDelete extends Dialog implements View.OnClickListener {
	
	/**
	 * Prefix added to the onCreate log message.
	 */
	private static final String Log_Tag = "Brasaria_EmailLogin  ==>";
	
	private EditText mCode_edit;
	private TextView mAccount_edit;
	private TextView mCode_Send;
	/**
	 * Used only for SendEmail, so code-request results arrive in mUS_Login_Net_callback.
	 */
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	private Button mRegist_btn;
	private String mEmali;
	/**
	 * Holds the code read from mCode_edit when submit is pressed.
	 */
	private String mCode;
	/**
	 * Used only for DeleteEmail, so unbind results arrive in mDeleteUS_Login_Net_callback.
	 */
	private Brasaria_US_LoginAuthority_Net mDBrasaria_US_LoginAuthority_Net;
	private ImageView mBackButon;
	
	/**
	 * Counts down 60000 ms with a tick every 1000 ms. It starts when a code is requested, and each
	 * path that dismisses this dialog cancels it first: the back key, the back button and the
	 * success confirm.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {  
	    @Override  
	    public void onTick(long millisUntilFinished) {  
	    	// Integer division drops the fraction, so 59,400 ms remaining shows as "59s".
	    	mCode_Send.setText(millisUntilFinished / 1000 + "s");
	    }  
	          
	    @Override  
	    public void onFinish() {  
	    	// Re-enables the send control and restores its label and normal background, so another
	    	// code can be requested once the 60 seconds have passed.
	    	mCode_Send.setEnabled(true);  
	    	mCode_Send.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_send_code"));  
	    	mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_send_normal"));  
	    }  
	};
	
	public Brasaria_US_EmailDelete(Context context) {
		// The theme is looked up by name from the activity's resources, whatever context is
		// passed.
		super(context,Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog",  "style"));
	}


    public Brasaria_US_EmailDelete(Context context, boolean cancelable)
    {
		// The cancelable argument is not read; this builds the same dialog as the one-argument
		// constructor.
		super(context,Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog",  "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate " );
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_emaildelete", "layout"));
		// With outside touches ignored, only the back key or the back button closes the dialog.
		setCanceledOnTouchOutside(false);
		
		/**《---------------------------------------》**/
		/**          获取系统语言与当前语言比较 更改语言                    **/
		Locale cLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		// When the user's chosen locale differs from the current one, the activity locale is
		// updated before the views are found and filled.
		boolean update = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, cLocale);
		if(update){
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		/**《---------------------------------------》**/
		initView();
		initListener();
	}
	
	/**
	 * @Description 初始化UI
	 */
	private void initView() {
		// Both net objects are created here, and initListener runs after initView, so no click can
		// reach a null net object.
		mBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,mUS_Login_Net_callback);   
		mDBrasaria_US_LoginAuthority_Net = new Brasaria_US_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,mDeleteUS_Login_Net_callback);   
		
		mAccount_edit = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildeletedialog_user_editText", "id"));
		// Shows the address being unbound; the field is display-only, neither focusable nor
		// enabled.
		mAccount_edit.setText(Brasaria_FBPlay_Charging.BindEmail);
		mAccount_edit.setFocusable(false);
		mAccount_edit.setEnabled(false);
		mCode_edit = (EditText) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildeletedialog_code_editText", "id"));
		mAccount_edit.requestFocus();
        mAccount_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildeletedialog_regist_button", "id"));
		mCode_Send = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildeletedialog_code_button", "id"));
		mBackButon = (ImageView) findViewById(Brasaria_GetResId
				.GetId(Brasaria_Entry_Model.mActivity,
						"brasaria_emaildeletedialog_us_back", "id"));
	}
	
	/**
	 * @Description 设置点击事件响应
	 */
	private void initListener() {
		mCode_Send.setOnClickListener(this); // 验证码
		mRegist_btn.setOnClickListener(this);  // 提交
		mBackButon.setOnClickListener(this);
	}
	
	/**
	 * Wraps type as the JSON {"type": type} and sends it with eventKey through
	 * Brasaria_SendGameInfoLog under "118" and "sdk-act". Callers pass either the email or a JSON
	 * string as type. If the put fails, the params are sent as "{}".
	 */
	public void setLog(String eventKey, String type) {
		org.json.JSONObject jsonobject = new org.json.JSONObject();
		try {
			jsonobject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> logMap = new HashMap<String, String>();
		logMap.put("eventKey", eventKey);
		logMap.put("eventParams",jsonobject.toString());
		Logs.i("info ", "logValue =" + logMap.toString());
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).
		Brasaria_SendGameInfoLog("118","sdk-act", logMap);
	}

	/**
	 * 拦截返回、搜索和菜单键，返回键抬起时关闭弹框
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts only on key-up: it cancels the countdown and dismisses. Search and menu are
		// swallowed on key-up, and the down and multiple events of all three keys are consumed, so
		// only that one back action reaches this dialog.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(timer != null){
					timer.cancel();
				}
				dismiss();
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		if (v == mRegist_btn) {
			// Submit path. An empty code, as judged by Brasaria_Statics.IsNull, only shows a toast
			// and sends nothing.
			mCode = mCode_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mCode)) {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_binging_verify_null"), Toast.LENGTH_SHORT);
				return;
			}
			// The loading indicator opened here is closed by whichever delete callback runs.
			showLoading();
			String mToken = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
			mDBrasaria_US_LoginAuthority_Net.DeleteEmail(mToken , Brasaria_FBPlay_Charging.BindEmail, mCode);
			// The start event is logged after the request is issued, with the email as its type.
			setLog("DeleteEmailStart", Brasaria_FBPlay_Charging.BindEmail);
		}else if (v == mCode_Send){
			/**发送邮件 解绑 参数 unbind**/
			mCode_Send.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,"brasaria_us_bt_send_pressed"));
			// The control stays disabled until the timer's onFinish, so a second code cannot be
			// requested within 60 seconds.
			mCode_Send.setEnabled(false);
			if(timer != null){
				timer.start();
			}
			String mToken = Brasaria_Entry_Model.getInstance().userInfo.getUserToken();
			// No loading indicator is shown for this request, though its callbacks still call
			// CloseLoading. Failure leaves the countdown running, so the control stays disabled
			// until it ends.
			mBrasaria_US_LoginAuthority_Net.SendEmail(mToken,Brasaria_FBPlay_Charging.BindEmail,"unbind");
			
		}else if(v == mBackButon) {
			if(timer != null){
				timer.cancel();
			}
			dismiss();
		}
	}
	

	/**
	 * 网络登录接口回调 获取服务端返回值
	 */
	private final Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {  
		
		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo) {
			Logs.i("info", "flag:" + flag + "  userinfo:"
					+ userinfo.toString());
			// 关闭Loading
			CloseLoading();
			// Only flag 73 gives the user feedback; any other success flag is just logged. The
			// catch shows the same toast again.
			if (flag == 73){//获取邮件
				try {
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
				} catch (Exception e) {
					e.printStackTrace();
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg) {
			Logs.i("info", "flag:" + flag + "  msg:" + msg);
			// 关闭Loading
			CloseLoading();

			try {
				// The error code is turned into user text by GetToast_Ucenter; the catch repeats
				// the same lookup and toast.
				String mToast = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity,error_code);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, mToast, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				String mToast = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity,error_code);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, mToast, Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 网络登录接口回调 获取服务端返回值
	 */
	private Brasaria_US_LoginAuthority_Net.US_Login_Net_callback mDeleteUS_Login_Net_callback = new Brasaria_US_LoginAuthority_Net.US_Login_Net_callback() {  
		
		@Override
		public void LoginSuccess(int flag, String returntoken, JSONObject userinfo) {
			Logs.i("info", "flag:" + flag + "  userinfo:"
					+ userinfo.toString());
			// 关闭Loading
			CloseLoading();
			// Only flag 75 counts as a completed unbind; other success flags only close the
			// loading indicator.
			if (flag == 75){//解绑邮箱
				try {
					/**解绑成功**/
					setLog("DeleteEmailSucess", Brasaria_FBPlay_Charging.BindEmail);
					// Cleared so later screens no longer see a bound email.
					Brasaria_FBPlay_Charging.BindEmail = "";
					// Confirming this box continues through mOnTipClickListener_Success; its
					// cancel does nothing.
					new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity,
							true,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_deleteemail_tip"),
							mOnTipClickListener_Success).show();
				} catch (Exception e) {
					e.printStackTrace();
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_ucenter_1000"), Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void LoginFail(int flag, int error_code, String msg) {
			Logs.i("info", "flag:" + flag + "  msg:" + msg);
			// 关闭Loading
			CloseLoading();

			try {
				// Only error_code 75 reports to the spreads callback and logs "DeleteEmailFail".
				// For example, code 75 with msg "x" logs {"code":75,"msg":"x","email":BindEmail}.
				// Every failure, 75 or not, then shows the GetToast_Ucenter text.
				if(error_code == 75 ){
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Fail", "email");
					}
					org.json.JSONObject json = new org.json.JSONObject();
					json.put("code", error_code);
					json.put("msg", msg);
					json.put("email", Brasaria_FBPlay_Charging.BindEmail);
					setLog("DeleteEmailFail", json.toString());
				}
				String mToast = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity,error_code);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, mToast, Toast.LENGTH_SHORT);
			} catch (Exception e) {
				String mToast = Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity,error_code);
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, mToast, Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * 打开Loading
	 */
	private void showLoading(){
		Brasaria_Loading.show_Loading(brasaria.android.pay.Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_net_Regist_loading"),
				false);
	}
	
	
	/**
	 * 关闭Loading
	 */
	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
	
	/**
	 * Confirm reports the unbind to the spreads callback, opens the bind-account dialog, cancels
	 * the countdown and dismisses this dialog. Cancel does nothing and leaves this dialog open
	 * with BindEmail already cleared.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {
			try {
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_unBindAccount_Success", "email");
				}
				new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
				if(timer != null){
					timer.cancel();
				}
				Brasaria_US_EmailDelete.this.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClickCancel() {
		}
	};
}
