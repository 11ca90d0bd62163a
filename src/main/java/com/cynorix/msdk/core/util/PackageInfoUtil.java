/*
 * Reports the app's package name and the SHA-1 fingerprint of its first signing certificate.
 * getPackageSh1 asks PackageManager for the signatures, hashes the bytes of the first one, and
 * writes each digest byte as two upper-case hex digits followed by a colon.
 */
package com.cynorix.msdk.core.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class PackageInfoUtil extends BaseUtil {
	public static String getPackageName() {
		try {
			return getContext().getPackageName();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPackageSh1() {
		try {

			//获得包管理器
			PackageManager pm = getContext().getPackageManager();
			//获得应用签名
			PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			byte[] cert = signatures[0].toByteArray();

			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] digest = md.digest(cert);
			StringBuilder hexString = new StringBuilder();


			for (int i = 0; i < digest.length; i++) {
				String appendString = Integer.toHexString(0xFF & digest[i]).toUpperCase(Locale.US);

				if (appendString.length() == 1) hexString.append("0");

				hexString.append(appendString);

				hexString.append(":");
			}


			// The result keeps a trailing colon: a digest starting 0x0A, 0xFF gives "0A:FF:" and
			// so on, ending with ":" after the twentieth byte. Null is returned when the package
			// or the algorithm is not found.
			return hexString.toString();


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

}
