package brasaria.android.channels.GoogleLogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * Google Sign-In for Brasaria_GoogleLogin_Charging: starts the sign-in screen for request code
 * 9001001, whose result that class reads itself. The sign-in asks for an ID token, a server auth
 * code and the email, for the web client id in string resource "default_web_client_id".
 */
public class Brasaria_GoogleLib_Login
{

	private static final int RC_SIGN_IN = 9001001;

	private Activity mActivity;
	private GoogleSignInClient mGoogleSignInClient;

	public Brasaria_GoogleLib_Login()
	{
	}

	/**
	 * activity: the activity that signs in, or null for Brasaria_Entry_Model.mActivity.
	 */
	public void init(Activity activity)
	{
		mActivity = activity != null ? activity : Brasaria_Entry_Model.mActivity;
		String webClientId = Brasaria_GetResId.GetString(mActivity, "default_web_client_id");
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(webClientId)
				.requestServerAuthCode(webClientId)
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(mActivity, options);
	}

	public void google_login()
	{
		mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	/**
	 * Signs out first, so the player chooses the account again.
	 */
	public void google_changelogin()
	{
		mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				google_login();
			}
		});
	}

	/**
	 * The game's logout; the game hears of it from Brasaria_Entry, so this only logs the outcome.
	 */
	public void google_signOut()
	{
		mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				Logs.i("info", "Google signOut success = " + task.isSuccessful());
			}
		});
	}

	public void google_signOut_nocallback()
	{
		mGoogleSignInClient.signOut();
	}

	/**
	 * The sign-in client holds nothing to release, connect or disconnect.
	 */
	public void Destroyed()
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	/**
	 * GoogleAchievements*: there are no Play Games achievements in this build; the command is only
	 * logged. Always answers "".
	 */
	public String Channel_Spreads(String... Params)
	{
		Logs.i("info", "GoogleLib Channel_Spreads " + Params[0] + ": no achievements");
		return "";
	}

	/**
	 * 9001002, the achievements screen's answer: only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logs.i("info", "GoogleLib onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}
}
