package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.util.HashMap;

import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Twitter login, bind and unbind (the same routes as Brasaria_GoogleLogin_Charging: a login goes
 * to the login check, a bind to account binding), plus tweet sharing. The Twitter sign-in answers
 * with request code 140 (the kit's), the tweet composer with 1010150.
 */
public class Brasaria_TwitterLogin_Charging
{

	public final static String userPlatformId = "0325";
	public final static int REQUEST_CODE_SHARE = 1010150;

	private Login_Twitter_callback mLogin_Twitter_callback;
	private TwitterAuthClient mTwitterAuthClient;
	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding = null;
	/**
	 * Echoed back as IsChange: true for a switch-account login.
	 */
	private boolean ISChange = false;
	/**
	 * Routes the next sign-in result to binding when true, to the login check when false.
	 */
	private boolean IsBindAccount = false;

	private Runnable check = new Runnable()
	{
		@Override
		public void run()
		{
			mLoginAuth.start();
		}
	};

	private Runnable Bindcheck = new Runnable()
	{
		@Override
		public void run()
		{
			mBrasaria_US_Binding.start();
		}
	};

	private Runnable unBindcheck = new Runnable()
	{
		@Override
		public void run()
		{
			mBrasaria_US_UnBinding.start();
		}
	};

	public Brasaria_TwitterLogin_Charging()
	{
	}

	public void init()
	{
		mTwitterAuthClient = new TwitterAuthClient();
	}

	public void SetTwitterCallback(Login_Twitter_callback callback)
	{
		mLogin_Twitter_callback = callback;
	}

	/**
	 * The switch-account login: the current Twitter session is dropped first.
	 */
	public void tw_changelogin()
	{
		ISChange = true;
		IsBindAccount = false;
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		mTwitterAuthClient.authorize(Brasaria_Entry_Model.mActivity, mAuthCallback);
	}

	/**
	 * A Twitter sign-in whose result binds the account to the logged-in user. ISChange keeps its
	 * value.
	 */
	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener)
	{
		mOnBindCompleteListener = Listener;
		IsBindAccount = true;
		mTwitterAuthClient.authorize(Brasaria_Entry_Model.mActivity, mAuthCallback);
		return true;
	}

	public void unBind(String userid, Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindUsCompleteListener)
	{
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

		mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(Brasaria_Entry_Model.mActivity,
				Brasaria_TwitterLogin_Charging.userPlatformId,
				userid,
				mOnUnBindUsCompleteListener);
		new Thread(unBindcheck).start();
	}

	/**
	 * The game's logout. The game has no Twitter logout event, so this ends the session and logs
	 * it.
	 */
	public void tw_signOut()
	{
		tw_signOut_nocallback();
		Logs.i("info", "Twitter signed out");
	}

	public void tw_signOut_nocallback()
	{
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}

	/**
	 * twitter_share (text) and twitter_PhotoShare (image path) open the tweet composer. Always
	 * answers "".
	 */
	public String Channel_Spreads(String... Params)
	{
		String command = Params[0];
		Logs.i("info", "Twitter Channel_Spreads " + command);
		TweetComposer.Builder composer = new TweetComposer.Builder(Brasaria_Entry_Model.mActivity);
		if (command.equals("twitter_share"))
		{
			composer.text(Params.length > 1 ? Params[1] : "");
		}
		else if (command.equals("twitter_PhotoShare"))
		{
			if (Params.length < 2 || Brasaria_Statics.IsNull(Params[1]))
			{
				return "";
			}
			composer.image(Uri.fromFile(new File(Params[1])));
		}
		else
		{
			return "";
		}
		Brasaria_Entry_Model.mActivity.startActivityForResult(composer.createIntent(), REQUEST_CODE_SHARE);
		return "";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == mTwitterAuthClient.getRequestCode())
		{
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == REQUEST_CODE_SHARE)
		{
			Logs.i("info", "Twitter share resultCode = " + resultCode);
		}
	}

	/**
	 * At most one login check runs at a time.
	 */
	private void loginCheck(String userplatformId)
	{
		Brasaria_Statics.IsExecute = false;
		if (mLoginAuth != null)
			return;

		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "", false);

		mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_US_LoginAuth.OnCompleteListener()
		{
			@Override
			public void onComplete_Success(String brasaria_token, String userinfo)
			{
				Brasaria_Loading.stop_Loading();
				mLoginAuth = null;
				mLogin_Twitter_callback.LoginSuccess(ISChange, brasaria_token, userinfo);
			}

			@Override
			public void onComplete_Fail(int errcode, String msg)
			{
				Brasaria_Loading.stop_Loading();
				mLoginAuth = null;
				mLogin_Twitter_callback.LoginFail(ISChange, errcode, msg);
			}
		});
		new Thread(check).start();
	}

	/**
	 * On success the session's token, secret, user id and name go to
	 * Brasaria_Statics.mHashMap_Login, then to the login check or to binding. A failed sign-in
	 * fails with code 0 (login) or 10 (bind).
	 */
	private Callback<TwitterSession> mAuthCallback = new Callback<TwitterSession>()
	{
		@Override
		public void success(Result<TwitterSession> result)
		{
			TwitterSession session = result.data;
			Logs.i("info", "Twitter success userId = " + session.getUserId());

			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("token", session.getAuthToken().token);
			Brasaria_Statics.mHashMap_Login.put("secret", session.getAuthToken().secret);
			Brasaria_Statics.mHashMap_Login.put("userId", String.valueOf(session.getUserId()));
			Brasaria_Statics.mHashMap_Login.put("userName", session.getUserName());

			if (!IsBindAccount)
			{
				loginCheck(Brasaria_TwitterLogin_Charging.userPlatformId);
			}
			else
			{
				mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,
						Brasaria_TwitterLogin_Charging.userPlatformId,
						Brasaria_Statics.mHashMap_Login,
						mOnBindUsCompleteListener);
				new Thread(Bindcheck).start();
			}
		}

		@Override
		public void failure(TwitterException exception)
		{
			Logs.i("info", "Twitter failure " + exception);
			if (!IsBindAccount)
			{
				mLogin_Twitter_callback.LoginFail(ISChange, 0, null);
			}
			else
			{
				mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
			}
		}
	};

	/* Bind US callback */
	private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener()
	{
		@Override
		public void onComplete_Success()
		{
			/** 绑定成功 */
			mBrasaria_US_Binding = null;
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Success();
		}

		@Override
		public void onComplete_Fail(int Code, String Msg)
		{
			/** 绑定失败 */
			mBrasaria_US_Binding = null;
			tw_signOut_nocallback();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(Code, Msg);
		}
	};

	/* Twitter登陆接口 */
	public interface Login_Twitter_callback
	{
		public void LoginSuccess(boolean IsChange, String token, String data);

		public void LoginFail(boolean IsChange, int code, String message);
	}
}
