package org.cocos2dx.lua;

import android.app.Application;

/**
 * The game's Application, named in the manifest.
 */
public class GameApplication extends Application {
}
