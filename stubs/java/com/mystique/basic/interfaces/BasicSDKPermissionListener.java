// Stand-in for the Mystique BasicSDK library (not available here): permission request result.
package com.mystique.basic.interfaces;

public interface BasicSDKPermissionListener {
    /** 0 all granted, 1 denied, 2 denied with "don't ask again". */
    void finish(int code);
}
