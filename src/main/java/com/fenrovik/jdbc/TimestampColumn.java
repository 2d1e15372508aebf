/*
 * Stores one TIMESTAMP column of a batch as an array of exaTimestamp values, paired with the
 * validMask flags that mark which rows hold a value. Setters convert each Java date or time input
 * with exaTimestampFromCalendar, using either the given Calendar or defCal, and mark the row
 * valid. Getters reject rows whose flag is false and convert back through the matching calendar
 * helpers. value_from_jdbc and value_to_jdbc move rows between the arrays and the protocol
 * streams, and resize keeps both arrays the same length.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * This class mirrors the data structures for a column of type TIMESTAMP
 *
 *
 */

public class TimestampColumn extends DateTimeColumn {

  /**
   * Stored and returned as given; no conversion in this class uses it.
   */
  private int precision;
  private exaTimestamp values[];

  /**
   * The supplied array is used directly as row storage.
   */
  TimestampColumn (String name, exaTimestamp[] values) {
    super(name);
    this.precision = 0;
    this.values = values;
  }

  TimestampColumn() {
    super();
    this.precision = 0;
    this.values = new exaTimestamp[initialBatchCapacity];
  }

  /**
   * Keeps the first min(current length, capacity) rows with their flags and marks the rest
   * invalid: growing from 2 to 4 keeps rows 0 and 1 and leaves rows 2 and 3 null, while shrinking
   * from 4 to 2 drops rows 2 and 3. validMask must be at least as long as values for the copy.
   */
  void resize(int capacity) {
    exaTimestamp[] newValues = new exaTimestamp[capacity];
    boolean[] newMask = new boolean[capacity];
    int size = this.values.length;
    if (size > capacity) size = capacity;
    int i = 0;
    for(; i < size; i++) {
      newValues[i] = this.values[i];
      newMask[i] = this.validMask[i];
    }
    for(; i < capacity; i++) {
      newMask[i] = false;
    }
    this.values = newValues;
    this.validMask = newMask;
  }

  int getPrecision() throws SQLException {
    return this.precision;
  }
  void setPrecision(int precision) throws SQLException {
    this.precision = precision;
  }

  void setScale(int scale) throws SQLException {
    throw new SQLException("Not implemented for TimestampColumn - setScale()");
  }

  String getClassName() throws SQLException {
    return "java.sql.Timestamp";
  }


  int getDisplaySize(EXAConnection connection) throws SQLException {
    if (connection != null) {
      return EXAConnection.getTimestampFormatWidth(connection.getTimestampFormat());
    }
    else {
      // With no connection there is no format to measure, so a fixed width of 23 is reported.
      return 23;
    }
  }

  int getType() throws SQLException {
    return Types.TIMESTAMP;
  }

  String getTypeName() throws SQLException {
    return "TIMESTAMP";
  }

  Object getObject(int row) throws SQLException {
    return getTimestamp(row);
  }


  Date getDate(int row) throws SQLException {
    // A false flag means SQL NULL, and the stored slot is not read.
    if (!this.validMask[row]) throw new SQLException("TimestampColumn::getDate: " + Translator.Accessed_null_value());

    return dateFromCalendar(values[row], defCal);
  }


  Date getDate(int rowIndex, Calendar cal) throws SQLException {
    if (!this.validMask[rowIndex]) throw new SQLException("TimestampColumn::getDate: " + Translator.Accessed_null_value());

    return dateFromCalendar(values[rowIndex],cal);
  }


  long getLong(int row) throws SQLException {
    if (!this.validMask[row]) throw new SQLException("TimestampColumn::getLong: " + Translator.Accessed_null_value());

    return values[row].getTimestamp(defCal).getTime();
  }


  Time getTime(int rowIndex, Calendar cal) throws SQLException {
    if (!this.validMask[rowIndex]) throw new SQLException("TimestampColumn::getTime: " + Translator.Accessed_null_value());

    return timeFromCalendar(values[rowIndex],cal);
  }


  Time getTime(int row) throws SQLException {
    if (!this.validMask[row]) throw new SQLException("TimestampColumn::getTime: " + Translator.Accessed_null_value());

    return timeFromCalendar(values[row],defCal);
  }

