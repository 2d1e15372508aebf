package com.fenrovik.jdbc;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * A DATE value as year, month (1-12) and day. Its int form, used on the wire, is the number of
 * days since 1970-01-01 in the proleptic Gregorian calendar.
 */
class SimpleDate {

	public int year;
	public int month;
	public int day;

	SimpleDate() {
	}

	SimpleDate(int daysSince1970) {
		fromInt(daysSince1970);
	}

	/**
	 * Days since 1970-01-01. Fields out of range roll over, so month 13 is January of the next
	 * year.
	 */
	int toInt() {
		// Example: 2000-03-01 gives 10957 + 31 + 29 = 11017. Day 0 rolls back, so March 0 of 2000
		// is February 29.
		return (int) LocalDate.of(year, 1, 1).plusMonths(month - 1).plusDays(day - 1).toEpochDay();
	}

	void fromInt(int daysSince1970) {
		// Negative values give dates before 1970. For example, -1 is 1969-12-31.
		LocalDate d = LocalDate.ofEpochDay(daysSince1970);
		year = d.getYear();
		month = d.getMonthValue();
		day = d.getDayOfMonth();
	}

	/**
	 * Takes the date that cal shows in its own time zone.
	 */
	void fromCalendar(Calendar cal) {
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so January arrives as 0 and is stored as 1.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Sets cal to midnight of this date in cal's time zone.
	 */
	void toCalendar(Calendar cal) {
		// clear zeroes the time fields, including milliseconds, so no part of the earlier time
		// survives.
		cal.clear();
		cal.set(year, month - 1, day);
	}
}
