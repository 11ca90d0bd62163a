// Stand-in for Play Core's AssetPackManagerFactory (Play Store service, not available here): one
// LocalAssetPackManager for the process.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAssetPackManager(context.getApplicationContext());
        }
        return instance;
    }
}
