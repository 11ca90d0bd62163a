/*
 * Shows a dialog where the user binds or unbinds Facebook, Google, Twitter and email on their
 * account. initData reads the shared binding map and BindEmail from Brasaria_FBPlay_Charging and
 * sets each button's label and background by whether that binding exists. onClick then either
 * starts a bind through the matching login object with mOnBindCompleteListener, or starts an
 * unbind; it asks for confirmation first when that binding is the only one left and no email is
 * bound. The static mBindType records which bind is in progress, so the shared success and failure
 * listeners know which login type to set, which event to report and which provider to retry. A
 * successful unbind removes the map entry, resets the login type and signs out of the provider.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.channels.USNet.Brasaria_US_UnBinding;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Dialog that is also the click listener for its own buttons; every click lands in onClick.
 */
public class Brasaria_US_Ucenter_BindAccount extends Dialog implements android.view.View.OnClickListener {

    private static final String Log_Tag = "Brasaria_US_BindAccount  ==>";
    // 手机绑定的三种状态
    public static final int BindMobile_skip = 1 ;// 跳过
    public static final int BindMobile_Fail = 2	;// 失败
    public static final int BindMobile_Success = 3 ;// 成功
    
    public static final int UP_lOGIN_TYPE_GOOGLE    = 1; // 上次登录为google
    /**
     * Values stored in mBindType; the bind listeners compare against them to pick the provider for
     * login type, event name and retry.
     */
    public static final int UCENTER_BIND_TYPE_FACEBOOK    = 1; // fb绑定
    public static final int UCENTER_BIND_TYPE_GOOGLE    = 2; // google绑定
    public static final int UCENTER_BIND_TYPE_TWITTER    = 3; // Twitter绑定
    public static final int UCENTER_BIND_TYPE_EMAIL    = 5; // EMail绑定
    /**
     * Static, so it outlives this dialog instance: the failure listener's cancel path opens a new
     * instance, and retry reuses the value set by the first click. While it is still 0, no
     * per-provider branch in the listeners matches.
     */
    public static int mBindType = 0; // 正在绑定的账号类型 

    private ImageView mCloseImage;

    private ImageView mBackImage;

    private TextView mFB_Binding_Btn_msg;

    private TextView mGoogle_Binding_Btn_msg;
    private TextView mTwitter_Binding_Btn_msg;
    private TextView mEmail_Binding_Btn_msg;
    /**
     * Always Brasaria_Entry_Model.mActivity; used for the layout and view id lookups by name.
     */
    private Context mContext;

    public Brasaria_US_Ucenter_BindAccount(Context context) {
        // The dialog theme is looked up by resource name through Brasaria_GetResId, not through a
        // generated id.
        super(context, Brasaria_GetResId.GetId(context,
                "brasaria_dialog_style_notitle", "style"));
        // Views and resources are resolved against Brasaria_Entry_Model.mActivity; the context
        // argument is used only to look up the dialog style.
        mContext = Brasaria_Entry_Model.mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i("info", Log_Tag + "onCreate ");
        setContentView(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount", "layout"));
            
        // Taps outside do not close the dialog; it closes only through the close or back buttons,
        // the back key, or the flows that call dismiss.
        this.setCanceledOnTouchOutside(false);
        // Reapplies the user's saved locale when the activity's locale differs. This runs before
        // initData, so the button strings that initData fetches come out in that language.
        Locale myLocale = Brasaria_LocaleUtils
                .getUserLocale(Brasaria_Entry_Model.mActivity);
        if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, myLocale)) {
            Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
        }

