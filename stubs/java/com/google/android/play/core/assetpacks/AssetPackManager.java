// Stand-in for Play Core's AssetPackManager interface (Play Store service, not available here).
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import java.util.List;

/**
 * Play Core's interface also has cancel and getPackLocations, absent here.
 */
public interface AssetPackManager {
    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    Task<Integer> showCellularDataConfirmation(Activity activity);

    AssetPackLocation getPackLocation(String packName);

    Task<Void> removePack(String packName);
}
