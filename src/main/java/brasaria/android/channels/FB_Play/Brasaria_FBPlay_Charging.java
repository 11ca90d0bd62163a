/*
 * Acts as the channel entry that hands calls on to a set of per-provider helper objects held in
 * static fields. Init builds and initializes these helpers and wires each login helper to one of
 * the callback objects at the bottom of the class. It also loads an analytics class by reflection
 * when one is present, and reads the stored last login type and two manifest flags. Payment,
 * activity results and SKU queries go mostly to mBrasaria_Google_Charging, and Channel_Spreads
 * routes string commands by their first element. The provider login callbacks set now_Login_type
 * and persist it through SetUp_Login_type, and logout later reads now_Login_type to choose which
 * helper to sign out. Init must run first, because many methods dereference the helpers without
 * creating them.
 */
package brasaria.android.channels.FB_Play;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLoginTip;
import brasaria.android.channels.USLoginUi.Brasaria_US_ExitReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Loginfail;
import brasaria.android.channels.USLoginUi.Brasaria_US_ReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_Ucenter_BindAccount;
import brasaria.android.channels.USLoginUi.Brasaria_US_UserCenter;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FBPlay_Charging extends Brasaria_Base_Charging
{

	/**
	 * SharedPreferences file and key holding a single int, the last login type; SetUp_Login_type
	 * writes it, while Init and GetUp_Login_type read it.
	 */
	private static final String PREFS_NAME = "usfbplay";
	private static final String UP_lOGIN_KEY = "up_login";

	/**
	 * These values are stored under UP_lOGIN_KEY and compared against now_Login_type. Type 0 is
	 * also what a missing key reads as, so with no stored record the last login looks like type 0.
	 */
	public static final int UP_lOGIN_TYPE_BRASARIA = 0;// 上一次使用的是NG的登录
	public static final int UP_lOGIN_TYPE_GOOGLE = 1;// 上一次使用的是Google的登录
	public static final int UP_lOGIN_TYPE_FB = 2; // 上一次使用的是FB的登录
	public static final int UP_lOGIN_TYPE_VK = 3; // 上一次使用的是VK的登录
    public static final int UP_lOGIN_TYPE_Twitter = 4; // 上一次使用的是Twitter的登录

	/**
	 * Set from a bind reply's bindInfo entry that carries returnJson; null until one does.
	 */
	public static	JSONObject returnJson;
	/**
	 * Analytics charging object loaded by init_MsdkAnalyticsClass. It stays null when that class
	 * cannot be loaded, and every use in this class checks it for null first.
	 */
	public static Brasaria_Base_Charging mCharging_Msdk_Analytics;

	/**
	 * Provider helpers are created anew on every Init call. Because the fields are static, a later
	 * Init replaces the instances that all other code in this class sees.
	 */
	public static Brasaria_FBLogin_Charging mBrasaria_FB_Charging;

	public static Brasaria_Google_Charging mBrasaria_Google_Charging;
	
	public static Brasaria_QuickLogin_Charging mBrasaria_QuickLogin_Charging;

	
	public static Brasaria_GoogleLogin_Charging mBrasaria_GoogleLib_Login;
	
	public static Brasaria_TwitterLogin_Charging mBrasaria_TwitterLogin_Charging;

	/**
	 * Flags read from the manifest meta-data in Init. Bundle.getBoolean gives false when a key is
	 * absent.
	 */
	private static boolean mHideBindSwitchFlag;
	
	private static boolean mHidePayBindAccount;


	private static final String Log = "FBPlay ==>";
	/**
	 * Cache used by CheckAccountBindMap. While it is non-null, that method returns it and does not
	 * consult the user's binding info; us_SwitchAccount fills it.
	 */
	public static Map<String, String> mBindMap;
	/**
	 * A non-empty value counts as being bound even when the bind map is empty, both in
	 * us_SwitchAccount and in the us_checkBindAccount command.
	 */
	public static String BindEmail = "";
	/**
	 * Returns null until Init has run.
	 */
	public static Brasaria_Google_Charging getGoogle(){
		return mBrasaria_Google_Charging;
	}
	
	/**
	 * 目前是登录的类型
	 */
	public static int now_Login_type;
	 /**
	    * 上次归档那状态
	 */
	private static int up_Login_type;

	

	public Brasaria_FBPlay_Charging()
    {

    }

	@SuppressWarnings("static-access")
    @Override
	public void Init()
	{

		// All helpers are constructed before any of them is initialized. Only the FB, Google,
		// Google sign-in and Twitter helpers get an init call; the quick login helper only
		// receives a callback below.
		mBrasaria_FB_Charging = new Brasaria_FBLogin_Charging();
		mBrasaria_Google_Charging = new Brasaria_Google_Charging();
        mBrasaria_GoogleLib_Login = new Brasaria_GoogleLogin_Charging();
        mBrasaria_QuickLogin_Charging = new Brasaria_QuickLogin_Charging();
		mBrasaria_TwitterLogin_Charging = new Brasaria_TwitterLogin_Charging();
		
		mBrasaria_FB_Charging.Init();
		mBrasaria_Google_Charging.Init();
        mBrasaria_GoogleLib_Login.init();
		mBrasaria_TwitterLogin_Charging.init();
		

		// Each login helper reports back through one of this instance's callback fields. This is
		// how login results reach now_Login_type, the stored type and Brasaria_Statics.
		mBrasaria_FB_Charging.SetLoginCallback(mFBLib_Login_callback);
        mBrasaria_GoogleLib_Login.SetLoginCallback(mGoogleLib_Login_callback);
        mBrasaria_QuickLogin_Charging.SetLoginCallback(mQuickLib_Login_callback);
		mBrasaria_TwitterLogin_Charging.SetTwitterCallback(mLogin_Twitter_callback);
		
		// The analytics object is loaded by reflection, so Init works whether or not that class is
		// in the build. Its Init runs only when loading succeeded.
		init_MsdkAnalyticsClass();
		if(mCharging_Msdk_Analytics != null){
			mCharging_Msdk_Analytics.Init();
		}
		
		
		// Init success is reported to the game before the stored login type and the manifest flags
		// are read.
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();

		

		// Mode 0 is MODE_PRIVATE. With no stored record the cached type becomes 0.
		SharedPreferences state = Brasaria_Entry_Model.mActivity.getSharedPreferences(PREFS_NAME, 0);
		up_Login_type = state.getInt(UP_lOGIN_KEY, 0);
		Logs.i("info", "up_Login_type  === " + up_Login_type);
		try {
			// GET_META_DATA makes metaData hold the manifest values. If the bundle is null or the
			// lookup throws, the catch turns the bind-switch flag off.
			ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
			mHideBindSwitchFlag = appInfo.metaData.getBoolean("hideBindSwitch");
			mHidePayBindAccount = appInfo.metaData.getBoolean("hidePayBindAccount");
		} catch (Exception e) {
			mHideBindSwitchFlag = false;
		}

		Logs.i("info", "us mHideBindSwitchFlag = " + mHideBindSwitchFlag);

	}
	
	
	/**
	 * Returns 1 when the class was found and built through its no-argument constructor, and 0
	 * otherwise. A class that is not a Brasaria_Base_Charging throws ClassCastException, which
	 * lands in the same catch and also leaves the field null.
	 */
	private int init_MsdkAnalyticsClass(){
		int initRet = 0;
		try {
			Class<?> msdk = Class.forName("brasaria.android.channels.Analytics.Msdk.Brasaria_Analytics_Msdk");
			
			mCharging_Msdk_Analytics = (Brasaria_Base_Charging)msdk.newInstance();
			
			initRet = 1;
		} catch (Exception e) {
			Logs.i("info", "init_MsdkAnalyticsClass e ="+e);
			mCharging_Msdk_Analytics = null;
			initRet = 0 ;
		}
		return initRet ;
	}
	
	/**
	 * Sends a "SwitchLoginSucces" event whose eventParams is the JSON text of {type, token}, for
	 * example {"type":"google","token":...}. The provider success callbacks call it after the
	 * switch has been reported. A JSONException only drops the fields, and the event is still
	 * sent.
	 */
	@SuppressWarnings("unused")
	public void setLog(String type, String token){

		JSONObject json = new JSONObject();
		try
		{
			json.put("type", type);
			json.put("token", token);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		HashMap map = new HashMap();
		map.put("eventKey", "SwitchLoginSucces");
		map.put("eventParams",json.toString());

		Logs.i("info ", "logValue type ="+type);

		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", map);
		
	}

	
	/*
	 *登录之后，获得绑定了那些类型的map
	 *如果map 为空,则返回的是一个map的键值为空
	 *使用map.keySet().isEmpty() 判断
	 *如果需要拿到某一个值,例如获得FB的numberCode，使用 map.get("0231") 的方式去拿值
	 * 
	 * 
	 * @return Map<String, String>
	 */
	public static Map<?,?> CheckAccountBindMap(){
		// Builds a map from binddingPlatformId to binddingUserId out of the user's binding array.
		// An entry missing either field is skipped by the catch and the rest still load, and a
		// repeated platform id keeps the last entry's user id.
		Map<String, String> map = new HashMap<String, String>();
		
		if(mBindMap  !=null){
			return mBindMap;
		}
		
		
		JSONArray bindArray = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
		
		// Missing binding info yields an empty map rather than null, so callers such as
		// us_checkBindAccount can call size() directly.
		if(bindArray==null){
            return map;
        }
		Logs.i("info", "CheckAccountBindMap  UserBinddingInfo = "+bindArray);
		
		for(int i = 0 ;i<bindArray.length();i++){
			try {
				JSONObject json = bindArray.getJSONObject(i);
				map.put(json.getString("binddingPlatformId"), json.getString("binddingUserId"));
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return map;
		
	
	}


	
/**
 * Returns 0 when binding info is missing or empty, 1 when the only binding has platform id "0330",
 * 2 for a single binding with any other id, and 3 for two or more. For example,
 * [{"binddingPlatformId":"0231"}] gives 2. If reading the single entry throws, the catch leaves
 * the result at 0.
 */
public static int CheckAccountBind(){
		
		int bindState = 0 ;

		JSONArray bindArray = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
		
		if(bindArray==null){
			return bindState;
		}
		Logs.i("info", "CheckAccountBind  UserBinddingInfo = "+bindArray);
		
		try{

			int bindNums = bindArray.length();
			
			if(bindNums==0){
				bindState =0;
			}else if(bindNums==1){
			    String sourcePltId  =bindArray.getJSONObject(0).getString("binddingPlatformId");
				if(sourcePltId.equals("0330"))
				{
					bindState =1;//绑定了Google
				}
				else{
					bindState = 2;//绑定了其他类型
				}
				
				
			}else{
				bindState =3;//绑定了两个及以上
			}
			

			
			
		}catch (Exception e) {
			Logs.i("info", "CheckAccountBind e ="+e);
		}
		return bindState;
		
	}


	/**
	 * 检测目前登录的用户的登录方式的类型 是否是FB方式的登录
	 * 
	 * 
	 * @return boolean ---目前是否已经是使用FB的方式登录的
	 */
	public static boolean CheckLoginTypeIsFB()
	{

		String type = null;

		// Compares the current user's platform id with one fixed id. A null userInfo, or an id
		// that Brasaria_Statics.IsNull treats as empty, counts as no match. The three methods
		// below repeat the check with other ids.
		if (Brasaria_Entry_Model.getInstance().userInfo != null
						&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId()))
		{
			type = Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId();
			return type.equals("0231");

		} else
		{
			return false;
		}

	}
	
	/**
	 * 检测目前登录的用户的登录方式的类型 是否是google方式的登录
	 * 
	 * 
	 * @return boolean ---目前是否已经是使用google的方式登录的
	 */
	public static boolean CheckLoginTypeIsGoogle()
	{

		String type = null;

		if (Brasaria_Entry_Model.getInstance().userInfo != null
						&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId()))
		{
			type = Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId();
			return type.equals("0330");

		} else
		{
			return false;
		}

	}
	/**
	 * Same check, matching "0488".
	 */
	public static boolean CheckLoginTypeIsVK()
	{

		String type = null;

		if (Brasaria_Entry_Model.getInstance().userInfo != null
				&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId()))
		{
			type = Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId();
			return type.equals("0488");

		} else
		{
			return false;
		}

	}
	public static boolean CheckLoginTypeIsTwwiter()
	{

		String type = null;

		if (Brasaria_Entry_Model.getInstance().userInfo != null
						&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId()))
		{
			type = Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId();
			return type.equals("0325");

		} else
		{
			return false;
		}

	}

	/**
	 * 归档下用户上一次登录方式
	 * 
	 * @param Type 用户登录类型
	 *            0:Ourpalm登录、1:google登录、2:FB登录、4:Twitter登录
	 * 
	 */
	public static void SetUp_Login_type(int Type)
	{
		// commit writes synchronously before the cached field is updated, so the stored value and
		// up_Login_type agree once this returns.
		SharedPreferences.Editor editor = Brasaria_Entry_Model.mActivity.getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putInt(UP_lOGIN_KEY, Type);
		editor.commit();
		up_Login_type = Type;
	}

	/**
	 * 返回上一次登录用户的登录方式
	 * 
	 * @return - 0:Ourpalm登录或无缓存记录、1:google登录、2:FB登录、4:Twitter登录
	 */
	public static int GetUp_Login_type()
	{
		// Reads the preference on every call instead of the cached field, and yields 0 when
		// nothing has been stored.
		SharedPreferences state = Brasaria_Entry_Model.mActivity.getSharedPreferences(PREFS_NAME, 0);
		int result = state.getInt(UP_lOGIN_KEY, 0);
		Logs.i("info", "up_Login_type  === " + up_Login_type);
		return result;
	}

	@Override
	public boolean Pay()
	{
		// Returns false before Init; otherwise the billing helper's result is returned as it is.
		if(mBrasaria_Google_Charging==null){
			return false;
		}
		return mBrasaria_Google_Charging.Pay();
	}

	@Override
	public boolean Login()
	{
		Logs.i("info", " up_Login_type : "+up_Login_type);
		
		 // Login always starts the quick login helper, whatever type was stored. It returns true
		 // at once, and the result arrives later through mQuickLib_Login_callback.
		 mBrasaria_QuickLogin_Charging.Login();

		Brasaria_Statics.IsExecute = false;
		return true;
	}

	
	
	

	@Override
	public void Destroyed()
	{
		// Only the FB and Google charging helpers are torn down here.
		mBrasaria_FB_Charging.Destroyed();
		mBrasaria_Google_Charging.Destroyed();
	}

	/**
	 * Caches the bind map in mBindMap and then picks a dialog. With no binding and an empty
	 * BindEmail it shows the tip dialog; otherwise it shows the change-login dialog. Any exception
	 * is only printed.
	 */
	public void us_SwitchAccount(){
		try {

		// From this assignment on, CheckAccountBindMap keeps returning this same map.
		mBindMap = (Map<String, String>)CheckAccountBindMap();
		Logs.i("info", "Brasaria_FBPlay_Charging.mBindMap :"+mBindMap.size());

			if (mBindMap.size()==0&&TextUtils.isEmpty(BindEmail))
			{
					//没有绑定
				new Brasaria_US_ChangeLoginTip(Brasaria_Entry_Model.mActivity).show();

			}else{
				// 切换账号
				new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
			}

		} catch (Exception e)
		{

			e.printStackTrace();

		}
	}

	/**
	 * Reached through runOnUiThread from Channel_Spreads. A failure while building the dialog is
	 * only printed.
	 */
	public void us_BindAccount(){
		try{
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity)
					.show();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void Goto_UserCenter()
	{
		Logs.i("info", "FBPlay ==> Goto_UserCenterGoto_UserCenter  ");
		// The user center opens only when the user id is not empty; otherwise the call does
		// nothing.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()))
			new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity).show();
	}

	@Override
	public void logout()
	{
		// Signs out only the helper matching now_Login_type, which the provider success callbacks
		// set. For type 0, the quick login path that leaves it unchanged, or any other value,
		// nothing is signed out here.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()))
		{
			
			if(now_Login_type == UP_lOGIN_TYPE_FB){
				mBrasaria_FB_Charging.logout();

			}
			else if(now_Login_type == UP_lOGIN_TYPE_GOOGLE){
			    mBrasaria_GoogleLib_Login.google_signOut();
			}
			else if(now_Login_type == UP_lOGIN_TYPE_Twitter){
				mBrasaria_TwitterLogin_Charging.tw_signOut();

			}

		}
	}

	@Override
	public boolean Analysis_ChargrInfo(JSONObject result)
	{
		return  mBrasaria_Google_Charging.Analysis_ChargrInfo(result);
	}

	@Override
	public String GetEnableInterface()
	{

		return Brasaria_Statics.GetEnableInterface(true, false, true);
	}

	/**
	 * Does nothing here. The switch dialog is reached through the "us_SwitchAccount" command of
	 * Channel_Spreads.
	 */
	@Override
	public void SwitchAccount()
	{}

	@Override
	public void ShowFloatFrame()
	{}

	@Override
	public void CloseFloatFrame()
	{}

	/**
	 * Forwards to three helpers without null checks, so Init must have run.
	 */
	@Override
	public void onStart()
	{
		mBrasaria_Google_Charging.onStart();
		mBrasaria_FB_Charging.onStart();
	    mBrasaria_GoogleLib_Login.onStart();
	}

	@Override
	public void onResume()
	{
		// The billing helper is called without a null check, while the analytics object is
		// guarded.
		mBrasaria_Google_Charging.onResume();
		
		if(mCharging_Msdk_Analytics != null){
			mCharging_Msdk_Analytics.onResume();
		}
	}

	@Override
	public void onPause()
	{
		Logs.i("info", "FBPlay ==> onPause =  ");
		
		if(mBrasaria_Google_Charging != null){
			mBrasaria_Google_Charging.onPause();
		}
		
		if(mCharging_Msdk_Analytics != null){
			mCharging_Msdk_Analytics.onPause();
		}
	}

	@Override
	public void onStop()
	{
		if(mBrasaria_Google_Charging != null){
			mBrasaria_Google_Charging.onStop();
		}
	    mBrasaria_GoogleLib_Login.onStop();
	}

	@Override
	public void onRestart()
	{
		if(mBrasaria_Google_Charging != null){
			mBrasaria_Google_Charging.onRestart();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(mBrasaria_Google_Charging != null){
			mBrasaria_Google_Charging.onConfigurationChanged(newConfig);
		}
		
	}

	@Override
	public void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(Brasaria_LocaleUtils.attachBaseContext(newBase));
		
	}

	/**
	 * Shows the exit confirmation box and returns true without waiting for the user's answer.
	 */
	@Override
	public boolean Exit()
	{
		
		// 退出确认弹窗
		new Brasaria_US_ExitReminderBox(Brasaria_Entry_Model.mActivity, false,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_exit_msg")).show();
		
		return true;
	}

    /**
     * Dispatches on strArray[0], the command name, and passes the whole array to the chosen
     * helper. Only the SKU branches, us_checkBindAccount and the msdk branch return a value; every
     * other path returns "". An empty array fails at the first index access.
     */
    @Override
    public String Channel_Spreads(String... strArray)
    {
        Logs.i("info", "Base_Charging Channel_Spreads data ="+strArray[0]);
        // ExitConfirm is accepted but has no effect and returns "".
        if(strArray[0].equals("ExitConfirm"))
        {
            
        }
        else if(strArray[0].equals("SkuDetails"))
        {
            // SKU queries return the billing helper's answer, or "" before Init.
            if(mBrasaria_Google_Charging == null)
            {
                return "";
            }
            else
                return mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("SubsSkuDetails"))
        {
            if(mBrasaria_Google_Charging == null)
            {
                return "";
            }
            else
                return mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].startsWith("GoogleAchievements"))
        {
            // Any command starting with GoogleAchievements is forwarded, but its result is not
            // returned, so the caller gets "".
            if(mBrasaria_GoogleLib_Login == null)
            {
                return "";
            }
            else
                mBrasaria_GoogleLib_Login.Channel_Spreads(strArray);
        }
		else if(strArray[0].equals("Login")
				|| strArray[0].equals("share")
				|| strArray[0].equals("PhotoShare")
				|| strArray[0].equals("GetFriendInfo")
				|| strArray[0].equals("Friend_Invitation")
				|| strArray[0].equals("FB_GetFriendList")
				|| strArray[0].equals("FB_GetFriendList_taggable")
				|| strArray[0].equals("FB_GetFriendList_invitable")
				|| strArray[0].equals("FB_GetFriendList_next")
				|| strArray[0].equals("FB_GetFriendList_previous")
				|| strArray[0].equals("FB_GetFriendList_after")
				|| strArray[0].equals("FB_GetFriendList_invitable_after")
				|| strArray[0].equals("FB_GetFriendList_before")
				|| strArray[0].equals("FB_GetFriendList_invitable_before"))
        {

            // The login, share and friend-list commands listed above all go to the FB helper,
            // including the paging variants.
            mBrasaria_FB_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("to_GooglePlay")){
    		// Opens the store page for this app's own package name through rateNow.
    		rateNow(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.mActivity.getPackageName());
        }
        else if(strArray[0].equals("CheckGooglePreRegistrationCode"))
        {
        	// These billing commands reach the helper without a null check, so Init must have run.
        	Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("ConsumeGooglePreRegistrationCode"))
        {
        	Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("QueryInventoryPurchase"))
        {
        	Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("CheckGooglePromotionCode"))
        {
            Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("twitter_share")||strArray[0].equals("twitter_PhotoShare"))
        {
        	// Both Twitter share commands go to the Twitter helper, and the caller gets "".
        	mBrasaria_TwitterLogin_Charging.Channel_Spreads(strArray);
        }
        else if(strArray[0].equals("us_SwitchAccount")){
			// Posted to the UI thread because us_SwitchAccount builds and shows dialogs. The
			// command returns "" before the dialog appears.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					us_SwitchAccount();
				}
			});
        }else if(strArray[0].equals("us_BindAccount")){
            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    us_BindAccount();
                }
            });
}else  if(strArray[0].equals("us_checkBindAccount")){
			// Returns "1" if any platform is bound or BindEmail is set, and "0" otherwise; an
			// empty map with BindEmail "" gives "0". Unlike us_SwitchAccount, this does not store
			// the map in mBindMap.
			Map<?, ?> maps = CheckAccountBindMap();
			if (maps.size()==0&&TextUtils.isEmpty(BindEmail))
			{
				//没有绑定
				return "0";
			}else {
				return "1";
			}

		}else if (strArray[0].startsWith("msdk"))

		{
			// Any command starting with msdk goes to the analytics object, or returns "" when that
			// object was not loaded.
			if(mCharging_Msdk_Analytics == null){
				return "";
			}else{
				return mCharging_Msdk_Analytics.Channel_Spreads(strArray);
			}

		}

        return "";
    }

	@Override
	public String Channel_Spreads(final HashMap<String, Object> hashMap, Object... strArray)
	{
		// Only msdk_setUserInfo is handled, by forwarding the map and the arguments to the
		// analytics object. Every path returns "", including the forwarded one.
		if("msdk_setUserInfo".equals(strArray[0]))
		{
			if(mCharging_Msdk_Analytics == null){
				return "";
			}else{
				mCharging_Msdk_Analytics.Channel_Spreads(hashMap,strArray);
			}
		}
		return "";
	}

	@Override
	public void GoSnsShare(int type, String title, String message, String imgUri, String mediaUri) {
		// Every share type goes to the FB helper with its arguments unchanged.
		mBrasaria_FB_Charging.GoSnsShare(type, title, message, imgUri, mediaUri);

	}

	/**
	 * First tries the store app by limiting the intent to the com.android.vending package. If no
	 * activity resolves, it tries a browser intent for the web store page, and if that also fails
	 * to resolve nothing happens. An ActivityNotFoundException is logged instead of crashing.
	 */
	public void rateNow(final Context context, final String packageName) {
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
			rateIntent.setPackage("com.android.vending");
			if (rateIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(rateIntent);
			}else {
				rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
				if (rateIntent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(rateIntent);
				}
			}
		} catch(ActivityNotFoundException e) {
			Logs.i(Brasaria_LocaleUtils.class.getSimpleName(), "GoogleMarket Intent not found");
		}
	}

	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{

		// Routes results by request code: two codes go to the Google sign-in helper, 64206 to the
		// FB helper, and two to the Twitter helper. Every other code falls through to
		// mBrasaria_Google_Charging, so a new code needs its own branch before the else to reach
		// another helper.
		if (9001001 == requestCode) {
			// Google登录
			if (mBrasaria_GoogleLib_Login != null) {
				mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode, data);
			}
		} else if (9001002 == requestCode) {
			// Google登录
			if (mBrasaria_GoogleLib_Login != null) {
				mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode, data);
			}
		} else if(requestCode == 64206){
			if (mBrasaria_FB_Charging != null)
			{
				mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
			}

		}else if(requestCode == 1010150 || requestCode == 140){
			if (mBrasaria_TwitterLogin_Charging != null)
			{
				mBrasaria_TwitterLogin_Charging.onActivityResult(requestCode, resultCode, data);
			}
		}

		else

		{
			if (mBrasaria_Google_Charging != null)
			{
				mBrasaria_Google_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
			}
		}

	}
	
	/**
	 * Reports the outcome of a bind: success, or failure with an error code and message.
	 */
	public static interface OnBindCompleteListener {
		public abstract void onComplete_Success();
		public abstract void onComplete_Fail(int error_code, String error_msg);
	}
	

	
	/**
	 * The three provider failure callbacks use this listener when ischange is true. Confirming
	 * reopens the change-login dialog; cancelling does nothing beyond what the box itself does.
	 */
	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_changefail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickConfirm() {
			new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
		}

		@Override
		public void onClickCancel() {

		}
	};

	/**
	 * Records type 0 through SetUp_Login_type but leaves now_Login_type unchanged. It reports
	 * through Brasaria_Statics.LoginSuccess, while the provider callbacks use
	 * SwitchingLoginSuccess.
	 */
	private Brasaria_QuickLogin_Charging.QuickLib_Login_callback mQuickLib_Login_callback = new Brasaria_QuickLogin_Charging.QuickLib_Login_callback(){
		@Override
		public void LoginSuccess(boolean ischange, String brasaria_token, String data) {
			//0 -- quick
			Brasaria_FBPlay_Charging.SetUp_Login_type(UP_lOGIN_TYPE_BRASARIA);
			// data must be non-null, since toString is called on it before the success is
			// reported.
			Logs.i("info", "data=" + data.toString());

			Logs.i("msg", "quick Login");

			Brasaria_Statics.LoginSuccess(brasaria_token, data);
		}

		@Override
		public void LoginFail(boolean ischange, int errorCode, String data) {
			// The failure is passed to the game first, then a short toast shows GetToast_Ucenter's
			// text for the code; this path opens no dialog.
			Brasaria_Statics.LoginFail(errorCode,data);
			Brasaria_Toast.makeText_ex(Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, errorCode), Toast.LENGTH_SHORT);
		}

	};

    private Brasaria_GoogleLogin_Charging.Google_Login_callback mGoogleLib_Login_callback = new Brasaria_GoogleLogin_Charging.Google_Login_callback()
    {


        // now_Login_type is set before the type is persisted, so a later logout picks the Google
        // sign-out. setLog runs last, after the game has been told of the switch.
        @Override
        public void LoginSuccess(boolean ischange, String token, String data,String name,String icon) {

			//1 -- google
            Brasaria_FBPlay_Charging.now_Login_type = UP_lOGIN_TYPE_GOOGLE;
            Brasaria_FBPlay_Charging.SetUp_Login_type(UP_lOGIN_TYPE_GOOGLE);

			Logs.i("msg", "google SwitchingLogin");

			Brasaria_Statics.SwitchingLoginSuccess(token, data);


			Brasaria_FBPlay_Charging.this.setLog("google", token);
        }

        @Override
        public void LoginFail(boolean ischange, int errorCode, String data)
        {
	        // 按用户设置的语言刷新界面语言
	        Locale locale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
	        // Runs before the error strings below are resolved, so they are read after any locale
	        // update.
	        if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, locale)) {
		        Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
	        }

			int ErrorCodeID = 0;
			Logs.i("info", "Google LoginFail ischange :" + ischange);
			Logs.i("info", "Google LoginFail up_Login_type :" + up_Login_type);
			Logs.i("info", "Google LoginFail now_Login_type :" + now_Login_type);
			// When ischange is true the message goes into a retry/cancel reminder box wired to
			// mOnTipClickListener_changefail. Otherwise a GetToast_Ucenter toast and the shared
			// login-fail dialog appear.
			if (ischange)
			{

				// Codes above 9000 use the us_ui errorcode strings, others the ucenter ones: 9001
				// looks up "brasaria_us_ui_string_errorcode_9001", while 9000 looks up
				// "brasaria_ucenter_9000".
				if(errorCode >9000){
					ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
									"brasaria_us_ui_string_errorcode_" + errorCode, "string");
				}else{
					ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
									"brasaria_ucenter_" + errorCode, "string");
				}

				Logs.i("info", "ErrorCodeID :" + ErrorCodeID);

				// 如果没有获取到错误信息,默认返回切换失败
				String then_logMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_changelogin_fail");

				// 从资源文件中获取到错误码
				if (ErrorCodeID > 0)
				{
					// Reached only for a positive resource id. For example, code 1234 with no
					// brasaria_ucenter_1234 resource leaves the change-login-fail default text.
					then_logMessage = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
				}

				new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_retry"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_cancelgame"), then_logMessage, mOnTipClickListener_changefail).show();

			} else
			{


				// The login-fail dialog is created once per instance and reused by all three
				// provider callbacks. show receives ischange, which is always false on this
				// branch.
				if (mLoginFailDialog == null)
				{
					mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
				}
				Brasaria_Toast.makeText_ex(Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, errorCode), Toast.LENGTH_SHORT);
				mLoginFailDialog.show(ischange);

			}

        }
    };


	/**
	 * Created on the first failure that does not come from a switch, then reused.
	 */
	private Brasaria_US_Loginfail mLoginFailDialog = null;
	
	private Brasaria_FBLogin_Charging.FBLib_Login_callback mFBLib_Login_callback = new Brasaria_FBLogin_Charging.FBLib_Login_callback()
	{
		

		// Same success steps as the Google callback, with type 2 and the log type "facebook".
		@Override
		public void LoginSuccess(boolean ISChange, String token, String data)
		{

			//2 -- FB
            Brasaria_FBPlay_Charging.now_Login_type = UP_lOGIN_TYPE_FB;
			Brasaria_FBPlay_Charging.SetUp_Login_type(UP_lOGIN_TYPE_FB);

			Logs.i("msg", "fb SwitchingLogin");

			Brasaria_Statics.SwitchingLoginSuccess(token, data);
			Brasaria_FBPlay_Charging.this.setLog("facebook", token);
		}

		@Override
		public void LoginFail(boolean ISChange, int errorCode, String data)
		{
			// 按用户设置的语言刷新界面语言
			Locale locale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, locale)) {
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}

			int ErrorCodeID = 0;

			Logs.i("info", "fb LoginFail ischange :" + ISChange);
			Logs.i("info", "fb LoginFail up_Login_type :" + up_Login_type);
			Logs.i("info", "fb" + now_Login_type);
			
			if (ISChange)
			{

				// Same 9000 threshold as the Google callback: 9001 and above use the us_ui
				// errorcode names, and 9000 or below use the ucenter names.
				if(errorCode >9000){
					ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
									"brasaria_us_ui_string_errorcode_" + errorCode, "string");
				}else{
					ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
									"brasaria_ucenter_" + errorCode, "string");
				}

				Logs.i("info", "ErrorCodeID :" + ErrorCodeID);

				// 如果没有获取到错误信息，默认返回切换失败
				String then_logMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_changelogin_fail");

				// 从资源文件中获取到错误码
				if (ErrorCodeID > 0)
				{
					then_logMessage = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
				}

				new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_retry"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_cancelgame"), then_logMessage, mOnTipClickListener_changefail).show();

			} else
			{

				// Unlike the switching branch, this path always uses the brasaria_ucenter_ prefix,
				// even for codes above 9000.
				ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
								"brasaria_ucenter_" + errorCode, "string");

				// 如果没有获取到错误信息,默认返回切换失败
				String then_logMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_changelogin_fail");

				// 从资源文件中获取到错误码
				if (ErrorCodeID > 0)
				{
					then_logMessage = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
				}

				if (mLoginFailDialog == null)
				{
					mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
				}

				// Unlike the Google callback, this toast shows the resolved resource text, or the
				// change-login-fail default, rather than GetToast_Ucenter's text.
				Brasaria_Toast.makeText_ex(then_logMessage, Toast.LENGTH_SHORT);
				mLoginFailDialog.show(ISChange);

			}

		}

	};


	/**
	 * Unlike the Google and FB callbacks, this one does not refresh the locale before resolving
	 * its failure messages.
	 */
	private Brasaria_TwitterLogin_Charging.Login_Twitter_callback mLogin_Twitter_callback = new Brasaria_TwitterLogin_Charging.Login_Twitter_callback()
		{

			// Same success steps as the other provider callbacks, with type 4 and the log type
			// "twitter".
			@Override
			public void LoginSuccess(boolean ischange, String brasaria_token, String data)
			{
				//4 -- Twitter
	            Brasaria_FBPlay_Charging.now_Login_type = UP_lOGIN_TYPE_Twitter;
                Brasaria_FBPlay_Charging.SetUp_Login_type(UP_lOGIN_TYPE_Twitter);

				Logs.i("msg", "twitter SwitchingLogin");
				Brasaria_Statics.SwitchingLoginSuccess(brasaria_token, data);

				Brasaria_FBPlay_Charging.this.setLog("twitter", brasaria_token);
			}

			@Override
			public void LoginFail(boolean ischange, int errorCode, String data)
			{
				int ErrorCodeID = 0;

				Logs.i("info", "twitter LoginFail ischange :" +ischange);
				Logs.i("info", "twitter LoginFail up_Login_type :" + up_Login_type);
				Logs.i("info", "twitter LoginFail now_Login_type :" + now_Login_type);
				if (ischange)
				{

					if(errorCode >9000){
						ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_errorcode_" + errorCode, "string");
					}else{
						ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
								"brasaria_ucenter_" + errorCode, "string");
					}

					Logs.i("info", "ErrorCodeID :" + ErrorCodeID);

					// 如果没有获取到错误信息,默认返回切换失败
					String then_logMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_changelogin_fail");

					// 从资源文件中获取到错误码
					if (ErrorCodeID > 0)
					{
						then_logMessage = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
					}

					new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, false, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_retry"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancelgame"), then_logMessage, mOnTipClickListener_changefail).show();

				} else
				{

					// This branch also picks the prefix by the 9000 threshold; for example, 9005
					// looks up brasaria_us_ui_string_errorcode_9005. It then falls back to the
					// change-login-fail text when the resolved id is not positive.
					if(errorCode >9000){
						ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
								"brasaria_us_ui_string_errorcode_" + errorCode, "string");
					}else{
						ErrorCodeID = Brasaria_GetResId.GetId( Brasaria_Entry_Model.mActivity,
								"brasaria_ucenter_" + errorCode, "string");
					}

					Logs.i("info", "ErrorCodeID :" + ErrorCodeID);

					// 如果没有获取到错误信息,默认返回切换失败
					String then_logMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_changelogin_fail");

					// 从资源文件中获取到错误码
					if (ErrorCodeID > 0)
					{
						then_logMessage = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
					}

					if (mLoginFailDialog == null)
					{
						mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
					}

					// The resolved text is shown as a toast before the shared login-fail dialog,
					// with ischange false.
					Brasaria_Toast.makeText_ex(then_logMessage, Toast.LENGTH_SHORT);
					mLoginFailDialog.show(ischange);

				}
				
				
			}

		};

}
