package com.fenrovik.jdbc;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A TIMESTAMP value as its calendar fields, as read from and written to the server. The month is
 * 0-based like Calendar.MONTH; the wire carries it 1-based.
 */
class exaTimestamp {

	private final short year;
	private final byte month;
	private final byte day;
	private final byte hour;
	private final byte minute;
	private final byte second;
	/**
	 * This is not final, because TimestampColumn.setTimestamp replaces the fraction after the
	 * object is built.
	 */
	private int nanos;

	exaTimestamp(short year, byte month, byte day, byte hour, byte minute, byte second, int nanos) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.nanos = nanos;
	}

	short getYear() { return year; }
	byte getMonth() { return month; }
	byte getDay() { return day; }
	byte getHour() { return hour; }
	byte getMinute() { return minute; }
	byte getSecond() { return second; }
	int getNanos() { return nanos; }
	void setNanos(int nanos) { this.nanos = nanos; }

	/**
	 * The instant at which cal's time zone shows these fields; cal is overwritten.
	 */
	Timestamp getTimestamp(Calendar cal) {
		// Without clear, cal's earlier milliseconds would carry into the result.
		cal.clear();
		// month is passed as it is, because it is already 0-based like Calendar.MONTH.
		cal.set(year, month, day, hour, minute, second);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		// setNanos replaces the whole fraction, including milliseconds. For example, nanos
		// 123456789 shows as .123456789.
		ts.setNanos(nanos);
		return ts;
	}
}
