/*
 * Connects the game's Lua scripts to the Brasaria_Entry account and payment SDK, to BasicSDK and
 * to Android system services, and sends SDK events back to Lua as numbered codes. Outgoing calls
 * are static methods that read the single SDKUtils instance built by initSDK, and many of them
 * post their work to the UI thread. Incoming events arrive through brasaria_callBackListener, the
 * spreads callback registered by initBrasariaSpreadsFunc, or per-call listeners, and those
 * forwarded to Lua go through gcb.finish. Shared state lives in static fields: gcb, _instance with
 * its activity and enableJson, and flags that Lua sets, such as androidOnPCTag, isListenerFocus,
 * hasLuaInit and the resume-overtime values. The instance's lifecycle methods pass activity events
 * on to Brasaria_Entry, and onDestroy ends the process.
 */
package com.sdk.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mystique.basic.core.BasicSDK;
import com.mystique.basic.interfaces.BasicSDKPermissionListener;
import com.mystique.basic.interfaces.BasicSDKReportListener;
import com.mystique.basic.interfaces.BasicSDKScreenshotListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.utils.PCCommHelper;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_WebView_Entry;

/**
 * This static bridge connects Lua (through PCCommHelper) to Brasaria_Entry and BasicSDK. Most
 * methods take Lua's string map and return a string at once, or VOID when the result comes later.
 * Results reach Lua through gcb.finish(code, data) with a numeric code. The same code must be
 * handled on the Lua side, so codes must stay stable.
 */
public class SDKUtils {

    /**
     * Replaces the one static gcb that the listeners in this class report through. Setting null
     * here makes every later gcb.finish call throw NullPointerException.
     */
    public static void setCallbacker(SDKCallbacker callbacker) {
        gcb = callbacker;
    }

    /**
     * Returns null until initSDK has run, so any static method that reads getInstance().activity
     * before then throws NullPointerException.
     */
    public static SDKUtils getInstance() {
        return _instance;
    }

    /**
     * Methods whose work is posted to the UI thread return this string, so the Lua call gets an
     * answer at once while any real outcome comes later as a code.
     */
    static final String VOID = "VOID";

    public static SDKUtils _instance = null;


    /**
     * The AppActivity that every static method works through. Besides the context, it supplies
     * runOnGLThread to the callbacker, getGLSurfaceView to sendTouchEvent, and the launch-image
     * and start-time accessors.
     */
    public AppActivity activity = null;

