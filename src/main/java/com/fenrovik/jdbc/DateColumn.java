/*
 * Holds a batch of DATE values as one int per row in values, encoded by SimpleDate.toInt, with
 * validMask marking non-null rows. Setters turn strings, java.sql dates, times, timestamps and
 * epoch milliseconds into year, month and day on the scratch object defDate and encode it; getters
 * decode into defDate and rebuild the requested JDBC type through the DateTimeColumn helpers.
 * Because defDate and the inherited defCal are overwritten by each call, calls on one instance
 * must not overlap.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

class DateColumn extends DateTimeColumn {
    /**
     * Kept the same length as validMask by resize.
     */
    protected int[] values = new int[initialBatchCapacity];
    private SimpleDate defDate = new SimpleDate();

    String  getClassName() {
        return "java.sql.Date";
    }

    int getDisplaySize(EXAConnection conn) {
        // Width follows the connection's date format; without a connection it is 10, the length of
        // YYYY-MM-DD.
        return conn != null? EXAConnection.getDateFormatWidth(conn.getDateFormat()):10;
    }

    int getPrecision() throws SQLException{
        return 0;
    }


    int getScale() throws SQLException{
        return 0;
    }


    int getType() {
        return Types.DATE;
    }


	String getTypeName() {
		return "DATE";
	}

    Object getObject(int r) throws SQLException{
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        // Built from the text form, which Date.valueOf parses.
        return Date.valueOf(getString(r));
    }


    // DateColumn-specific methods

    int getInt(int r) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        // Returns the encoded int as stored, not a day count or calendar field.
        return values[r];
    }

    String getString(int r) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        defDate.fromInt(values[r]);
        String year = String.valueOf(defDate.year);
        String month = String.valueOf(defDate.month);
        String day = String.valueOf(defDate.day);
        // Pads to fixed width, so year 5, month 3, day 9 gives "0005-03-09".
        while (year.length() < 4)
            year = "0" + year;
        if (month.length() < 2)
            month = "0" + month;
        if (day.length() < 2)
            day = "0" + day;
        return year + "-" + month + "-" + day;
    }

    // accepts only the form YYYY-MM-DD
    void setString(int r, String s) throws SQLException {
        validMask[r] = true;
        byte[] b = s.getBytes();
        // Requires exactly ten bytes with digits around two dashes; month and day are not limited
        // to calendar ranges by this check.
        if (b.length == 10
                && b[0] >= '0' && b[0] <= '9' && b[1] >= '0' && b[1] <= '9'
                && b[2] >= '0' && b[2] <= '9' && b[3] >= '0' && b[3] <= '9'
                && b[4] == '-'
                && b[5] >= '0' && b[5] <= '9' && b[6] >= '0' && b[6] <= '9'
                && b[7] == '-'
                && b[8] >= '0' && b[8] <= '9' && b[9] >= '0' && b[9] <= '9') {
            // Each group of digits is summed by place value: d0 d1 d2 d3 gives 1000*d0 + 100*d1 +
            // 10*d2 + d3.
            defDate.year = 1000 * (b[0] - '0') + 100 * (b[1] - '0') + 10 * (b[2] - '0') + (b[3] - '0');
            defDate.month = 10 * (b[5] - '0') + (b[6] - '0');
            defDate.day = 10 * (b[8] - '0') + (b[9] - '0');
            values[r] = defDate.toInt();
            return;
        }
        throw new DataException(" '" + s + "' " + Translator.invalid_datetime_format(), "007");
    }

    /**
     * Copies the first min(old, new) rows and marks any added rows null, so shrinking from 4 to 2
     * keeps rows 0 and 1.
     */
    void resize(int new_batchsize) {
        int[] newValues = new int[new_batchsize];
        boolean[] newMask = new boolean[new_batchsize];
        int length = values.length;
        if (length > new_batchsize)
            length = new_batchsize;
        for (int i = 0; i < length; i++) {
            newValues[i] = values[i];
            newMask[i] = validMask[i];
        }
        for (int i = length; i < new_batchsize; i++)
            newMask[i] = false;
        values = newValues;
        validMask = newMask;
    }

    static Column from_jdbc_type(EXAInputStream in) {
        return new DateColumn();
    }

    /**
     * Returns the bytes written: 5 for a value (flag plus int), 1 for a null.
     */
    long value_to_jdbc(EXAOutputStream out, int r) throws IOException {
        if (validMask[r]) {
            out.writeByte((byte) 1);
            out.writeInt(values[r]);
            return 1 + 4;
        } else {
            out.writeByte((byte) 0);
            return 1;
        }
    }

    void value_from_jdbc(EXAInputStream in, int r) throws IOException {
        // A null leaves values[r] as it was; only the flag changes.
        if (in.nextIsNull()) {
            validMask[r] = false;
        } else {
            values[r] = in.readInt();
            validMask[r] = true;
        }
    }

    void setDate(int r, Date value, Calendar cal) throws SQLException {
        // A null value throws NullPointerException at getTime before the row is touched.
        simpleDateFromCalendar(defDate, value.getTime(), cal);
        validMask[r] = true;
        values[r] = defDate.toInt();
    }

    void setDate(int r, Date value) throws SQLException {
        setDate(r, value, defCal);
    }

    void setTimestamp(int r, Timestamp value, Calendar cal) throws SQLException {
        simpleDateFromCalendar(defDate, value.getTime(), cal);
        validMask[r] = true;
        values[r] = defDate.toInt();
    }

    void setTimestamp(int r, Timestamp value) throws SQLException {
        setTimestamp(r, value, defCal);
    }

    Date getDate(int r, Calendar cal) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        defDate.fromInt(values[r]);
        defDate.toCalendar(utcCal);
        // SimpleDate keeps months 1 to 12, as setString stores MM as read, so 1 is subtracted
        // before building the exaTimestamp with all time fields zero.
        return dateFromCalendar(new exaTimestamp((short) defDate.year, (byte) (defDate.month - 1), (byte) defDate.day,
                (byte) 0, (byte) 0, (byte) 0, 0), cal);
    }

    Date getDate(int r) throws SQLException {
        return getDate(r, defCal);
    }

    long getLong(int r) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        // Returns defCal's epoch milliseconds after the stored date fields are applied to it.
        defDate.fromInt(values[r]);
        defDate.toCalendar(defCal);
        return defCal.getTimeInMillis();
    }

    /**
     * The type map is ignored.
     */
    Object getObject(int r, Map map) throws SQLException {
        return getDate(r);
    }

    Time getTime(int r, Calendar cal) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        defDate.fromInt(values[r]);
        defDate.toCalendar(utcCal);
        return timeFromCalendar(new exaTimestamp((short) defDate.year, (byte) (defDate.month - 1), (byte) defDate.day,
                (byte) 0, (byte) 0, (byte) 0, 0), cal);
    }

    Time getTime(int r) throws SQLException {
        return getTime(r, defCal);
    }

    Timestamp getTimestamp(int r, Calendar cal) throws SQLException {
        if( !validMask[r] )
            throw new SQLException(    Translator.Accessed_null_value() );
        defDate.fromInt(values[r]);
        defDate.toCalendar(utcCal);
        return timestampFromCalendar(new exaTimestamp((short) defDate.year, (byte) (defDate.month - 1),
                (byte) defDate.day, (byte) 0, (byte) 0, (byte) 0, 0), cal);
    }

    Timestamp getTimestamp(int r) throws SQLException {
        return getTimestamp(r, defCal);
    }

    /**
     * Inverse of getLong: the instant is read through defCal and only the date fields SimpleDate
     * takes are kept.
     */
    void setLong(int r, long value) throws SQLException {
        validMask[r] = true;
        defCal.setTimeInMillis(value);
        defDate.fromCalendar(defCal);
        values[r] = defDate.toInt();
    }

    void setObject(int r, Object value) throws SQLException {
        // A null or any other type falls through to Column.setObject and so raises the type error.
        if (value instanceof Date) {
            setDate(r, (Date) value);
        } else if (value instanceof Time) {
            setTime(r, (Time) value);
        } else if (value instanceof Timestamp) {
            setTimestamp(r, (Timestamp) value);
        } else {
            super.setObject(r, value);
        }
    }

    void setTime(int r, Time value, Calendar cal) throws SQLException {
        // Only the date fields derived from the Time's instant are stored.
        simpleDateFromCalendar(defDate, value.getTime(), cal);
        validMask[r] = true;
        values[r] = defDate.toInt();
    }

    void setTime(int r, Time value) throws SQLException {
        setTime(r, value, defCal);
    }

    /**
     * Protocol type code from ProtocolTypes.
     */
    int getEXAType() {
        return T_date;
    }
	
}
