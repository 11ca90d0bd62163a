package com.sdk.util;

import android.os.Build;

public class VersionHelper {

    /**
     * API 33 (TIRAMISU) is where READ_MEDIA_IMAGES and POST_NOTIFICATIONS start.
     */
    public static boolean isAndroid13Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
