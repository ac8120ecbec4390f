package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

@SuppressLint({"NewApi","HardwareIds", "StaticFieldLeak"})
public class DeviceInfo {

    // Created eagerly; the static context stays null until the first getInstance call.
    private static DeviceInfo ourInstance = new DeviceInfo();
    private static Context context;
    private static volatile String advertisingId = "";
    
    private DeviceInfo() {
    }

    public static DeviceInfo getInstance(Context ctx) {
        context = ctx;
        return ourInstance;
    }

    // 转换字符串的首字母为大写
    private String capitalize(String s) {
        // Null or empty input gives ""; "samsung" becomes "Samsung", and an already upper-case
        // first letter returns s unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return new StringBuilder().append(Character.toUpperCase(first))
                    .append(s.substring(1)).toString();
        }
    }

    // 获取IMEI(International Mobile Equipment Identity)
    // 声明读取手机状态和身份的权限
    // <uses-permission android:name="android.permission.READ_PHONE_STATE" />
    public String getIMEI() {
        final TelephonyManager mTm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceID = null;
        if (mTm != null) {
            deviceID = mTm.getDeviceId();
        }

        // Null and empty both normalise to "", so callers never receive null from this method.
        if (deviceID == null || deviceID.isEmpty()) {
            deviceID = "";
        }

        return deviceID;
    }

    // 获取MAC(Media Access Control Address)
    // 获取WIFI的控制权限
    // <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
    public String getMACAddress() {
        WifiInfo wifiInfo;
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            wifiInfo = wifiMgr.getConnectionInfo();
        } else {
            wifiInfo = null;
        }

        // "" is returned only when the Wi-Fi manager or its connection info is null.
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        }

        return "";
    }

    // 获取移动设备本地IP
    public String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        }

        return "0.0.0.0";
    }

    // 转换int类型ip地址为String类型
    private String intToIp(int ipAddress) {
        // WifiInfo gives the address in little-endian order, so the lowest byte is the first octet.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    // 获取设备名称
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. With manufacturer "Google" and model "Pixel 5" the
        // result is "Google Pixel 5"; a model already starting with the manufacturer is only
        // capitalised.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // 获取设备唯一标识（uuid）
    public String getDeviceUUID() {
        String m_szDevIDShort;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Concatenating with "" turns a null result into the text "null", so hashCode never
            // throws here.
            m_szDevIDShort = "" + tm.getDeviceId();
            String m_szSimSerial = "" + tm.getSimSerialNumber();
            String m_szAndroidID = "" + Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The most significant 64 bits come from the Android id hash; the least are built from
            // the device id hash in the upper half, ORed with the SIM serial hash.
            return new UUID(m_szAndroidID.hashCode(),
                    ((long) m_szDevIDShort.hashCode() << 32) | m_szSimSerial.hashCode()).toString();
        }

        return "";
    }

    public void fetchADID(){
        // Each call starts a new thread. Any exception is printed and leaves advertisingId at its
        // previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = info.getId();
                    boolean optOutEnabled = info.isLimitAdTrackingEnabled();
                    Log.i("advertisingId" + advertisingId);
                    Log.i("optOutEnabled" + optOutEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getAD_ID(){
        // Not synchronised with fetchADID; the volatile field only makes the value visible once
        // that thread has written it.
        return advertisingId;
    }

    public String getAndroidID(){
        // Unlike the other getters, this has no "" fallback and returns whatever Settings.Secure
        // returns.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
