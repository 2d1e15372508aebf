package com.fenrovik.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base of the DATE and TIMESTAMP columns: the calendars and the conversions between epoch
 * milliseconds, calendar fields and the value types sent to the server. Each conversion
 * overwrites the calendar it is given.
 */
abstract class DateTimeColumn extends Column {

	/** Calendar in the default time zone, used when the caller gives none. */
	Calendar defCal = Calendar.getInstance();
	/**
	 * Fixed to UTC, independent of the JVM default zone.
	 */
	Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	DateTimeColumn() {
		super();
	}

	DateTimeColumn(String name) {
		super(name);
	}

	void setPrecision(int p) throws SQLException {
		throw new SQLException("Not implemented for " + getClass().getSimpleName());
	}

	void setScale(int s) throws SQLException {
		throw new SQLFeatureNotSupportedException("Not implemented for " + getClass().getSimpleName() + " - setScale()");
	}

	/**
	 * Midnight of ts's date in cal's time zone.
	 */
	Date dateFromCalendar(exaTimestamp ts, Calendar cal) {
		// clear() zeroes every field, time and milliseconds included, so nothing is left over from
		// earlier use of the shared calendar.
		cal.clear();
		cal.set(ts.getYear(), ts.getMonth(), ts.getDay());
		return new Date(cal.getTimeInMillis());
	}

	/**
	 * ts's time of day (to the millisecond) on 1970-01-01 in cal's time zone.
	 */
	Time timeFromCalendar(exaTimestamp ts, Calendar cal) {
		cal.clear();
		cal.set(1970, Calendar.JANUARY, 1, ts.getHour(), ts.getMinute(), ts.getSecond());
		// Nanos are cut to milliseconds: 123456789 ns gives 123 ms.
		cal.set(Calendar.MILLISECOND, ts.getNanos() / 1000000);
		return new Time(cal.getTimeInMillis());
	}

	Timestamp timestampFromCalendar(exaTimestamp ts, Calendar cal) {
		return ts.getTimestamp(cal);
	}

	/**
	 * The fields that cal's time zone shows for millis; nanos holds only the milliseconds.
	 */
	exaTimestamp exaTimestampFromCalendar(long millis, Calendar cal) {
		cal.setTimeInMillis(millis);
		// Calendar.MONTH is 0-based, so January is stored as 0; DateColumn passes month - 1 for
		// the same reason.
		return new exaTimestamp((short) cal.get(Calendar.YEAR), (byte) cal.get(Calendar.MONTH),
				(byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND),
				cal.get(Calendar.MILLISECOND) * 1000000);
	}

	/**
	 * Stores in date the day that cal's time zone shows for millis; the time of day is dropped.
	 */
	void simpleDateFromCalendar(SimpleDate date, long millis, Calendar cal) {
		cal.setTimeInMillis(millis);
		date.fromCalendar(cal);
	}
}
