/*
 * Holds SDK-wide configuration in static fields, read mostly from the app's manifest meta-data
 * through the Context that initSdk stores. initSdk must run before the getters that read meta-data
 * through that stored Context. App ID, app key, channel and pay sign are cached after the first
 * read that produces a non-null value. The boolean switches re-read their meta-data key on every
 * call and overwrite the matching static field. The single instance only gives access, since every
 * field is static.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 整个sdk公共信息
 */
@SuppressLint("StaticFieldLeak")
public class SdkInfo {

	/**
	 * Set by initSdk and read by every meta-data getter except isDebugEnable and getChannelXml,
	 * which take a Context argument; it stays null until initSdk runs.
	 */
	private static Context context;

	private static String appId;

	private static String appKey;

	private static String paySign;

	private static String xmlChannel;

	public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;


	/**
	 * Returned by getOrientation; setOrientation stores whatever int it receives.
	 */
	private static int SCREEN_ORIENTATION = LANDSCAPE;


	private static boolean IS_OPEN_A_S = true;
	private static boolean IS_REAL_NAME = false;
	private static boolean IS_SHOW_SIGN_UP = true;
	private static boolean IS_REAL_NAME_TIME = false;
	private static boolean SHOW_BN_INFO = true;
	private static boolean IS_TOU_TIAO_SDK = false;


	public static final String SDK_TYPE = "sdk_type";
	public static final String SDK_VERSION = "sdk_version";
	public static final String MY_SDK_VERSION = "my_sdk_version";

	private static final String XML_BN_APP_ID = "BN_APPID";
	private static final String XML_BN_APP_KEY = "BN_APPKEY";
	private static final String XML_BN_CHANNEL = "JUNHAI Channel";
	private static final String XML_BN_PAY_SIGN = "BN_PAYSIGN";
	private static final String XML_BN_DEBUG = "BN_DEBUG";
	private static SdkInfo instance = new SdkInfo();


	private SdkInfo() {
	}

	public static SdkInfo getInstance() {
		return instance;
	}

	/**
	 * Reads BN_DEBUG through the Context passed in, not the stored one. Bundle.getBoolean gives
	 * false when the key is absent or holds no boolean.
	 */
	public static boolean isDebugEnable(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return applicationInfo.metaData.getBoolean(XML_BN_DEBUG);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}


