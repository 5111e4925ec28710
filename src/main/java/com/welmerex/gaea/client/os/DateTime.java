/*
 * Wraps a Calendar fixed to GMT+8 and exposes 1-based month getters, second-based arithmetic,
 * simple text formatting and number-scanning parsers. Every add method funnels into addSeconds,
 * which shifts the absolute instant; months are treated as 30 days. Parsers feed
 * Utils.numericalScanf results into the field constructor, so separators in the input do not
 * matter, only the order of the numbers.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class DateTime {
	/**
	 * Only the constructors and localTimeToGMTTime set its time zone, and each getter reads fields
	 * in that zone.
	 */
	private Calendar calendar;

	public DateTime() {
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	}

	public DateTime(long ft) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		Date date = new java.util.Date(ft);
		calendar.setTime(date);
	}

	public DateTime(Date date) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.setTime(date);
	}

	/**
	 * The month parameter is 1-12 and is shifted to Calendar's 0-11. Milliseconds are not set, so
	 * they keep the value from the current moment taken by getInstance.
	 */
	public DateTime(int year, int month, int day, int hour, int minute,
			int second) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}

	public DateTime(DateTime dt) {
		// Copies the source's time zone rather than forcing GMT+8, so a copy of a GMT instance
		// built by localTimeToGMTTime stays in GMT.
		calendar = Calendar.getInstance();
		calendar.setTimeZone(dt.calendar.getTimeZone());

		calendar.setTime(dt.getDate());
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星期天－》星期六： 1~7
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 月份范围：1-12,而Calendar中为0到11!
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	public int getMilliSecond() {
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * 获取DateTime的本地时间对应的java中的Date对象
	 */
	public Date getDate() {
		return calendar.getTime();
	}

	public long getMilliSeconds() {
		return this.getDate().getTime();
	}

	/**
	 * 距离格林尼治(格林威治)时间1970年1月1 日的秒数
	 */
	public int getSeconds() {
		// Divides the epoch milliseconds by 1000 and truncates to int, which drops the millisecond
		// part.
		return (int) (this.getDate().getTime() / 1000);
	}

	/**
	 * @param value
	 *            单位：秒
	 */
	public DateTime addSeconds(int value) {
		// Works on the absolute instant, so a value of 3600 moves the time by exactly one hour
		// even across calendar boundaries. The long cast keeps value * 1000 from overflowing int.
		Date date = calendar.getTime();
		date.setTime(date.getTime() + (long) value * 1000);
		calendar.setTime(date);

		return this;
	}

	/**
	 * 在DateTime的本地时间中增加小时数
	 * 
	 * @param value
	 *            单位：小时
	 */
	public void addHours(int value) {
		addSeconds(value * 3600);
	}

	public void addHours(float value) {
		// The fraction is truncated to whole seconds: 1.5 hours becomes 5400 seconds.
		addSeconds((int) (value * 3600));
	}

	public void addDays(int value) {
		addHours(value * 24);
	}

	public void addDays(float value) {
		addHours(value * 24);
	}

	public void addMonths(int months) {
		// Adds 30 days per month whatever the month's real length; 2 months adds 5,184,000
		// seconds. The int product overflows past about 828 months.
		addSeconds(months * 30 * 24 * 3600);
	}

	/**
	 * Returns the millisecond difference, positive when this is later. A null argument is treated
	 * as time zero, so the result is this instant's own milliseconds.
	 */
	public long compareTo(DateTime value) {
		if (value == null) {
			return this.getMilliSeconds();
		}
		return this.getMilliSeconds() - value.getMilliSeconds();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(30);

		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());
		buffer.append(" ");
		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());
		return buffer.toString();
	}

	/**
	 * Each "%d" takes the next of year, month, day, hour, minute, second in that order. For
	 * example "%d/%d/%d" gives "y/m/d". The format may hold at most six "%d", because a seventh
	 * would index past the array.
	 */
	public String toString(String format) {
		StringBuffer sb = new StringBuffer(20);
		int len;
		int time[] = new int[6];
		int param = -1;
		time[++param] = getYear();
		time[++param] = getMonth();
		time[++param] = getDay();
		time[++param] = getHour();
		time[++param] = getMinute();
		time[++param] = getSecond();
		param = -1;

		len = format.length();
		for (int i = 0; i < len; i++) {
			char ch = format.charAt(i);
			if (ch == '%') {
				// A lone "%" at the very end is copied as is.
				if (++i >= len) {
					sb.append(format.charAt(i - 1));
					break;
				}
				ch = format.charAt(i);
				if (ch == 'd') {
					sb.append(time[++param]);
					continue;
				} else {
					// 不是%d时只输出%，下一个字符照常处理
					i--;
					sb.append(format.charAt(i));
				}
			} else {
				sb.append(format.charAt(i));
			}
		}
		return sb.toString();
	}

	public String toDateString() {
		StringBuffer buffer = new StringBuffer(30);

		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());

		return buffer.toString();
	}

	public String toTimeString() {
		StringBuffer buffer = new StringBuffer(30);

		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());

		return buffer.toString();
	}

	public String getDateString() {
		StringBuffer buffer = new StringBuffer(15);
		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());
		return buffer.toString();
	}

	public String getTimeString() {
		StringBuffer buffer = new StringBuffer(15);
		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());

		return buffer.toString();
	}

	public static DateTime getNow() {
		return new DateTime();
	}

	/**
	 * Needs at least three numbers and reads them as year, month, day. Missing hour, minute and
	 * second are padded with 0, so input with five numbers gets seconds 0. Fewer than three
	 * numbers returns null.
	 */
	public static DateTime parseDateTime(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 6);
		if (v.size() >= 3) {
			for (int i = v.size(); i < 6; i++) {
				v.addElement(new Integer(0));
			}

			return new DateTime(v.elementAt(0).intValue(), v.elementAt(1)
					.intValue(), v.elementAt(2).intValue(), v.elementAt(3)
					.intValue(), v.elementAt(4).intValue(), v.elementAt(5)
					.intValue());
		}

		return null;
	}

	public static DateTime parseDate(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 3);
		if (v.size() < 3) {
			return null;
		} else {
			return new DateTime(v.elementAt(0).intValue(), v.elementAt(1)
					.intValue(), v.elementAt(2).intValue(), 0, 0, 0);
		}
	}

	public static DateTime parseTime(String s) {
		// The three numbers are read as hour, minute and second and put on today's date in GMT+8.
		// Fewer than three numbers gives null.
		Vector<Integer> tem = Utils.numericalScanf(s, 3);
		DateTime time = null;
		if (null != tem && tem.size() >= 3) {
			DateTime now = new DateTime();
			time = new DateTime(now.getYear(), now.getMonth(), now.getDay(),
					tem.elementAt(0).intValue(), tem.elementAt(1).intValue(),
					tem.elementAt(2).intValue());
		}
		return time;
	}

	/**
	 * @return 格林尼治标准时间是从1970年1月1日 00:00:00开始时的毫秒数
	 */
	public static long getNowGMTTimeMilliSeconds() {
		return new Date().getTime();
	}
	/**
	 * 
	 * @return 格林尼治时间
	 */
	public static DateTime localTimeToGMTTime(DateTime dt) {
		DateTime newDt = new DateTime(dt);
		// The copy keeps the same instant; only the zone used by the getters changes, so getHour
		// returns the GMT hour.
		newDt.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return newDt;
	}
	public static long getCurrentTimeMillis() {
		// Subtracts the device default zone's raw offset from the real epoch time. With a default
		// zone of GMT+8 it subtracts 28,800,000 ms, and daylight saving is ignored.
		return getNowGMTTimeMilliSeconds() - TimeZone.getDefault().getRawOffset();
	}
	
	public static long getCurrentTimeSeconds() {
		return getCurrentTimeMillis() / 1000;
	}
}
