/*
 * Wraps a Google sign-in library for plain login, change-login and account binding. google_login,
 * google_changelogin and BindAccount set the ISChange and IsBindAccount flags and start the
 * library sign-in. The result comes back through onActivityResult into handleSignInResult. On
 * success the account fields go into the shared Brasaria_Statics map. Then either loginCheck runs
 * a server auth on a worker thread and reports to Google_Login_callback, or a binding request runs
 * and reports to the bind listener. init must run first, because every forwarding method uses the
 * static library instance it creates.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.GoogleLogin.Brasaria_GoogleLib_Login;
import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GoogleLogin_Charging
{

    /**
     * Receives outcomes from loginCheck, and from failed sign-ins when not binding. Those paths
     * call it without a null check, so SetLoginCallback must run before a sign-in result arrives.
     */
    private Google_Login_callback mGoogle_Login_callback ;

    /**
     * Static, so all instances share the one library object, and each call to init replaces it
     * with a new one.
     */
    public static Brasaria_GoogleLib_Login mBrasaria_GoogleLib_Login ;
    public final static String  userPlatformId = "0330";
    private GoogleSignInAccount Google_Acct;
    private Brasaria_US_Binding mBrasaria_US_Binding = null;
    private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;
    private Brasaria_US_LoginAuth mLoginAuth = null;
    /**
     * Passed unchanged to every Google_Login_callback call, so the receiver can tell a
     * change-login from a plain login; google_changelogin sets it and google_login and
     * UnBindAccount clear it.
     */
    private boolean ISChange = false;
    /**
     * Chooses in handleSignInResult between the login check and the binding request; only
     * BindAccount sets it to true.
     */
    private boolean IsBindAccount = false;
    private Brasaria_US_UnBinding mBrasaria_US_UnBinding = null;
    private Brasaria_US_UnBinding.OnUnBindUsCompleteListener mOnUnBindUsCompleteListener;


    /**
     * Runs the auth request off the main thread; loginCheck assigns mLoginAuth before it starts
     * the thread that runs this.
     */
    private Runnable check = new Runnable()
    {
        @Override
        public void run()
        {
            mLoginAuth.start();
        }
    };

    /**
     * Same pattern for binding: mBrasaria_US_Binding must be assigned before the thread starts, as
     * handleSignInResult does.
     */
    private Runnable Bindcheck = new Runnable()
    {
        @Override
        public void run()
        {
            mBrasaria_US_Binding.start();
        }
    };

    /**
     * Same pattern for unbinding; unBind assigns mBrasaria_US_UnBinding just before starting this.
     */
    private Runnable unBindcheck = new Runnable() {
        @Override
        public void run() {
            mBrasaria_US_UnBinding.start();
        }
    };

    public void init()
    {
        mBrasaria_GoogleLib_Login = new Brasaria_GoogleLib_Login() ;
        mBrasaria_GoogleLib_Login.init(null);
    }


    public boolean Pay()
    {
        return false;
    }


    public void google_login()
    {
        ISChange = false;
        IsBindAccount = false;
        mBrasaria_GoogleLib_Login.google_login();
    }


    public void google_changelogin()
    {
        ISChange = true;
        IsBindAccount = false;
        mBrasaria_GoogleLib_Login.google_changelogin();
    }

    /**
     * Starts the ordinary sign-in, not the change-login one, and leaves ISChange as it was. It
     * returns true at once; the real outcome reaches Listener later, from handleSignInResult or
     * the bind callback.
     */
    public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener)
    {
        mOnBindCompleteListener = Listener;
        IsBindAccount = true;
        mBrasaria_GoogleLib_Login.google_login();
        return true;
    }

    /**
     * Only stores the listener and clears both flags; no request is sent here, since unBind is
     * what starts one.
     */
    public boolean UnBindAccount(Brasaria_US_UnBinding.OnUnBindUsCompleteListener Listener)
    {
        mOnUnBindUsCompleteListener = Listener;
        IsBindAccount = false;
        ISChange = false;
        return true;
    }

    public void Destroyed()
    {
        mBrasaria_GoogleLib_Login.Destroyed();
    }


    public void SwitchAccount()
    {
        return;
    }
    public void Goto_UserCenter()
    {
        return;
    }
    public void logout()
    {
        return;
    }

    public boolean Analysis_ChargrInfo(JSONObject data)
    {
        return false;
    }
    public String GetEnableInterface()
    {
        return null ;
    }


    /**
     * Forwards the lifecycle calls onStart and onStop to the library; the other lifecycle hooks do
     * nothing.
     */
    public void onStart()
    {
        mBrasaria_GoogleLib_Login.onStart();
    }

    public void onResume()
    {
    }

    public void onPause()
    {

    }
    public void onStop()
    {
        mBrasaria_GoogleLib_Login.onStop();
    }

    public void onRestart()
    {
    }

    public String Channel_Spreads(String... Params)
    {
        mBrasaria_GoogleLib_Login.Channel_Spreads(Params);
        return "";
    }

    /**
     * Only two request codes are handled and any other is ignored. The first is resolved here into
     * a GoogleSignInResult, and the second is passed to the library's own result handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result returned from the Google sign-in activity
        if (requestCode == 9001001)
        {
            // The loading indicator is stopped before parsing. An exception from parsing or from
            // the callbacks reached through handleSignInResult is caught and printed, and no
            // further callback is made for it.
            try
            {
                Brasaria_Loading.stop_Loading();
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result != null)
                {
                    Logs.i("info", "result =  OK getSignInAccount = " + result.getSignInAccount());
                    Status status = result.getStatus();
                    if (status != null)
                    {
                        Logs.i("info", "result =  OK mStatus = " + status.getStatusMessage() + " mStatus code = " + status.getStatusCode());
                    }
                }

                handleSignInResult(result);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == 9001002)
        {
            /** 官方sdk回调 */
            mBrasaria_GoogleLib_Login.onActivityResult(requestCode,resultCode,data);
        }
    }

    public void SetLoginCallback(Google_Login_callback callback )
    {
        mGoogle_Login_callback = callback;
    }

    public void google_signOut()
    {
        mBrasaria_GoogleLib_Login.google_signOut();
    }


    public void google_signOut_nocallback()
    {
        mBrasaria_GoogleLib_Login.google_signOut_nocallback();
    }



    /**
     * A null result counts as a failure. On success the account fields are published to
     * Brasaria_Statics.mHashMap_Login before either the login path or the bind path runs.
     */
    private void handleSignInResult(GoogleSignInResult result)
    {

        if (result != null && result.isSuccess())
        {
            Logs.i("info", "handleSignInResult:" + result.isSuccess());
            Google_Acct = result.getSignInAccount();

            Logs.i("info", "成功了:  getDisplayName  " + Google_Acct.getDisplayName());
            Logs.i("info", "成功了:  getEmail  " + Google_Acct.getEmail());
            Logs.i("info", "成功了:  getId  " + Google_Acct.getId());
            Logs.i("info", "成功了:  getFamilyName  " + Google_Acct.getFamilyName());
            Logs.i("info", "成功了:  getGivenName  " + Google_Acct.getGivenName());
            Logs.i("info", "成功了:  getGrantedScopes  " + Google_Acct.getGrantedScopes());
            Logs.i("info", "成功了:  getPhotoUrl  " + Google_Acct.getPhotoUrl());//Uri obj


            Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
            Brasaria_Statics.mHashMap_Login.put("idToken", Google_Acct.getIdToken());
            Brasaria_Statics.mHashMap_Login.put("Email", Google_Acct.getEmail());
            Brasaria_Statics.mHashMap_Login.put("DisplayName", Google_Acct.getDisplayName());
            Brasaria_Statics.mHashMap_Login.put("Id", Google_Acct.getId());
            Brasaria_Statics.mHashMap_Login.put("FamilyName", Google_Acct.getFamilyName());
            Brasaria_Statics.mHashMap_Login.put("GivenName", Google_Acct.getGivenName());
            Brasaria_Statics.mHashMap_Login.put("ServerAuthCode", Google_Acct.getServerAuthCode());


            if (Google_Acct.getPhotoUrl() != null)
            {
                Brasaria_Statics.mHashMap_Login.put("PhotoUrl", Google_Acct.getPhotoUrl().toString());
            }
            else
            {
                Brasaria_Statics.mHashMap_Login.put("PhotoUrl", "");
            }


            if( !IsBindAccount )
            {
                loginCheck(Brasaria_GoogleLogin_Charging.userPlatformId);
            }
            else
            {
                // The listener passed here is the field initialised further down; field
                // initialisers run at construction, so it is already non-null.
                mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,
                                                                Brasaria_GoogleLogin_Charging.userPlatformId ,
                                                                Brasaria_Statics.mHashMap_Login,
                                                                mOnBindUsCompleteListener );
                new Thread(Bindcheck).start();
            }
        }
        else
        {
            // Reached for a null result or an unsuccessful one; the status message is logged only
            // when a result exists.
            Logs.i("info", "失败了  = "+ (result != null ? result.getStatus().getStatusMessage() : null));
            if( IsBindAccount == false )
            {
                // Sign-in failures report code 0 with a null message, which lets them be told
                // apart from server auth failures reported by loginCheck.
                mGoogle_Login_callback.LoginFail(ISChange, 0, null);
            }
            else
            {
                // Bind failures at the sign-in step use code 10 and a localized message looked up
                // by resource name.
                mOnBindCompleteListener.onComplete_Fail(10 ,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_LoginFail_Login_Error"));
            }
        }
    }

    /**
     * At most one login check runs at a time. A call made while mLoginAuth is non-null returns
     * early, but it still resets Brasaria_Statics.IsExecute. Both completion paths clear mLoginAuth
     * so the next call can proceed.
     */
    public void loginCheck(String userplatformId)
    {
        Brasaria_Statics.IsExecute = false;
        if (mLoginAuth != null)
            return;

        // Both completion callbacks below stop this indicator and clear mLoginAuth before
        // notifying the callback.
        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "", false);

        mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_US_LoginAuth.OnCompleteListener()
        {
            @Override
            public void onComplete_Success(String brasaria_token, String userinfo)
            {
                Brasaria_Loading.stop_Loading();
                mLoginAuth = null;
                // Reads Google_Acct, so a successful sign-in must have stored it before loginCheck
                // was called. The icon falls back to "" when the account has no photo URL.
                mGoogle_Login_callback.LoginSuccess(ISChange,brasaria_token, userinfo ,Google_Acct.getDisplayName() , Google_Acct.getPhotoUrl() != null ? Google_Acct.getPhotoUrl().toString() : "");
            }

            @Override
            public void onComplete_Fail(int errcode, String msg)
            {
                Brasaria_Loading.stop_Loading();
                mLoginAuth = null;
                mGoogle_Login_callback.LoginFail(ISChange, errcode, msg);
            }
        });
        new Thread(check).start();
    }

    /**
     * Unlike binding, the caller's listener is handed straight to the request, without a wrapper
     * here, and the request always uses the fixed userPlatformId.
     */
    public void unBind(String userid , Brasaria_US_UnBinding.OnUnBindUsCompleteListener listener)
    {
        Logs.i("info", "onUserInfoFetched  BingNet BingNetBingNetBingNet");
        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

        mBrasaria_US_UnBinding = new Brasaria_US_UnBinding(Brasaria_Entry_Model.mActivity,
                Brasaria_GoogleLogin_Charging.userPlatformId,
                userid,
                listener );
        new Thread(unBindcheck).start();
    }

    /* Bind US callback*/
    private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener()
    {
        @Override
        public void onComplete_Success()
        {
            /** 绑定成功 */
            mBrasaria_US_Binding = null;
            // On success the Google session is kept and only the indicator is stopped before the
            // caller is told.
            Brasaria_Loading.stop_Loading();
            mOnBindCompleteListener.onComplete_Success();
        }

        @Override
        public void onComplete_Fail(int Code, String Msg)
        {
            /** 绑定失败 */
            mBrasaria_US_Binding = null;
            // On failure the Google session is signed out without a callback before the caller is
            // told, so a later BindAccount starts from a signed-out state.
            mBrasaria_GoogleLib_Login.google_signOut_nocallback();
            Brasaria_Loading.stop_Loading();
            mOnBindCompleteListener.onComplete_Fail(Code, Msg);
        }
    };


    /* 谷歌登陆接口  */
    public interface Google_Login_callback
    {
        /**
         * name receives the Google display name, and icon receives the photo URL or "".
         */
        public void LoginSuccess( boolean IsChange ,String token, String data , String name , String icon);
        /**
         * code and message are 0 and null when the Google sign-in itself failed, or the server's
         * error code and message when the auth check failed.
         */
        public void LoginFail(boolean IsChange , int code, String message);
    }


}
