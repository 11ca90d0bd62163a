/*
 * Base for the dialogs that set an email password: subclasses pass their layout name and get the
 * "brasaria_LoginDialog" style, then use showToast, CheckPassWord and the loading pair.
 * CheckPassWord runs its rules in a fixed order and shows one toast, for the first rule that
 * fails. showLoading and CloseLoading wrap the static Brasaria_Loading calls and show the
 * registration loading text.
 */
package brasaria.android.channels.USLoginUi;

import android.content.Context;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_BaseDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;

/**
 * What the dialogs that set an email password share: the login dialog style, the toasts, the
 * loading indicator and the password rules.
 */
public abstract class Brasaria_US_PassWordDialog extends Brasaria_BaseDialog
{

	protected Brasaria_US_PassWordDialog(Context context, String layoutName)
	{
		super(context, "brasaria_LoginDialog", layoutName);
	}

	/**
	 * name is the name of a string resource, not the text itself; it is looked up through
	 * Brasaria_Entry_Model.mActivity.
	 */
	protected void showToast(String name)
	{
		Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, name),
				Toast.LENGTH_SHORT);
	}

	/**
	 * The password rules of the email login, in the same order: the first failing rule decides
	 * the toast.
	 */
	protected boolean CheckPassWord(String pwd)
	{
		if (Brasaria_Statics.IsNull(pwd))
		{
			showToast("brasaria_regist_tip_null_pwd");
			return false;
		}
		// Both bounds are inclusive: passwords of 6 and 14 characters pass this check, and
		// passwords of 5 or 15 fail it.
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
		// String.getBytes uses the platform charset, which is UTF-8 on Android, so any non-ASCII
		// character takes more than one byte; a 6-character password with one such character gives
		// 7 bytes and fails here.
		if (pwd.length() != pwd.getBytes().length)
		{
			showToast("brasaria_tip_account_notchinese_error");
			return false;
		}
		return true;
	}

	protected void showLoading()
	{
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_net_Regist_loading"), false);
	}

	protected void CloseLoading()
	{
		Brasaria_Loading.stop_Loading();
	}
}
