/*
 * Converts between epoch milliseconds and date strings, and computes end-of-day and end-of-week
 * instants. Most formatting goes through formatDate, which applies one of the shared pattern
 * fields to a millisecond value. The parse and per-pattern helpers build a new SimpleDateFormat on
 * each call. The boundary methods move a Calendar in the default zone to 23:59:59.999. The two
 * relative formatters read fields in GMT+8 and compare them with the present to pick a Chinese
 * label or a date.
 */
package com.elveza.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

	static {
		// Only timeFormat is pinned to GMT+0, so it renders a millisecond count as time past
		// midnight UTC: 3,661,000 ms gives 01:01:01 whatever the device zone; the other shared
		// formats use the default zone.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的时间字符串转化为HH:mm(24小时制)，解析失败时原样返回
	 */
	public static String toHourMinute(String time){
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Input that does not match the full date-time pattern throws ParseException, and the
			// catch leaves time holding the original string for the return.
			Date d=sdf.parse(time);
			SimpleDateFormat sd=new SimpleDateFormat("HH:mm");
			time=sd.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static String formatDate(long time, SimpleDateFormat dateFormat) {
		Date date = new Date(time);
		return dateFormat.format(date);
	}

	public static String formatDateTime(long time) {
		return formatDate(time, dateTimeFormat);
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String currentDateTime() {
		return formatDateTime(now());
	}

	public static String formatMonthDayTime(long time) {
		String ret = null;
		try {
			// The long is boxed to a Long, which DateFormat accepts as milliseconds; if formatting
			// throws, the fallback is the raw number as text.
			ret = new SimpleDateFormat("MM-dd HH:mm").format(time);
		} catch (Exception e) {
			e.printStackTrace();
			ret = time + "";
		}

		return ret;
	}
	
	public static long endOfWeek(){
		Calendar cal = Calendar.getInstance();
		// Moves to Monday of the current week, whose first day follows the default locale; the
		// fields below set that day's last millisecond, and adding 6 days lands on Sunday at
		// 23:59:59.999.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.add(Calendar.DAY_OF_WEEK, 6);
		return cal.getTime().getTime();
	}
	
	public static long endOfToday(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime().getTime();
	}
	
	/**
	 * 获取该时间所在周周日的23点59分59秒999毫秒
	 */
	public static long endOfWeekOf(long time){
		Calendar cal = Calendar.getInstance();
		// Same steps as endOfWeek, starting from the given instant instead of the present.
		cal.setTimeInMillis(time);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.add(Calendar.DAY_OF_WEEK, 6);
		return cal.getTime().getTime();
	}
	
	/**
	 * 获取该周的下一周周日的23点59分59秒999毫秒
	 */
	public static long endOfNextWeekOf(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.add(Calendar.DAY_OF_WEEK, 6);
		// One WEEK_OF_MONTH step moves the Sunday 7 days later; the Calendar carries over month
		// and year ends.
		cal.add(Calendar.WEEK_OF_MONTH, 1);
		return cal.getTime().getTime();
	}
	
	/**
	 * 获取该天的23点59分59秒999毫秒
	 */
	public static long endOfDayOf(long time){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime().getTime();
	}
	
	public static String formatRelativeDay(long time) {
		String result = "";
		// Zero or negative input yields an empty string rather than a 1970 date.
		if (time <= 0) {
			return result;
		}
		// The same Calendar is read first for the present and then, after setTimeInMillis, for the
		// target, so both sets of fields come from GMT+8.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		int nowHour = now.get(Calendar.HOUR_OF_DAY);
		int nowMinute = now.get(Calendar.MINUTE);

		now.setTimeInMillis(time);
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);

		if (nowYear != year) {
			result = formatDate(time, dateFormat);
		} else if (nowMonth != month) {
			result = formatDate(time, monthDayFormat);
		} else if (nowDay - day > 1) {
			result = formatDate(time, monthDayFormat);
		} else if (nowDay - day == 1) {
			result = "昨天";
		} else if (nowHour > hour) {
			result = (nowHour - hour) + "小时前";
		} else if (nowMinute > minute) {
			result = (nowMinute - minute) + "分钟前";
		} else {
			result = "刚刚";
		}
		return result;
	}

	
	public static String formatRelativeTime(long time) {
		String result = "";
		if (time <= 0) {
			return result;
		}
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		int nowYear = now.get(Calendar.YEAR);
		// DAY_OF_YEAR lets day gaps cross month ends, unlike formatRelativeDay.
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int nowHour = now.get(Calendar.HOUR_OF_DAY);
		int nowMinute = now.get(Calendar.MINUTE);

		now.setTimeInMillis(time);
		int year = now.get(Calendar.YEAR);
		int day = now.get(Calendar.DAY_OF_YEAR);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		long duration = System.currentTimeMillis() - time;

		// 时间在当前时间之后时直接显示日期
		if (duration < 0) {
			return formatDate(time, dateFormat);
		}

		// 与当前时间差距超过30天的，直接显示MM-dd (yyyy以外)
		if (((nowYear != year && duration > 30 * 24 * 60 * 60 * 1000l) || (nowDay - day > 30))) {
			if (nowYear != year) {
				result = formatDate(time, dateFormat);
			} else {
				result = formatDate(time, monthDayFormat);
			}
		} else if (!(nowYear == year && (nowYear != year || nowDay == day)) && duration < 24 * 60 * 60 * 1000l) {
			// 不在同一天但相差不足24小时
			if (duration < 60 * 60 * 1000l) {
				result = (duration / 60000l) + "分钟前";
			} else {
				result = (duration / 3600000l) + "小时前";
			}
		} else {
			// 同一天，或相差24小时以上
			if (nowYear != year) {
				// Across a year boundary the day count comes from elapsed milliseconds: 3 days 5
				// hours gives 3天前.
				result = (duration / (24 * 60 * 60 * 1000l)) + "天前";
			} else if (nowDay != day) {
				result = (nowDay - day) + "天前";
			} else if (nowHour != hour) {
				result = (nowHour - hour) + "小时前";
			} else if (nowMinute != minute) {
				result = (nowMinute - minute) + "分钟前";
			} else {
				result = "刚刚";
			}
		}

		return result;
	}

	public static String currentYear() {
		return formatDate(now(), yearFormat);
	}

	public static long parseTime(String timeStr, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date();
		try {
			// If parsing fails, the Date created above stays, so the result is the moment of the
			// call.
			date = sdf.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static String formatTime(long timeInMillis, String pattern) {
		Date date = new Date(timeInMillis);
		// New formatter per call, in the default zone; an invalid pattern throws
		// IllegalArgumentException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
}
