package org.cocos2dx.lua;

import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: the engine's GL view with the launch image drawn over it until Lua is ready.
 */
public class AppActivity extends Cocos2dxActivity {
    private long mGameStartTime;
    private ImageView mLaunchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGameStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        mLaunchImage = new ImageView(this);
        mLaunchImage.setImageResource(R.drawable.launch_image);
        mLaunchImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mFrameLayout.addView(mLaunchImage);
    }

    public long getGaneStartTime() {
        return mGameStartTime;
    }

    public boolean hasLoadLaunchImage() {
        return mLaunchImage != null;
    }

    public void removeLaunchImage() {
        if (mLaunchImage != null) {
            mFrameLayout.removeView(mLaunchImage);
            mLaunchImage = null;
        }
    }
}
