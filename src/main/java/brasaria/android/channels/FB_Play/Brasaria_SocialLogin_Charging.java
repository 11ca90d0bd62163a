package brasaria.android.channels.FB_Play;

import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;

/**
 * The login, bind and unbind routes of a platform sign-in (the same routes as
 * Brasaria_GoogleLogin_Charging). Once the platform's answer is in Brasaria_Statics.mHashMap_Login,
 * SignedIn sends it to the login check, or to account binding when the sign-in was for a bind. A
 * failed sign-in fails with code 0 (login) or 10 (bind); a refused bind ends the platform session.
 */
public abstract class Brasaria_SocialLogin_Charging
{

	public interface Login_callback
	{
		public void LoginSuccess(boolean IsChange, String token, String data);

		public void LoginFail(boolean IsChange, int code, String message);
	}

	private String mUserPlatformId;
	protected Login_callback mLogin_callback;
	private Brasaria_US_Binding mBrasaria_US_Binding = null;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private Brasaria_US_UnBinding mBrasaria_US_UnBinding = null;
	/**
	 * Echoed back as IsChange: true for a switch-account login.
	 */
	protected boolean ISChange = false;
	/**
	 * Routes the next sign-in result to binding when true, to the login check when false.
	 */
	protected boolean IsBindAccount = false;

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

	protected Brasaria_SocialLogin_Charging(String userPlatformId)
	{
		mUserPlatformId = userPlatformId;
	}

	/**
	 * Opens the platform's sign-in, whose answer comes to SignedIn or SignInFailed.
	 */
	protected abstract void LogIn();

	/**
	 * Ends the platform session without telling the game.
	 */
	protected abstract void SignOut();

	/**
	 * A sign-in whose result binds the account to the logged-in user. ISChange keeps its value.
	 */
	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener)
	{
		mOnBindCompleteListener = Listener;
		IsBindAccount = true;
		LogIn();
		return true;
	}

	public void unBind(String userid, Brasaria_US_UnBinding.OnUnBindUsCompleteListener listener)
	{
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

		mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(Brasaria_Entry_Model.mActivity,
				mUserPlatformId,
				userid,
				listener);
		new Thread(unBindcheck).start();
	}

	protected void SignedIn()
	{
		if (!IsBindAccount)
		{
			loginCheck();
		}
		else
		{
			mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,
					mUserPlatformId,
					Brasaria_Statics.mHashMap_Login,
					mOnBindUsCompleteListener);
			new Thread(Bindcheck).start();
		}
	}

	protected void SignInFailed()
	{
		if (!IsBindAccount)
		{
			mLogin_callback.LoginFail(ISChange, 0, null);
		}
		else
		{
			mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
		}
	}

	/**
	 * At most one login check runs at a time.
	 */
	private void loginCheck()
	{
		Brasaria_Statics.IsExecute = false;
		if (mLoginAuth != null)
			return;

		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "", false);

		mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, mUserPlatformId, new Brasaria_US_LoginAuth.OnCompleteListener()
		{
			@Override
			public void onComplete_Success(String brasaria_token, String userinfo)
			{
				Brasaria_Loading.stop_Loading();
				mLoginAuth = null;
				mLogin_callback.LoginSuccess(ISChange, brasaria_token, userinfo);
			}

			@Override
			public void onComplete_Fail(int errcode, String msg)
			{
				Brasaria_Loading.stop_Loading();
				mLoginAuth = null;
				mLogin_callback.LoginFail(ISChange, errcode, msg);
			}
		});
		new Thread(check).start();
	}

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
			SignOut();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(Code, Msg);
		}
	};
}
