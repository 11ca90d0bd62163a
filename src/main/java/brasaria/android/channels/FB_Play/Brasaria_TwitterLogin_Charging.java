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

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Twitter login, bind and unbind (the routes of Brasaria_SocialLogin_Charging), plus tweet
 * sharing. The Twitter sign-in answers with request code 140 (the kit's), the tweet composer with
 * 1010150.
 */
public class Brasaria_TwitterLogin_Charging extends Brasaria_SocialLogin_Charging
{

	public final static String userPlatformId = "0325";
	public final static int REQUEST_CODE_SHARE = 1010150;

	private TwitterAuthClient mTwitterAuthClient;

	public Brasaria_TwitterLogin_Charging()
	{
		super(userPlatformId);
	}

	public void init()
	{
		mTwitterAuthClient = new TwitterAuthClient();
	}

	public void SetTwitterCallback(Login_Twitter_callback callback)
	{
		mLogin_callback = callback;
	}

	/**
	 * The switch-account login: the current Twitter session is dropped first.
	 */
	public void tw_changelogin()
	{
		ISChange = true;
		IsBindAccount = false;
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		LogIn();
	}

	@Override
	protected void LogIn()
	{
		mTwitterAuthClient.authorize(Brasaria_Entry_Model.mActivity, mAuthCallback);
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

	@Override
	protected void SignOut()
	{
		tw_signOut_nocallback();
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
	 * On success the session's token, secret, user id and name go to
	 * Brasaria_Statics.mHashMap_Login, then to the login check or to binding.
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
			SignedIn();
		}

		@Override
		public void failure(TwitterException exception)
		{
			Logs.i("info", "Twitter failure " + exception);
			SignInFailed();
		}
	};

	/* Twitter登陆接口 */
	public interface Login_Twitter_callback extends Login_callback
	{
	}
}
