/*
 * Hosts the Cocos2d-x Lua game. onCreate records the start time, places a full-screen launch image
 * in the engine's frame layout and starts SDKUtils. Every later callback runs the superclass first
 * and then reaches SDKUtils. The pause time kept here lets onResume request a restart once the
 * background time exceeds the bridge's limit.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.facebook.R;
import com.sdk.util.SDKUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: the engine's GL view with the launch image drawn over it until Lua is ready.
 * Every lifecycle step is handed to the SDK bridge, onDestroy last.
 */
public class AppActivity extends Cocos2dxActivity {
    private long mGameStartTime;
    private long mPauseTime;
    private ImageView mLaunchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The time is taken before super.onCreate, so it covers the engine setup as well.
        mGameStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        mLaunchImage = new ImageView(this);
        mLaunchImage.setImageResource(R.drawable.launch_image);
        mLaunchImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This runs after super.onCreate has set up mFrameLayout. Because the image is added last,
        // it is drawn above the GL view.
        mFrameLayout.addView(mLaunchImage);
        SDKUtils.initSDK(this);
    }

    public long getGaneStartTime() {
        return mGameStartTime;
    }

    public boolean hasLoadLaunchImage() {
        return mLaunchImage != null;
    }

    /**
     * After the first removal mLaunchImage is null, so hasLoadLaunchImage reports false and
     * repeated calls do nothing.
     */
    public void removeLaunchImage() {
        if (mLaunchImage != null) {
            mFrameLayout.removeView(mLaunchImage);
            mLaunchImage = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtils.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtils.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.getInstance().onResume();
        // Lua may ask for a restart when the game comes back after too long in the background.
        if (SDKUtils.isHandleOvertime() && mPauseTime > 0
                && System.currentTimeMillis() - mPauseTime > SDKUtils.getMaxOvertimeMSec()) {
            SDKUtils.restartSelfApp(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is the reference point for the background-time check in onResume.
        mPauseTime = System.currentTimeMillis();
        SDKUtils.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtils.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKUtils.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtils.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtils.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtils.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Lua, which decides whether to show the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKUtils.getInstance().appTouchDeviceBack();
            // Returning true consumes the key, so the default back handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
