/*
 * Runs a quick login through Brasaria_LoginAuthority_Net.RegistQuick and turns the response into
 * the shared user model, which it then saves. The response's loginType decides whether success is
 * reported at once or only after a bind-account dialog. For loginType "10" or "11" with no bound
 * accounts and no bound email, the dialog is shown, and its callback reports success whether
 * binding worked or not. mToken and mSuccessUserinfo carry the login result from the network
 * callback to that later dialog callback.
 */
package brasaria.android.channels.FB_Play;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.channels.USLoginUi.Brasaria_US_QuickLogin_BindAccount;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Quick (tourist) login. It reports "LoginStart", "LoginSucess" and "LoginFail" events under
 * "118"/"sdk-act", then hands the outcome to the registered callback, or to Brasaria_Statics when
 * none is set.
 */
public class Brasaria_QuickLogin_Charging
{


    /**
     * Each report point checks this field; when it is null, the static Brasaria_Statics handlers
     * receive the result instead.
     */
    private QuickLib_Login_callback mQuickLib_Login_callback = null;
    private Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;
    private Brasaria_US_QuickLogin_BindAccount mQuickLogin_BindAccount = null;
    /**
     * Hold the last successful token and user string, so the bind dialog callback, which fires
     * later, can report the same result.
     */
    private String mToken = "";
    private String mSuccessUserinfo= "";