        // initViews must run before initData, because initData and onClick use the view fields
        // that initViews fills.
        initViews();
        initData();

    }

    /**
     * Finds each view by its resource name and sets this dialog as its click listener.
     */
    public void initViews() {
        mCloseImage = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_close_btn", "id"));

        mBackImage = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_back_btn", "id"));

        mFB_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_fb_msg", "id"));

        mGoogle_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_google_msg", "id"));
        mTwitter_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_twitter_msg", "id"));
        mEmail_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_us_bindaccount_email_msg", "id"));

        // All six views share one listener; onClick tells them apart by comparing the view with
        // these fields.
        mFB_Binding_Btn_msg.setOnClickListener(this);
        mGoogle_Binding_Btn_msg.setOnClickListener(this);
        mTwitter_Binding_Btn_msg.setOnClickListener(this);
        mEmail_Binding_Btn_msg.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
    }

    public void initData() {
        // Reloads the binding map from CheckAccountBindMap on each onCreate and stores it back on
        // Brasaria_FBPlay_Charging. The unbind methods, the confirm box and onClick then read and
        // change this same instance.
        Brasaria_FBPlay_Charging.mBindMap = (Map<String, String>) Brasaria_FBPlay_Charging
                .CheckAccountBindMap();
        // Local alias of the shared map object, not a copy, so later removals through
        // Brasaria_FBPlay_Charging.mBindMap show here too.
        Map<String,String> mBindMap =  Brasaria_FBPlay_Charging.mBindMap;
        // Each provider follows one rule. A non-null value under its key gives the button the
        // unbinded label and the bind selector background; null gives the binded label and the
        // back selector. Key "0231" drives the Facebook button.
        String mFbindinfo = mBindMap.get("0231");
        if (mFbindinfo != null) {
            mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_unbinded"));
            mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_bind_selector"));

        } else {
            mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_ui_dialog_btn_binded"));
            mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_back_selector"));

        }
        // Key "0330" drives the Google button; it is the same key that unBindGoogle removes.
        String mGoogleinfo = mBindMap.get("0330");
        if (mGoogleinfo != null) {
            mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_bind_selector"));

            mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_unbinded"));

        } else {
            mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_ui_dialog_btn_binded"));
            mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_back_selector"));

        }
        // Key "0325" drives the Twitter button; it is the same key that unBindTwitter removes.
        String mTwitterinfo = mBindMap.get("0325");
        if (mTwitterinfo != null) {
            mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_bind_selector"));

            mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_unbinded"));

        } else {
            mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_ui_dialog_btn_binded"));
            mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_back_selector"));

        }
        // Email is not kept in the map but in BindEmail. A non-empty address shows the detail
        // label, because tapping it opens the address details instead of unbinding it.
        String email = Brasaria_FBPlay_Charging.BindEmail;
        if (!TextUtils.isEmpty(email)) {
            mEmail_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_bind_selector"));

            mEmail_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_detail"));
        } else {
            mEmail_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_ui_dialog_btn_binded"));
            mEmail_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_bt_back_selector"));

        }

    }

    /**
     * Asks the Facebook login object to unbind the given binding value; the listener handles the
     * result. On success it stops the loading indicator and posts the button reset. It then sets
     * the login type to UP_lOGIN_TYPE_BRASARIA, logs out of Facebook, reports the event and shows
     * a toast. On failure it only stops loading, reports and shows a toast.
     */
    public void unBindFB(final String mFbindinfo) {
        Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.unBind(mFbindinfo,
                new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

                    @Override
                    public void onComplete_Success() {

                        Brasaria_Loading.stop_Loading();
                        // View changes are posted with runOnUiThread because this callback is not
                        // bound to the main thread. The removal of "0231" happens inside the same
                        // posted Runnable.
                        Brasaria_Entry_Model.mActivity
                                .runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                                                Brasaria_Entry_Model.mActivity,
                                                "brasaria_us_ui_dialog_btn_binded"));
                                        mFB_Binding_Btn_msg
                                                .setBackground(Brasaria_GetResId.GetDrawable(
                                                        Brasaria_Entry_Model.mActivity,
                                                        "brasaria_us_bt_back_selector"));
                                        // 解绑成功后 删除对应的绑定内存
                                        Brasaria_FBPlay_Charging.mBindMap
                                                .remove("0231");
                                    }
                                });
                        if (Brasaria_FBPlay_Charging.mBindMap.size() == 0) {
                            Brasaria_FBPlay_Charging
                                    .SetUp_Login_type(
                                            Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                        }
                        // 解绑成功后 删除对应的绑定类型
                        Brasaria_FBPlay_Charging
                                .SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                        // Ends the Facebook session in the login object after the server unbind
                        // has succeeded.
                        Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
                        // TJ 解绑成功
                        if (Brasaria_Statics.mSpreadsCallBack != null) {
                            // Reports the outcome to the optional Spreads callback, with the
                            // provider name as the second argument; nothing is sent when no
                            // callback is registered.
                            Brasaria_Statics.mSpreadsCallBack
                                    .Brasaria_Spreads(
                                            "Ucenter_unBindAccount_Success",
                                            "facebook");

                        }

                        Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);

                    }

                    @Override
                    public void onComplete_Fail(int response, String result) {
                        Brasaria_Loading.stop_Loading();
                        // TJ 解绑失败
                        if (Brasaria_Statics.mSpreadsCallBack != null) {
                            Brasaria_Statics.mSpreadsCallBack
                                    .Brasaria_Spreads(
                                            "Ucenter_unBindAccount_Fail",
                                            "facebook");

                        }
                        // A failure leaves the map, the button and the login type as they were;
                        // the response code and result are not shown to the user.
                        Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);

                    }
                });

    }

    /**
     * Same flow as unBindFB, for key "0330" and the Google login object. Here the map entry is
     * removed on the callback's thread right after the UI reset is posted, and sign-out uses
     * google_signOut_nocallback.
     */
    public void unBindGoogle(final String mGoogleinfo) {
        
        Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.unBind(mGoogleinfo,
                    new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

                        @Override
                        public void onComplete_Success() {
                            Brasaria_Loading.stop_Loading();
                            // Only the label and background change is posted to the UI thread; the
                            // statements after this block run at once.
                            Brasaria_Entry_Model.mActivity
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                                                    Brasaria_Entry_Model.mActivity,
                                                    "brasaria_us_ui_dialog_btn_binded"));
                                            mGoogle_Binding_Btn_msg
                                                    .setBackground(Brasaria_GetResId.GetDrawable(
                                                            Brasaria_Entry_Model.mActivity,
                                                            "brasaria_us_bt_back_selector"));

                                        }
                                    });
                            // 解绑成功后 删除对应的绑定内存
                            Brasaria_FBPlay_Charging.mBindMap
                                    .remove("0330");
                            // Runs after the removal. Example: if "0330" was the only entry, the
                            // size is now 0.
                            if (Brasaria_FBPlay_Charging.mBindMap.size() == 0) {
                                Brasaria_FBPlay_Charging
                                        .SetUp_Login_type(
                                                Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                            }
                            // 解绑成功后 删除对应的绑定类型
                            Brasaria_FBPlay_Charging
                                    .SetUp_Login_type(
                                            Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                            // Signs out of Google through the variant that takes no callback, so
                            // no result handling follows here.
                            Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
                                    .google_signOut_nocallback();
                            // TJ 解绑成功
                            if (Brasaria_Statics.mSpreadsCallBack != null) {
                                Brasaria_Statics.mSpreadsCallBack
                                        .Brasaria_Spreads(
                                                "Ucenter_unBindAccount_Success",
                                                "google");

                            }

                            Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);

                        }

                        @Override
                        public void onComplete_Fail(int response, String result) {
                            // A failure keeps the "0330" entry, so the button still shows the
                            // bound state.
                            Brasaria_Loading.stop_Loading();
                            // TJ 解绑失败
                            if (Brasaria_Statics.mSpreadsCallBack != null) {
                                Brasaria_Statics.mSpreadsCallBack
                                        .Brasaria_Spreads(
                                                "Ucenter_unBindAccount_Fail",
                                                "google");

                            }

                            Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);

                        }
                    });

    }
    /**
     * Same flow as unBindGoogle, for key "0325" and the Twitter login object. It signs out with
     * tw_signOut_nocallback and reports the provider as "twitter".
     */
    public void unBindTwitter(final String mTwitterinfo) {
        
        Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.unBind(mTwitterinfo,
                    new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {

                        @Override
                        public void onComplete_Success() {
                            Brasaria_Loading.stop_Loading();
                            Brasaria_Entry_Model.mActivity
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(
                                                    Brasaria_Entry_Model.mActivity,
                                                    "brasaria_us_ui_dialog_btn_binded"));
                                            mTwitter_Binding_Btn_msg
                                                    .setBackground(Brasaria_GetResId.GetDrawable(
                                                            Brasaria_Entry_Model.mActivity,
                                                            "brasaria_us_bt_back_selector"));

                                        }
                                    });
                            // 解绑成功后 删除对应的绑定内存
                            Brasaria_FBPlay_Charging.mBindMap
                                    .remove("0325");
                            // Example: if "0325" was the only entry, the map is empty here after
                            // the removal above.
                            if (Brasaria_FBPlay_Charging.mBindMap.size() == 0) {
                                Brasaria_FBPlay_Charging
                                        .SetUp_Login_type(
                                                Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                            }
                            // 解绑成功后 删除对应的绑定类型
                            Brasaria_FBPlay_Charging
                                    .SetUp_Login_type(
                                            Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);

                            // Ends the Twitter session in the login object once the unbind has
                            // succeeded.
                            Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging
                                    .tw_signOut_nocallback();
                            // TJ 解绑成功
                            if (Brasaria_Statics.mSpreadsCallBack != null) {
                                Brasaria_Statics.mSpreadsCallBack
                                        .Brasaria_Spreads(
                                                "Ucenter_unBindAccount_Success",
                                                "twitter");

                            }

                            Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);

                        }

                        @Override
                        public void onComplete_Fail(int response, String result) {
                            // The map keeps "0325" and the button keeps its state; only the toast
                            // tells the user.
                            Brasaria_Loading.stop_Loading();
                            // TJ 解绑失败
                            if (Brasaria_Statics.mSpreadsCallBack != null) {
                                Brasaria_Statics.mSpreadsCallBack
                                        .Brasaria_Spreads(
                                                "Ucenter_unBindAccount_Fail",
                                                "twitter");

                            }

                            Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);

                        }
                    });
    
            }

    /**
     * Shows a confirm and cancel box with the unbind warning text. Confirm runs the unbind for the
     * tapped view v; cancel does nothing and leaves the binding in place.
     */
    public void unBindCofiom(final View v) {
        Brasaria_US_ReminderBox ReminderBox = new Brasaria_US_ReminderBox(
                Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId.GetString(
                        Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                        "brasaria_us_ui_string_cancel"), Brasaria_GetResId
                        .GetString(Brasaria_Entry_Model.mActivity,
                                "brasaria_us_ui_dialog_btn_unbindmsg"),
                new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {

                    @Override
                    public void onClickConfirm() {
                        // Each branch reads the map again at confirm time. If the entry is missing
                        // or empty by then, nothing happens.
                        if (v == mFB_Binding_Btn_msg) {
                            String mFbindinfo = Brasaria_FBPlay_Charging.mBindMap
                                    .get("0231");
                            if (!TextUtils.isEmpty(mFbindinfo)) {
                                unBindFB(mFbindinfo);
                            }

                        } else if (v == mGoogle_Binding_Btn_msg) {
                            String mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap
                                    .get("0330");
                            if (!TextUtils.isEmpty(mGoogleinfo)) {
                                unBindGoogle(mGoogleinfo);
                            }
                        }else if(v == mTwitter_Binding_Btn_msg){
                            String mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap
                                    .get("0325");
                            if (!TextUtils.isEmpty(mTwitterinfo)) {
                                unBindTwitter(mTwitterinfo);
                            }
                            
                        }else if(v == mEmail_Binding_Btn_msg){
                            // onClick never passes the email button here. If this branch is
                            // reached, it closes this dialog and opens the detail view for the
                            // bound address instead of unbinding.
                            String email = Brasaria_FBPlay_Charging.BindEmail;
                            if (!TextUtils.isEmpty(email)) {
                                dismiss();
                                new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity).show(email);
                            }
                            
                        }

                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
        ReminderBox.show();

    }

    /**
     * For each provider button, a non-empty map value means unbind; otherwise the click starts a
     * bind. The info strings start as "", so a null map always leads to the bind path instead of
     * throwing.
     */
    @Override
    public void onClick(final View v) {
        String mFbindinfo = "";
        String mGoogleinfo = "";
        String mTwitterinfo = "";
        if (v == mFB_Binding_Btn_msg) {
            // With a null map, mFbindinfo stays empty.
            if(Brasaria_FBPlay_Charging.mBindMap!= null){
                mFbindinfo = Brasaria_FBPlay_Charging.mBindMap
                    .get("0231");
            }
            if (!TextUtils.isEmpty(mFbindinfo)) {
                // 仅剩这一个绑定且未绑定邮箱时，先弹窗确认再解绑
                if (Brasaria_FBPlay_Charging.mBindMap.size() == 1  && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)) {  
                    // Example: the map holds only "0231" and BindEmail is empty, so the size is 1
                    // and the confirm box shows. With a second binding or a bound email, unBindFB
                    // runs at once with no prompt.
                    unBindCofiom(v);

                } else {
                    unBindFB(mFbindinfo);

                }

            } else {
                // mBindType must be set before BindAccount, because the shared listener reads it
                // on success, on failure and on retry.
                mBindType = UCENTER_BIND_TYPE_FACEBOOK;// facebook
                Brasaria_FBPlay_Charging.mBrasaria_FB_Charging
                        .BindAccount(mOnBindCompleteListener);

            }


        } else if (v == mGoogle_Binding_Btn_msg) {
            // With a null map, mGoogleinfo stays empty and the tap starts a Google bind.
            if(Brasaria_FBPlay_Charging.mBindMap!= null){
                mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap
                    .get("0330");
            }
            if (!TextUtils.isEmpty(mGoogleinfo)) {

                // 仅剩这一个绑定且未绑定邮箱时，先弹窗确认再解绑
                if (Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)) {
                    // Example: "0330" is the only entry and no email is bound, so the user must
                    // confirm first.
                    unBindCofiom(v);

                } else {
                    unBindGoogle(mGoogleinfo);

                }

            } else {
                // Set before BindAccount so the success path records UP_lOGIN_TYPE_GOOGLE and a
                // 9012 failure is shown as 9013.
                mBindType = UCENTER_BIND_TYPE_GOOGLE; 

                // 绑定Google账号
                Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
                        .BindAccount(mOnBindCompleteListener);

            }

        } else if (v == mTwitter_Binding_Btn_msg) { // twitter绑定
            if(Brasaria_FBPlay_Charging.mBindMap!= null){
                mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap
                    .get("0325");
             }
            // The same last-binding rule applies to key "0325".
            if (!TextUtils.isEmpty(mTwitterinfo)) {
                // 仅剩这一个绑定且未绑定邮箱时，先弹窗确认再解绑
                if (Brasaria_FBPlay_Charging.mBindMap.size() == 1 && TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)) {
                    unBindCofiom(v);

                } else {
                    unBindTwitter(mTwitterinfo);

                }

            } else {
                // Set before BindAccount so the success path records UP_lOGIN_TYPE_Twitter and a
                // 9012 failure is shown as 9014.
                mBindType = UCENTER_BIND_TYPE_TWITTER; 

                // 绑定Twitter账号
                Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);

            }

        }else if(v == mEmail_Binding_Btn_msg){
            // A bound email is never unbound from this dialog; the tap closes it and shows the
            // address details.
            if(!TextUtils.isEmpty(Brasaria_FBPlay_Charging.BindEmail)){
                // 显示邮箱地址
                dismiss();
                new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity).show(Brasaria_FBPlay_Charging.BindEmail);
            }else{
                 // The email value is stored here, but email binding goes through
                 // Brasaria_US_EmailLogin and not through mOnBindCompleteListener, which has no
                 // email branch.
                 mBindType = UCENTER_BIND_TYPE_EMAIL; 
                // 进行邮箱绑定
                 dismiss();
                 new Brasaria_US_EmailLogin(Brasaria_Entry_Model.mActivity).show();                    
            }
            
        } else if (v == mCloseImage) {
            // Close only dismisses; nothing is reopened.
            dismiss();

        } else if (v == mBackImage) {
            // Back closes this dialog and opens the user center in its place.
            dismiss();
            new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity).show();

        } 


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键抬起时关闭对话框，屏蔽搜索键和菜单键
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                 this.dismiss();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        // DOWN and MULTIPLE events for the same three keys are also consumed, so the default
        // Dialog key handling never sees them. Back therefore acts only on release, through the
        // branch above.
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
        // Any other key or action goes through normal Dialog dispatch.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Shared by all three provider binds and by the retry in mOnTipClickListener_Fail. Both
     * outcomes first reapply the user locale, so the reminder texts fetched with GetString match
     * the chosen language.
     */
    private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {

        @Override
        public void onComplete_Success() {
            Locale myLocale = Brasaria_LocaleUtils
                    .getUserLocale(Brasaria_Entry_Model.mActivity);
            if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
                    myLocale)) {
                Brasaria_LocaleUtils
                        .updateEnterLocale(Brasaria_Entry_Model.mActivity);
            }

            // 绑定账号成功
            Brasaria_US_New_ReminderBox remindBox = new Brasaria_US_New_ReminderBox(
                    Brasaria_Entry_Model.mActivity, true, Brasaria_GetResId
                            .GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_us_ui_string_confirm"),
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_us_ui_string_cancel"), Brasaria_GetResId
                            .GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_us_ui_string_bindingsuccess"),
                    mOnTipClickListener_Success);
            // The login type and the success event are recorded only when the user taps Confirm,
            // in mOnTipClickListener_Success; cancel leaves them unset.
            remindBox.show();

        }

        @Override
        public void onComplete_Fail(int responseCode, String result) {
            // Same locale refresh as on success, done before any message string is read.
            Locale myLocale = Brasaria_LocaleUtils
                    .getUserLocale(Brasaria_Entry_Model.mActivity);
            if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,
                    myLocale)) {
                Brasaria_LocaleUtils
                        .updateEnterLocale(Brasaria_Entry_Model.mActivity);
            }
            // The resource name is built from the raw response code, before the 9012 remapping
            // below. Example: code 9012 looks up the string resource named "brasaria_ucenter_9012".
            int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
                    "brasaria_ucenter_" + responseCode, "string");
            // Default message, used unless a more specific text is found below.
            String Remindermsg = Brasaria_GetResId.GetString(
                    Brasaria_Entry_Model.mActivity,
                    "brasaria_us_ui_string_binging_fail");

            Logs.i("info", "ErrorCodeID : " + ErrorCodeID);
            // A resource id from 1 to 8999 selects that string directly. An id of 0, or 9000 or
            // more, falls through to the lookup by response code.
            if (ErrorCodeID < 9000 && ErrorCodeID > 0) {

                Remindermsg = Brasaria_Entry_Model.mActivity.getResources()
                        .getString(ErrorCodeID);
            } else {
                
                // 账号已被绑定时，按绑定类型换成对应的提示码
                if(responseCode == 9012)
                {
                    // Example: code 9012 with mBindType UCENTER_BIND_TYPE_GOOGLE becomes 9013, and
                    // with Twitter it becomes 9014. GetToast_Ucenter_us then turns the final code
                    // into text.
                    if(UCENTER_BIND_TYPE_GOOGLE ==  mBindType)
                    {
                        responseCode = 9013;
                    }
                    else if(UCENTER_BIND_TYPE_TWITTER ==  mBindType)
                    {
                        responseCode = 9014;
                    }else
                    {
                        // Any other bind type, including Facebook and 0, keeps 9012.
                        responseCode = 9012;
                    }
                }
                
                Remindermsg = Brasaria_US_static
                        .GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity,
                                responseCode);

                // No text exists for this code, so the generic binding-failure message is used.
                if (Remindermsg == null) {

                    Remindermsg = Brasaria_GetResId.GetString(
                            Brasaria_Entry_Model.mActivity,
                            "brasaria_us_ui_string_binging_fail");

                }
                Logs.i("info", "Remindermsg:"
                    + Remindermsg);


            }
            // 绑定失败
            Brasaria_US_ReminderBox reminderBox = new Brasaria_US_ReminderBox(
                    Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId
                            .GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_us_ui_string_retry"),
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                            "brasaria_us_ui_string_cancel"), Remindermsg,
                    mOnTipClickListener_Fail);
            // Confirm on this box retries the same provider, and cancel reopens a new bind dialog;
            // both are handled in mOnTipClickListener_Fail.
            reminderBox.show();

        }

    };



    /**
     * Runs after the user acknowledges a successful bind. It sets the login type for the provider
     * in mBindType, reports Ucenter_BindAccount_Success with returnJson as text, then dismisses.
     * An empty string is sent when returnJson is null or its toString throws.
     */
    private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

        @Override
        public void onClickCancel() {
        }

        @Override
        public void onClickConfirm() {
            // Each branch repeats one pattern: set the login type, then send the event with the
            // payload of returnJson or "".
            if(mBindType == UCENTER_BIND_TYPE_FACEBOOK){
                Brasaria_FBPlay_Charging
                .SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);


                // facebook 绑定 TJ 绑定成功
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    // Logs the Facebook entry from the map only for diagnostics; it does not
                    // affect the event sent.
                    Logs.i("info", "mFbindinfo:" + Brasaria_FBPlay_Charging.mBindMap.get("0231"));
                    
                    if (null == Brasaria_FBPlay_Charging.returnJson)
                    {
                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                "Ucenter_BindAccount_Success",
                                "facebook","");
                    }
                    else
                    {
                        // If toString throws, the event is still sent once, with an empty payload.
                        try
                        {
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "facebook", Brasaria_FBPlay_Charging.returnJson.toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "facebook", "");
                            
                        }
                    }

                }
            }else if(mBindType == UCENTER_BIND_TYPE_GOOGLE){
                
                // UP_lOGIN_TYPE_GOOGLE becomes the recorded login type after a Google bind.
                Brasaria_FBPlay_Charging
                .SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_GOOGLE);

                // google绑定成功
           
                // TJ 绑定成功
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    if (null == Brasaria_FBPlay_Charging.returnJson)
                    {
                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                "Ucenter_BindAccount_Success",
                                "google","");
                    }
                    else
                    {
                        try
                        {
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "google", Brasaria_FBPlay_Charging.returnJson.toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "google", "");
                            
                        }
                    }
                }
            }else if(mBindType == UCENTER_BIND_TYPE_TWITTER){
                
                // Same pattern for Twitter, with UP_lOGIN_TYPE_Twitter and the provider name
                // "twitter".
                Brasaria_FBPlay_Charging.SetUp_Login_type(
                        Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_Twitter);
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    if (null == Brasaria_FBPlay_Charging.returnJson)
                    {
                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                "Ucenter_BindAccount_Success",
                                "twitter","");
                    }
                    else
                    {
                        try
                        {
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "twitter", Brasaria_FBPlay_Charging.returnJson.toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                                    "Ucenter_BindAccount_Success",
                                    "twitter", "");
                            
                        }
                    }
                }
            }
            // Dismisses for any bind type, even when no branch above matched. The button labels
            // are not refreshed here; a new dialog rebuilds them from the map in initData.
            Brasaria_US_Ucenter_BindAccount.this.dismiss();
            
            
        }

    };
    /**
     * Handles the retry box after a failed bind. Cancel swaps in a new dialog and reports the
     * failure; confirm starts the same provider bind again.
     */
    private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {

        @Override
        public void onClickCancel() {
            // Replaces this dialog with a new instance, whose onCreate reloads the map and button
            // states. The failure event is sent only here, on cancel, never on retry.
            Brasaria_US_Ucenter_BindAccount.this.dismiss();

            Brasaria_US_Ucenter_BindAccount Ucenter_BindAccount = new Brasaria_US_Ucenter_BindAccount(
                    Brasaria_Entry_Model.mActivity);
            // The new instance's buttons keep routing to binds through the static mBindType.
            Ucenter_BindAccount.show();

            //绑定失败
            
            if (mBindType == UCENTER_BIND_TYPE_FACEBOOK) {
                // No event is sent when the Spreads callback is not set.
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    // Fb 绑定失败
                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                            "Ucenter_BindAccount_Fail",
                            "facebook");
                }
               
                
            } else if (mBindType == UCENTER_BIND_TYPE_GOOGLE) {
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                    // Google 绑定失败
                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                            "Ucenter_BindAccount_Fail",
                            "google");
                }
                
            } else if(mBindType == UCENTER_BIND_TYPE_TWITTER) {
                if (Brasaria_Statics.mSpreadsCallBack != null) {
                   
                    Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(
                            "Ucenter_BindAccount_Fail",
                            "twitter");
                }
                
            }
            
        }

        @Override
        public void onClickConfirm() {

            // Retries with the same mOnBindCompleteListener, so another failure shows this box
            // again. For mBindType 0 or email, no branch runs.
            if (mBindType == UCENTER_BIND_TYPE_FACEBOOK) {  // 重新绑定
                // 绑定FB账号
                Brasaria_FBPlay_Charging.mBrasaria_FB_Charging
                        .BindAccount(mOnBindCompleteListener);

            } else if (mBindType == UCENTER_BIND_TYPE_GOOGLE) {
                
                // 绑定Google账号
                Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login
                        .BindAccount(mOnBindCompleteListener);
            }else if (mBindType == UCENTER_BIND_TYPE_TWITTER) { // 绑定Twitter账号
                // The Twitter retry goes through the same login object that onClick uses for the
                // first attempt.
                Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);

            }

        }
    };
}
