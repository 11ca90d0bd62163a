/*
 * Shows the bound email with three actions. Change password opens Brasaria_US_ChangePassWord on
 * top of this dialog. Unbind asks for confirmation in a reminder box and, on confirm, replaces
 * this dialog with Brasaria_US_EmailDelete. Back, by button or key, dismisses and reopens
 * Brasaria_US_Ucenter_BindAccount. The address text is filled only by show(String), after onCreate
 * has created the views.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_EmailDetail extends Dialog implements View.OnClickListener {
	
	private static final String Log_Tag = "Brasaria_US_EmailDetail  ==>";
	
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private TextView mAccount_tv;
	private Button mRegist_btn;
	private String mAccoun;
	private ImageView mBackButon;
	private Button mUnregist_button;
	private Brasaria_US_LoginAuthority_Net mBrasaria_US_LoginAuthority_Net;
	
	public Brasaria_US_EmailDetail(Context context) {
		super(context,Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog",  "style"));
	}


    public Brasaria_US_EmailDetail(Context context, boolean cancelable)
    {
		// The cancelable argument is not read; both constructors build the same themed dialog.
		super(context,Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,"brasaria_LoginDialog",  "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate " );
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_us_emaildetail", "layout"));
		// Outside touches are ignored, so leaving goes through the back key or back button, both
		// of which reopen the bind-account dialog.
		setCanceledOnTouchOutside(false);
		
		/**《---------------------------------------》**/
		/**          获取系统语言与当前语言比较 更改语言                    **/
		Locale cLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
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
		mAccount_tv = (TextView) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildetaildialog_email_textview", "id"));
		// The email view is display-only; show(String) sets its text.
		mAccount_tv.setFocusable(false);
		mAccount_tv.setEnabled(false);
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildetaildialog_cgpwd_button", "id"));
		mUnregist_button = (Button) findViewById(Brasaria_GetResId.GetId(
				Brasaria_Entry_Model.mActivity,
				"brasaria_emaildetaildialog_unregist_button", "id"));
		mBackButon = (ImageView) findViewById(Brasaria_GetResId
				.GetId(Brasaria_Entry_Model.mActivity,
						"brasaria_emaildetaildialog_us_back", "id"));
	}
	
	/**
	 * @Description 设置点击事件响应
	 */
	private void initListener() {
		mUnregist_button.setOnClickListener(this);
		mRegist_btn.setOnClickListener(this);
		mBackButon.setOnClickListener(this);
	}
	

	/**
	 * 拦截返回、搜索和菜单键，返回键抬起时关闭弹框并回到绑定账号界面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-up dismisses and reopens the bind-account dialog. Search and menu are
		// swallowed, and the down and multiple events of all three keys are consumed, so back acts
		// only once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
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
			// This dialog is not dismissed, so it is still there when the change-password dialog
			// closes.
			new Brasaria_US_ChangePassWord(Brasaria_Entry_Model.mActivity).show();
		}else if (v == mUnregist_button){
			new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, false,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_deleteemail_msg"),
					new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

						@Override
						public void onClickConfirm() {
							/**打开解绑邮箱界面**/
							Brasaria_US_EmailDetail.this.dismiss();
							new Brasaria_US_EmailDelete(Brasaria_Entry_Model.mActivity).show();
						}

						@Override
						public void onClickCancel() {
						}
					}).show();
		}else if(v == mBackButon) {
			dismiss();
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
		}
	}
	
	/**
	 * show() must run first: it triggers onCreate, which creates mAccount_tv, so setting the text
	 * earlier would dereference null. A plain show() leaves the layout's default text in place.
	 */
	public void show(String email) {
        show();
        mAccount_tv.setText(email);
		mAccount_tv.setEnabled(false);
    }
}
