/*
 * Sets up Mars xlog file logging, writes tagged log entries to both the console wrapper and xlog,
 * and uploads finished log files through a server-issued presigned URL. initXLog reads settings
 * from shared preferences, opens xlog under the cache path and then flushes. Each heartbeat,
 * capped at MAX_HEART_TIMES per init, calls checkToUploadXLog. That call either requests a
 * presigned URL for one chosen file and PUTs it, or deletes that file when uploading is disabled.
 * The isUploading flag and the awsParamItem field are instance state shared between the request
 * and its asynchronous callback.
 */
package com.cynorix.msdk.core.xlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class XLogger {

    /**
     * Set from the app config "domain" entry on every initXLog and used as the host for the
     * presign request.
     */
    private static String API_DOMAIN = "";

    private static final String TAG = "XLogger";

    /**
     * Category labels passed as the first argument of d, w and e; they end up inside the
     * LoggerItem text.
     */
    public static final String XLOG_INIT_XLOG = "init_xLog";
    public static final String XLOG_GET_DID = "get_did";
    public static final String XLOG_UPLOAD_DID = "upload_did";
    public static final String XLOG_GET_UPLOAD_URL = "get_upload_url";
    public static final String XLOG_UPDATE_CONFIG = "update_config";
    public static final String XLOG_DELETE_LOCAL_FILE = "delete_local_file";
    public static final String XLOG_TRACE_LOG = "trace_log";
    public static final String XLOG_RUNTIEM_ERROR = "run_time_error";
    public static final String XLOG_TRACE_PARENT = "trace_parent";

    /**
     * Overwritten from shared preferences on init; when false, checkToUploadXLog deletes the
     * candidate file instead of uploading it.
     */
    private static boolean isEnableUploader = true;
    /**
     * Size in KB, clamped to 50..1000 on init; it is used both as the xlog per-file limit and as
     * the size above which today's file becomes uploadable.
     */
    private static int maxLogFileSize = 100;

    private static final String API_V1_PRESIGN_URL = "/tapi/v1/presign-url";

    public static final String NAME_PREFIX = "MSDKLog_And";

    private static final String MSDK_CURL_ERROR = "msdk_curl_error";

    private static volatile XLogger INSTANCE = null;

    public static XLogger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new XLogger();
        }
        return INSTANCE;
    }

    /**
     * Set true when a presign request starts and cleared on every exit path of
     * getUploadParamsFromServer and its callback, so at most one upload is in flight.
     */
    private boolean isUploading = false;

    /**
     * Reset to 0 by initXLog, so each init allows MAX_HEART_TIMES heartbeat rounds, e.g. 10 calls
     * do work and the 11th does nothing.
     */
    private int heartCount = 0;
    private int MAX_HEART_TIMES = 10;

    private int MIN_FILE_SIZE = 50;//最少设置50K
    private int MAX_FILE_SIZE = 1000;//最多设置1000K

    public void initXLog() {
        String logPath;
        String cacheDir;
        String cachePath;

        try {
            // The trace brackets the whole init; any exception ends it with false and is
            // swallowed, leaving xlog possibly unopened.
            MSDKTrace.getInstance().startTrace("MSDKInitXlogger");

            // 关闭之前的 xlog appender
            Log.appenderClose();

            // 从 SharedPreferences 读取 xlog 配置
            getContextSettingForXLog();

            // The upload flag and heartbeat counter are reset here so a re-init starts a fresh
            // upload cycle.
            API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
            isUploading = false;
            heartCount = 0;

            cachePath = getCachePath(BaseUtil.getContext());
            // Both directories sit under cachePath/files, which getXLogFiles scans recursively, so
            // files in either one are upload candidates.
            logPath = cachePath + "/files/log";
            cacheDir = cachePath + "/files/xlogCache";

            int level = Xlog.LEVEL_DEBUG;

            final Xlog xlog = new Xlog();
            // Opens the async appender with NAME_PREFIX as the file name prefix; files are later
            // matched by the ".xlog" suffix and today's yyyyMMdd string.
            Xlog.open(false, level, Xlog.AppednerModeAsync, cacheDir, logPath, NAME_PREFIX, "");
            xlog.setConsoleLogOpen(0, true);
            // 30 days expressed in seconds: 30 * 24 * 60 * 60 = 2,592,000.
            xlog.setMaxAliveTime(0, 30 * 24 * 60 * 60);
            // KB to bytes, e.g. the default 100 gives 102,400 bytes.
            xlog.setMaxFileSize(0, maxLogFileSize * 1024);

            Log.setLogImp(xlog);
            // Console echo from xlog is on only for debug builds; file output is unaffected.
            Log.setConsoleLogOpen(BaseUtil.isApkInDebug());

            d(XLOG_INIT_XLOG,"success!");

            // Flushes buffered async log data to files right after init.
            refresh();
            MSDKTrace.getInstance().endTrace("MSDKInitXlogger", true);
        } catch (Exception e) {
            MSDKTrace.getInstance().endTrace("MSDKInitXlogger", false);
        }

    }

    /**
     * Reads the upload switch (default true) and the size limit (default 100) from multi-process
     * shared preferences, then clamps the size. For example 20 becomes 50, 5000 becomes 1000 and
     * 300 stays 300. On any exception the previous static values remain.
     */
    private static void getContextSettingForXLog() {
        try {
            Context context = BaseUtil.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("MSDK_APP_CONFIG_SHARED_PREFERENCE", Context.MODE_MULTI_PROCESS);
            isEnableUploader = sharedPreferences.getBoolean("msdk_xlog_enable_sdk_log_report", true);
            maxLogFileSize = sharedPreferences.getInt("msdk_xlog_sdk_log_report_max_filesize", 100);

            //最小50K， 最大1000K
            if (maxLogFileSize < getInstance().MIN_FILE_SIZE) {
                maxLogFileSize = getInstance().MIN_FILE_SIZE;
            } else if (maxLogFileSize > getInstance().MAX_FILE_SIZE) {
                maxLogFileSize = getInstance().MAX_FILE_SIZE;

            }

            BaseUtil.MSDKLogD(TAG, "isEnableUploader=" + isEnableUploader + " maxLogFileSize=" + maxLogFileSize);

        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "getContextSettingForXLog error!");
        }
    }

    public void refresh() {
        Log.appenderFlush();
    }

    /**
     * Returns null when the scan throws or the files directory does not exist.
     */
    public ArrayList<File> getXLogFiles() {
        String filePath = "";
        try {
            filePath = getCachePath(BaseUtil.getContext()) + "/files";
            return getAllFiles(filePath, ".xlog");
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "getXLogFiles error:" + e.toString());
        }
        return null;
    }

    /**
     * Uses the external cache dir when external storage is mounted or not removable; otherwise it
     * uses the internal cache dir.
     */
    public String getCachePath(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            final File externalCacheDir = context.getExternalCacheDir();
            cachePath = externalCacheDir.getAbsolutePath();
        } else {
            final File cacheDir = context.getCacheDir();
            cachePath = cacheDir.getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Each level method formats one LoggerItem and sends the same text to the BaseUtil logger and
     * to xlog under the fixed TAG; the overloads with traceParent also attach that value to the
     * item.
     */
    public static void d(String category, String logContent) {
        LoggerItem item = new LoggerItem(category, logContent, "d");
        BaseUtil.MSDKLogD(TAG, item.toString());
        Log.d(TAG, item.toString());
    }

    public static void d(String category, String logContent, String traceParent) {
        LoggerItem item = new LoggerItem(category, logContent, "d");
        item.setTraceParent(traceParent);
        BaseUtil.MSDKLogD(TAG, item.toString());
        Log.d(TAG, item.toString());
    }

    public static void w(String category, String logContent) {
        LoggerItem item = new LoggerItem(category, logContent, "w");
        BaseUtil.MSDKLogW(TAG, item.toString());
        Log.w(TAG, item.toString());
    }

    public static void w(String category, String logContent, String traceParent) {
        LoggerItem item = new LoggerItem(category, logContent, "w");
        item.setTraceParent(traceParent);
        BaseUtil.MSDKLogW(TAG, item.toString());
        Log.w(TAG, item.toString());
    }

    public static void e(String category, String logContent) {
        LoggerItem item = new LoggerItem(category, logContent, "e");
        BaseUtil.MSDKLogE(TAG, item.toString());
        Log.e(TAG, item.toString());
    }

    public static void e(String category, String logContent, String traceParent) {
        LoggerItem item = new LoggerItem(category, logContent, "e");
        item.setTraceParent(traceParent);
        BaseUtil.MSDKLogE(TAG, item.toString());
        Log.e(TAG, item.toString());
    }

    // 检测是否需要上传xlog 文件
    public boolean checkToUploadXLog() {
        // Returns true only when a presign request was actually sent, not when the upload
        // succeeded.
        if (isEnableUploader) {
            return getUploadParamsFromServer();
        } else {
            cleanXlogFiles();
        }
        return false;
    }

    // 心跳触发动作
    public void tryToDoWorkWithHeart() {
        // Upload and trace checks run together on each counted heartbeat.
        if (heartCount < MAX_HEART_TIMES) {
            heartCount++;
            BaseUtil.MSDKLogD(TAG, "tryToDoWorkWithHeart heartCount=" + heartCount);

            //检查是否需要上传文件
            checkToUploadXLog();

            //检查是否需要上传trace文件
            checkForUpdateTraceLog();
        }
    }

    // 检测是否需要上传trace 数据
    public void checkForUpdateTraceLog() {
        // The trace is marked uploaded before its records are pushed to xlog, so a repeated check
        // does not push them twice.
        if (MSDKTrace.getInstance().isNeedUpload()) {
            // 将正在上传的修改成已经更新过
            MSDKTrace.getInstance().setUploaded();

            // 上传之前取trace的文件记录
            MSDKTrace.getInstance().uploadToXlogger();
        }
    }

    /**
     * Replaced for each upload attempt; generatePostParam and the response callback both read this
     * field, so it must hold the current file's data.
     */
    AWSParamItem awsParamItem = new AWSParamItem();

    /**
     * Picks a file, fills awsParamItem and posts it to the presign endpoint; the callback then
     * PUTs the file and deletes it on success. It returns false when busy or when no file
     * qualifies.
     */
    private boolean getUploadParamsFromServer() {
        if (isUploading) {
            BaseUtil.MSDKLogD(TAG, ">>>>>> isUploading , please wait ...");
            return false;
        } else {
            isUploading = true;
        }

        File file = getInstance().getLogFileToUpload();
        if (file == null) {
            BaseUtil.MSDKLogD(TAG, "no need upload file to upload");
            isUploading = false;
            return false;
        }
        BaseUtil.MSDKLogD(TAG, ">>>>>> start to getUploadParamsFromServer..." + file.getName());
        BaseUtil.MSDKLogD(TAG, ">>>>>> fileAbsolutePath:" + file.getAbsolutePath());

        // Must be built before generatePostParam runs in the next call, since that method reads
        // this field.
        awsParamItem = new AWSParamItem();
        awsParamItem.initAWSParamItem(file);
        android.util.Log.d(TAG, awsParamItem.toString());

        // Returns true as soon as the request is dispatched; the outcome arrives later in
        // onSuccess or onFailed.
        NetworkManager.getInstance().requestPost(generatePostParam(), API_DOMAIN, API_V1_PRESIGN_URL, false, new Callback() {
            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int time, String traceParent) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: presign-url" +  data);
                try {
                    // The response must contain client_ip, object_key and presign_url; a missing
                    // key throws JSONException and is handled by the catch below, which releases
                    // isUploading.
                    JSONObject jsonObject = new JSONObject(data);
                    String client_ip = jsonObject.getString("client_ip");
                    String object_key = jsonObject.getString("object_key");
                    String presign_url = jsonObject.getString("presign_url");

                    AWSUploadItem item = new AWSUploadItem();
                    item.setClient_ip(client_ip);
                    item.setObject_key(object_key);
                    item.setPresign_url(presign_url);

                    // Copied in so the server-seen IP is sent as the x-amz-meta-client_ip header
                    // of the PUT.
                    awsParamItem.setClient_ip(client_ip);

                    BaseUtil.MSDKLogD(TAG, "uploading AWSUploadItem:" + item.toString());
                    BaseUtil.MSDKLogD(TAG, "uploading AWSParamItem:" + awsParamItem.toString());

                    // The PUT runs synchronously inside this callback; its exceptions fall into
                    // the outer catch.
                    if (uploadAWSFile(awsParamItem, item)) {
                        // 上传文件后删除已经上传的文件
                        try {
                            // Deletion happens only after a successful PUT, so a failed upload
                            // leaves the file in place for a later heartbeat.
                            deleteUploadedFile(awsParamItem.getFile_upload());
                            d(XLOG_DELETE_LOCAL_FILE, "success" + awsParamItem.getFile_upload().getName(), traceParent);
                        } catch (Exception e) {
                            d(XLOG_DELETE_LOCAL_FILE, "failed:" + e.toString(), traceParent);
                        }
                    }
                    isUploading = false;
                } catch (Throwable e) {
                    e(XLOG_GET_UPLOAD_URL, "failed:" + e, traceParent);
                    isUploading = false;
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                e(XLOG_GET_UPLOAD_URL, "failed:" +  "msg:" + errMsg + " reqId:" + reqId, traceParent);
                DataReportManager.trackAttribution(MSDK_CURL_ERROR, errMsg);
                isUploading = false;
            }
        });
        return true;
    }

    /**
     * PUTs the whole file as application/octet-stream to the presigned URL and adds an
     * x-amz-meta-* header for each non-empty string field. It returns true only for a 2xx
     * response.
     */
    private static boolean uploadAWSFile(AWSParamItem awsParamItem,AWSUploadItem awsUploadItem) throws Exception  {
        String presign_url = awsUploadItem.getPresign_url();
        //本地文件路径
        String localPath = awsParamItem.getFile_upload().getAbsolutePath();

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(localPath));

        //构建 headers
        Headers.Builder headerBuilder = new Headers.Builder();
        // Numeric fields are turned into text with String.valueOf before the emptiness check.
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getApp_id()))){
            headerBuilder.add("x-amz-meta-app_id", String.valueOf(awsParamItem.getApp_id()));
        }
        if(!TextUtils.isEmpty(awsParamItem.getApp_name())){
            headerBuilder.add("x-amz-meta-app_name", awsParamItem.getApp_name());
        }
        if(!TextUtils.isEmpty(awsParamItem.getApp_version())){
            headerBuilder.add("x-amz-meta-app_version", awsParamItem.getApp_version());
        }
        if(!TextUtils.isEmpty(awsParamItem.getPackage_name())){
            headerBuilder.add("x-amz-meta-package_name", awsParamItem.getPackage_name());
        }
        if(!TextUtils.isEmpty(awsParamItem.getStore())){
            headerBuilder.add("x-amz-meta-store", awsParamItem.getStore());
        }
        if(!TextUtils.isEmpty(awsParamItem.getSdk_version())){
            headerBuilder.add("x-amz-meta-sdk_version", awsParamItem.getSdk_version());
        }
        if(!TextUtils.isEmpty(awsParamItem.getOs())){
            headerBuilder.add("x-amz-meta-os", awsParamItem.getOs());
        }
        if(!TextUtils.isEmpty(awsParamItem.getOs_version())){
            headerBuilder.add("x-amz-meta-os_version", awsParamItem.getOs_version());
        }
        if(!TextUtils.isEmpty(awsParamItem.getSystem_language())){
            headerBuilder.add("x-amz-meta-system_language", awsParamItem.getSystem_language());
        }
        if(!TextUtils.isEmpty(awsParamItem.getBrand())){
            headerBuilder.add("x-amz-meta-brand", awsParamItem.getBrand());
        }
        if(!TextUtils.isEmpty(awsParamItem.getModel())){
            headerBuilder.add("x-amz-meta-model", awsParamItem.getModel());
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getScreen_height()))){
            headerBuilder.add("x-amz-meta-screen_height", String.valueOf(awsParamItem.getScreen_height()));
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getScreen_width()))){
            headerBuilder.add("x-amz-meta-screen_width", String.valueOf(awsParamItem.getScreen_width()));
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getSystem_memory()))){
            headerBuilder.add("x-amz-meta-system_memory", String.valueOf(awsParamItem.getSystem_memory()));
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getSystem_disk()))){
            headerBuilder.add("x-amz-meta-system_disk", String.valueOf(awsParamItem.getSystem_disk()));
        }
        if(!TextUtils.isEmpty(awsParamItem.getCpu_type())){
            headerBuilder.add("x-amz-meta-cpu_type", awsParamItem.getCpu_type());
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getCpu_cores()))){
            headerBuilder.add("x-amz-meta-cpu_cores", String.valueOf(awsParamItem.getCpu_cores()));
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getIs_emulator()))){
            headerBuilder.add("x-amz-meta-is_emulator", String.valueOf(awsParamItem.getIs_emulator()));
        }
        if(!TextUtils.isEmpty(String.valueOf(awsParamItem.getZone_offset()))){
            headerBuilder.add("x-amz-meta-zone_offset", String.valueOf(awsParamItem.getZone_offset()));
        }
        if(!TextUtils.isEmpty(awsParamItem.getClient_ip())){
            headerBuilder.add("x-amz-meta-client_ip", awsParamItem.getClient_ip());
        }
        Headers headers = headerBuilder.build();

        Request request = new Request.Builder()
                .headers(headers)
                .url(presign_url)
                .put(body)
                .build();

        // Blocking call on the callback's thread; network errors propagate as exceptions to the
        // caller.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            //上传成功返回
            BaseUtil.MSDKLogD(TAG, "upload success:" + awsParamItem.getObject_key());
            return true;
        } else {
            //上传失败返回
            BaseUtil.MSDKLogD(TAG, "upload failed:" + response.body());
            DataReportManager.trackAttribution(MSDK_CURL_ERROR, "upload failed:" + response.body());
            return false;
        }
    }

    /**
     * Builds the presign request body from the current awsParamItem; numeric values are kept as
     * their own types rather than strings.
     */
    private Map<String, Object> generatePostParam() {
        Map<String, Object> mapPostParam = new HashMap<String, Object>();
        mapPostParam.put("app_id", awsParamItem.getApp_id());
        mapPostParam.put("app_name", awsParamItem.getApp_name());
        mapPostParam.put("app_version", awsParamItem.getApp_version());
        mapPostParam.put("package_name", awsParamItem.getPackage_name());
        mapPostParam.put("store", awsParamItem.getStore());
        mapPostParam.put("sdk_version", awsParamItem.getSdk_version());
        mapPostParam.put("os", awsParamItem.getOs());
        mapPostParam.put("os_version", awsParamItem.getOs_version());
        mapPostParam.put("system_language", awsParamItem.getSystem_language());
        mapPostParam.put("brand", awsParamItem.getBrand());
        mapPostParam.put("model", awsParamItem.getModel());
        mapPostParam.put("screen_height", awsParamItem.getScreen_height());
        mapPostParam.put("screen_width", awsParamItem.getScreen_width());
        mapPostParam.put("system_memory", awsParamItem.getSystem_memory());
        mapPostParam.put("system_disk", awsParamItem.getSystem_disk());
        mapPostParam.put("cpu_type", awsParamItem.getCpu_type());
        mapPostParam.put("cpu_cores", awsParamItem.getCpu_cores());
        mapPostParam.put("is_emulator", awsParamItem.getIs_emulator());
        mapPostParam.put("zone_offset", awsParamItem.getZone_offset());
        // This object_key comes from the local item, while the server-returned key is stored only
        // on the AWSUploadItem.
        mapPostParam.put("object_key", awsParamItem.getObject_key());

        return mapPostParam;
    }

    /**
     * Returns the first listed file whose name lacks today's yyyyMMdd string, or today's file once
     * it exceeds maxLogFileSize KB. With the default 100, a 150 KB file of today (153,600 >
     * 102,400 bytes) qualifies. It returns null unless at least two files exist, so a single file
     * is never chosen, and the choice follows the listing order.
     */
    public File getLogFileToUpload() {
        ArrayList<File> list = getInstance().getXLogFiles();
        String todayXlogFileName = getNowDateFileName();
        if ((list != null) && (list.size() > 1)) {
            for (File file : list) {
                if (!file.getName().contains(todayXlogFileName)) {
                    // 昨天前都可以上传
                    return file;
                } else {
                    //今天的数据超过maxfilesize 也可以上传
                    if (file.length() > maxLogFileSize * 1024) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the device's default time zone and locale; it must match the date part xlog puts in
     * file names.
     */
    public static String getNowDateFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    // 删除已经上传成功的文件
    private static boolean deleteUploadedFile(File file) {
        // Returns false for null, directories or missing files, otherwise the result of delete().
        if (file != null && file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Removes at most one file per call, the same one an upload would have picked.
     */
    private void cleanXlogFiles() {
        File file = getLogFileToUpload();
        if (file != null) {
            deleteUploadedFile(file);
        }
    }

    /**
     * 获取指定文件夹下的所有指定类型文件
     *
     * @param dirPath        文件夹路径
     * @param fileTypeSuffix 文件类型后缀
     * @return 文件列表，文件夹不存在或无法读取时返回 null
     */
    public static ArrayList<File> getAllFiles(String dirPath, String fileTypeSuffix) {

        // Returns null when the directory is missing or cannot be listed; otherwise it returns a
        // list, possibly empty, of matching files from every nested level.
        File dir = new File(dirPath);
        // 文件不存在
        if (!dir.exists())
            return null;

        File[] files = dir.listFiles();
        if (files == null)
            return null;

        ArrayList<File> fileList = new ArrayList<File>();

        for (File file : files) {

            // Only regular files with the suffix are kept; subdirectories are searched
            // recursively, and other files are skipped.
            if (file.isFile() && file.getName().endsWith(fileTypeSuffix)) {
                fileList.add(file);
            } else if (file.isDirectory()) {
                fileList.addAll(getAllFiles(file.getAbsolutePath(), fileTypeSuffix));
            }
        }
        return fileList;

    }

}
