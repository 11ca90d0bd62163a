// Stand-in for the Mystique BasicSDK library (not available here). It does the work the game calls
// for: device id and info, a MediaStore screenshot observer, permission requests (through
// BasicPermissionActivity), device report POSTs, temperatures from /sys and the settings screen.
package com.mystique.basic.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mystique.basic.interfaces.BasicSDKPermissionListener;
import com.mystique.basic.interfaces.BasicSDKReportListener;
import com.mystique.basic.interfaces.BasicSDKScreenshotListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class BasicSDK {
    private static final String PREFS = "basic_sdk";
    private static final String KEY_UUID = "device_uuid";
    private static final String THERMAL_DIR = "/sys/class/thermal";

    private static final BasicSDK instance = new BasicSDK();

    private Application application;
    private Context lastContext;
    private ContentObserver screenshotObserver;
    private Context screenshotContext;
    private BasicSDKPermissionListener pendingPermissionListener;

    public static BasicSDK getInstance() {
        return instance;
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing of BasicSDK waits for an activity result.
    }

    private Context context() {
        return application != null ? application : lastContext;
    }

    private void remember(Activity activity) {
        if (activity != null) {
            lastContext = activity.getApplicationContext();
        }
    }

    /**
     * ANDROID_ID, or when the device has none, a random UUID kept in SharedPreferences.
     */
    public String getDeviceID() {
        Context ctx = context();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }

    /**
     * JSON text of the Build and display facts.
     */
    public String getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("device", Build.DEVICE);
            json.put("product", Build.PRODUCT);
            json.put("hardware", Build.HARDWARE);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            Context ctx = context();
            if (ctx != null) {
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                json.put("screenWidth", dm.widthPixels);
                json.put("screenHeight", dm.heightPixels);
                json.put("density", dm.density);
                json.put("densityDpi", dm.densityDpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * flag 1 (re)registers a MediaStore observer that reports new screenshots to the listener;
     * flag 0 unregisters it.
     */
    public void registerScreenshotNotification(Activity activity, BasicSDKScreenshotListener listener, int flag) {
        remember(activity);
        if (screenshotObserver != null) {
            screenshotContext.getContentResolver().unregisterContentObserver(screenshotObserver);
            screenshotObserver = null;
        }
        if (flag != 1) {
            return;
        }
        screenshotContext = activity.getApplicationContext();
        screenshotObserver = new ScreenshotObserver(screenshotContext, listener);
        screenshotContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);
    }

    public void startScreenshotListener(Activity activity, BasicSDKScreenshotListener listener, int flag) {
        registerScreenshotNotification(activity, listener, flag);
    }

    private static class ScreenshotObserver extends ContentObserver {
        private final Context context;
        private final BasicSDKScreenshotListener listener;
        private String lastPath;

        ScreenshotObserver(Context context, BasicSDKScreenshotListener listener) {
            super(new Handler(Looper.getMainLooper()));
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            String path = newestImagePath();
            // One screenshot can raise several changes; it is reported once.
            if (path == null || path.equals(lastPath)) {
                return;
            }
            if (path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
            }
        }

        private String newestImagePath() {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    public void reportDeviceInfo(String url, JSONObject body, BasicSDKReportListener listener) {
        post(url, String.valueOf(body), "application/json; charset=utf-8", listener);
    }

    public void reportDeviceInfoByString(String url, String body, BasicSDKReportListener listener) {
        post(url, body, "text/plain; charset=utf-8", listener);
    }

    /**
     * POSTs on a background thread. 2xx goes to onSuccess with the reply text, other statuses to
     * onFail with the reply text, and exceptions to onFail(-1, message). Listeners run on that
     * thread.
     */
    private void post(final String url, final String body, final String contentType, final BasicSDKReportListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                    int code = conn.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    String reply = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
                    if (ok) {
                        listener.onSuccess(code, reply);
                    } else {
                        listener.onFail(code, reply);
                    }
                } catch (Exception e) {
                    listener.onFail(-1, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "BasicSDK-report").start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public float getCpuTemp() {
        return readZoneTemp("cpu");
    }

    public float getGpuTemp() {
        return readZoneTemp("gpu");
    }

    /**
     * Degrees from the first thermal zone whose type mentions the word, or -1 when none can be read.
     */
    private float readZoneTemp(String word) {
        File[] zones = new File(THERMAL_DIR).listFiles();
        if (zones == null) {
            return -1;
        }
        Arrays.sort(zones);
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            try {
                String type = readText(new File(zone, "type"));
                if (!type.toLowerCase(Locale.ROOT).contains(word)) {
                    continue;
                }
                return Long.parseLong(readText(new File(zone, "temp"))) / 1000f;
            } catch (Exception e) {
                // Unreadable zone: try the next one.
            }
        }
        return -1;
    }

    private static String readText(File file) throws java.io.IOException {
        return readAll(new FileInputStream(file)).trim();
    }

    /**
     * True when the permission is already granted, so there is no need to ask.
     */
    public boolean checkIsAskPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All granted answers 0 at once. Otherwise BasicPermissionActivity asks and reports through
     * onPermissionResult.
     */
    public void requestPermission(Activity activity, List<String> permissions, BasicSDKPermissionListener listener) {
        remember(activity);
        boolean allGranted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            listener.finish(0);
            return;
        }
        pendingPermissionListener = listener;
        Intent intent = new Intent(activity, BasicPermissionActivity.class);
        intent.putExtra(BasicPermissionActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivity(intent);
    }

    void onPermissionResult(int code) {
        BasicSDKPermissionListener listener = pendingPermissionListener;
        pendingPermissionListener = null;
        if (listener != null) {
            listener.finish(code);
        }
    }

    public void goAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void showSettingDialog(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage("Permission is needed. Open settings to allow it.")
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goAppSetting(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public MystiquePackage getMystiquePackage() {
        Context ctx = context();
        int versionCode = -1;
        String versionText = "";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
            versionText = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MystiquePackage(versionCode, versionText);
    }

    /** The app's versionCode and versionName. */
    public static class MystiquePackage {
        private final int versionCode;
        private final String versionText;

        MystiquePackage(int versionCode, String versionText) {
            this.versionCode = versionCode;
            this.versionText = versionText;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionText() {
            return versionText;
        }
    }
}
