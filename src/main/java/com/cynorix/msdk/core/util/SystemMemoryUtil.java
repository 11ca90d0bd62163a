/*
 * Reports device RAM and external storage capacity in whole megabytes, returning 0 on any error.
 */
package com.cynorix.msdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SystemMemoryUtil extends BaseUtil {
	/**
	 * Multiplier that turns a byte count into MiB; for example, 3221225472 bytes times MB gives
	 * 3072.
	 */
	private final static float MB = 1 / (float) (1024 * 1024);

	public static int getSystemMemory() {
		try {
			ActivityManager actManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			long memory = memInfo.availMem;
			// On API 16 and above, total RAM replaces availMem, so older devices report free
			// memory instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				memory = memInfo.totalMem;
			}
			return (int) (memory * MB);
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static int getSystemDiskMemory() {
		try {
			File file = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(file.getPath());
			long size = statFs.getBlockSizeLong();
			long count = statFs.getBlockCountLong();
			// Capacity is block size times block count, which is the total size rather than the
			// free space.
			return (int) (size * count * MB);
		} catch (Throwable e) {
			return 0;
		}
	}

}
