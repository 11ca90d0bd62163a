/*
 * Decides whether downloadable asset packs must be installed before the game starts, and installs
 * them when needed. On create it compares the app's version code with one saved in default shared
 * preferences; when none is saved or they differ, and there are packs to install, it queries pack
 * states and fetches every pack not yet COMPLETED while showing combined progress. One registered
 * state listener writes a percentage per pack into a map and counts completions. When the count
 * reaches the number of queued packs, it saves the version code and launches AppActivity. A failed
 * state query or a failed or cancelled download shows a dialog whose only button finishes the
 * activity.
 */
package com.branotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.R;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class AABActivity extends Activity {
    private final String TAG = "aabtest";
    private final String UNPACKED_KEY = "aab_assetspack_unpacked";
    private final String ASSETSPACK_VERSION_CODE_KEY = "aab_unpacked_version_code";
    /**
     * Bytes per mebibyte, used to turn byte counts into the two-decimal size strings; 5,242,880
     * bytes formats as "5.00".
     */
    private final int MBSIZE = 1048576;
    private ProgressBar mPB;
    private TextView progressBarStr, progressBarStr01;
    private DecimalFormat DOWNLOAD_SIZEDF = new DecimalFormat("0.00");
    /**
     * Percent per pack name, 0 to 100, written by DOWNLOADING updates and forced to 100 on
     * completion; updateProgressPercent sums its values.
     */
    private HashMap<String, Integer> progressMap = new HashMap<>();
    /**
     * Packs whose state was anything but COMPLETED; its size is both the completion target and the
     * total shown in the status text.
     */
    private final List<String> mUnInstallPackList = new ArrayList<>();
    /**
     * Number of COMPLETED events handled so far; also drives mCurDownloadIndex.
     */
    private int totalComplete = 0;
    private double curProgressPercent; //保存的进度值
    /**
     * Set to 100 times the number of packs fetched, so the summed per-pack percents scale back to
     * 0 to 100.
     */
    private int maxProgressPercent; //最大进度值
    private String mDownloadSize = "", mTotalSize = "";
    /**
     * One-based index of the pack shown as current; set to completed count plus one and clamped to
     * the list size when displayed.
     */
    private int mCurDownloadIndex = 0;

    private int ERROR_NO_GOOGLE_SERVICE = 1001;
    private int ERROR_INVALID_VERSION = 1002;
    /**
     * Filled from the getPackStates failure message and handed to showAlertDialog.
     */
    private int mErrorCode = 0;

    private AssetPackStateUpdateListener mAssetPackStateUpdateListener = null;

    // Asset Pack manager instance
    private AssetPackManager mAssetPackManager = null;
    /**
     * The first flag keeps the cellular-data confirmation to one request per activity instance;
     * the second selects the branch taken in the getPackStates finally block.
     */
    private boolean waitForWifiConfirmationShown = false, getPackStatesSuccess = false;

    private String packageName;
    private Activity mActivity;
    private ImageView bgImage, tipsImage;
    private TextView mAverageSpeed, mTimeRemaining;
    private TextView mProgressPercent, mProgressFraction;
    private TextView mStatusText;

    private ImageButton btnOK;
    private ImageButton btnNoOK;

    public AABActivity() {
        // Kept so anonymous listeners can pass this activity to showCellularDataConfirmation.
        mActivity = AABActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aab_expansion);
        packageName = getPackageName();
        AABHelper.initEnv(this);
        mAssetPackManager = AABHelper.getAssetPackManager();

        // The install path sets up views before mainShow because mainShow and later progress
        // updates use them; the skip path launches the game without ever touching the download UI.
        boolean isInstall = checkInstallAssetsPacks();
        if (isInstall) {
            initializeDownloadUI();
            mainShow();
            installAssetsPacks();
        } else {
            AABHelper.aabLog("不需要走aab逻辑,直接进入游戏");
            startApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is only created once fetch runs, so it is null when no download was
        // started.
        if (mAssetPackStateUpdateListener != null) {
            mAssetPackManager.unregisterListener(mAssetPackStateUpdateListener);
        }
    }

    private void initializeDownloadUI() {
        mPB = findViewById(R.id.progressBar);
        progressBarStr = findViewById(R.id.progressBarStr);
        progressBarStr01 = findViewById(R.id.progressBarStr01);

        // Both text views always receive the same text; one is drawn as white fill, the other as a
        // grey 3-pixel stroke.
        progressBarStr.setTextColor(Color.parseColor("#ffffff"));
        TextPaint tp = progressBarStr01.getPaint();
        tp.setStrokeWidth(3);
        tp.setStyle(Paint.Style.STROKE);
        progressBarStr01.setTextColor(Color.parseColor("#555555"));
        bgImage = findViewById(R.id.bgImage);
    }

    private boolean checkInstallAssetsPacks() {
        //assets资源不需要安装包
        List<String> packs = AABHelper.getInstallPacksPacks();
        // With no packs configured, the stored version is never checked and the game starts
        // directly.
        if (packs.size() == 0)
            return false;

        boolean isFirstRun = isFirstRun();
        boolean isCover = isCoverInstall();
        // Example: stored 0 means first run; stored 41 with installed 42 means a cover install;
        // stored 42 with installed 42 skips installing.
        return isFirstRun || isCover;
    }

    private boolean isFirstRun() {
        int versionCode = getPackageVersionCode();
        int cacheVersionCode = getAssetsPackVersionCode();
        AABHelper.aabLog("versionCode=" + versionCode + "," + cacheVersionCode);
        // getAssetsPackVersionCode yields 0 when nothing has been saved yet.
        if (cacheVersionCode == 0) {
            AABHelper.aabLog("isFirstRun 首次启动.");
            return true;
        }
        return false;
    }

    private boolean isCoverInstall() {
        int versionCode = getPackageVersionCode();
        int cacheVersionCode = getAssetsPackVersionCode();
        // getPackageVersionCode returns -1 if its lookup fails, which also counts as differing
        // from any saved nonzero value.
        if (cacheVersionCode != 0 && versionCode != cacheVersionCode) {
            AABHelper.aabLog("isCoverInstall 覆盖安装.");
            return true;
        }
        return false;
    }

    private void installAssetsPacks() {
        getPackStatesSuccess = false;
        final List<String> packNames = AABHelper.getInstallPacksPacks();
        mUnInstallPackList.clear();
        mDownloadSize = "";
        mTotalSize = "";
        // The display index starts at 1, so the first pack shows as one of N.
        mCurDownloadIndex = 1;
        totalComplete = 0;
        mAssetPackManager.getPackStates(packNames).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    getPackStatesSuccess = true;
                    // getResult throws RuntimeExecutionException when the task failed, which the
                    // catch below handles.
                    AssetPackStates assetPackStates = task.getResult();
                    for (int i = 0; i < packNames.size(); i++) {
                        AssetPackState assetPackState = assetPackStates.packStates().get(packNames.get(i));
                        // Any status other than COMPLETED queues the pack for fetching.
                        if (assetPackState.status() == AssetPackStatus.NOT_INSTALLED || assetPackState.status() != AssetPackStatus.COMPLETED) {
                            mUnInstallPackList.add(packNames.get(i));
                        }
                    }
                    AABHelper.aabLog("mUnInstallPackList.size()=" + mUnInstallPackList.size());
                } catch (RuntimeExecutionException e) {
                    getPackStatesSuccess = false;
                    AABHelper.aabLog("getPackStates异常:" + e.getMessage());
                    // The failure is classified by message text only: a bind failure selects
                    // ERROR_NO_GOOGLE_SERVICE, any other message ERROR_INVALID_VERSION.
                    if (e.getMessage().indexOf("Failed to bind to the service") >= 0) {
                        mErrorCode = ERROR_NO_GOOGLE_SERVICE;
                    } else {
                        mErrorCode = ERROR_INVALID_VERSION;
                    }
                } finally {
                    // Runs after either the try or the catch and picks the next step; an empty
                    // queue saves the version code and starts the game with no download.
                    if (getPackStatesSuccess) {
                        if (mUnInstallPackList.size() > 0) {
                            downloadAssetsPacks(mUnInstallPackList);
                        } else {
                            AABHelper.aabLog("没有可下载的assetspack,直接进入游戏");
                            setAssetsPackVersionCode(getPackageVersionCode());
                            startApp();
                        }
                    } else {
                        showAlertDialog(mErrorCode);
                    }
                }
            }
        });
    }

    private void showAlertDialog(final int errorCode) {
        // Posted to the UI thread because it is also called from pack-state listener callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int messageId = R.string.mst_ggservice_msg;
                // FAILED and CANCELED updates also pass ERROR_NO_GOOGLE_SERVICE, so they get the
                // Google-service message too.
                if (errorCode != ERROR_NO_GOOGLE_SERVICE) {
                    messageId = R.string.mst_invalid_version_msg;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AABActivity.this);
                builder.setIcon(R.drawable.notification_icon);
                builder.setTitle(R.string.mst_aab_warning);
                builder.setMessage(messageId);
                // Not cancellable, so the only way out is the button, which finishes the activity
                // without starting the game.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.mst_ggservice_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void downloadAssetsPacks(final List<String> packNames) {
        // On a cover install the queued packs are first passed to AABHelper.removePacks before
        // being fetched again.
        if (isCoverInstall())
            AABHelper.removePacks(packNames);
        // Example: 3 queued packs give 300.
        maxProgressPercent = packNames.size() * 100;
        fetch(packNames);
    }

    private void fetch(final List<String> packNames) {
        // Register the state listener once, then request the packs
        if (mAssetPackStateUpdateListener == null) {
            // Created and registered only once; a later fetch reuses the same listener.
            mAssetPackStateUpdateListener = new AssetPackStateUpdateListener() {
                @Override
                public void onStateUpdate(AssetPackState assetPackState) {
                    AABHelper.aabLog("assetPackState=" + assetPackState.status());
                    switch (assetPackState.status()) {
                        case AssetPackStatus.UNKNOWN:
                            AABHelper.aabLog("AssetPackStatus-UNKNOWN");
                            break;
                        case AssetPackStatus.PENDING:
                            AABHelper.aabLog("Pending");
                            break;
                        case AssetPackStatus.DOWNLOADING:
                            long downloadedBytes = assetPackState.bytesDownloaded();
                            long totalBytes = assetPackState.totalBytesToDownload();
                            // Multiplying by 100.0 keeps floating-point division; 5,242,880 of
                            // 20,971,520 bytes gives 25.0, stored as 25.
                            double progress = 100.0 * downloadedBytes / totalBytes;
                            AABHelper.aabLog("DOWNLOADING=" + downloadedBytes + "/" + totalBytes);

                            // These size strings come from the single pack in this update, not
                            // from all packs together.
                            mDownloadSize = DOWNLOAD_SIZEDF.format((double) downloadedBytes / (double) MBSIZE);
                            mTotalSize = DOWNLOAD_SIZEDF.format((double) totalBytes / (double) MBSIZE);
                            progressMap.put(assetPackState.name(), (int) progress);
                            updateProgressPercentOnUI();
                            break;
                        case AssetPackStatus.TRANSFERRING:
                            AABHelper.aabLog("AssetPackStatus-TRANSFERRING");
                            break;
                        case AssetPackStatus.COMPLETED:
                            AABHelper.aabLog("AssetPackStatus-COMPLETED");
                            AABHelper.aabLog(assetPackState.name() + "完成");
                            // Completion handling runs on the UI thread, where the counters and
                            // views are updated.
                            onInstalledOneAssetPack(assetPackState.name());
                            break;
                        case AssetPackStatus.FAILED:
                            AABHelper.aabLog("AssetPackStatus-FAILED");
                            showAlertDialog(ERROR_NO_GOOGLE_SERVICE);
                            break;
                        case AssetPackStatus.CANCELED:
                            AABHelper.aabLog("AssetPackStatus-Cancel");
                            showAlertDialog(ERROR_NO_GOOGLE_SERVICE);
                            break;
                        case AssetPackStatus.WAITING_FOR_WIFI:
                            AABHelper.aabLog("AssetPackStatus-WAITING_FOR_WIFI");
                            // The flag is set right after the request, before any answer arrives,
                            // so later WAITING_FOR_WIFI updates do not ask again; the user's
                            // answer is only logged.
                            if (!waitForWifiConfirmationShown) {
                                Task<Integer> waitingForWifiTask = mAssetPackManager.showCellularDataConfirmation(mActivity);
                                waitingForWifiTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        AABHelper.aabLog("resultCode=" + resultCode);
                                        if (resultCode == Activity.RESULT_OK) {
                                            // The user has accepted the download via a cellular data connection.
                                            // The download should proceed.
                                            AABHelper.aabLog("Confirmation dialog has been accepted.");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            //The user has denied the download via a cellular data connection.
                                            AABHelper.aabLog("Confirmation dialog has been denied by the user.");
                                        }
                                    }
                                });
                                waitForWifiConfirmationShown = true;
                            }
                            break;
                        case AssetPackStatus.NOT_INSTALLED:
                            AABHelper.aabLog("AssetPackStatus-NOT_INSTALLED");
                            break;
                    }
                }
            };
            mAssetPackManager.registerListener(mAssetPackStateUpdateListener);
        }
        // Called after registration so the listener receives this request's updates.
        mAssetPackManager.fetch(packNames);
    }

    private void onInstalledOneAssetPack(final String assetName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forcing 100 makes the pack's share full even if its last DOWNLOADING update
                // reported less.
                progressMap.put(assetName, 100);
                totalComplete++;
                // Example: after the first of 3 packs completes, the index becomes 2.
                mCurDownloadIndex = (totalComplete + 1);
                updateProgressPercent();
                // Once the count reaches the queue size, installation is treated as finished.
                if (totalComplete >= mUnInstallPackList.size()) {
                    onInstalledSuccess();
                }
            }
        });
    }

    private void onInstalledSuccess() {
        // Shows 100 percent, then saves the version code so the next launch finds stored and
        // installed codes equal and skips this screen, then starts the game.
        setProgressPercent(100);
        setAssetsPackVersionCode(getPackageVersionCode());
        startApp();
    }

    private void mainShow() {
        AABHelper.aabLog("mainShow");
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String tips = getResources().getString(R.string.mst_expansion_tips);
        progressBarStr.setText(tips + String.valueOf(0) + "%");
        progressBarStr01.setText(tips + String.valueOf(0) + "%");
        // Progress 0 replaces the text with the first download tip, without sizes.
        setProgressPercent(0);
    }

    private void updateProgressPercentOnUI() {
        // Download updates arrive through the listener, but views may only be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressPercent();
            }
        });
    }

    private void updateProgressPercent() {
        int curTotalPercent = 0;
        for (String key : progressMap.keySet()) {
            // Sums only positive entries; packs with no update yet are not in the map at all.
            if (progressMap.get(key) > 0)
                curTotalPercent += progressMap.get(key);
        }
        // Integer division truncates; example: packs at 100, 50 and 0 with maximum 300 give 15000
        // / 300 = 50.
        int updatePercent = (curTotalPercent * 100) / maxProgressPercent;
        setProgressPercent(updatePercent);
    }

    private void setProgressPercent(int value) {
        // Clamps anything above 100 before setting the bar.
        if (value > 100)
            value = 100;
        mPB.setIndeterminate(false);
        mPB.setMax(100);
        mPB.setProgress(value);
        int fontSize = 9;
        String downStatus = "";
        if (value == 0) {
            downStatus = getResources().getString(R.string.mst_aab_download_tips1);
        } else {
            // The second tip is filled in order with downloaded size, total size, current index
            // and pack count.
            String componentStr = getResources().getString(R.string.mst_aab_download_tips2);
            // The total is the number of packs queued, so the shown index never exceeds that count.
            if (mCurDownloadIndex >= mUnInstallPackList.size())
                mCurDownloadIndex = mUnInstallPackList.size();
            // At 100 percent the downloaded size is shown equal to the total.
            if (value == 100)
                mDownloadSize = mTotalSize;
            downStatus = String.format(componentStr, mDownloadSize, mTotalSize, mCurDownloadIndex, mUnInstallPackList.size());
        }
        progressBarStr.setText(downStatus);
        progressBarStr01.setText(downStatus);
        progressBarStr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        progressBarStr01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    private void startApp() {
        startMainActivity();
    }

    private void startMainActivity() {
        AABHelper.aabLog("startMainActivity");
        Intent i = new Intent(this, AppActivity.class);
        startActivity(i);
        // Finishing removes this screen, so going back from the game does not return here.
        finish();
    }

    private void exitGame() {
        finish();
    }

    private int getAssetsPackVersionCode() {
        // Returns 0 when never saved, which isFirstRun treats as first launch.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(ASSETSPACK_VERSION_CODE_KEY, 0);
    }

    private void setAssetsPackVersionCode(int versionCode) {
        SharedPreferences.Editor sPrefeditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sPrefeditor.putInt(ASSETSPACK_VERSION_CODE_KEY, versionCode);
        // commit writes synchronously, so the value is stored before startApp launches the game.
        sPrefeditor.commit();
    }

    private int getPackageVersionCode() {
        // Stays -1 if the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
