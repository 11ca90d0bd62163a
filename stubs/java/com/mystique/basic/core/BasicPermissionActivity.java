// Stand-in for the Mystique BasicSDK library (not available here): the activity that asks for
// runtime permissions and hands the result to BasicSDK.
package com.mystique.basic.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BasicPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            requestPermissions(permissions == null ? new String[0] : permissions, REQUEST_CODE);
        }
    }

    /**
     * 0 when all are granted; 2 when a denied one may not be asked again
     * (!shouldShowRequestPermissionRationale); otherwise 1. An interrupted request counts as 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int code = grantResults.length == 0 ? 1 : 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    code = 2;
                } else if (code == 0) {
                    code = 1;
                }
            }
        }
        BasicSDK.getInstance().onPermissionResult(code);
        finish();
    }
}