    /**
     * Call this before any other static method: nearly every one reads getInstance().activity. The
     * steps run in order. First _instance and activity are set, because the callbacker and every
     * Brasaria_Entry call read them. Then gcb is set before Brasaria_Init so init results (codes 0
     * and 1) can reach Lua. Calling it again replaces the instance, which drops enableJson until
     * it is read again below.
     */
    public static void initSDK(AppActivity _activity) {
        _instance = new SDKUtils();
        _instance.activity = _activity;

        setCallbacker(new SDKCallbacker() {
            @Override
            public void finish(final int code, final String data) {
                // finish can be called from any thread the SDK listener fires on. Posting to
                // runOnGLThread makes sdkCallLua run on the GL thread, where the Cocos2d-x Lua
                // engine runs. _instance.activity is read again on each call, so a later initSDK
                // changes where results are posted.
                _instance.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        PCCommHelper.sdkCallLua(code, data);
                    }
                });
            }
        });

        String gameId = "1";
        String gameKey = "1";
        // gameId fills both the first and the third argument of Brasaria_Init, and gameKey fills
        // the second.
        Brasaria_Entry.getInstance(_instance.activity).Brasaria_Init(gameId, gameKey, gameId, brasaria_callBackListener);
        // brasariaSdkDebug is a private static false that nothing in this class assigns, so
        // SetLogs(false) is the branch that runs.
        if (brasariaSdkDebug) {
            Brasaria_Entry.getInstance(_instance.activity).SetLogs(true);
        } else {
            Brasaria_Entry.getInstance(_instance.activity).SetLogs(false);
        }
        initBrasariaSpreadsFunc();
        // This reads the enable-interface JSON once and caches it in enableJson.
        // getSupportedMethods asks the SDK again on each call, but isSupport and the isSupport*
        // checks read only this cached copy.
        String enableJson = Brasaria_Entry.getInstance(_instance.activity).Brasaria_GetEnableInterface();
        try {
            // On a JSONException, enableJson keeps its null from the new instance, and then every
            // isSupport* check that reads enableJson returns false.
            _instance.enableJson = new JSONObject(enableJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initVoice(null);
    }

    /**
     * Turns the SDK's account events into Lua codes. Success and failure take paired codes: init
     * 0/1, login 2/3, logout 5/6 and switch account 12/13. Brasaria_ExitGame sends no code at all.
     */
    private static Brasaria_CallBackListener brasaria_callBackListener = new Brasaria_CallBackListener() {

        @Override
        public void Brasaria_LogoutSuccess() {
            gcb.finish(5, "");
        }

        @Override
        public void Brasaria_LogoutFail(int code) {
            gcb.finish(6, "");
        }

        @Override
        public void Brasaria_LoginSuccess(String tokenId, String info) {
            // Builds the login payload with PCCommHelper.buildLuaJsonPrams from the key "tokenId",
            // the token and the SDK's info string. The switch-account success at code 12 uses the
            // same payload shape.
            String sdkData = PCCommHelper.buildLuaJsonPrams("tokenId", tokenId, info);
            gcb.finish(2, sdkData);
        }

        @Override
        public void Brasaria_LoginFail(int code) {
            // Among the failures handled here, only login failure forwards the SDK's int, as
            // decimal text. For example, code -1 reaches Lua as finish(3, "-1"). Init and logout
            // failures send empty data.
            gcb.finish(3, code + "");
        }

        @Override
        public void Brasaria_InitSuccess() {
            gcb.finish(0, "");
        }

        @Override
        public void Brasaria_InitFail(int code) {
            gcb.finish(1, "");
        }

        @Override
        public void Brasaria_ExitGame() {
            // Closes the activity directly and tells Lua nothing. Any cleanup must therefore run
            // in the activity's own teardown, which reaches onDestroy here.
            SDKUtils.getInstance().activity.finish();
        }

        @Override
        public void Brasaria_SwitchingAccount(boolean isSuccess, String tokenId,
                String info) {
            String sdkData = PCCommHelper.buildLuaJsonPrams("tokenId", tokenId, info);
            // sdkData is built before the check but is sent only with code 12. A failed switch
            // sends code 13 with empty data.
            if (isSuccess == true) {
                gcb.finish(12, sdkData);
            } else {
                gcb.finish(13, "");
            }
        }

        public void Brasaria_PayInventorySuccess(String sku, String info) {
        }

    };

    /**
     * Sends each spread event to Lua under a code chosen by its id and, for most ids, by args[0].
     * Ids with no branch, and the two ids with empty branches, send nothing. The ids match spread
     * names used elsewhere in this class, such as PhotoShare from share, CloseAccountWithUserInfo
     * from callClearAccount, and the funcName values of the call*Func methods.
     */
    public static void initBrasariaSpreadsFunc() {
        Brasaria_Entry.getInstance(_instance.activity).Brasaria_SetSpreadsCallBack(new Brasaria_SpreadsCallBack() {
            Activity act = _instance.activity;

            @Override
            public void Brasaria_Spreads(String id, String... args) {
                Logger.info("  Brasaria_Spreads  id = " + id + ",arg[0]=" + args[0]);
                // args[0] "0" gives code 14, and "1" or "2" gives 15. Any other value, such as
                // "3", matches neither branch and sends nothing. Friend_Invitation below uses the
                // same rule with codes 37 and 38.
                if (id.equals("PhotoShare")) {
                    if (args[0].equals("0")) {
                        gcb.finish(14, "{}");
                    } else if (args[0].equals("1") || args[0].equals("2")) {
                        gcb.finish(15, "{}");
                    }
                } else if (id.equals("SkuDetails")) {
                    // nothing is forwarded to Lua
                } else if (id.equals("Friend_Invitation")) {
                    if (args[0].equals("0")) {
                        gcb.finish(37, "{}");
                    } else if (args[0].equals("1") || args[0].equals("2")) {
                        gcb.finish(38, "{}");
                    }
                } else if (id.equals("FB_GetFriendList")) {
                    // For the list ids, a non-empty args[0] is passed through as the code's data,
                    // for example a JSON list string with code 31. An empty string switches to the
                    // failure code. Here and in the three list ids further down, that failure code
                    // carries "{}".
                    if (!args[0].equals("")) {
                        gcb.finish(31, args[0]);
                    } else {
                        gcb.finish(32, "{}");
                    }
                } else if (id.equals("FB_GetFriendList_invitable")) {
                    // nothing is forwarded to Lua
                } else if (id.equals("FB_GetFriendList_next")) {
                    // The failure codes for the next and previous pages, 34 and 36, carry args[0]
                    // itself. Since that branch is taken only when args[0] is empty, Lua receives
                    // finish(34, "") rather than "{}".
                    if (!args[0].equals("")) {
                        gcb.finish(33, args[0]);
                    } else {
                        gcb.finish(34, args[0]);
                    }
                } else if (id.equals("FB_GetFriendList_previous")) {
                    if (!args[0].equals("")) {
                        gcb.finish(35, args[0]);
                    } else {
                        gcb.finish(36, args[0]);
                    }
                } else if (id.equals("FB_Logout")) {
                    gcb.finish(39, "{}");
                } else if (id.equals("Kakao_RegisteredFriends")) {
                    if (!args[0].equals("")) {
                        gcb.finish(40, args[0]);
                    } else {
                        gcb.finish(41, "{}");
                    }
                } else if (id.equals("Kakao_RecommendedInvitableFriends")) {
                    if (!args[0].equals("")) {
                        gcb.finish(42, args[0]);
                    } else {
                        gcb.finish(43, "{}");
                    }
                } else if (id.equals("Kakao_GetFriends_After")) {
                    if (!args[0].equals("")) {
                        gcb.finish(44, args[0]);
                    } else {
                        gcb.finish(45, "{}");
                    }
                } else if (id.equals("Kakao_SendGameMessage")) {
                    // For the three message-sending ids, only "0" counts as success. Every other
                    // value, including "1" or an empty string, takes the failure code (47, 49 or
                    // 51), unlike PhotoShare, which ignores values it does not list.
                    if (args[0].equals("0")) {
                        gcb.finish(46, "{}");
                    } else {
                        gcb.finish(47, "{}");
                    }
                } else if (id.equals("Kakao_SendImageMessage")) {
                    if (args[0].equals("0")) {
                        gcb.finish(48, "{}");
                    } else {
                        gcb.finish(49, "{}");
                    }
                } else if (id.equals("Kakao_SendRecommendedInviteMessage")) {
                    if (args[0].equals("0")) {
                        gcb.finish(50, "{}");
                    } else {
                        gcb.finish(51, "{}");
                    }
                } else if (id.equals("CheckGooglePreRegistrationCode")) {
                    // Both "0" and "1" are success results and are forwarded as the data, so Lua
                    // must read the data to tell them apart. Anything else sends 53. The consume
                    // branch below follows the same pattern with codes 54 and 55.
                    if (args[0].equals("0") || args[0].equals("1")) {
                        gcb.finish(52, args[0]);
                    } else {
                        gcb.finish(53, "{}");
                    }
                } else if (id.equals("ConsumeGooglePreRegistrationCode")) {
                    if (args[0].equals("0") || args[0].equals("1")) {
                        gcb.finish(54, args[0]);
                    } else {
                        gcb.finish(55, "{}");
                    }
                } else if (id.equals("OpenInstall_InviteData")) {
                    // inviteData is stored before the null check, so after a null args[0],
                    // getInviteData returns null. Code 63 is sent either way, with "{}" standing
                    // in for null.
                    inviteData = args[0];
                    if (args[0] != null) {
                        gcb.finish(63, args[0]);
                    } else {
                        gcb.finish(63, "{}");
                    }
                } else if (id.equals("CheckGoogleEapCode")) {
                    // In this branch "0" maps to 72 and "1" maps to 71, which is the reverse of
                    // the order used by the other pairs. Any other value sends nothing.
                    if (args[0].equals("0")) {
                        gcb.finish(72, "{}");
                    } else if (args[0].equals("1")) {
                        gcb.finish(71, "{}");
                    }
                } else if (id.equals("Ucenter_BindAccount_Success")) {
                    // Bind success is the one branch that reads two arguments: args[0] goes under
                    // "platform" and args[1] is merged in. Unbind success below passes null in
                    // place of the second.
                    String sdkData = PCCommHelper.buildLuaJsonPrams("platform", args[0], args[1]);
                    gcb.finish(73, sdkData);
                } else if (id.equals("Ucenter_BindAccount_Fail")) {
                    gcb.finish(74, "{}");
                } else if (id.equals("Ucenter_unBindAccount_Success")) {
                    String sdkData = PCCommHelper.buildLuaJsonPrams("platform", args[0], null);
                    gcb.finish(75, sdkData);
                } else if (id.equals("Ucenter_unBindAccount_Fail")) {
                    gcb.finish(76, "{}");
                } else if (id.equals("CloseAccountWithUserInfo")) {
                    // args[0] is forwarded unchanged as code 69, with no empty or null check, so
                    // Lua receives whatever the SDK returned for the account-closing request.
                    gcb.finish(69, args[0]);
                }
            }
        });
    }

    /**
     * The token is shown only in a short Toast. No code is sent to Lua, so this works only as an
     * on-screen check.
     */
    public static void getPushToken() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_GetPushToken(new Brasaria_PushCallBack() {
                    @Override
                    public void Success(String pushtoken) {
                        String tokenRet = null;
                        try {
                            // If the SDK's string is not JSON or has no "pushtoken" key, the
                            // exception is logged and tokenRet stays null, so the Toast shows the
                            // literal text "null".
                            JSONObject jsonObject = new JSONObject(pushtoken);
                            tokenRet = jsonObject.getString("pushtoken");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(SDKUtils.getInstance().activity, "推送token: "+ tokenRet, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void Fail(String pushtoken) {
                        Toast.makeText(SDKUtils.getInstance().activity, "推送获取失败 ", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * SDK UI calls are posted to the UI thread. Their results arrive through
     * brasaria_callBackListener, not as return values.
     */
    public static void login() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_Login();
            }
        });
    }

    /**
     * The outcome reaches Lua as code 5 or 6 through brasaria_callBackListener.
     */
    public static void logout() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_Logout();
            }
        });
    }

    /**
     * The outcome reaches Lua as code 12 with the new login payload, or as code 13.
     */
    public static void switchAccount() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_SwitchAccount();
            }
        });
    }

    public static void showAccountCenter() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_GoCenter();
            }
        });
    }

    /**
     * Unlike the Brasaria_Entry calls, Brasaria_OpService_Entry.getInstance takes no activity
     * argument.
     */
    public static void serviceQuestion() {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
            }
        });
    }

    public static void getNewReplyInfo(HashMap<String, String> params) {
        Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(new Brasaria_OpService_Entry.BrasariaOpServiceCallBack(){
            @Override
            public void Brasaria_OpServiceResult(int count){}
        });
    }

    /**
     * "type" must hold an int. A missing or non-numeric value throws NumberFormatException on the
     * UI thread inside the Runnable, after this method has already returned. Note that the SDK
     * argument order puts server before role and name before id.
     */
    public static void submitExtraData(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = Integer.parseInt(params.get("type"));
                String roleId = params.get("roleId");
                String roleName = params.get("roleName");
                String roleLevel = params.get("roleLevel");
                String serverId = params.get("serverId");
                String serverName = params.get("serverName");
                String vipLevel = params.get("vipLevel");
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_SetGameInfo(type, serverName, serverId, roleName, roleId, roleLevel, vipLevel);
            }
        });
    }

    /**
     * Flattens a JSON object into a map of strings: getString turns each value into its string
     * form, so {"lv":3} becomes lv to "3". Invalid or missing jsonStr is logged, and no log is
     * sent.
     */
    public static void sendAnalyticsInfoLog(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String logKey = params.get("logKey");
                String jsonStr = params.get("jsonStr");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        paramsMap.put(key, jsonObject.getString(key));
                    }
                    Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_SendAnalyticsInfoLog(logKey, paramsMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like sendAnalyticsInfoLog, but also passes "logID" ahead of logKey and calls
     * Brasaria_SendGameInfoLog.
     */
    public static void clientLog(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String logID = params.get("logID");
                String logKey = params.get("logKey");
                String jsonStr = params.get("jsonStr");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    HashMap<String, Object> paramsMap = new HashMap<String, Object>();
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        paramsMap.put(key, jsonObject.getString(key));
                    }
                    Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_SendGameInfoLog(logID, logKey, paramsMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each of these checks asks PackageManager for a single system feature. isAndroidOnPC combines
     * only the first three, and isArcByCheets and isAoPC are used by no method here.
     */
    public static boolean isArcByChromiumDevice() {
        return getInstance().activity.getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isArcByChromium() {
        return getInstance().activity.getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc");
    }

    public static boolean isArcByFeaturePC() {
        return getInstance().activity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.type.pc");
    }

    /**
     * matches() tests the whole string, so at least one character must sit on the other side of
     * the underscore. For example, "eve_cheets" and "cheets_x" match, but "cheets" alone does not.
     */
    public static boolean isArcByCheets() {
        if (Build.DEVICE != null)
        {
            return Build.DEVICE.matches(".+_cheets|cheets_.+");
        }
        return false;
    }

    public static boolean isAoPC() {
        return getInstance().activity.getApplicationContext().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * An empty string means "detect": isAndroidOnPC then falls back to the feature checks. Any
     * other value overrides detection.
     */
    private static String androidOnPCTag = "";

    /**
     * A missing "tag" key keeps the current value. Passing an empty tag returns the class to
     * automatic detection.
     */
    public static void setAndroidOnPCTag(HashMap<String, String> params) {
        String tag = params.get( "tag");
        if (tag != null) {
            androidOnPCTag = tag;
        }
    }

    /**
     * A non-empty tag forces the answer: "1" gives true, and any other value, such as "0" or
     * "yes", gives false.
     */
    public static Boolean isAndroidOnPC() {
        if (!androidOnPCTag.isEmpty()) {
            if (androidOnPCTag.equals("1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return isArcByChromiumDevice() || isArcByChromium() || isArcByFeaturePC();
        }
    }

    /**
     * params is not read, so internal callers pass null. "1" on a PC-like device means the
     * storage-permission and screenshot paths are skipped.
     */
    public static String isNotNeedCheckStoragePermission(HashMap<String, String> params) {
        return isAndroidOnPC() ? "1" :"0";
    }

    /**
     * Returns true on PC-like devices, and otherwise only on API level 30 (R) or newer.
     * getShareContentPath relies on it to decide whether to hand out a share folder at all.
     */
    public static boolean checkAndroidNotBelowRVC() {
        boolean notNeedCheckStoragePermission = isNotNeedCheckStoragePermission(null).equals("1");
        if (notNeedCheckStoragePermission) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the app-specific external folder ending in "/shareData/", creating only its last
     * level, or "" when checkAndroidNotBelowRVC is false. Lua must treat "" as "no share folder".
     */
    public static String getShareContentPath() {
        if (checkAndroidNotBelowRVC()) {
            String filePath = getInstance().activity.getApplicationContext().getExternalFilesDir(null) + "/shareData/";
            System.out.println("getShareContentPath filePath=" + filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                System.out.println("filePath mkdir");
                file.mkdir();
            }
            return filePath;
        }
        return "";
    }



    public static void share(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String imageUrl = params.get("image_url");
                if (imageUrl != null && !imageUrl.equals("")) {
                    // The chmod process is started and not waited for, and its exit status is
                    // ignored. The share request below can therefore reach the SDK before the mode
                    // change finishes.
                    String[] comand = { "chmod", "777", imageUrl };
                    ProcessBuilder builder = new ProcessBuilder(comand);
                    try {
                        builder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Bundle data = new Bundle();
                // "type" picks the spread: 1 sends text, 2 sends the image path as PhotoShare, and
                // 3 sends title, text and link. Any other number does nothing. A missing type
                // throws on the UI thread after chmod has already started.
                int type = Integer.parseInt(params.get("type"));
                String text = params.get("text");
                String link = params.get("url");
                String title = params.get("title");
                String description = params.get("des");

                if (type == 1) {
                    // These calls use Brasaria_Entry_Model.mActivity, which the SDK sets, rather
                    // than this class's activity.
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("share", text);
                } else if (type == 2) {
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("PhotoShare", imageUrl);
                } else if (type == 3) {
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("share", title, text, link);
                }
            }
        });
    }

    /**
     * Reads its keys with the exact spelling Lua must use, including "Gameurl" and "ExtendParams".
     * rolelv and roleviplv are passed after the payment callback, not with the other fields.
     */
    public static void pay(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String propId = params.get("propId");
                String chargeCash = params.get("chargeCash");
                String currencyType = params.get("currencyType");
                String propName = params.get("propName");
                String propCount = params.get("propCount");
                String propDes = params.get("propDes");
                String gameUrl = params.get("Gameurl");
                String extendParams = params.get("ExtendParams");
                String rolelv = params.get("rolelv");
                String roleviplv = params.get("roleviplv");
                Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_Pay(propId, chargeCash, currencyType, propName, propCount, propDes, gameUrl, extendParams, new Brasaria_PaymentCallBack() {

                    @Override
                    public void Brasaria_PaymentSuccess(int price, String ssid, String pbid) {
                        // Each result is nested by three buildLuaJsonPrams calls: "code" holds the
                        // price as text, then "pbid", then "ssid". For example, price 600 yields a
                        // "code" of "600".
                        String info = PCCommHelper.buildLuaJsonPrams("pbid", pbid,
                                PCCommHelper.buildLuaJsonPrams("ssid", ssid, null));
                        String sdkData = PCCommHelper.buildLuaJsonPrams("code", price + "", info);
                        gcb.finish(8, sdkData);
                    }

                    @Override
                    public void Brasaria_PaymentFail(int price, String ssid, String pbid) {
                        String info = PCCommHelper.buildLuaJsonPrams("pbid", pbid,
                                PCCommHelper.buildLuaJsonPrams("ssid", ssid, null));
                        String sdkData = PCCommHelper.buildLuaJsonPrams("code", price + "", info);
                        gcb.finish(9, sdkData);
                    }

                    // An order success is reported with code 8 and the same payload as a payment
                    // success, so Lua cannot tell the two events apart.
                    @Override
                    public void Brasaria_OrderSuccess(int price, String ssid, String pbid) {

                        String info = PCCommHelper.buildLuaJsonPrams("pbid", pbid,
                                PCCommHelper.buildLuaJsonPrams("ssid", ssid, null));
                        String sdkData = PCCommHelper.buildLuaJsonPrams("code", price + "", info);
                        gcb.finish(8, sdkData);

                    }

                }, rolelv, roleviplv);
            }
        });
    }

    /**
     * Runs on the calling thread rather than the UI thread, and passes "page" as the only spread
     * argument.
     */
    public static void openTencentPage(HashMap<String, String> params) {
        String page = params.get("page");
        Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_Channel_Spreads(page);
    }

    private static final String emptyJson = "{}";

    /**
     * Returns the SDK's current enable-interface string on each call, while the isSupport* methods
     * use the copy parsed in initSDK.
     */
    public static String getSupportedMethods() {
        return Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_GetEnableInterface();
    }

    /**
     * True only when the value stored under "arg" is exactly the string "Enabled". With
     * {"Logout":"Enabled"}, arg "Logout" gives true. A value of "Disabled", or a key that is
     * absent, gives false, the second through the caught JSONException.
     */
    public static boolean isSupport(HashMap<String, String> params) {
        String key = params.get("arg");
        if (SDKUtils.getInstance().enableJson == null) {
            return false;
        } else {
            try {
                return SDKUtils.getInstance().enableJson.getString(key).equals("Enabled");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Works the same way as isSupport, with the fixed key "UserCenter". The next two checks use
     * "Logout" and "SwitchAccount".
     */
    public static boolean isSupportAccountCenter() {
        if (SDKUtils.getInstance().enableJson == null) {
            return false;
        } else {
            try {
                return SDKUtils.getInstance().enableJson.getString("UserCenter").equals("Enabled");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Does not consult enableJson; it returns true even before initSDK has parsed it.
     */
    public static boolean isSupportExit() {
        return true;
    }

    public static boolean isSupportLogout() {
        if (SDKUtils.getInstance().enableJson == null) {
            return false;
        } else {
            try {
                return SDKUtils.getInstance().enableJson.getString("Logout").equals("Enabled");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static boolean isSupportSwitchAccount() {
        if (SDKUtils.getInstance().enableJson == null) {
            return false;
        } else {
            try {
                return SDKUtils.getInstance().enableJson.getString("SwitchAccount").equals("Enabled");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static String getServiceId() {
        return Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).getServiceId();
    }

    public static String getChannelId() {
        return Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).getChannelId();
    }

    public  static String getServiceCode() {
        return Brasaria_ServiceCode_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_getServiceCode("");
    }

    /**
     * Held per instance, so each initSDK starts it at null until the new instance's JSON is
     * parsed.
     */
    public JSONObject enableJson = null;

    public static String getDeviceGroupId() {
        return "";
    }

    public static String getLocaleId() {
        return "";
    }

    public static String getOpId() {
        return "";
    }

    public static String getCurrChannelName() {
        return "";
    }

    /**
     * Only reports the back key to Lua as code 30, which leaves Lua to decide whether to show the
     * exit dialog through showExitDialog.
     */
    public void appTouchDeviceBack() {
        gcb.finish(30, "{}");
    }

    /**
     * If the SDK then calls brasaria_callBackListener's Brasaria_ExitGame, that callback finishes
     * the activity.
     */
    public static String showExitDialog(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.getInstance().exit();
            }
        });
        return VOID;
    }

    private static boolean brasariaSdkDebug = false;

    public void exit() {
        Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_ExitGame(true);
    }

    /**
     * These lifecycle methods do nothing by themselves. Each forwards to the matching
     * Brasaria_Entry hook, so the SDK sees an event only if the activity's own callback calls the
     * method.
     */
    public void onPause() {
        Brasaria_Entry.getInstance(activity).Brasaria_onPause();
    }

    public void onRestart() {
        Brasaria_Entry.getInstance(activity).Brasaria_onRestart();
    }

    public void onResume() {
        Brasaria_Entry.getInstance(activity).Brasaria_onResume();
    }

    public void onStart() {
        Brasaria_Entry.getInstance(activity).Brasaria_onStart();
    }

    public void onStop() {
        Brasaria_Entry.getInstance(activity).Brasaria_onStop();
    }

    public void onDestroy() {
        Brasaria_Entry.getInstance(activity).Brasaria_onDestroy();
        // Killing the process right after the SDK's destroy hook means no later callbacks run.
        // Every static field here, including gcb, the flags and the _isMIUI cache, starts fresh on
        // the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * BasicSDK sees the result before Brasaria_Entry. Both always receive it, whatever the request
     * code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BasicSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        Brasaria_Entry.getInstance(activity).Brasaria_onActivityResult(requestCode, resultCode, data);
    }

    public void attachBaseContext(Context base) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Brasaria_Entry.getInstance(activity).Brasaria_onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        Brasaria_Entry.getInstance(activity).Brasaria_onNewIntent(intent);
    }

    /**
     * Finishes the activity directly and skips Brasaria_ExitGame, unlike exit().
     */
    public static void exitGame() {
        getInstance().activity.finish();
    }

    /**
     * Must be set by setApplication before onApplicationCreate runs. Otherwise
     * BasicSDK.initApplication receives null.
     */
    private static Application application = null;

    public static void setApplication(Application application) {
        SDKUtils.application = application;
    }

    public static void onApplicationCreate() {
        BasicSDK.getInstance().initApplication(application);
    }

    public static String getDeviceID() {
        return BasicSDK.getInstance().getDeviceID();
    }

    public static String getDeviceInfo() {
        return BasicSDK.getInstance().getDeviceInfo();
    }

    /**
     * Set true while a screenshot listener registered here is active, and cleared by
     * unRegisterScreenshotNotification. It keeps a second register call from adding another
     * listener.
     */
    private static boolean isRegisterScreenshotNotification = false;
    
    /**
     * Returns without registering on PC-like devices. Otherwise each screenshot reaches Lua as
     * code 25 with the image path.
     */
    public static void registerScreenshotNotification() {
        boolean notNeedCheckStoragePermission = isNotNeedCheckStoragePermission(null).equals("1");
        if (notNeedCheckStoragePermission) {
            return;
        }
        
        if (isRegisterScreenshotNotification) {
            return;
        }

        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRegisterScreenshotNotification = true;
                BasicSDK.getInstance().registerScreenshotNotification(getInstance().activity, new BasicSDKScreenshotListener() {
                    @Override
                    public void onShot(String imagePath) {
                        gcb.finish(25, imagePath);
                    }
                }, 1);
            }
        });
    }
    
    public static void unRegisterScreenshotNotification() {
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRegisterScreenshotNotification = false;
                // Unregistering reuses the same BasicSDK call, with a null listener and 0 as the
                // last argument in place of 1.
                BasicSDK.getInstance().registerScreenshotNotification( getInstance().activity, null, 0);
            }
        });
    }

    /**
     * "type" is parsed only to check it is a number; a missing or non-numeric value throws before
     * any page opens. hideBtns is on only when it parses to 1. Only the hideBtns path uses
     * Brasaria_WebView_Entry.
     */
    public static void loadUrl(HashMap<String, String> params) {
        String url = params.get("url");
        Integer.parseInt(params.get("type"));
        boolean hideBtns = false;
        if (params.get("hideBtns") != null) {
            if  (Integer.parseInt(params.get("hideBtns")) == 1) {
                hideBtns = true;
            }
        }

        if (hideBtns) {
            Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url, true);
        } else {
            Brasaria_Entry.getInstance(SDKUtils.getInstance().activity).Brasaria_OpenSpecificWebView(url);
        }
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator)getInstance().activity.getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        // In the Vibrator pattern form, the first value is the wait before vibrating and the
        // second is the time on, in milliseconds, so this waits 100 ms and vibrates 400 ms. A
        // repeat index of -1 plays it once.
        long[] pattern = { 100, 400 };
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Asks AppOpsManager by reflection whether the notification op is allowed for this app's uid
     * and package. Any reflective failure is logged and the method returns false, which Lua cannot
     * tell apart from "notifications off".
     */
    public static boolean isNotificationEnabled() {
        Context mContext = getInstance().activity.getApplicationContext();
        AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        final Context context = mContext.getApplicationContext();
        final String pkg = context.getPackageName();
        final int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
            // Integer.class only fills the argument.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, new Object[] { Integer.valueOf(value), Integer.valueOf(uid), pkg }) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the settings screen. If isMIUI is true, the app-details screen opens. Otherwise API 26
     * (O) and newer open the app's notification settings, and older versions open app details.
     * NEW_TASK is needed because the intent is started from the application context, not from an
     * activity.
     */
    public static void jumpToSetting() {
        Context context = getInstance().activity.getApplicationContext();
        if (isMIUI()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        }
    }

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String EMPTY = "";
    /**
     * A three-state cache for isMIUI: -1 means not yet checked, 0 means no, and 1 means yes.
     */
    private static int _isMIUI = -1;

    /**
     * Calls the static get(key, default) of android.os.SystemProperties by reflection, so clz as
     * the receiver is ignored. Any exception returns defaultValue, which here is EMPTY.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Above API 25 (N_MR1), the three keys are read as system properties. Otherwise
     * /system/build.prop is parsed. Any key present gives 1. The cache is set to 0 before
     * checking, so a build.prop read failure returns false and later calls return false from the
     * cache without trying again.
     */
    public static boolean isMIUI() {
        if (_isMIUI != -1) {
            return _isMIUI == 1;
        }
        _isMIUI = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, EMPTY))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, EMPTY))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, EMPTY))) {
                _isMIUI = 1;
            }
            return _isMIUI == 1;
        } else {
            Properties prop = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(in);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            boolean uiVersionCode = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;

            if (uiVersionCode) {
                _isMIUI = 1;
            }
            return _isMIUI == 1;
        }
    }

    /**
     * The display name is dirName + "_" + current millis + ".jpg", for example "shot_<millis>.jpg"
     * for dirName "shot". Success sends 17 and an I/O failure sends 18. When insert returns null,
     * nothing is sent. A path BitmapFactory cannot decode sends 18 and inserts nothing.
     */
    public static void saveImageToPhoto(HashMap<String, String> params) {
        String image_path = params.get("path");
        String picName = params.get("dirName");
        Context context = getInstance().activity.getApplicationContext();
        // Decodes the whole file into memory first. It is then re-encoded, so a PNG source is
        // saved as a JPEG at quality 100.
        Bitmap bmp = BitmapFactory.decodeFile(image_path);
        if (bmp == null) {
            gcb.finish(18, "");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, picName + "_" + System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                // 广播通知相册刷新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                gcb.finish(17, "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                gcb.finish(18, "");
            } catch (IOException e) {
                e.printStackTrace();
                gcb.finish(18, "");
            }

        }
    }

    /**
     * Reports the static flag that onLuaInitFinish sets, letting Java code check whether Lua has
     * finished starting.
     */
    public boolean hasLuaInit() {
        return hasLuaInit;
    }

    public static void initVoice(HashMap<String, String> params) {
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void startRecord(HashMap<String, String> params) {
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void stopRecord(HashMap<String, String> params) {
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void playVoice(HashMap<String, String> params) {
        getInstance().activity.runOnUiThread(new Runnable() {
            String id = params.get("id");
            public void run() {
            }
        });
    }
    
    public static void stopVoice(HashMap<String, String> params) {
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void sendVoice(String id, String path) {
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Checks microphone access by starting a real 44100 Hz stereo 16-bit recording. The return in
     * finally wins whenever the recorder is not in the recording state, giving "0" even after a
     * caught IllegalStateException. Only a recorder that actually started is stopped and gives
     * "1".
     */
    public static String checkRecordPermission(HashMap<String, String> params) {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            ar.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                ar.release();
                return "0";
            }
            ar.stop();
            ar.release();
        }
        return "1";
    }
    // 获取sdcard根路径
    public static String getSdcardRootPath() {

        String sdcardRootPath = "/sdcard/"; // 需要返回的SD卡路径

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File sdcardRoot = Environment.getExternalStorageDirectory();

            if (sdcardRoot != null) {
                sdcardRootPath = sdcardRoot.toString();

                if (!sdcardRootPath.endsWith("/")) {
                    sdcardRootPath = sdcardRootPath + "/";
                }
            }
        }
        return sdcardRootPath;
    }

    /**
     * Lines are joined with no separator, so an asset holding "a" and "b" on two lines returns
     * "ab". A read error returns whatever was read before it, and a missing file returns "".
     */
    public static String readAssetsFile(HashMap<String, String> params) {
        String fileName = params.get("filePath");
        if (fileName == null  || fileName.equals("")) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = getInstance().activity.getAssets();
            BufferedReader rd= new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line="";
            while((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Removes "reportUrl" from the caller's own map, then sends each remaining entry as a string
     * field. For example, {reportUrl:u, os:"13"} posts {"os":"13"} to u. Success sends the server
     * message as code 27, and failure sends nothing.
     */
    public static void reportDeviceInfo(HashMap<String, String> params) {
        String reportUrl = params.get("reportUrl");
        params.remove("reportUrl");

        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String text = params.get(key);
                jsonObject.put(key, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BasicSDK.getInstance().reportDeviceInfo(reportUrl, jsonObject, new BasicSDKReportListener() {
            @Override
            public void onSuccess(int code, String msg) {

                gcb.finish(27, msg);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public static String getCpuTemp(HashMap<String, String> params) {
        return String.valueOf(BasicSDK.getInstance().getCpuTemp());
    }

    public static String getGpuTemp(HashMap<String, String> params) {
        return String.valueOf(BasicSDK.getInstance().getGpuTemp());
    }

    public static void reportDeviceLog(HashMap<String, String> params) {
        String reportUrl = params.get("reportUrl");
        // Putting a null value into a JSONObject removes the key, so a missing indexStr or
        // jsonData makes getString throw. text then stays "" and an empty body is still sent.
        // Otherwise the body is indexStr, the platform line separator, then jsonData. Success
        // sends code 28.
        JSONObject jsonObject = new JSONObject();
        String text = "";
        try {
            jsonObject.put("indexStr", params.get("indexStr"));
            jsonObject.put("jsonData", params.get("jsonData"));
            String indexStr = jsonObject.getString("indexStr");
            String jsonData = jsonObject.getString("jsonData");
            text = indexStr + System.getProperty("line.separator") + jsonData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        BasicSDK.getInstance().reportDeviceInfoByString(reportUrl, text, new BasicSDKReportListener() {
            @Override
            public void onSuccess(int code, String msg) {
                gcb.finish(28, msg);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Opens the launcher activity of a fixed external package as a new task. If that app is not
     * installed, startActivity throws, and the exception is caught and only logged.
     */
    public static void gotoWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            _instance.activity.startActivity(intent);
        } catch (Exception e) {
            Logger.info("检查到您手机没有安装微信");
        }
    }

    private static boolean isListenerFocus = false;

    /**
     * Only the exact string "true" turns focus reporting on. Any other value, or a missing key,
     * turns it off.
     */
    public static void listenerFocusChange(HashMap<String, String> params) {
        String isListener = params.get("isListener");
        if (isListener != null && isListener.equals("true")) {
            isListenerFocus = true;
        } else {
            isListenerFocus = false;
        }
    }

    /**
     * While reporting is on, each focus change reaches Lua as code 29 with {"hasFocus":1} or
     * {"hasFocus":0}.
     */
    public static void onWindowFocusChanged(boolean hasFocus) {
        if (isListenerFocus) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("hasFocus", hasFocus ? 1 : 0);
                gcb.finish(29, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Elapsed milliseconds between the time recorded by the activity's getGaneStartTime and now.
     * Each call measures again, so the value keeps growing.
     */
    public static String getGameStartCostTime(HashMap<String, String> params) {
        long ganeStartTime = getInstance().activity.getGaneStartTime();
        long endTime = System.currentTimeMillis();
        return String.valueOf(endTime - ganeStartTime);
    }

    public static String hasLoadLaunchImage(HashMap<String, String> params) {
        if ( getInstance().activity.hasLoadLaunchImage()) {
           return "1";
        }
        return "0";
    }

    public static String closeLaunchImage(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.getInstance().activity.removeLaunchImage();
            }
        });
        return VOID;
    }

    /**
     * Falls back to "gamestudio" if the package lookup throws.
     */
    public static String getPackageName(HashMap<String, String> params) {
        String packageName;
        try {
            PackageInfo packageInfo = getInstance().activity.getPackageManager().getPackageInfo(getInstance().activity.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            packageName =  "gamestudio";
        }
        return packageName;
    }

    /**
     * Resolves the application label through its resource id. If the package lookup fails, "" is
     * returned.
     */
    public static String getDisplayName(HashMap<String, String> params) {
        String displayName = "";
        try {
            PackageInfo packageInfo = getInstance().activity.getPackageManager().getPackageInfo(getInstance().activity.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int stringId = applicationInfo.labelRes;
            displayName = getInstance().activity.getResources().getString(stringId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * Checks READ_MEDIA_IMAGES on Android 13 and newer and WRITE_EXTERNAL_STORAGE on older
     * versions. It returns "1" exactly when BasicSDK.checkIsAskPermission returns true.
     */
    public static String checkStoragePermission(HashMap<String, String> params) {
        boolean isNotAsk = false;
        if (VersionHelper.isAndroid13Plus()) {
            isNotAsk = BasicSDK.getInstance().checkIsAskPermission(getInstance().activity, "android.permission.READ_MEDIA_IMAGES");
        } else {
            isNotAsk = BasicSDK.getInstance().checkIsAskPermission(getInstance().activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (isNotAsk) {
            return "1";
        } else {
            return "0";
        }
    }

    public static String requestSavePermission(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> permissionList = new ArrayList<String>();

                if (VersionHelper.isAndroid13Plus()) {
                    permissionList.add("android.permission.READ_MEDIA_IMAGES");
                } else {
                    permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                }

                BasicSDK.getInstance().requestPermission(SDKUtils.getInstance().activity, permissionList, new BasicSDKPermissionListener() {
                        @Override
                        public void finish(int code) {
                            // A grant first starts BasicSDK's screenshot listener, which sends
                            // code 25 per shot, and then sends 58. Denial sends 56, and permanent
                            // denial sends 57. This listener does not set
                            // isRegisterScreenshotNotification.
                            if (code == 0) {
                                System.out.println("注册截屏监听消息");
                                BasicSDK.getInstance().startScreenshotListener(SDKUtils.getInstance().activity, new BasicSDKScreenshotListener() {
                                    @Override
                                    public void onShot(String imagePath) {
                                        System.out.println("devlog imagePath2="+imagePath);
                                        gcb.finish(25, imagePath);
                                    }
                                }, 1);
                                gcb.finish(58, "");
                            } else if (code == 1) {
                                System.out.println("用户拒绝");
                                gcb.finish(56, "");
                            } else if (code == 2) {
                                System.out.println("用户拒绝,且永不提示");
                                gcb.finish(57, "");
                            }
                        }
                    });
                }
        });
        return VOID;
    }

    /**
     * Below Android 13 the Runnable does nothing. On 13 and newer, the grant result is only
     * printed and Lua receives no code.
     */
    public static String requestNotificationPermission(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VersionHelper.isAndroid13Plus()) {
                    ArrayList<String> permissionList = new ArrayList<String>();
                    permissionList.add("android.permission.POST_NOTIFICATIONS");

                    BasicSDK.getInstance().requestPermission(SDKUtils.getInstance().activity, permissionList, new BasicSDKPermissionListener() {
                        @Override
                        public void finish(int code) {
                            if (code == 0) {
                                System.out.println("notification accept.");
                            } else if (code == 1) {
                                System.out.println("用户拒绝");
                                System.out.println("notification refuse.");
                            } else if (code == 2) {
                                System.out.println("notification forever.");
                            }
                        }
                    });
                }
            }
        });
        return VOID;
    }

    public static String goSaveAppSetting(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasicSDK.getInstance().goAppSetting(SDKUtils.getInstance().activity);
            }
        });
        return VOID;
    }

    public static String showSettingDialog(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasicSDK.getInstance().showSettingDialog(SDKUtils.getInstance().activity, true);
            }
        });
        return VOID;
    }

    /**
     * The manifest's targetSdkVersion as decimal text, for example "33".
     */
    public static String getTargetSdkVersion(HashMap<String, String> params) {
        int targetSdkVersionCode = getInstance().activity.getApplicationInfo().targetSdkVersion;
        return "" + targetSdkVersionCode;
    }

    public static String copyWithString(final HashMap<String, String> paramMap) {
        final Activity activity = getInstance().activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String content = paramMap.get("content");
                Logger.info("devlog content="+content);
                if (content != null && !"".equals(content)){
                    // Below API 11 (HONEYCOMB) the plain setText call is used; newer versions set
                    // a plain-text ClipData labelled "label". Missing or empty content leaves the
                    // clipboard unchanged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(content);
                    } else {
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", content);
                        clipboardManager.setPrimaryClip(clipData);
                    }
                }
            }
        });
        return VOID;
    }

    public static String getVersionCode(HashMap<String, String> params) {
        return Integer.toString(BasicSDK.getInstance().getMystiquePackage().getVersionCode());
    }

    public static String getVersionText(HashMap<String, String> params) {
        return BasicSDK.getInstance().getMystiquePackage().getVersionText();
    }

    public static String restartSelfApp(HashMap<String, String> params) {
        SDKUtils.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = SDKUtils.getInstance().activity;
                // CLEAR_TOP with NEW_TASK starts the launch activity afresh. System.exit(0) right
                // after ends this process, so the app comes back with all static state reset.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                System.exit(0);
            }
        });
        return VOID;
    }

    /**
     * Only setResumeOvertimeData changes these, and Java code reads them through the two getters.
     * The limit defaults to 3000 ms.
     */
    private static boolean isHandleOvertime = false;

    private static int maxOvertimeMSec = 3000;

    public static boolean isHandleOvertime() {
        return isHandleOvertime;
    }

    public static int getMaxOvertimeMSec() {
        return maxOvertimeMSec;
    }
    
    /**
     * isHandleOvertime can only become true: passing "false" leaves a previous true in place. A
     * non-numeric limit such as "3s" throws inside the try and is silently ignored, keeping the
     * old limit, while a "true" flag read earlier in the same call still holds.
     */
    public static String setResumeOvertimeData(HashMap<String, String> params) {
        try {
            String isHandleOvertimeValue = params.get("isHandleOvertime");
            if (isHandleOvertimeValue != null && isHandleOvertimeValue.equals("true")) {
                isHandleOvertime = true;
            }

            String maxOvertimeMSecValue = params.get("maxOvertimeMSec");
            if (maxOvertimeMSecValue != null && !maxOvertimeMSecValue.equals("")) {
                maxOvertimeMSec = Integer.valueOf( maxOvertimeMSecValue);
            }
        } catch(Exception e) {

        }

        return VOID;
    }

    /**
     * The system default locale's language and country codes, for example "en" and "US".
     */
    public static String getLangCode(HashMap<String, String> params) {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode(HashMap<String, String> params) {
        return Locale.getDefault().getCountry();
    }

    /**
     * Set once by onLuaInitFinish and never cleared by this class.
     */
    private static boolean hasLuaInit = false;

    public static String onLuaInitFinish(HashMap<String, String> params) {
        hasLuaInit = true;
        return VOID;
    }

    public static String updateLocale(HashMap<String, String> params) {
        // 2, 3 and 4 select German, French and Spanish, and any other number selects the GB
        // locale. A missing or non-numeric localeId throws NumberFormatException back to the Lua
        // call.
        int localeId = Integer.valueOf(params.get("localeId"));
        Logger.info("localeId=" + localeId);
        if (localeId == 2) {
            Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_DE);
        } else if (localeId == 3) {
            Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_FR);
        } else if (localeId == 4) {
            Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_ES);
        } else {
            Brasaria_LocaleUtils.updateLocale(getInstance().activity, Brasaria_LocaleUtils.LOCALE_GB);
        }
        return VOID;
    }

    /**
     * "" until the invite-data spread event arrives. It may then be null if that event carried
     * null.
     */
    public static String getInviteData(HashMap<String, String> params) {
        return inviteData;
    }

    /**
     * Counts entries in the sysfs cpu folder whose whole name is "cpu" plus exactly one digit, so
     * cpu0 to cpu9 count and cpu10 does not. If listFiles returns null, the resulting exception is
     * caught and "4" is returned.
     */
    public static String getCPUCount(HashMap<String, String> params) {
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return Integer.toString(files.length);
        } catch (Exception e) {
            return Integer.toString(4);
        }
    }

    /**
     * Reads the bind state synchronously from the spread call's return value. A null result is
     * reported as "0".
     */
    public static String checkBindAccount(HashMap<String, String> params) {
        String result = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("us_checkBindAccount");
        if (result == null) {
            result = "0";
        }
        return result;
    }

    /**
     * Results the SDK reports under the Ucenter_BindAccount ids reach Lua as codes 73 or 74
     * through the spreads callback.
     */
    public static void ucenterBindAccount() {
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("us_BindAccount");
    }

    /**
     * The SDK's spread event with this same id reaches Lua as code 69 through
     * initBrasariaSpreadsFunc.
     */
    public static void callClearAccount(HashMap<String, String> params) {
        System.out.println("callClearAccount in java");
        getInstance().activity.runOnUiThread(new Runnable() {
            public void run() {
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("CloseAccountWithUserInfo");
            }
        });
    }

    /**
     * Copies the string map into an Object map, because this spread overload takes the map first
     * and the id second.
     */
    public static void setCustomUserInfo(HashMap<String, String> params) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            param.put(key, params.get(key));
        }
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(param, "msdk_setUserInfo");
    }

    /**
     * The spread receives actionDesc before logContent, which is the reverse of the order they are
     * read from params.
     */
    public static void sendCustomTrackEventLog(HashMap<String, String> params) {
        String logContent = params.get("logContent");
        String actionDesc = params.get("actionDesc");
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("msdk_sendTrackEventLog",  actionDesc, logContent);
    }

    public static void sendTrackAttributionEventLog(HashMap<String, String> params) {
        String logKey = params.get("logKey");
        String logContent = params.get("logContent");
        Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("msdk_sendTrackAttributionEventLog", logKey, logContent);
    }

    /**
     * Nothing is sent when "resVersion" is missing.
     */
    public static void updateClientVersion(HashMap<String, String> params) {
        String clientVersion = params.get("resVersion");
        if (clientVersion != null) {
            Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("msdk_updateClientVersion", clientVersion);
        }
    }

    /**
     * Both getters call the spread synchronously and return a fixed placeholder string when the
     * SDK returns null, so Lua always gets a non-null value.
     */
    public static String getDID(HashMap<String, String> params) {
        String did = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("msdk_getDid");
        if (did == null) {
            did = "jdid";
        }
        return did;
    }

    public static String getCallbackInfo(HashMap<String, String> params) {
        String callbackInfo = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("msdk_getCallbackInfo");
        if (callbackInfo == null) {
            callbackInfo = "jcallbackInfo";
        }
        return callbackInfo;
    }

    /**
     * A missing configKey returns "" without asking SDKGameExtHelper.
     */
    public static String getSdkGameExtValue(HashMap<String, String> params) {
        String configKey = params.get("configKey");
        String value = "";
        if (configKey != null) {
            value = SDKGameExtHelper.getSdkGameExtValue(configKey);
        }

        return value;
    }

    public enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Written only by the invite-data branch of the spreads callback and read by getInviteData.
     */
    private static String inviteData = "";

    /**
     * The single route for results to Lua, set by initSDK through setCallbacker. Every gcb.finish
     * call before then throws NullPointerException.
     */
    private static SDKCallbacker gcb;

    public static void showAD() {
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("msg", "showAD");
            }
        });
    }

    /**
     * Unlike loadUrl, this runs on the UI thread, uses Brasaria_Entry_Model.mActivity, and has no
     * hideBtns option.
     */
    public static void opGameShowWebview(HashMap<String, String> params){
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("msg", "opGameShowWebview");
                String url = params.get("url");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_OpenSpecificWebView(url);
            }
        });
    }

    /**
     * The spread gets text and then sharekey. Any invite data that follows arrives as code 63.
     */
    public static void callShareOpenInstall(HashMap<String, String> params){
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("msg", "callShareOpenInstall");
                String text = params.get("text");
                String sharekey = params.get("sharekey");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("OpenInstall_sendShareInvite",  text, sharekey);
            }
        });
    }



    /**
     * funcName is used as the spread id itself. Friend_Invitation also passes title and msg and is
     * answered by codes 37 or 38. Every other name is sent alone, and its result comes back under
     * the spread codes 31 to 39. An empty or missing funcName does nothing.
     */
    public static String callFacebookFunc(HashMap<String, String> params){
        String funcName = params.get("funcName");
        Logger.info("callFacebookFunc funcName=" + funcName);
        if (funcName != null && !funcName.equals("")) {
            if (funcName.equals("Friend_Invitation")) {
                String title = params.get("title");
                String msg = params.get("msg");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, title, msg);
            } else {
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName);
            }
        }
        return VOID;
    }

    public static String callKakaoFunc(HashMap<String, String> params){
        String funcName = params.get("funcName");
        if (funcName != null && !funcName.equals("")) {
            // For these names msg is the first spread argument, ahead of funcName, unlike the
            // other call*Func methods. The image variant adds imgPath last. Results return as
            // codes 46 to 51.
            if (funcName.equals("Kakao_SendGameMessage") || funcName.equals("Kakao_SendRecommendedInviteMessage")) {
                String userId = params.get("userId");
                String msgTemplateId = params.get("msgTemplateId");
                String msg = params.get("msg");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(msg, funcName, userId, msgTemplateId);
            } else if (funcName.equals("Kakao_SendImageMessage")) {

                String userId = params.get("userId");
                String msgTemplateId = params.get("msgTemplateId");
                String msg = params.get("msg");
                String imgPath = params.get("imgPath");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(msg, funcName, userId, msgTemplateId, imgPath);
            } else {
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName);
            }
        }
        return VOID;
    }

    public static String callLineFunc(HashMap<String, String> params){
        String funcName = params.get("funcName");
        if (funcName != null && !funcName.equals("")) {
            // Two groups are handled. The friend queries pass beginPos and endPos, and the send
            // calls pass every param except funcName as a map. Any other name does nothing.
            if (funcName.equals("LineGetFriends") || funcName.equals("LineGetGameFriends")) {
                String beginPos = params.get("beginPos");
                String endPos = params.get("endPos");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, beginPos, endPos);
            } else if (funcName.equals("LineSendMessage") || funcName.equals("LineSendTimeLine")) {
                HashMap<String, Object> myParams = new HashMap<String, Object>();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    if (!key.equals("funcName")) {
                        myParams.put(key, params.get(key));
                    }
                }
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(myParams, funcName);
            }
        }
        return VOID;
    }

    public static String callTwitterFunc(HashMap<String, String> params){
        String funcName = params.get("funcName");
        return VOID;
    }

    /**
     * The check path passes goodId alone, and the consume path passes goodId and five role and
     * server fields in a fixed order. Results return as codes 52/53 and 54/55.
     */
    public static String callGooglePreRegistrationFunc(HashMap<String, String> params){
        String funcName = params.get("funcName");
        Logger.info("callGooglePreRegistrationFunc funcName=" + funcName);
        if (funcName != null && !funcName.equals("")) {
            if (funcName.equals("CheckGooglePreRegistrationCode")) {
                String goodId = params.get("goodId");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, goodId);
            } else if (funcName.equals("ConsumeGooglePreRegistrationCode")) {
                String goodId = params.get("goodId");
                String roleId = params.get("roleId");
                String roleName = params.get("roleName");
                String serverId = params.get("serverId");
                String addr = params.get("addr");
                String customParams = params.get("customParams");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, goodId, roleId, roleName, serverId, addr, customParams);
            }
        }
        return VOID;
    }

    /**
     * Only the one matching funcName is sent, with "url" as its argument. Other names are ignored.
     */
    public static String callCheckGooglePromotionCode(HashMap<String, String> params){
        String funcName = params.get("funcName");
        Logger.info("callCheckGooglePromotionCode funcName=" + funcName);
        if (funcName != null && !funcName.equals("")) {
            if (funcName.equals("CheckGooglePromotionCode")) {
                String url = params.get("url");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, url);
            }
        }
        return VOID;
    }

    /**
     * Sends url and custom. The result comes back through the spreads callback as code 71 or 72.
     */
    public static String callCheckGoogleEapCode(HashMap<String, String> params){
        String funcName = params.get("funcName");
        Logger.info("callCheckGoogleEapCode funcName=" + funcName);
        if (funcName != null && !funcName.equals("")) {
            if (funcName.equals("CheckGoogleEapCode")) {
                String url = params.get("url");
                String custom = params.get("custom");
                Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(funcName, url, custom);
            }
        }
        return VOID;
    }

    /**
     * Does nothing unless id, x and y are all present. Non-numeric values throw
     * NumberFormatException. The tap is a down then an up for the same id at the same point, sent
     * straight to the GL surface view.
     */
    public static String sendTouchEvent(HashMap<String, String> params) {
        if (params.get("id") != null && params.get("x") != null && params.get("y") != null) {
            int id = Integer.valueOf(params.get("id"));
            float x = Float.valueOf(params.get("x"));
            float y = Float.valueOf(params.get("y"));
            if ("1".equals(params.get("isCancel"))) {
                // cancel ten pointers at the given position before the tap
                int[] ids = new int[10];
                float[] xs = new float[10];
                float[] ys = new float[10];
                for (int i = 0; i < 10; i++) {
                    ids[i] = i;
                    xs[i] = x;
                    ys[i] = y;
                }
                // isCancel "1" first cancels pointer ids 0 to 9 at the tap point, so touches still
                // held do not merge with the tap that follows.
                getInstance().activity.getGLSurfaceView().handleActionCancel(ids, xs, ys);
            }
            getInstance().activity.getGLSurfaceView().sendTouchDownEvent(id, x, y);
            getInstance().activity.getGLSurfaceView().sendTouchUpEvent(id, x, y);
            Logger.info("googleback sendTouchEvent in Java.x=" + x + ",y=" + y);
        }
        return VOID;
    }

}
