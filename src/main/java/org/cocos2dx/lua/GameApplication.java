package org.cocos2dx.lua;

import android.app.Application;

import com.sdk.util.SDKUtils;

/**
 * The game's Application, named in the manifest: hands itself to the SDK bridge first thing.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKUtils.setApplication(this);
        SDKUtils.onApplicationCreate();
    }
}