  Timestamp getTimestamp(int rowIndex, Calendar cal) throws SQLException {
    if (!this.validMask[rowIndex]) throw new SQLException("TimestampColumn::getTimestamp: "+ Translator.Accessed_null_value());

    return timestampFromCalendar(values[rowIndex],cal);
  }

  Timestamp getTimestamp(int row) throws SQLException {
    return getTimestamp(row,defCal);
  }

  void setDate(int row, Date date, Calendar cal) throws SQLException {
    values[row] = exaTimestampFromCalendar(date.getTime(),cal);
    this.validMask[row] = true;
  }


  void setDate(int row, Date date) throws SQLException {
    setDate(row,date,defCal);
  }

  void setLong(int row, long d) throws SQLException {
    values[row] = exaTimestampFromCalendar(d,defCal);
    this.validMask[row] = true;
  }


  void setObject(int row, Object obj) throws SQLException {
    // dispatch date/time values to the typed setters using the default calendar
    if (obj instanceof java.sql.Date) {
      setDate(row,(Date)obj);
    }
    else if (obj instanceof java.sql.Time) {
      setTime(row,(Time)obj);
    }
    else if (obj instanceof java.sql.Timestamp) {
      setTimestamp(row,(Timestamp)obj);
    }
    else {
      super.setObject(row, obj);
    }
  }

  String getString(int row) throws SQLException {
    if (!this.validMask[row]) throw new SQLException(Translator.Accessed_null_value());

    String ts = values[row].getTimestamp(defCal).toString();
    int len = ts.length();
    // Timestamp.toString drops trailing zeros of the fraction, so the text is padded to 26 chars,
    // which gives six fraction digits: a 21-char string ending in ".1" becomes one ending in
    // ".100000". Longer strings, with seven to nine fraction digits, stay as they are.
    for (; len < 26; len++) ts += "0";

    return ts;
  }


  /**
   * Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
   * IllegalArgumentException for any other text.
   */
  void setString(int row, String timestampAsString) throws SQLException {
    // default cal calendar will be used for conversion
    values[row] = exaTimestampFromCalendar(Timestamp.valueOf(timestampAsString).getTime(), defCal);
    this.validMask[row] = true;
  }


  void setTime(int row, Time time, Calendar cal) throws SQLException {
    values[row] = exaTimestampFromCalendar(time.getTime(),cal);
    this.validMask[row] = true;
  }

  void setTime(int row, Time time) throws SQLException {
    setTime(row,time,defCal);
  }


  void setTimestamp(int row, Timestamp ts, Calendar cal) throws SQLException {
    // Get the normalized cal value
    values[row] = exaTimestampFromCalendar(ts.getTime(),cal);
    // getTime carries only milliseconds, so the nanoseconds are copied after the conversion to
    // keep the full fraction.
    values[row].setNanos(ts.getNanos());
    this.validMask[row] = true;
  }

  void setTimestamp(int row, Timestamp ts) throws SQLException {
    setTimestamp(row,ts,defCal);
  }


  /**
   * The stream is not read; the new column starts with the default batch capacity.
   */
  static Column from_jdbc_type(EXAInputStream eis) {
   return new TimestampColumn();
  }

  long value_to_jdbc(EXAOutputStream eos, int row) throws SQLException, IOException {
    if (this.validMask[row]) {
      eos.writeByte((byte)1);
      eos.writeTimestamp(this.values[row]);
      // A valid row counts 1 + 7 + 4 = 12 bytes, the marker byte plus the timestamp; a null row
      // writes only the 0 marker and counts 1.
      return 1 + 7 + 4;
    }
    else {
      eos.writeByte((byte)0);
      return 1;
    }
  }


  void value_from_jdbc(EXAInputStream eis, int valueDestination) throws SQLException, IOException {
    // A null on the stream only clears the flag, so any earlier value stays in the slot.
    if (eis.nextIsNull()) {
      this.validMask[valueDestination] = false;
    }
    else {
      this.values[valueDestination] = eis.readTimestamp();
      this.validMask[valueDestination] = true;
    }
  }

  int getEXAType() {
    return ProtocolTypes.T_timestamp;
  }

}
