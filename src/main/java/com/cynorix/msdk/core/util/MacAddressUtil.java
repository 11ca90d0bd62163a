/*
 * Returns the device MAC address as an upper-case string with whitespace removed, or an empty
 * string when none can be read. On API 24 and above it scans NetworkInterface for wlan0 and
 * formats that interface's hardware bytes. Below API 24 it reads the /sys/class/net address file
 * for wlan0, then for eth0, and finally asks WifiManager.
 */
package com.cynorix.msdk.core.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacAddressUtil extends BaseUtil {


	public static String getMacAddress() {

		String macAdress = "";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			macAdress = getMacAddressHighVersion();
		}else{
			macAdress = getRawMacAddress(getContext());

		}

		if(macAdress == null){
			macAdress = "";
		}

		try {
			// Whitespace such as a trailing newline read from a sysfs file is removed here, so
			// "ab:cd:ef:01:23:45\n" becomes "AB:CD:EF:01:23:45".
			return removeSpaceString(macAdress.toUpperCase(Locale.US));
		} catch (Throwable e) {
		}
		return macAdress;
	}

	private static String getRawMacAddress(Context context){
		// 依次尝试从 /sys/class/net 读取 wlan0、eth0 的地址，最后回退到 WifiManager
		String mac = loadAddress("wlan0");

		if(!TextUtils.isEmpty(mac)){
			return mac;
		}

		mac = loadAddress("eth0");

		if(!TextUtils.isEmpty(mac)){
			return mac;
		}

		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wifiManager.getConnectionInfo().getMacAddress();
			return macAddress != null ? macAddress:"";
		} catch (Throwable e) {
			return "";
		}
	}

	private static String loadAddress(String interfaceName){
		try {
			String filePath = "/sys/class/net/" + interfaceName + "/address";
			StringBuilder fileData = new StringBuilder(1000);
			BufferedReader reader = new BufferedReader(new FileReader(filePath), 1024);
			char[] buf = new char[1024];
			int numRead=0;
			// Reads the whole file in 1024-char chunks; any I/O error, such as a missing interface
			// directory, yields an empty string so the caller moves on to the next source.
			while((numRead=reader.read(buf)) != -1){
				fileData.append(String.valueOf(buf, 0, numRead));
			}
			reader.close();
			return fileData.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}

	}

	private static String removeSpaceString(String str){
		if (str == null){
			return "";
		}
		str = str.replaceAll("\\s","");
		if (TextUtils.isEmpty(str)){
			return "";
		}else{
			return str;
		}
	}

	//用于 Android 7.0 及以上的机器
	public static String getMacAddressHighVersion() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder sb = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte is printed as two upper-case hex digits plus a colon, so bytes
					// 0x0A and 0x1B give "0A:1B:"; the final colon is removed below.
					sb.append(String.format("%02X:", b)); //换成大写
				}

				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}

				return sb.toString();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
