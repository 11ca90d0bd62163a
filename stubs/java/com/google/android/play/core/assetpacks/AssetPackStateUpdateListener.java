// Stand-in for Play Core's AssetPackStateUpdateListener (Play Store service, not available here).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
