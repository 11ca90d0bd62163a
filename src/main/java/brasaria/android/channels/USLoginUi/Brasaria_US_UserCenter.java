package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * The user centre: shows the user id and leads to the bind-account and switch-account dialogs.
 */
public class Brasaria_US_UserCenter extends Dialog implements
		View.OnClickListener
{

	private static final String Log_Tag = "Brasaria_US_UserCenter  ==>";

	private Context mContext;

	private TextView mUserId_Text;
	private LinearLayout mBindAccount, mSwitchAccount;
	private ImageView mClose_Btn;

	public Brasaria_US_UserCenter(Context context)
	{
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_usercenter", "layout"));
		setCanceledOnTouchOutside(false);

		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal))
		{
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		initViews();
	}

	public void initViews()
	{
		mUserId_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_userid", "id"));
		mBindAccount = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_bindaccount", "id"));
		mSwitchAccount = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_switchaccount", "id"));
		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_usercenter_close_btn", "id"));

		mUserId_Text.setText(Brasaria_Entry_Model.getInstance().userInfo
				.getUserID());

		mBindAccount.setOnClickListener(this);
		mSwitchAccount.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBindAccount)
		{
			dismiss();
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity)
					.show();
		}
		else if (v == mSwitchAccount)
		{
			dismiss();
			// The same rule as Brasaria_FBPlay_Charging.us_SwitchAccount: with nothing bound the
			// user is asked to bind first.
			Brasaria_FBPlay_Charging.mBindMap = (Map<String, String>) Brasaria_FBPlay_Charging
					.CheckAccountBindMap();
			if (Brasaria_FBPlay_Charging.mBindMap.size() == 0
					&& TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail))
			{
				new Brasaria_US_ChangeLoginTip(Brasaria_Entry_Model.mActivity)
						.show();
			}
			else
			{
				new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
			}
		}
		else if (v == mClose_Btn)
		{
			dismiss();
		}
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
				dismiss();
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
}
