/*
 * Abstract base for a column of values held row by row, with a validity mask marking which rows
 * hold a value. Every typed getter and setter defaults to throwing a type error, so a subclass
 * such as CharColumn overrides only the conversions it supports, plus the abstract metadata,
 * resizing and wire methods. The static factory reads a type code from the input stream and hands
 * the rest of the column description to the matching subclass factory.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;

abstract class Column implements Protocol, ProtocolTypes {

	/**
	 * One flag per row: false means the row is null or not yet set, and isNull returns its
	 * negation. Subclasses replace this array when they resize, so it stays as long as their value
	 * arrays.
	 */
	boolean[] validMask; 
	
	// TODO name could be surrogate column name to be unique within query
	private static long nameCounter = 0L;
	/**
	 * Prints a stack trace of the calling point to standard error, then returns the exception so
	 * that each default accessor throws it itself.
	 */
	private static SQLException type_error(){
		(new Throwable()).printStackTrace();
		return new SQLException(Translator.type_error());
	}
	/**
	 * Increments one counter shared by every column in the JVM, so the first column built gets
	 * "$$1", the next "$$2", and so on.
	 */
	private static String constructedName(){
		nameCounter+=1;
		return "$$" + nameCounter;
	}


	/**
	 * Sizes the mask to initialBatchCapacity with every row marked invalid, so unset rows read as
	 * null.
	 */
	Column(){
		validMask = new boolean[initialBatchCapacity];
		for(int i = 0; i < initialBatchCapacity; i++)
			validMask[i] = false;
	}
	/**
	 * By the time this body runs, the field initializer has already assigned a "$$n" name and
	 * advanced the counter, and the body then overwrites that name. Label is set only here, so
	 * unnamed columns keep an empty label.
	 */
	Column(String name){
		this();
		this.name = name;
		this.label = name;
	}
	
	/**
	 * Read once when the class initializes. Subclass constructors, such as CharColumn's, size
	 * their value arrays with it so they match the mask.
	 */
	static int initialBatchCapacity = EXAPreparedStatement.capacityDefault;
	String name = constructedName();
	String label = "" ;
	
	/**
	 * Must resize the subclass value arrays and validMask together. CharColumn keeps the first
	 * min(old, new) rows and marks any added rows invalid.
	 */
	abstract void resize(int c);
	
	abstract String getClassName() throws SQLException;
	abstract int getDisplaySize(EXAConnection c) throws SQLException;
	abstract int getEXAType();
	abstract int getType() throws SQLException;
	abstract String getTypeName() throws SQLException;
	abstract Object getObject(int n) throws SQLException;
	abstract int getPrecision() throws SQLException;
	abstract void setPrecision(int i) throws SQLException;
	int getScale() throws SQLException { return 0; }
	abstract void setScale(int i) throws SQLException;
	
	
	
	boolean isSigned() throws SQLException { return false; }
	java.sql.Array getArray( int i ) throws SQLException { throw type_error(); }
	java.math.BigDecimal getBigDecimal(int i) throws SQLException { throw type_error(); }
	java.math.BigDecimal getBigDecimal(int i, int scale) throws SQLException { throw type_error(); }
	boolean isNull(int n) { return !validMask[n]; }
	/**
	 * Clears only the flag. A subclass that also holds the value, such as CharColumn, overrides
	 * this to drop the value too.
	 */
	void setNull(int n) throws SQLException { validMask[n] = false; }
	java.sql.Blob getBlob(int i) throws SQLException { throw type_error(); }
	boolean getBoolean(int i) throws SQLException { throw type_error(); }
	byte getByte(int i) throws SQLException { throw type_error(); }
	byte[] getBytes(int i) throws SQLException { throw type_error(); }
	java.sql.Clob getClob(int i) throws SQLException { throw type_error(); }
	java.sql.Date getDate(int i) throws SQLException { throw type_error(); }
	java.sql.Date getDate(int i, Calendar c) throws SQLException { throw type_error(); }
	double getDouble(int i) throws SQLException { throw type_error(); }
	float getFloat(int i) throws SQLException { throw type_error(); }
	int getInt (int i) throws SQLException { throw type_error(); }
	long getLong(int i) throws SQLException { throw type_error(); }
	Object getObject(int i, java.util.Map map) throws SQLException { throw type_error(); }
	java.sql.Ref getRef(int i) throws SQLException { throw type_error(); }
	short getShort(int i) throws SQLException { throw type_error(); }
	String getString(int i) throws SQLException { throw type_error(); }
	java.sql.Time getTime(int i) throws SQLException { throw type_error(); }
	java.sql.Time getTime(int i, Calendar c) throws SQLException { throw type_error(); }
	java.sql.Timestamp getTimestamp(int i) throws SQLException { throw type_error(); }
	java.sql.Timestamp getTimestamp(int i, Calendar c) throws SQLException { throw type_error(); }
	java.io.InputStream getAsciiStream(int i) throws SQLException { throw type_error(); }
	java.io.InputStream getBinaryStream(int i) throws SQLException { throw type_error(); }
	java.io.Reader getCharacterStream(int i) throws SQLException { throw type_error(); }
	java.io.InputStream getUnicodeStream(int i) throws SQLException { throw type_error(); }
	void setArray(int i, java.sql.Array x) throws SQLException { throw type_error(); }
	void setBigDecimal( int paramIndex, BigDecimal x ) throws SQLException { throw type_error(); }
	void setBigDecimal(int i, int scale, BigDecimal x) throws SQLException { throw type_error(); }
	void setBlob(int i, java.sql.Blob x) throws SQLException { throw type_error(); }
	void setBoolean(int i, boolean b) throws SQLException { throw type_error(); }
	void setByte(int n, byte b) throws SQLException { throw type_error(); }
	void setBytes(int i, byte[] x) throws SQLException { throw type_error(); }
	void setClob(int i, java.sql.Clob x) throws SQLException { throw type_error(); }
	void setDate(int i, java.sql.Date d) throws SQLException { throw type_error(); }
	void setDate(int i, java.sql.Date d, Calendar c) throws SQLException { throw type_error(); }
	void setDouble(int i, double d) throws SQLException { throw type_error(); }
	void setFloat(int i, float f) throws SQLException { throw type_error(); }
	void setInt(int i, int j) throws SQLException { throw type_error(); }
	void setLong(int i, long l) throws SQLException { throw type_error(); }
	void setObject(int i, Object obj) throws SQLException { throw type_error(); }
	void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw type_error(); }
	void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException{ throw type_error(); }
	void setRef(int i, java.sql.Ref x) throws SQLException { throw type_error(); }
	void setShort(int i, short j) throws SQLException { throw type_error(); }
	void setString(int i, String s) throws SQLException { throw type_error(); }
	void setTime(int i, java.sql.Time t) throws SQLException { throw type_error(); }
	void setTime(int i, java.sql.Time t, Calendar c) throws SQLException { throw type_error(); }
	void setTimestamp(int i, java.sql.Timestamp t) throws SQLException { throw type_error(); }
	void setTimestamp(int i, java.sql.Timestamp t, Calendar c) throws SQLException { throw type_error(); }
	void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException { throw type_error(); }
	void setBinaryStream(int parameterIndex, java.io.InputStream x, int length)throws SQLException { throw type_error(); }
	void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException { throw type_error(); }
	void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException { throw type_error(); }

	
	/**
	 * Writes row i and returns the bytes written. CharColumn writes a 1-byte flag, then for a
	 * value a 4-byte length and the encoded bytes, so "abc" in a one-byte encoding gives 1 + 4 + 3
	 * = 8; a null gives 1.
	 */
	abstract long value_to_jdbc(EXAOutputStream s, int i) throws SQLException, IOException;
	abstract void value_from_jdbc(EXAInputStream s, int i) throws SQLException, IOException;
	

	/*
	 * factory: reads the type code and creates the matching column
	 */
	static Column from_jdbc_type(EXAInputStream inputStream, EXAConnection connection)
			throws ProtocolException, IOException {
		// The type code must be read first, since each subclass factory then reads the rest of the
		// description from the same stream position.
		final int columnType = inputStream.readInt();
		switch (columnType) {
		case T_decimal:
			return DecimalColumn.from_jdbc_type(inputStream);
		case T_smalldecimal:
			return SmallDecimalColumn.from_jdbc_type(inputStream);
		case T_bigdecimal:
			return BigDecimalColumn.from_jdbc_type(inputStream);
		case T_double:
			return DoubleColumn.from_jdbc_type(inputStream);
		// These three codes share CharColumn, which receives the code so that its type name and
		// JDBC type can report the interval kinds. It may return a VarCharColumn instead when the
		// lowest flag bit is set.
		case T_char:
		case T_interval_day:
		case T_interval_year:
			return CharColumn.from_jdbc_type(inputStream, connection, columnType);
		case T_boolean:
			return BoolColumn.from_jdbc_type(inputStream);
		case T_date:
			return DateColumn.from_jdbc_type(inputStream);
		case T_timestamp:
			return TimestampColumn.from_jdbc_type(inputStream);
		// An unknown code stops parsing, with the code appended to the message.
		default:
			throw new ProtocolException(Translator.illegal_type_code() + columnType);
		}
	}

	
	/**
	 * Reports the capacity of the mask, not the number of rows holding values.
	 */
	public String toString(){
		return "column size=" + validMask.length;
	}
}
