/*
 * Shows a dialog for switching the signed-in account to Facebook, Google, Twitter or email login.
 * Each option first dismisses the dialog, then signs out of every provider whose static handle in
 * Brasaria_FBPlay_Charging is set. It then starts the chosen login and reports a SwitchLoginStart
 * event through setLog. The close button and the back key only dismiss.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_EmailLogin_Charing;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Holds no login state itself; all provider objects are static fields on Brasaria_FBPlay_Charging.
 */
public class Brasaria_US_ChangeLogin extends Dialog implements View.OnClickListener {

	private static final String Log_Tag = "Brasaria_US_ChangeLogin  ==>";

	private LinearLayout mLogin_fb, mLogin_Google, mLogin_tw, mLogin_email;

	private ImageView mClose_Btn;

	/**
	 * Constructor context, used for the style, layout and view-id lookups; the locale check uses
	 * Brasaria_Entry_Model.mActivity instead.
	 */
	private Context mContext;

	public Brasaria_US_ChangeLogin(Context context) {
		// The style is resolved from the passed context, unlike the reset-password dialog, which
		// uses the shared activity.
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag + "onCreate ");

		// Runs before setContentView, so any locale change is in place when the layout is
		// inflated.
		Locale currentLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
				currentLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_changelogin", "layout"));
		initViews();
	}

	/**
	 * Public, but it calls findViewById, so it only works after setContentView in onCreate.
	 */
	public void initViews() {

		mLogin_fb = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_changelogin_fb", "id"));
		mLogin_Google = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_changelogin_google", "id"));
		mLogin_tw = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_changelogin_twitter", "id"));
		mLogin_email = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_changelogin_email", "id"));
		mLogin_fb.setOnClickListener(this);
		mLogin_Google.setOnClickListener(this);
		mLogin_email.setOnClickListener(this);
		mLogin_tw.setOnClickListener(this);

		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_usercenter_close_btn", "id"));
		mClose_Btn.setOnClickListener(this);
	}

	/**
	 * Sends one analytics record: the type goes into a JSON object, e.g. setLog("google") gives
	 * eventParams {"type":"google"}, filed under eventKey SwitchLoginStart with "118" and
	 * "sdk-act". If the put fails, the exception is printed and eventParams is "{}".
	 */
	public void setLog(String type) {

		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> GameInfoLog = new HashMap<String, String>();
		GameInfoLog.put("eventKey", "SwitchLoginStart");
		GameInfoLog.put("eventParams", json.toString());
		Logs.i("info ", "logValue =" + GameInfoLog.toString());
		// The record goes through the Brasaria_Entry singleton for the shared activity.
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
				.Brasaria_SendGameInfoLog("118", "sdk-act",
						GameInfoLog);

	}

	@Override
	public void onClick(View v) {

		// Each provider branch keeps the same order: dismiss, sign out of all three providers,
		// start the new login, then log.
		if (v == mLogin_fb) {
			dismiss();

			// Each sign-out is skipped when its handle is null, so providers that were never set
			// up are tolerated.
			if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();

			if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login != null)
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
						.google_signOut_nocallback();

			if (Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_signOut_nocallback();

			// Unlike the sign-outs above, this call has no null check, so mBrasaria_FB_Charging
			// must be set whenever this option is clicked.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.SwitchAccount();

			// The type string matches the option clicked: facebook, google, twitter or email.
			setLog("facebook");

		} else if (v == mLogin_Google) {
			dismiss();
			if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();

			if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login != null)
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
						.google_signOut_nocallback();

			if (Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_signOut_nocallback();

			// The same rule applies here: mBrasaria_GoogleLib_Login must be non-null.
			Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
					.google_changelogin();

			setLog("google");

		} else if (v == mLogin_tw) {
			dismiss();
			if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();

			if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login != null)
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
						.google_signOut_nocallback();

			if (Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_signOut_nocallback();

			// The same rule applies here: mBrasaria_TwitterLogin_Charging must be non-null.
			Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
					.tw_changelogin();

			setLog("twitter");

		} else if (v == mLogin_email) {
			dismiss();
			if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();

			if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login != null)
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
						.google_signOut_nocallback();
			if (Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging != null)
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
						.tw_signOut_nocallback();

			// The email option opens Brasaria_EmailLogin_Charing on the shared activity instead of
			// calling a provider handle, so it has no non-null requirement.
			new Brasaria_EmailLogin_Charing(Brasaria_Entry_Model.mActivity)
					.show();
			// The event is logged after the email dialog is shown, keeping the log-last order of
			// the other branches.
			setLog("email");

		} else if (v == mClose_Btn) {
			// Closing skips both sign-out and logging, leaving the current session untouched.
			dismiss();
		}

	}

	/**
	 * Back closes the dialog on release. Back, search and menu are consumed in every phase, and
	 * other keys go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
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
}