	public String getAppID() {
		try {
			// Once cached, the value is returned without asking the PackageManager again.
			if (null != appId) {
				return appId;
			}

			if (null == context) {
				Log.e("context is null");
				return null;
			}

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Numeric meta-data arrives here in its string form. A missing key becomes the text
			// "null" and is cached like a real value.
			appId = String.valueOf(applicationInfo.metaData.get(XML_BN_APP_ID));

			return appId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getAppKey() {
		try {
			if (null != appKey) {
				return appKey;
			}

			if (null == context) {
				Log.e("context is null");
				return null;
			}

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Same conversion as getAppID: a missing key caches the text "null".
			appKey = String.valueOf(applicationInfo.metaData.get(XML_BN_APP_KEY));
			return appKey;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getChannelId() {
		try {
			if (xmlChannel != null) {
				return xmlChannel;
			}
			// A null context or a missing key throws here and is caught below. xmlChannel then
			// stays null, so the next call reads again.
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			xmlChannel = applicationInfo.metaData.get(SdkInfo.XML_BN_CHANNEL).toString();
			return xmlChannel;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
		}
		return null;
	}

	public String getChannelXml(Context context, String key) {
		try {

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Log.d("getChannelXml , Key : " + key);

			// Any failure, including a null context or an absent key, makes this return an empty
			// string, which the boolean getters treat as "use the default".
			return applicationInfo.metaData.get(key).toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("getChannelFromXML, NameNotFoundException");
			return "";
		}
	}

	public boolean getIsOpenASdk() {

		try {
			// Empty means the key was missing or unreadable, which defaults to true. Otherwise
			// Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" is true and
			// "yes" or "1" is false.
			String is_open_a_s = getChannelXml(context, "BN_IS_OPEN_A_S");

			if (TextUtils.isEmpty(is_open_a_s)) {
				IS_OPEN_A_S = true;
			} else {
				IS_OPEN_A_S = Boolean.valueOf(is_open_a_s);
			}

			Log.d("getIsTouTiaoSdk : " + IS_OPEN_A_S);

		} catch (Exception e) {

			Log.d("Read TouTiaoSdk Failed");

			e.printStackTrace();
		}

		return IS_OPEN_A_S;
	}
	public boolean getIsRealName() {
		try {
			String is_real_name = getChannelXml(context,"BN_IS_REAL_NAME");

			if (TextUtils.isEmpty(is_real_name)) {
				// An absent key falls back to false here and in getIsRealNameTime, and to true in
				// getIsShowSignUp and getIsTouTiaoSdk.
				IS_REAL_NAME = false;
			} else {
				IS_REAL_NAME = Boolean.valueOf(is_real_name);
			}

			Log.d("getIsRealName : " + IS_REAL_NAME);

		} catch (Exception e) {

			Log.d("Read RealName Failed");

			e.printStackTrace();
		}

		return IS_REAL_NAME;
	}

	public boolean getIsRealNameTime() {
		try {
			String is_real_name_time =  getChannelXml(context,"BN_IS_REAL_NAME_TIME");

			if (TextUtils.isEmpty(is_real_name_time)) {
				IS_REAL_NAME_TIME = false;
			} else {
				IS_REAL_NAME_TIME = Boolean.valueOf(is_real_name_time);
			}

			Log.d("getIsRealNameTime : " + IS_REAL_NAME_TIME);

		} catch (Exception e) {

			Log.d("Read RealNameTime Failed");

			e.printStackTrace();
		}

		return IS_REAL_NAME_TIME;
	}

	public boolean getIsShowSignUp() {
		try {
			String is_show_sign_up =  getChannelXml(context,"BN_IS_SHOW_SIGN_UP");

			if (TextUtils.isEmpty(is_show_sign_up)) {
				IS_SHOW_SIGN_UP = true;
			} else {
				IS_SHOW_SIGN_UP = Boolean.valueOf(is_show_sign_up);
			}

			Log.d("getIsShowSignUp : " + IS_SHOW_SIGN_UP);

		} catch (Exception e) {

			Log.d("Read ShowSignUp Failed");

			e.printStackTrace();
		}

		return IS_SHOW_SIGN_UP;
	}

	public boolean getIsTouTiaoSdk() {
		try {
			String is_toutiao_sdk =  getChannelXml(context,"BN_IS_TOU_TIAO_SDK");

			if (TextUtils.isEmpty(is_toutiao_sdk)) {
				IS_TOU_TIAO_SDK = true;
			} else {
				IS_TOU_TIAO_SDK = Boolean.valueOf(is_toutiao_sdk);
			}

			Log.d("getIsTouTiaoSdk : " + IS_TOU_TIAO_SDK);

		} catch (Exception e) {

			Log.d("Read TouTiaoSdk Failed");

			e.printStackTrace();
		}

		return IS_TOU_TIAO_SDK;
	}


	public int getOrientation() {
		return SCREEN_ORIENTATION;
	}

	public String getPaySign() {
		try {
			if (null != paySign) {
				return paySign;
			}
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is missing or holds a non-string value.
			// In that case nothing is cached and the next call reads again.
			paySign = applicationInfo.metaData.getString(XML_BN_PAY_SIGN);
			return paySign;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean getShowBnInfo() {
		try {
			String show_bn_info =  getChannelXml(context,"BN_SHOW_BN_INFO");

			if (TextUtils.isEmpty(show_bn_info)) {
				// An absent key reports false here.
				SHOW_BN_INFO = false;
			} else {
				SHOW_BN_INFO = Boolean.valueOf(show_bn_info);
			}

			Log.d("getIsShowBnInfo : " + SHOW_BN_INFO);

		} catch (Exception e) {

			Log.d("Read ShowBnInfo Failed");

			e.printStackTrace();
		}

		return SHOW_BN_INFO;
	}


	public void initSdk(Context context) {

		if (null == context) {
			Log.e(this.getClass().getSimpleName() + ", context is null");
			return;
		}

		// Only the first non-null Context is kept. Later calls are logged and ignored, so another
		// Context cannot replace it.
		if (SdkInfo.context == null) {

			Log.d(this.getClass().getSimpleName() + ", init common sdk info");

			SdkInfo.context = context;

		} else {

			Log.d("SdkInfo 只初始化一次, 忽略重复调用");

		}
	}


	public void setOrientation(int orientation) {
		SCREEN_ORIENTATION = orientation;
	}

}
