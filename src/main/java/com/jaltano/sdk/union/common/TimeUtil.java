/*
 * Date and time helpers. They check whether a yyyy-MM-dd string names the current day, format the
 * current time in GMT+8 at several levels of detail, and read the Unix time in seconds. isToday
 * parses and compares in the device's default time zone, while the now methods always format in
 * GMT+8.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint("NewApi")
public class TimeUtil {

	private static SimpleDateFormat getDateFormat() {
		ThreadLocal<SimpleDateFormat> local = new ThreadLocal<>();
		if (local.get() == null) {
			local.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		return local.get();
	}

	/**
	 * 判断是否是今天
	 *
	 * @param dateString yyyy-MM-dd 格式的时间字符串
	 * @return 是今天则为 true
	 */
	public static boolean isToday(String dateString) {
		try {
			Calendar now = Calendar.getInstance();
			now.setTime(new Date(System.currentTimeMillis()));

			Calendar day = Calendar.getInstance();
			// An unparsable or null string throws here, and the method then returns false.
			day.setTime(getDateFormat().parse(dateString));

			// Both year and day-of-year must match; day-of-year alone would also accept the same
			// day in another year.
			if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
				return false;
			}

			return (day.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0);
		} catch (Exception ignored) {
		}
		return false;
	}


	public static String now() {
		Time time = new Time("GMT+8");
		time.setToNow();

		// Fields are zero-padded and joined with hyphens, with the hour on a 24-hour clock.
		return time.format("%Y-%m-%d-%H-%M-%S");
	}

	public static String nowDay() {
		Time time = new Time("GMT+8");
		time.setToNow();

		return time.format("%Y-%m-%d");
	}

	public static String nowHour() {
		Time time = new Time("GMT+8");
		time.setToNow();

		return time.format("%Y-%m-%d-%H");
	}

	public static String nowMinute() {
		Time time = new Time("GMT+8");
		time.setToNow();

		return time.format("%Y-%m-%d-%H-%M");
	}

	public static String nowDateTime() {
		Time time = new Time("GMT+8");
		time.setToNow();
		return time.format("%Y-%m-%d %H:%M:%S");
	}

	public static long unixTime() {
		try {
			// Integer division truncates, so 1999 ms gives 1 second.
			return System.currentTimeMillis() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TimeUtil unixTime, " + e.getMessage());
		}
		return 19970701;
	}


	public static String unixTimeString() {
		try {
			return String.valueOf(System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TimeUtil unixTime, " + e.getMessage());
		}
		return "19970701";
	}
}
