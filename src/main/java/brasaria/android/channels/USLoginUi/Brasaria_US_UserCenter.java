/*
 * User-centre dialog: initView finds four views by resource name, shows the user id from
 * Brasaria_Entry_Model's userInfo, and makes this dialog the click listener for the bind area, the
 * switch area and the close button. Each click dismisses the centre before anything else runs.
 * Switching account first refreshes the shared Brasaria_FBPlay_Charging.mBindMap, then opens
 * either the bind-first tip or the switch dialog.
 */
package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_BaseDialog;

/**
 * The user centre: shows the user id and leads to the bind-account and switch-account dialogs.
 * The close button and back close it.
 */
public class Brasaria_US_UserCenter extends Brasaria_BaseDialog
{

	private TextView mUserId_Text;
	private LinearLayout mBindAccount, mSwitchAccount;
	private ImageView mClose_Btn;

	public Brasaria_US_UserCenter(Context context)
	{
		super(context, "brasaria_dialog_style_notitle", "brasaria_us_usercenter");
	}

	@Override
	protected void initView()
	{
		mUserId_Text = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_userid", "id"));
		mBindAccount = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_bindaccount", "id"));
		mSwitchAccount = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_switchaccount", "id"));
		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_usercenter_close_btn", "id"));

		// The id is read only once, here, so a centre that stays open does not follow a later
		// change of account.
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
			// The map is fetched again just above rather than reused, and the tip needs both an
			// empty map and an empty BindEmail; for example, one bound platform with no email
			// still opens Brasaria_US_ChangeLogin.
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
	protected void onBackReleased()
	{
		dismiss();
	}
}
