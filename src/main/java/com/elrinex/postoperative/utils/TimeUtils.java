/*
 * Converts time between text, milliseconds and seconds, and formats durations as clock strings or
 * unit-labelled text. Many methods build a new SimpleDateFormat per call, while formatDate and the
 * two-argument parseDate take per-thread instances from getSdf, which caches one ThreadLocal per
 * pattern. The one-argument parseDate picks a pattern from the text length, and getSecondLongTime
 * goes through it. Formatting and day boundaries follow the device's default time zone and locale,
 * and most parse failures are caught and turned into 0, -1, null or an empty string.
 */
package com.elrinex.postoperative.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeUtils {
	/**
	 * Durations in milliseconds, used as divisors by the converters below; DAY_TIME is 86,400,000.
	 */
	public static final long MILLISECOND_TIME = 1 * 1;
	public static final long SECOND_TIME = 1000 * 1;
	public static final long MINUTE_TIME = 1000 * 60 * 1;
	public static final long HOUR_TIME = 1000 * 60 * 60 * 1;
	public static final long DAY_TIME = 1000 * 60 * 60 * 24L;
	public static final String STANDARD_TIME_FORMAT = "yyyy-MM-dd hh:mm:ss";
	public static final String SDF_HH_mm = "HH:mm";
	public static final String SDF_HH_mm_ss = "HH:mm:ss";
	public static final String SDF_YYYY_MM = "yyyy-MM";
	public static final String SDF_yyyy_MM_dd = "yyyy-MM-dd";
	public static final String SDF_yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final String SDF_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	public static final String SDF_yyyy_MM_dd_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss SSS";
	public static final String SDF_yyyy_MM_dd_HH_mm_ss_SSS_dot = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String BIAS_yyyy_MM_dd_HH_mm_ss = "yyyy/MM/dd HH:mm:ss";
	public static final String SDF_MM_dd = "MM-dd";
	/**
	 * The +0800 here is literal text, so every string formatted with this pattern ends in +0800
	 * whatever the device time zone.
	 */
	public final static String SDF_ISO0861 = "yyyy-MM-dd'T'HH:mm:ss+0800";
	
	/**
	 * 返回从1970年开始到传入时间的秒数的时间数值
	 */
	public static long getLongTime(String time) {
		// Only the date part is parsed, and parse ignores any trailing text; the result is whole
		// seconds since the epoch, or 0 if parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long millionSeconds = 0;
		try {
			millionSeconds = sdf.parse(time).getTime();
			millionSeconds = millionSeconds / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	public static long getSecondLongTime(String time) {

		long millionSeconds = 0;
		try {
			// Delegates to the length-based parseDate; an unsupported length yields null there and
			// leaves the result at 0.
			Date d = parseDate(time);
			if (d != null) {
				millionSeconds = d.getTime();
				millionSeconds = millionSeconds / 1000;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	public static String getCurrentStringTime(long time) {
		Date currentTime = new Date(time);
		String result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			result = sdf.format(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getStringTime(String time) {
		String s = "";
		try {
			// Keeps the first two space-separated tokens and drops the rest; a null or
			// single-token text throws inside the try and gives an empty string.
			s = time.split(" ")[0] + " " + time.split(" ")[1];
		} catch (Exception e) {

		}
		return s;
	}

	public static String getDayTime(long time) {
		Date date = new Date(time);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	public static boolean isBeforeCurrentTime(long time) {
		// The argument is compared in seconds, so callers must pass a value like getSecondLongTime
		// returns, not milliseconds.
		return time < (System.currentTimeMillis() / 1000);
	}

	public static long getSecondLongTimeMills(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		long millionSeconds = 0;
		try {
			// Unlike getSecondLongTime, the value stays in milliseconds; it is 0 when the text
			// does not match.
			millionSeconds = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	public static Date parseDate(String text) throws ParseException {
		if (text == null) {
			return null;
		}

		Date date = null;

		// The pattern is chosen from the length alone, for example a 10-character text is parsed
		// as yyyy-MM-dd, and any unlisted length returns null without parsing.
		switch (text.length()) {
		case 5:
			date = parseDate(text, SDF_HH_mm);
			break;
		case 7:
			date = parseDate(text, SDF_YYYY_MM);
			break;
		case 8:
			date = parseDate(text, SDF_HH_mm_ss);
			break;
		case 10:
			date = parseDate(text, SDF_yyyy_MM_dd);
			break;
		case 16:
			date = parseDate(text, SDF_yyyy_MM_dd_HH_mm);
			break;
		// The dash and slash date-time forms share length 19, so the dash form is tried first.
		case 19:
			try {
				date = parseDate(text, SDF_yyyy_MM_dd_HH_mm_ss);
			} catch (Exception e) {
				date = parseDate(text, BIAS_yyyy_MM_dd_HH_mm_ss);
			}
			break;
		case 23:
			try {
				date = parseDate(text, SDF_yyyy_MM_dd_HH_mm_ss_SSS);
			} catch (Exception e) {
				date = parseDate(text, SDF_yyyy_MM_dd_HH_mm_ss_SSS_dot);
			}
			break;
		case 25:
			// A 25-character text is read with the 19-character slash pattern; characters left
			// over once the pattern is matched are ignored by parse.
			date = parseDate(text, BIAS_yyyy_MM_dd_HH_mm_ss);
			break;
		default:
			break;
		}

		return date;
	}

	public static String formatDateISO0861(Date d) {
		String result = formatDate(d, SDF_ISO0861);
		return result;
	}

	public static String formatDate(Date date, String pattern) {

		String s = null;
		if (date != null) {
			SimpleDateFormat format = getSdf(pattern);
			if (format != null) {
				s = format.format(date);
			}
		}
		return s;
	}

	public static Date parseDate(String dateStr, String pattern) throws ParseException {
		Date date = null;

		// Text that StringUtils.isNull reports is not parsed and yields null; a text that does not
		// match throws ParseException to the caller.
		if (!StringUtils.isNull(dateStr)) {
			SimpleDateFormat format = getSdf(pattern);
			if (format != null) {
				date = format.parse(dateStr);
			}
		}
		return date;
	}

	/**
	 * Cache of ThreadLocal formatters keyed by pattern; SimpleDateFormat holds mutable state, so
	 * each thread gets its own instance. Entries are added and never removed.
	 */
	private static Map<String, ThreadLocal<SimpleDateFormat>> sdfMap = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
	private static final Object lockObj = new Object();

	private static SimpleDateFormat getSdf(final String pattern) {
		ThreadLocal<SimpleDateFormat> tl = sdfMap.get(pattern);

		if (tl == null) {
			// The second lookup inside the lock stops two threads that both missed from installing
			// different ThreadLocals for one pattern, while the lock-free first lookup keeps hits
			// unsynchronized.
			synchronized (lockObj) {
				tl = sdfMap.get(pattern);
				if (tl == null) {
					tl = new ThreadLocal<SimpleDateFormat>() {
						@Override
						protected SimpleDateFormat initialValue() {
							return new SimpleDateFormat(pattern);
						}
					};
					sdfMap.put(pattern, tl);
				}
			}
		}

		return tl.get();
	}

	/**
	 * 时间毫秒转化为时分秒
	 * 
	 * @param milliseconds
	 *            时间毫秒
	 * @return 格式HH:mm:ss时间
	 */
	public static String getHAMAS(long milliseconds) {
		// Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, which reduce to "01:02:05"; hours
		// wrap at 24, so 25 hours prints as 01.
		int second = (int) (milliseconds / 1000);
		int minute = second / 60;
		int hour = minute / 60;
		hour = hour % 24;
		minute = minute % 60;
		second = second % 60;

		String minuteStr = minute >= 10 ? String.valueOf(minute) : "0" + minute;
		String secondStr = second >= 10 ? String.valueOf(second) : "0" + second;
		String hourStr = hour >= 10 ? String.valueOf(hour) : "0" + hour;
		return hourStr + ":" + minuteStr + ":" + secondStr;
	}

	/**
	 * 时间毫秒转化为时分秒
	 * 
	 * @param milliseconds
	 *            时间毫秒
	 * @return 格式HH:mm:ss时间
	 */
	public static String getMAS(long milliseconds) {
		int second = (int) (milliseconds / 1000);
		int minute = second / 60;
		int hour = minute / 60;
		minute = minute % 60;
		second = second % 60;
		hour = hour % 24;

		String minuteStr = minute >= 10 ? String.valueOf(minute) : "0" + minute;
		String secondStr = second >= 10 ? String.valueOf(second) : "0" + second;
		String hourStr = hour >= 10 ? String.valueOf(hour) : "0" + hour;
		// The hour string always has two digits, so the result has the same HH:mm:ss form as
		// getHAMAS.
		return (("".equals(hourStr)) ? "" : (hourStr + ":")) + minuteStr + ":" + secondStr;
	}

	/**
	 * 时间戳转化为当天0点时间戳
	 * 
	 * @param time
	 *            单位毫秒
	 * @return 0点时间戳
	 */
	public static long getZeroTime(long time) {
		// Midnight is taken in the default time zone, so one instant can map to different day
		// starts on devices in different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static int getAge(long birthTime) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthTime);
		// Only calendar years are subtracted, so a birthday still ahead this year is already
		// counted.
		return now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
	}

	public static String getTime(long time, String format) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date(time));
	}

	public static long getTimeByTimeStr(String date, String format) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		long time = -1;
		try {
			Date parsed = dateFormat.parse(date);
			time = parsed.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 心电文件时间
	 */
	public static long getECGFileTime() {
		// Year, month and day are set on the current instant, so the time of day at the call
		// carries over and the result differs between calls.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2015);
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 30);
		return calendar.getTimeInMillis();
	}

    /**
     * 返回年龄
     *
     */
    public static String getAge(String  strDate){
        String age = "";
        if(TextUtils.isEmpty(strDate)){
            return age;
        }else{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthDate = df.parse(strDate);
                Date today=df.parse(getCurrentTime());
                // Both dates have day precision, and the elapsed days are divided by 365 with
                // truncation, ignoring leap days; 730 days gives "2". A parse failure leaves the
                // empty string.
                long day=(today.getTime()-birthDate.getTime())/DAY_TIME/365;
                age=String.valueOf(day);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return age;
        }
    }
    public static String getCurrentTime(){
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

	public static String longPointDate(long time) {
		Date date = new Date(time);
		java.text.SimpleDateFormat sd = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sd.format(date);
	}

	public static String stringPointDate(String timeText) {
		long time = Long.parseLong(timeText);
		Date date = new Date(time);
		java.text.SimpleDateFormat sd = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sd.format(date);
	}

    public static  int getDay(String begin, String end){
        long beginTime = getTimeByTimeStr(begin,"yyyy-MM-dd");
        long endTime = getTimeByTimeStr(end,"yyyy-MM-dd");
        // Whole days between two yyyy-MM-dd texts, truncated; the result is negative when end
        // precedes begin.
        return (int) ((endTime-beginTime)/DAY_TIME);
    }

	public static String longPointDateCn(long time) {
		Date date = new Date(time);
		// Only the minute and second fields of the instant are printed, so any hours or days in
		// the value are dropped.
		java.text.SimpleDateFormat sd = new java.text.SimpleDateFormat("mm分ss秒");
		return sd.format(date);
	}

	public static String longPointDateCna(long endTime,long beginTime) {
		// Example: 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second; each unit
		// subtracts the larger units already counted.
		long duration=endTime-beginTime;
		long day = duration/(DAY_TIME );
		long hour = duration /  (HOUR_TIME ) - (day * 24);
		long min = ((duration / (MINUTE_TIME ))- (day * 24 * 60) - (hour * 60));
		long s = (duration / SECOND_TIME) - (day * 24 * 60 * 60) - (hour * 60 * 60)
				 - (min * 60);
		StringBuilder builder = new StringBuilder();
		// Zero parts are skipped, so 3,600,000 ms gives only the hour part and a duration under
		// one second gives an empty string.
		if (day > 0)
			builder.append(day + "天");
		if (hour > 0)
			builder.append(hour + "时");
		if (min > 0)
			builder.append(min + "分");
		if (s > 0)
			builder.append(s + "秒");
		return builder.toString();
	}
}
