/*
 * Static helpers that read android.os.Build to report the OS release and API level and to build a
 * labelled multi-line dump of build fields. They also guess the vendor ROM. isMIUI first checks
 * the manufacturer and brand strings and only then probes system properties through
 * BuildProperties. No state is kept between calls.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.IOException;

public class AndroidOSInfo {
	
	/**
	 * Only whether these three properties exist matters; their values are never examined.
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	
	@SuppressLint("NewApi")
	public static int getAndroidSDKInt() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	@SuppressLint({ "NewApi", "HardwareIds" })
	public static String getDeviceInfo(){
		// Produces one "label：value" line per Build field, joined by newlines, with no leading
		// newline on the first line.
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("主板：").append(Build.BOARD);
		mBuilder.append("\n系统启动程序版本号：").append(Build.BOOTLOADER);
		mBuilder.append("\n系统定制商：").append(Build.BRAND);
		mBuilder.append("\ncpu指令集：").append(Build.CPU_ABI);
		mBuilder.append("\ncpu指令集2：").append(Build.CPU_ABI2);
		mBuilder.append("\n设置参数：").append(Build.DEVICE);
		mBuilder.append("\n显示屏参数：").append(Build.DISPLAY);
		mBuilder.append("\n无线电固件版本：").append(Build.getRadioVersion());
		mBuilder.append("\n硬件识别码：").append(Build.FINGERPRINT);
		mBuilder.append("\n硬件名称：").append(Build.HARDWARE);
		mBuilder.append("\nHOST：").append(Build.HOST);
		mBuilder.append("\n修订版本列表：").append(Build.ID);
		mBuilder.append("\n硬件制造商：").append(Build.MANUFACTURER);
		mBuilder.append("\n版本：").append(Build.MODEL);
		mBuilder.append("\n硬件序列号：").append(Build.SERIAL);
		mBuilder.append("\n手机制造商：").append(Build.PRODUCT);
		mBuilder.append("\n描述Build的标签：").append(Build.TAGS);
		mBuilder.append("\nTIME：").append(Build.TIME);
		mBuilder.append("\nbuilder类型：").append(Build.TYPE);
		mBuilder.append("\nUSER：").append(Build.USER);
		return mBuilder.toString();
	}
	
	public static boolean isFlyme() {
		// The comparison is exact and case-sensitive, so a manufacturer string in any other case
		// returns false.
		if ("Meizu".equals(android.os.Build.MANUFACTURER)) {
			return true;
		}
		return false;
	}
	
	@SuppressLint("NewApi") 
	public static boolean isMIUI() {
		String manufacturer = Build.MANUFACTURER;
		String brand = Build.BRAND;
		// The cheap Build check runs first, so property reads happen only for devices that do not
		// report "Xiaomi" exactly.
		if (manufacturer.equals("Xiaomi") || brand.equals("Xiaomi")) {
			return true;
		}
		try {
			// Returns true if any one of the three properties is present and false if none are; an
			// IOException while reading also yields false.
			BuildProperties prop = BuildProperties.newInstance();
			if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
					|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
					|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		
	}
	
}
