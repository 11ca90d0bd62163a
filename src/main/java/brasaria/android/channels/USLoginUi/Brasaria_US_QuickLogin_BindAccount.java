/*
 * Shows a dialog where the player links or unlinks Facebook, Google, Twitter and email sign-ins on
 * the current account. It reads the shared bind map and email held by Brasaria_FBPlay_Charging,
 * and the click handler uses them to choose between starting a bind, asking for confirmation, or
 * unbinding straight away. Bind results come back through mOnBindCompleteListener, which opens a
 * success box or a retry box; those boxes' listeners either report to the caller or start the same
 * provider's bind again. The static mBindType carries the provider choice from the click to those
 * later callbacks, and every way out of the dialog reports to the caller through
 * QuickLib_Bind_callback.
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
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_QuickLogin_BindAccount extends Dialog implements
		View.OnClickListener {

	private static final String Log_Tag = "Brasaria_US_BindAccount  ==>";
	
	public  static final int BindMobile_skip   = 1;
	public  static final int BindMobile_Fail   = 2;
	public  static final int BindMobile_Success = 3;
	
	private Context 									mContext;

	/**
	 * Provider codes stored in mBindType; the success and retry listeners compare against them to
	 * decide which provider library to call, and the email code matches none of their branches.
	 */
	public static final int							UCENTER_BIND_TYPE_FACEBOOK  = 1;    //绑定 FB
	public static final int							UP_lOGIN_TYPE_GOOGLE        = 1;   
	public static final int							UCENTER_BIND_TYPE_GOOGLE    = 2;    //绑定 Google
	public static final int							UCENTER_BIND_TYPE_TWITTER   = 3;    //绑定 Twitter
	public static final int							UCENTER_BIND_TYPE_EMAIL     = 5;    //绑定 Email
	/**
	 * Static, so the value is shared by every instance of this dialog; onClick sets it just before
	 * starting a bind, and the asynchronous listeners read it later, so a bind started from
	 * another instance in between would change which branch they take.
	 */
	public  static int mBindType;
	
	private ImageView 									mCloseImage;
	private ImageView 									mBackImage;
	private TextView 									mFB_Binding_Btn_msg;
	private TextView 									mGoogle_Binding_Btn_msg;
	private TextView 									mTwitter_Binding_Btn_msg;
	private TextView									mEmail_Binding_Btn_msg;
	
	/**
	 * Receives the dialog's outcome; every use checks for null, so a dialog shown without a
	 * callback still works but reports nothing.
	 */
	private QuickLib_Bind_callback         				mQuickLib_Bind_callback;

	/**
	 * Reports to the caller; close, back and most completed flows call BindSuccess, while BindFail
	 * is sent only when a provider unbind request fails.
	 */
	public interface QuickLib_Bind_callback {
		public abstract void BindFail();

		public abstract void BindSuccess();
	}

	/**
	 * The passed context is used only to look up the no-title dialog style; everything else
	 * resolves resources against the activity kept in Brasaria_Entry_Model.
	 */
	public Brasaria_US_QuickLogin_BindAccount(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));

		
		// Layout and view ids are looked up through this field, so the static activity must
		// already be set before the dialog is created.
		this.mContext = Brasaria_Entry_Model.mActivity;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount", "layout"));
		// Touches outside the dialog are ignored, so it can only be left through the close or back
		// image, the back key, or a flow that calls dismiss.
		setCanceledOnTouchOutside(false);
		
		// Reapplies the player's chosen locale before initData fetches button labels, so the text
		// comes out in that language rather than the system one.
		Locale userLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		boolean needChange = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocale);
		if(needChange)
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);

		// initViews must run first because initData writes text and backgrounds into the fields
		// that initViews fills.
		initViews();
		initData();
	}
	
	/**
	 * Call before show, because bind and unbind results arriving afterwards are only forwarded if
	 * this has been set.
	 */
	public void SetQuickBindCallback(QuickLib_Bind_callback callback) {
    	this.mQuickLib_Bind_callback = callback;
    }


	/**
	 * Binds the four provider labels and the two header images to this dialog as click listener,
	 * so all taps go through onClick.
	 */
	public void initViews() {
		mCloseImage = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount_close_btn", "id"));
		mBackImage = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindaccount_back_btn", "id"));
		mFB_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_bindaccount_fb_msg", "id"));
		mGoogle_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_bindaccount_google_msg", "id"));
		mTwitter_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_bindaccount_twitter_msg", "id"));
		mEmail_Binding_Btn_msg = (TextView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_bindaccount_email_msg", "id"));

		mFB_Binding_Btn_msg.setOnClickListener(this);
		mGoogle_Binding_Btn_msg.setOnClickListener(this);
		mTwitter_Binding_Btn_msg.setOnClickListener(this);
		mEmail_Binding_Btn_msg.setOnClickListener(this);
		mCloseImage.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
	}

	public void initData() {
		
	    // Refreshes the shared bind map from CheckAccountBindMap; onClick and the unbind methods
	    // read and change this same map, so its contents decide what each button does.
	    Brasaria_FBPlay_Charging.mBindMap = (Map<String, String>)	Brasaria_FBPlay_Charging.CheckAccountBindMap();

         // Each provider button reads its own key from the map; the Facebook button uses "0231",
         // Google "0330" and Twitter "0325", and these same keys are removed after a successful
         // unbind.
         String   mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
		    mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
			mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
					Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));
				
		  String   mGoogleinfo = Brasaria_FBPlay_Charging.mBindMap.get("0330");
		     mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
	            mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
				Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));

		  String  mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
			 mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
		        mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
			    Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));
		 
		 
		 
			    mEmail_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
			    mEmail_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
					    Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));
			   
	}

	
	/**
	 * One listener is handed to every provider's BindAccount, both on the first attempt and on
	 * retry, so it relies on mBindType to know which provider finished.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {

		@Override
		public void onComplete_Success() {
			// The locale is reapplied because this may run after a provider's sign-in screen,
			// before the reminder box loads its strings.
			Locale userLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			boolean needChange = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocale);
			if(needChange)
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			
			Brasaria_US_New_ReminderBox remind_box = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_cancel"), 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_bindingsuccess"),
					mOnTipClickListener_Success);
			remind_box.show();
		}

		@Override
		public void onComplete_Fail(int errorCode, String errorMsg) {
			
			Locale userLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			boolean needChange = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocale);
			if(needChange)
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			
			// Looks up a string resource named "brasaria_ucenter_" plus the error code, for
			// example "brasaria_ucenter_9012", and keeps the generic bind-failure text as the
			// fallback.
			int ErrorCodeID =
		      Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
		      "brasaria_ucenter_"+errorCode, "string");
		 String remindMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_binging_fail");
		           Logs.i("info",    "ErrorCodeID : "+ErrorCodeID);
		   // Only an id between 1 and 8999 is read as a string directly; any other value goes to
		   // the code-based message table below.
		   if(ErrorCodeID<9000&&ErrorCodeID>0){
			   remindMessage =   Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID); 
		   
		   }else{
			   
			              // Code 9012 is turned into a provider-specific code before lookup: with
			              // mBindType 2 (Google) it becomes 9013, with 3 (Twitter) 9014, otherwise
			              // it stays 9012.
			              if(errorCode==9012) {

					            if(mBindType==UCENTER_BIND_TYPE_GOOGLE) errorCode = 9013;
					       else if(mBindType==UCENTER_BIND_TYPE_TWITTER) errorCode = 9014;
					       else                            errorCode = 9012;
			              }
			   
					// A null result from GetToast_Ucenter_us leaves the generic failure text in
					// place.
					String   remindmsg =  	Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity,errorCode);
					         if(remindmsg!=null){
					        	 remindMessage = remindmsg;
					         }
					         Logs.i("info", "Remindermsg:"+remindMessage);
		   }

		  // Kept in a field so the fail listener's cancel handler can dismiss this same box.
		  mBrasaria_US_Fail_ReminderBox = new Brasaria_US_ReminderBox(
				Brasaria_Entry_Model.mActivity,
				false,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"), 
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"), 
				remindMessage, 
				mOnTipClickListener_Fail);
		mBrasaria_US_Fail_ReminderBox.show();
		
		}

	};
	
	Brasaria_US_ReminderBox mBrasaria_US_Fail_ReminderBox;
	
	/**
	 * Runs when the player confirms the bind-success box; it records the new login type for the
	 * provider just bound, tells the caller, then closes this dialog.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {
			
			// Facebook and Google both have code 1 and 2 here, so only mBindType decides the
			// branch; email binds go through a separate callback and skip all branches.
			if( mBindType == UCENTER_BIND_TYPE_FACEBOOK ){
				
				Brasaria_FBPlay_Charging.SetUp_Login_type(
						Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
				 
				if(mQuickLib_Bind_callback!=null){
					
				    String mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
				           Logs.i("info", "mFbindinfo:"+mFbindinfo);
				    // BindSuccess is called in every branch here: with or without returnJson, and
				    // again if the first call throws.
				    if(Brasaria_FBPlay_Charging.returnJson!=null){
				    	try{
							mQuickLib_Bind_callback.BindSuccess();
				    	}catch (Exception e){
				    		e.printStackTrace();
							mQuickLib_Bind_callback.BindSuccess();
				    	}
				    	
				    }else{
						mQuickLib_Bind_callback.BindSuccess();
				    }
					
				}	
				

			} else if(mBindType == UCENTER_BIND_TYPE_GOOGLE){

				
				Brasaria_FBPlay_Charging.SetUp_Login_type(
						Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_GOOGLE);
			

				if(mQuickLib_Bind_callback!=null){
					
					
					  if(Brasaria_FBPlay_Charging.returnJson!=null){
					    	
					    	try{
								mQuickLib_Bind_callback.BindSuccess();
					    	}catch (Exception e){
					    		e.printStackTrace();
								mQuickLib_Bind_callback.BindSuccess();
					    	}
					    	
					    }else{
							mQuickLib_Bind_callback.BindSuccess();
					    }
					
				}	
				
			} else if(mBindType == UCENTER_BIND_TYPE_TWITTER){
				
				Brasaria_FBPlay_Charging.SetUp_Login_type(
						Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_Twitter);

				if(mQuickLib_Bind_callback!=null){
					
				    if(Brasaria_FBPlay_Charging.returnJson!=null){
				    	try{
							mQuickLib_Bind_callback.BindSuccess();
				    	}catch (Exception e){
				    		e.printStackTrace();
							mQuickLib_Bind_callback.BindSuccess();
				    	}
				    	
				    }else{
						mQuickLib_Bind_callback.BindSuccess();
				    }
					
				}	  
				
			}
  
			// The dialog closes after the callback, whatever mBindType holds.
			dismiss();
		}


		@Override
		public void onClickCancel() {

		}
	};

	
	/**
	 * Handles the retry box shown after a failed bind: confirm starts the same provider's bind
	 * again with the shared listener, so the outcome comes back through mOnBindCompleteListener
	 * once more.
	 */
	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {

		@Override
		public void onClickConfirm() {
			// With mBindType set to the email code no branch matches, so retry does nothing for
			// email.
			if( mBindType == UCENTER_BIND_TYPE_FACEBOOK ){
				
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			       
			} else if(mBindType == UCENTER_BIND_TYPE_GOOGLE){

				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.BindAccount(mOnBindCompleteListener);
			       
			} else if(mBindType == UCENTER_BIND_TYPE_TWITTER){
				
				Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);
				      
			}
		}

		@Override
		public void onClickCancel() {
			// Cancel closes only the retry box; this dialog stays open so the player can choose
			// another provider.
			if(mBrasaria_US_Fail_ReminderBox!=null){
				mBrasaria_US_Fail_ReminderBox.dismiss();
			}
		}
	};

	
	
	

	/**
	 * Receives the result of the email bind dialog opened from onClick; both paths forward to the
	 * caller's callback and then close this dialog.
	 */
	private Brasaria_US_QuickEmailLogin.QuickEmailLib_Bind_callback mQuickEmailLib_Bind_callback = new Brasaria_US_QuickEmailLogin.QuickEmailLib_Bind_callback() {

		@Override
		public void BindSuccess() {
			Logs.i("info", "Brasaria_US_QuickLogin_BindAccount " + "QuickEmailLib_Bind_callback " + "success" + " mQuickLib_Bind_callback ="+mQuickLib_Bind_callback);
			  
			 if (mQuickLib_Bind_callback != null) {
				  
				 mQuickLib_Bind_callback.BindSuccess();
			}
			dismiss();
		}

		@Override
		public void BindFail() {

			 if (mQuickLib_Bind_callback != null) {
				  
				 mQuickLib_Bind_callback.BindSuccess();
			}
			dismiss();
		}
		
	};

	/**
	 * Sends an unbind request for the Facebook entry and handles the answer asynchronously; the
	 * argument is the value stored under "0231" in the bind map.
	 */
	public void unBindFB(String mFbindinfo){
		  
		    Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.unBind(mFbindinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {
				
				@Override
				public void onComplete_Success() {
			        // The loading indicator is stopped first so it disappears even if a later step
			        // throws.
			        Brasaria_Loading.stop_Loading();
					// View changes are posted with runOnUiThread so they run on the main thread
					// whichever thread delivers the callback; here the map entry is removed inside
					// that posted task too.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
							mFB_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
								     Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));

						    Brasaria_FBPlay_Charging.mBindMap.remove("0231");
						}
					});
					

	                 if((Brasaria_FBPlay_Charging.mBindMap.size()==0)){
	        	           Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	           		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
	                 }
	        	                   // After any unbind the recorded login type falls back to
	        	                   // UP_lOGIN_TYPE_BRASARIA before the provider session is ended.
	        	                   Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	                   		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);
					// Ends the Facebook session locally so the unlinked provider is no longer
					// signed in.
					Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
					if (mQuickLib_Bind_callback != null) {
						mQuickLib_Bind_callback.BindSuccess();
					}
					Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
				}
				
				@Override
				public void onComplete_Fail(int errorCode, String errorMsg) {
				 
					// On failure the map and button are left as they were, and the caller receives
					// BindFail.
					Brasaria_Loading.stop_Loading();
			        	
					if (mQuickLib_Bind_callback != null) {
						  
						 mQuickLib_Bind_callback.BindFail();
				    }
					Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
				}
			});

	}

	/**
	 * Same flow as unBindFB for the Google entry, except that "0330" is removed from the map
	 * directly in the callback and not inside the posted UI task.
	 */
	public void unBindGoogle(String mGoogleinfo){
		
	     	Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.unBind(mGoogleinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {
				
				@Override
				public void onComplete_Success() {
					Brasaria_Loading.stop_Loading();
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
							mGoogle_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
								    Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));
						}
					});

					Brasaria_FBPlay_Charging.mBindMap.remove("0330");

	                 if((Brasaria_FBPlay_Charging.mBindMap.size()==0)){
	        	           Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	           		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);  
	                 }
	        	          Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	          		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);  
					 // Signs out of Google without waiting for a callback.
					 Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_signOut_nocallback();
				
					if (mQuickLib_Bind_callback != null) {
						mQuickLib_Bind_callback.BindSuccess();
					}
					Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
				}
				
				@Override
				public void onComplete_Fail(int errorCode, String errorMsg) {
				 
					Brasaria_Loading.stop_Loading();
			        	
					if (mQuickLib_Bind_callback != null) {
						  
						 mQuickLib_Bind_callback.BindFail();
				    }
					Brasaria_Toast.makeText_ex("UnBind FAIL",Toast.LENGTH_LONG);
				}
			});

			
	}
	
	/**
	 * Same flow as the Google unbind for the Twitter entry stored under "0325", ending with a
	 * Twitter sign-out without callback.
	 */
	public void unBindTwitter(String mTwitterinfo){
		
		    Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.unBind(mTwitterinfo, new Brasaria_US_UnBinding.OnUnBindUsCompleteListener() {
				
				@Override
				public void onComplete_Success() {
				
					Brasaria_Loading.stop_Loading();
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mTwitter_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_binded"));
							mTwitter_Binding_Btn_msg.setBackground(Brasaria_GetResId.GetDrawable(
								   Brasaria_Entry_Model.mActivity, "brasaria_us_bt_back_selector"));
						}
					});
					Brasaria_FBPlay_Charging.mBindMap.remove("0325");

	                 if((Brasaria_FBPlay_Charging.mBindMap.size()==0)){
	        	           Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	           		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);  
	                 }
	        	           Brasaria_FBPlay_Charging.SetUp_Login_type(
	        	           		Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_BRASARIA);  
	        	           Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.tw_signOut_nocallback();
	        	 
				
					if (mQuickLib_Bind_callback != null) {
						mQuickLib_Bind_callback.BindSuccess();
					}
					Brasaria_Toast.makeText_ex("SUCCESS", Toast.LENGTH_LONG);
				}
				
				@Override
				public void onComplete_Fail(int errorCode, String errorMsg) {
				 
					Brasaria_Loading.stop_Loading();
			        	
					if (mQuickLib_Bind_callback != null) {
						  
						 mQuickLib_Bind_callback.BindFail();
				    }
					Brasaria_Toast.makeText_ex("UnBind FAIL", Toast.LENGTH_LONG);
				}
			});

	}
	
	
	/**
	 * Asks for confirmation before unbinding; onClick only calls this when the tapped provider is
	 * the last entry in the bind map. The view passed in selects which unbind runs on confirm.
	 */
	public void unBindCofiom(final View v){
		Brasaria_US_ReminderBox remind_box = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, false,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_confirm"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_string_cancel"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_us_ui_dialog_btn_unbindmsg"), new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {

			@Override
			public void onClickConfirm() {

				// The map is read again at confirm time, so if the entry has gone since the tap,
				// the empty check skips the unbind.
				if(v==mFB_Binding_Btn_msg){
					
					 String   mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
					   if(!TextUtils.isEmpty(mFbindinfo)){
							   unBindFB(mFbindinfo);
					   }

				}else if(v==mGoogle_Binding_Btn_msg){
					
					 String   mGoogleinfo =Brasaria_FBPlay_Charging.mBindMap.get("0330");
					   if(!TextUtils.isEmpty(mGoogleinfo)){
						   unBindGoogle(mGoogleinfo);
					   }
				
					
				}else if(v==mTwitter_Binding_Btn_msg){
					
					 String  mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
					   if(!TextUtils.isEmpty(mTwitterinfo)){
						   unBindTwitter(mTwitterinfo);
					   }
				
					
				}else if(v==mEmail_Binding_Btn_msg){
					
					// For email no unbind is sent; when a bound address exists this dialog closes
					// and the email detail screen opens instead.
					String BindEmail = Brasaria_FBPlay_Charging.BindEmail;
					if(!TextUtils.isEmpty(BindEmail)){
						dismiss();
						new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity).show(Brasaria_FBPlay_Charging.BindEmail);
					}
					
				}
				

			}
			@Override
			public void onClickCancel() {
					
			}
        });
		remind_box.show();
	}
	
	/**
	 * Each provider label toggles: a stored bind entry means unbind, no entry means bind. Close
	 * and back both report BindSuccess.
	 */
	@Override
	public void onClick(final View v) {
		
		//Facebook
		if( v== mFB_Binding_Btn_msg){
			    
			 String   mFbindinfo = Brasaria_FBPlay_Charging.mBindMap.get("0231");
			   if(!TextUtils.isEmpty(mFbindinfo)){
                   
				   // Unlinking the only remaining binding needs confirmation: with the map holding
				   // just "0231", a Facebook tap opens unBindCofiom; with "0231" and "0330" both
				   // present it unbinds Facebook at once.
				   if((Brasaria_FBPlay_Charging.mBindMap.size()==1)){
					       unBindCofiom(v);
				   }else{
					   
					   unBindFB(mFbindinfo);
				   } 
			   }else{
				      // mBindType must be set before BindAccount, because the completion listener
				      // reads it to choose the login type and retry target.
				      mBindType = UCENTER_BIND_TYPE_FACEBOOK;
					   Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
				
			   }
			   
		}else if(v == mGoogle_Binding_Btn_msg){
				
			  String   mGoogleinfo =Brasaria_FBPlay_Charging.mBindMap.get("0330");
			   if(!TextUtils.isEmpty(mGoogleinfo)){
				    if((Brasaria_FBPlay_Charging.mBindMap.size()==1)){
				    	  unBindCofiom(v);
				    }else{
				          unBindGoogle(mGoogleinfo);  
				    }
			   }else{
				      mBindType = UCENTER_BIND_TYPE_GOOGLE;
				    Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.BindAccount(mOnBindCompleteListener);
			    }
			
			   
		}else if(v == mTwitter_Binding_Btn_msg){
			    
			  String  mTwitterinfo = Brasaria_FBPlay_Charging.mBindMap.get("0325");
			   if(!TextUtils.isEmpty(mTwitterinfo)){
				   if((Brasaria_FBPlay_Charging.mBindMap.size()==1)){
					        unBindCofiom(v);
				   }else{
					   
					   unBindTwitter(mTwitterinfo); 
				   }
			   }else{
				      
				      mBindType = UCENTER_BIND_TYPE_TWITTER;
				   Brasaria_FBPlay_Charging.mBrasaria_TwitterLogin_Charging.BindAccount(mOnBindCompleteListener);
				   
			   }
			
										 
		}else if(v == mEmail_Binding_Btn_msg){
			
			 // A non-empty BindEmail means email is already linked, so the detail screen replaces
			 // this dialog; otherwise the email bind dialog opens on top of it.
			 String BindEmail = Brasaria_FBPlay_Charging.BindEmail;
			 if(!TextUtils.isEmpty(BindEmail)){
                 dismiss();
                 new Brasaria_US_EmailDetail(Brasaria_Entry_Model.mActivity).show(Brasaria_FBPlay_Charging.BindEmail);
			 }else{
				 mBindType = UCENTER_BIND_TYPE_EMAIL;
				 // The email dialog reports back through mQuickEmailLib_Bind_callback, which
				 // closes this dialog when it finishes.
				 Brasaria_US_QuickEmailLogin mBrasariaEmailLib_Login = new Brasaria_US_QuickEmailLogin(Brasaria_Entry_Model.mActivity); 
			    	mBrasariaEmailLib_Login.SetQuickEamilBindCallback(mQuickEmailLib_Bind_callback);
			    	mBrasariaEmailLib_Login.show();
			 }
	       
		}
		
		//close
		else if(v == mCloseImage) {
	 
			// Closing counts as success for the caller; the same happens for the back image and
			// the back key.
			dismiss();
			if (mQuickLib_Bind_callback != null) {
				mQuickLib_Bind_callback.BindSuccess();
			}
			
	    }
		
		//Back
		else if(v == mBackImage) {
			
			dismiss();
			if (mQuickLib_Bind_callback != null) {
				mQuickLib_Bind_callback.BindSuccess();
		}
	    }
		

	}

	/**
	 * Back, menu and search are consumed on every action, so the activity never sees them while
	 * this dialog is shown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key acts: it dismisses and reports BindSuccess, so one
		// press produces exactly one callback.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				if (mQuickLib_Bind_callback != null) {
					mQuickLib_Bind_callback.BindSuccess();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		// Presses and repeats of these keys are swallowed here so that only the ACTION_UP branch
		// above reacts.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		// Every other key event keeps the default Dialog handling.
		return super.dispatchKeyEvent(event);
	}
	

}
