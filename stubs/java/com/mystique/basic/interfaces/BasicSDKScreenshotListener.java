// Stand-in for the Mystique BasicSDK library (not available here): screenshot notification.
package com.mystique.basic.interfaces;

public interface BasicSDKScreenshotListener {
    void onShot(String imagePath);
}
