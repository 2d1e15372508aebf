/*
 * Holds one DATE column of a row batch as one int per row, produced by SimpleDate.toInt, plus a
 * per-row validity flag from the base class that marks SQL NULL. Values arrive from the wire
 * through value_from_jdbc, from text through setString, or from java.sql.Date, Time, Timestamp and
 * epoch milliseconds through the Calendar-based helpers. They leave through the matching getters
 * and value_to_jdbc. Every conversion passes through the single defDate scratch object, so all
 * calls on one instance share that state. Each getter throws on a row whose flag is false.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

class DateColumn extends DateTimeColumn {

    /**
     * One encoded date per row, sized to the batch capacity at first; resize replaces it together
     * with validMask, giving both arrays the new size.
     */
    protected int[] values = new int[initialBatchCapacity];

    /**
     * Scratch SimpleDate reused by every getter and setter instead of allocating one per row; each
     * conversion overwrites its fields.
     */
    private SimpleDate defDate = new SimpleDate();

    String getClassName() {
        return "java.sql.Date";
    }

    /**
     * Uses the width of the connection's current date format, or 10 characters, the length of the
     * YYYY-MM-DD text that getString builds, when no connection is given.
     */
    int getDisplaySize(EXAConnection con) {
        return (null != con) ? con.getDateFormatWidth(con.getDateFormat()) : 10;
    }

    int getPrecision() throws SQLException {
        return 0;
    }

    void setPrecision(int p) throws SQLException {
        throw new SQLException("Not implemented for DateColumn");
    }

    void setScale(int s) throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not implemented for DateColumn - setScale()");
    }

    int getType() {
        return Types.DATE;
    }

    String getTypeName() {
        return "DATE";
    }

    /**
     * Goes through getString's YYYY-MM-DD text, which java.sql.Date.valueOf parses as midnight in
     * the default time zone.
     */
    Object getObject(int row) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }
        return Date.valueOf(this.getString(row));
    }

    /**
     * Returns the stored encoding as is, without decoding it into date fields.
     */
    int getInt(int row) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }
        return values[row];
    }

    String getString(int row) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }

        // Decodes the row into defDate's year, month and day; the padding below then gives
        // fixed-width text, e.g. year 987 becomes 0987 and month 3 becomes 03.
        defDate.fromInt(values[row]);

        String year = String.valueOf(defDate.year);
        String month = String.valueOf(defDate.month);
        String day = String.valueOf(defDate.day);

        // The year is padded in a loop because it may need up to three zeros, while month and day
        // need at most one.
        while (year.length() < 4) {
            year = "0" + year;
        }
        if (month.length() < 2) {
            month = "0" + month;
        }
        if (day.length() < 2) {
            day = "0" + day;
        }

        return year + "-" + month + "-" + day;
    }

    void setString(int row, String value) throws SQLException {
        validMask[row] = true;
        byte[] data = value.getBytes();
        // Accepts only the exact ten-byte layout dddd-dd-dd; any other length, a non-digit in a
        // digit position, or a missing dash raises SQLDataException with SQLState 007.
        if (data.length != 10 || data[0] < '0' || data[0] > '9' || data[1] < '0' || data[1] > '9' ||
            data[2] < '0' || data[2] > '9' || data[3] < '0' || data[3] > '9' || data[4] != '-' ||
            data[5] < '0' || data[5] > '9' || data[6] < '0' || data[6] > '9' || data[7] != '-' ||
            data[8] < '0' || data[8] > '9' || data[9] < '0' || data[9] > '9') {
            throw new SQLDataException(" '" + value + "' " + 
                Translator.invalid_datetime_format(), "007");
        }

        // Each digit byte becomes a number by subtracting '0', e.g. bytes 0,9,8,7 give 0+900+80+7
        // = 987 for the year; the dashes at positions 4 and 7 are skipped.
        defDate.year = 1000 * (data[0] - '0') + 100 * (data[1] - '0') + 10 * (data[2] - '0') + data[3] - '0';
        defDate.month = 10 * (data[5] - '0') + data[6] - '0';
        defDate.day = 10 * (data[8] - '0') + data[9] - '0';
        values[row] = defDate.toInt();
    }

    /**
     * Copies the first min(old, new) rows into fresh arrays, so shrinking drops the tail rows and
     * growing adds rows that read as NULL until written.
     */
    void resize(int size) {
        int[] _values = new int[size];
        boolean[] _validMask = new boolean[size];
        int min = values.length;
        if (min > size) {
            min = size;
        }

        for (int i = 0; i < min; i++) {
            _values[i] = values[i];
            _validMask[i] = validMask[i];
        }
        for (int i = min; i < size; i++) {
            _validMask[i] = false;
        }
        values = _values;
        validMask = _validMask;
    }

    /**
     * DATE carries no type parameters, so nothing is read from the stream, unlike DecimalColumn,
     * which reads precision and scale.
     */
    static Column from_jdbc_type(EXAInputStream in) {
        return new DateColumn();
    }

    /**
     * Writes a one-byte presence flag and, for a non-NULL row, the four-byte encoded value; the
     * return is the byte count written, 5 or 1.
     */
    long value_to_jdbc(EXAOutputStream out,  int row) throws IOException {
        if (validMask[row]) {
            out.writeByte((byte)1);
            out.writeInt(values[row]);
            return 1 + 4;
        } else {
            out.writeByte((byte)0);
            return 1;
        }
    }

    void value_from_jdbc(EXAInputStream in, int row) throws IOException{
        // A NULL entry only clears the flag and leaves values[row] as it was; every getter checks
        // the flag first, so that stale value is never returned.
        if (in.nextIsNull()) {
            validMask[row] = false;
        } else {
            values[row] = in.readInt();
            validMask[row] = true;
        }
    }

    /**
     * The base helper splits the millisecond instant into calendar fields of cal's time zone and
     * stores the resulting date fields in defDate.
     */
    void setDate(int row, Date val, Calendar cal) throws SQLException {
        simpleDateFromCalendar(defDate, val.getTime(), cal);

        validMask[row] = true;
        values[row] = defDate.toInt();
    }

    /**
     * The overloads without a calendar fall back to defCal, the base class's default calendar.
     */
    void setDate(int row, Date val) throws SQLException {
        setDate(row, val, defCal);
    }

    void setTimestamp( int row, Timestamp ts, Calendar cal ) throws SQLException {
        simpleDateFromCalendar(defDate, ts.getTime(), cal);

        validMask[row] = true;
        values[row] = defDate.toInt();
    }

    void setTimestamp( int row, Timestamp ts ) throws SQLException {
        setTimestamp( row, ts, defCal );
    }

    Date getDate(int row, Calendar cal) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }

        defDate.fromInt(values[row]);
        defDate.toCalendar(utcCal);
        // Builds an exaTimestamp from the stored fields with all time-of-day parts zero and the
        // month passed one lower than SimpleDate holds it, then lets the base helper produce a
        // Date for cal's zone.
        exaTimestamp ts = new exaTimestamp((short)defDate.year, (byte)(defDate.month - 1),(byte)defDate.day, (byte)0, (byte)0, (byte)0, 0);
        return dateFromCalendar(ts, cal);
    }

    Date getDate(int row) throws SQLException {
        return getDate(row, defCal);
    }

    /**
     * The result depends on defCal's time zone, since the stored date is set into defCal and that
     * calendar's epoch milliseconds are returned; setLong reverses this through the same calendar.
     */
    long getLong(int row) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }
        defDate.fromInt(values[row]);
        defDate.toCalendar((defCal));
        return defCal.getTimeInMillis();
    }

    /**
     * The type map is ignored.
     */
    Object getObject(int row, Map map) throws SQLException {
        return getDate(row);
    }

    /**
     * Uses the same zero-time construction as getDate but returns a java.sql.Time through the base
     * helper.
     */
    Time getTime(int row, Calendar cal) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }

        defDate.fromInt(values[row]);
        defDate.toCalendar(utcCal);
        exaTimestamp ts = new exaTimestamp((short)defDate.year, (byte)(defDate.month - 1), (byte)defDate.day, (byte)0, (byte)0, (byte)0, 0);
        return timeFromCalendar(ts, cal);
    }

    Time getTime(int row) throws SQLException {
        return getTime(row, defCal);
    }

    Timestamp getTimestamp(int row, Calendar cal) throws SQLException {
        if (!validMask[row]) {
            throw new SQLException(Translator.Accessed_null_value());
        }
        defDate.fromInt(values[row]);
        defDate.toCalendar(utcCal);
        exaTimestamp ts = new exaTimestamp((short)defDate.year, (byte)(defDate.month - 1),(byte)defDate.day, (byte)0, (byte)0, (byte)0, 0);
        return timestampFromCalendar(ts, cal);
    }

    Timestamp getTimestamp(int row) throws SQLException {
        return getTimestamp( row, defCal );
    }

    /**
     * Reads value as epoch milliseconds in defCal's zone, so the stored date is the calendar day
     * on which that instant falls there.
     */
    void setLong(int row, long value) throws SQLException {
        validMask[row] = true;
        defCal.setTimeInMillis(value);
        defDate.fromCalendar(defCal);
        values[row] = defDate.toInt();
    }

    /**
     * Dispatches on the runtime class to the matching typed setter using the default calendar; any
     * other type is left to the base class's conversion.
     */
    void setObject(int row, Object value) throws SQLException {
        if (value instanceof Date) {
            this.setDate(row, (Date) value);
        } else if (value instanceof Time) {
            this.setTime(row, (Time) value);
        } else if (value instanceof Timestamp) {
            this.setTimestamp(row, (Timestamp) value);
        } else {
            super.setObject(row, value);
        }
    }

    /**
     * A Time's millisecond value is converted the same way as a Date's, so the stored date is the
     * day that instant falls on in cal's zone.
     */
    void setTime(int row, Time val, Calendar cal) throws SQLException {
        simpleDateFromCalendar(defDate, val.getTime(), cal);
        validMask[row] = true;
        values[row] = defDate.toInt();
    }

    void setTime(int row, Time val) throws SQLException {
        setTime(row, val, defCal);
    }

    int getEXAType() {
        return ((byte)(14&0xFF));
    }
}