    /**
     * The start event is sent before the request begins. The method always returns true, and the
     * outcome arrives asynchronously through the callbacks.
     */
    public boolean Login()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("type", "quick");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Map<String, String> logValue = new HashMap<>();
        logValue.put("eventKey", "LoginStart");
        logValue.put("eventParams", jsonObject.toString());
        Logs.i("info", " logValue =" + logValue.toString());
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);

        Login_TouristAuth();
        return true ;
    }

    public void SetLoginCallback( QuickLib_Login_callback  mQuickLib_Login_callback)
    {
        this.mQuickLib_Login_callback = mQuickLib_Login_callback;
    }


    private void Login_TouristAuth() {

        Logs.i("info", "Login_TouristQuick ++++++++++");
        // Shown before the request starts; the failure path and the success path both stop it.
        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, "", false);
        mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity, new Brasaria_LoginAuthority_Net.Login_Net_callback() {

            @Override
            public void LoginFail(int loginType, int errcode, String msg) {
                Brasaria_Loading.stop_Loading();
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("type", "quick");
                    jsonObject.put("code", "" + errcode);
                    jsonObject.put("message", msg);
                    // These fields come from the request's HTTP helper and describe its last
                    // attempt, so the failure event carries the URL and the low-level error next
                    // to the server code.
                    jsonObject.put("errorUrl", mLoginAuthority_Net.go_http.URL);
                    jsonObject.put("errorMsg", mLoginAuthority_Net.go_http.errorMsg);
                    jsonObject.put("errorCode", mLoginAuthority_Net.go_http.mErrorCode);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Map<String, String> logValue = new HashMap<>();
                logValue.put("eventKey", "LoginFail");
                logValue.put("eventParams", jsonObject.toString());
                Logs.i("info", " logValue =" + logValue.toString());
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
                /**  登录失败 */
                if (mQuickLib_Login_callback == null)
                    Brasaria_Statics.LoginFail(errcode, msg);
                else
                    mQuickLib_Login_callback.LoginFail(false, errcode, msg);
            }

            @Override
            public void LoginSuccess(int loginType, final String token, final JSONObject userinfo) {
                Brasaria_Loading.stop_Loading();
                try {
                    // A response without "userInfo" throws here and goes to the -3 path.
                    // userinfo.toString() is evaluated before put, so for
                    // {"userInfo":{"id":"7"},"loginType":"1"} data becomes
                    // {"id":"7","data":"{\"userInfo\":{\"id\":\"7\"},\"loginType\":\"1\"}"}.
                    JSONObject data  = userinfo.getJSONObject("userInfo");
                    data.put("data", userinfo.toString());

                    // Copied after the put above, so its nested userInfo already holds "data"; the
                    // copy is read only for "binddingInfo".
                    JSONObject  alluserInfo = new JSONObject( userinfo.toString());

                    String  SuccessUserinfo = data.toString();

                    // BindEmail is static and feeds the bind-prompt check below; a response
                    // without "emailAccount" clears the value an earlier login left.
                    if( userinfo.has("emailAccount"))
                    {
                        Brasaria_FBPlay_Charging.BindEmail =  userinfo.getString("emailAccount");
                        Logs.i("info" , "BindEmail:"+Brasaria_FBPlay_Charging.BindEmail);
                    }
                    else
                    {
                        Brasaria_FBPlay_Charging.BindEmail = "";
                    }

                    // Clearing first keeps fields from a previous user out of the model. The type,
                    // login flag and password set next are fixed values for every quick login.
                    Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();

                    Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(userinfo);
                    Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
                    Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
                    Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");

                    // When the response carries binding info it is stored in the model and the
                    // cached bind map is dropped; the "10"/"11" branch rebuilds that map from
                    // CheckAccountBindMap.
                    if( alluserInfo.has("binddingInfo") )
                    {
                        Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(alluserInfo.getJSONArray("binddingInfo"));
                        Brasaria_FBPlay_Charging.mBindMap  =  null ;
                    }


                    // The model is saved before any success is reported, so a receiver that reads
                    // the saved user already sees this login.
                    Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
                    Brasaria_Loading.stop_Loading();
                    Logs.i("info", "SuccessUserinfo:" + SuccessUserinfo);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "quick");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> logValue = new HashMap<String, String>();
                    logValue.put("eventKey", "LoginSucess");
                    logValue.put("eventParams", jsonObject.toString());
                    Logs.i("info", " logValue =" + logValue.toString());
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);

                    mToken = token;
                    mSuccessUserinfo = SuccessUserinfo;
                    // A missing "loginType" throws here, so the failure event is logged and the
                    // login fails with -3. Values other than "1", "2", "10" and "11" fire no
                    // callback.
                    String mloginType = userinfo.getString("loginType");
                    if( "1".equals(mloginType) || "2".equals(mloginType) )
                    {
                        if (mQuickLib_Login_callback == null)
                            Brasaria_Statics.LoginSuccess(mToken, mSuccessUserinfo);
                        else
                            mQuickLib_Login_callback.LoginSuccess(false, mToken, mSuccessUserinfo);
                    }
                    else if( "11".equals(mloginType) || "10".equals(mloginType)  )
                    {
                        Brasaria_FBPlay_Charging.mBindMap = (Map<String, String>) Brasaria_FBPlay_Charging.CheckAccountBindMap();
                        Logs.i("info" , "Login_TouristQuick BindMap :"+Brasaria_FBPlay_Charging.mBindMap.size() );
                        // Example: a bind map of size 0 with BindEmail "" shows the dialog, while
                        // a bind map of size 1, or any non-empty BindEmail, reports success
                        // straight away.
                        if( Brasaria_FBPlay_Charging.mBindMap.size() == 0  &&   (TextUtils.isEmpty( Brasaria_FBPlay_Charging.BindEmail )) )
                        {
                            // The dialog is created and shown through runOnUiThread, and its
                            // callback is set before show().
                            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    mQuickLogin_BindAccount = new Brasaria_US_QuickLogin_BindAccount(Brasaria_Entry_Model.mActivity);
                                    mQuickLogin_BindAccount.SetQuickBindCallback(mQuickLib_Bind_callback);
                                    mQuickLogin_BindAccount.show();
                                }
                            });
                        }
                        else
                        {
                            if (mQuickLib_Login_callback == null)
                                Brasaria_Statics.LoginSuccess(mToken, mSuccessUserinfo);
                            else
                                mQuickLib_Login_callback.LoginSuccess(false, mToken, mSuccessUserinfo);
                        }
                    }
                } catch (JSONException e) {
                    // Reached for any JSON error in the success handling, including a missing
                    // "userInfo" or "loginType". It logs a LoginFail event with the exception text
                    // and reports code -3 with a localized no-data message.
                    e.printStackTrace();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "quick");
                        jsonObject.put("message", e.toString());
                    } catch (JSONException e1) {
                        e.printStackTrace();
                    }
                    Map<String, String> logValue = new HashMap<String, String>();
                    logValue.put("eventKey", "LoginFail");
                    logValue.put("eventParams", jsonObject.toString());
                    Logs.i("info", " logValue =" + logValue.toString());
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
                    String msg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_http_error_nodata");
                    if (mQuickLib_Login_callback == null)
                        Brasaria_Statics.LoginFail(-3, msg);
                    else
                        mQuickLib_Login_callback.LoginFail(false, -3, msg);
                }
            }
        });
        // Sends the quick-login request with an empty argument; the result arrives in one of the
        // two callbacks above.
        mLoginAuthority_Net.RegistQuick("");
    }

    /**
     * BindSuccess and BindFail both report login success with the stored token and user string, so
     * the bind outcome never changes the login result.
     */
    private Brasaria_US_QuickLogin_BindAccount.QuickLib_Bind_callback mQuickLib_Bind_callback = new Brasaria_US_QuickLogin_BindAccount.QuickLib_Bind_callback() {

        @Override
        public void BindSuccess() {
            Logs.i("info", "Brasaria_QucikLogin_Charging QuickLib_Bind_callback success");

            if (mQuickLib_Login_callback == null)
                Brasaria_Statics.LoginSuccess(mToken, mSuccessUserinfo);
            else
                mQuickLib_Login_callback.LoginSuccess(false, mToken, mSuccessUserinfo);
        }

        @Override
        public void BindFail() {
            if (mQuickLib_Login_callback == null)
                Brasaria_Statics.LoginSuccess(mToken, mSuccessUserinfo);
            else
                mQuickLib_Login_callback.LoginSuccess(false, mToken, mSuccessUserinfo);
        }
    };

    /**
     * Every call from this class passes false for IsChange.
     */
    public interface QuickLib_Login_callback {
        public void LoginSuccess(boolean IsChange, String token, String SuccessUserinfo);

        public void LoginFail(boolean IsChange, int ErrorCode, String loginFailMsg);
    }
}
