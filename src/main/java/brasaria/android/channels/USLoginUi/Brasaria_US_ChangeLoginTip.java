/*
 * Shows a prompt that offers to bind the current account before switching login. Skip and the back
 * key open Brasaria_US_ChangeLogin, bind opens Brasaria_US_Ucenter_BindAccount, and close only
 * dismisses; each path dismisses this dialog first.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_ChangeLoginTip extends Dialog implements
		View.OnClickListener {

	private static final String Log_Tag = "Brasaria_US_ChangeLoginTip  ==>";

	/**
	 * Skip and bind buttons; onClick compares the clicked view against these fields.
	 */
	private Button mSkip_Btn, mBing_Btn;

	private ImageView mClose_Btn;
	private Context mContext;

	public Brasaria_US_ChangeLoginTip(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		// The passed context is used only for the style; the layout and view ids are resolved
		// against Brasaria_Entry_Model.mActivity, which must be set.
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindingchangelogin", "layout"));
		setCanceledOnTouchOutside(false);

		// Here the locale check runs after setContentView, so the layout is inflated before any
		// locale update.
		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_usercenter_close_btn", "id"));

		mSkip_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindchange_cancel", "id"));

		mBing_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindchange_confirm", "id"));

		// Views are found and wired in onCreate itself, right after the layout is set, since
		// findViewById needs it.
		mSkip_Btn.setOnClickListener(this);
		mBing_Btn.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Skip and back both lead to Brasaria_US_ChangeLogin. Only the close button dismisses
		// without opening another dialog.
		if (v == mSkip_Btn) {
			dismiss();
			new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
		} else if (v == mBing_Btn) {
			// The bind path opens the account-binding dialog on the shared activity instead of the
			// switch dialog.
			dismiss();
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity)
					.show();
		} else if (v == mClose_Btn) {
			dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on release acts like skip and opens the switch dialog. Search, menu and back's
		// down/repeat are consumed.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// This dialog is dismissed before the switch dialog is shown, as in the skip
				// branch.
				dismiss();
				new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity)
						.show();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// Back's down and repeat events are swallowed, so only the release triggers the switch.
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
}
