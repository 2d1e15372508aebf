/*
 * Abstract per-column buffer for a batch of rows. Each subclass keeps one value array indexed by
 * row number alongside the shared validMask, and reads or writes rows through typed getters and
 * setters. Every typed accessor here throws the translated type error, so a subclass supports a
 * conversion only by overriding it. from_jdbc_type reads a type code from the input stream and
 * builds the matching subclass, after which value_from_jdbc and value_to_jdbc move single rows
 * between the streams and the buffers.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

abstract class Column implements Protocol, ProtocolTypes {
	// marks which rows hold a non-null value
	boolean[] validMask;

	/**
	 * Shared by all columns; each unnamed column takes the next value, so the first gets "$$1" and
	 * the second "$$2".
	 */
	private static long nameCounter = 0;

	/**
	 * Returns the exception instead of throwing it, so callers write throw type_error() and the
	 * compiler sees that the method ends there.
	 */
	private static SQLException type_error () {
		new Throwable().printStackTrace ();
		return new SQLException (Translator.type_error ());
	}

	private static String constructedName() {
		nameCounter++;
		return "$$"+nameCounter;
	}

	/**
	 * Read whenever a column is constructed, both here and in subclass field initialisers such as
	 * DateColumn.values, so a change affects only columns created afterwards; later growth goes
	 * through resize.
	 */
	static int initialBatchCapacity = EXAPreparedStatement.capacityDefault;
	String name = constructedName();
	String label = "";

	/**
	 * Every row starts as null until a setter or value_from_jdbc marks it valid.
	 */
	Column() {
		validMask = new boolean[initialBatchCapacity];
		for (int i = 0; i < initialBatchCapacity; ++i) {
			validMask[i] = false;
		}
	}

	/**
	 * this() runs first so the mask is allocated; name and label end up equal here, while the
	 * no-argument form leaves label empty and uses the generated name.
	 */
	Column(String name) {
		this();
		this.name = name;
		this.label = name;
	}

	/**
	 * Implementations must reallocate validMask and their value arrays to the same new size, since
	 * accessors index both with one row number.
	 */
	abstract void resize(int new_batchsize);
 
	abstract String getClassName() throws SQLException;
	abstract int getDisplaySize(EXAConnection conn) throws SQLException;
	abstract int getEXAType();
	abstract int getType() throws SQLException;
	abstract String getTypeName() throws SQLException;
	abstract Object getObject(int rowNumber) throws SQLException;
	abstract int getPrecision() throws SQLException;
	abstract int getScale() throws SQLException;

	/**
	 * Columns report unsigned unless a subclass overrides this.
	 */
	boolean isSigned() throws SQLException {
		return false;
	}

	/**
	 * Default for every typed accessor below: the column type lacks the conversion, so the caller
	 * gets the translated type error as an SQLException.
	 */
	Array getArray(int rowNumber) throws SQLException {
		throw type_error ();
	}

	BigDecimal getBigDecimal(int rowNumber) throws SQLException {
		throw type_error ();
	}

	BigDecimal getBigDecimal(int rowNumber, int scale) throws SQLException {
		throw type_error ();
	}

	/**
	 * A row is null exactly when its flag is false, which holds for every row of a new column.
	 */
	boolean isNull(int rowNumber) {
		return !validMask[rowNumber];
	}

	/**
	 * Only the flag is cleared; the subclass's stored value for the row is left in place.
	 */
	void setNull(int rowNumber) throws SQLException {
		validMask[rowNumber] = false;
	}

	Blob getBlob(int rowNumber) throws SQLException {
		throw type_error ();
	}

	boolean getBoolean(int rowNumber) throws SQLException {
		throw type_error ();
	}

	byte getByte(int rowNumber) throws SQLException {
		throw type_error ();
	}

	byte[] getBytes(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Clob getClob(int rowNumber) throws SQLException {
		throw type_error ();
	}

	java.sql.Date getDate(int rowNumber) throws SQLException {
		throw type_error ();
	}

	java.sql.Date getDate(int rowNumber, Calendar cal) throws SQLException {
		throw type_error ();
	}

	double getDouble(int rowNumber) throws SQLException {
		throw type_error ();
	}

	float getFloat(int rowNumber) throws SQLException {
		throw type_error ();
	}

	int getInt(int rowNumber) throws SQLException {
		throw type_error ();
	}

	long getLong(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Object getObject(int rowNumber, Map map) throws SQLException {
		throw type_error ();
	}

	Ref getRef(int rowNumber) throws SQLException {
		throw type_error ();
	}

	short getShort(int rowNumber) throws SQLException {
		throw type_error ();
	}

	String getString(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Time getTime(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Time getTime(int rowNumber, Calendar cal) throws SQLException {
		throw type_error ();
	}
    
	Timestamp getTimestamp(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Timestamp getTimestamp(int rowNumber, Calendar cal) throws SQLException {
		throw type_error ();
	}

	InputStream getAsciiStream(int rowNumber) throws SQLException {
		throw type_error ();
	}

	InputStream getBinaryStream(int rowNumber) throws SQLException {
		throw type_error ();
	}

	Reader getCharacterStream (int rowNumber) throws SQLException {
		throw type_error ();
	}

	InputStream getUnicodeStream(int rowNumber) throws SQLException {
		throw type_error ();
	}

	void setArray(int rowNumber, Array value) throws SQLException {
		throw type_error ();		
	}

	void setBigDecimal(int rowNumber, BigDecimal value) throws SQLException {
		throw type_error ();
	}

	void setBigDecimal(int rowNumber, int scale, BigDecimal value) throws SQLException {
		throw type_error ();
	}

	void setBlob (int rowNumber, Blob value) throws SQLException {
		throw type_error ();
	}

	void setBoolean(int rowNumber, boolean value) throws SQLException {
		throw type_error ();
	}

	void setByte (int rowNumber, byte value) throws SQLException {
		throw type_error ();
	}

	void setBytes (int rowNumber, byte[] value) throws SQLException {
		throw type_error ();
	}

	void setClob (int rowNumber, Clob value) throws SQLException {
		throw type_error ();
	}

	void setDate (int rowNumber, java.sql.Date value) throws SQLException {
		throw type_error ();
	}

	void setDate (int rowNumber, java.sql.Date value, Calendar cal) throws SQLException {
		throw type_error ();
	}

	void setDouble (int rowNumber, double value) throws SQLException {
		throw type_error ();
	}

	void setFloat (int rowNumber, float value) throws SQLException {
		throw type_error ();
	}

	void setInt (int rowNumber, int value) throws SQLException {
		throw type_error ();
	}

	void setLong (int rowNumber, long value) throws SQLException {
		throw type_error ();
	}

	void setObject (int rowNumber, Object value) throws SQLException {
		throw type_error ();
	}

	void setObject (int rowNumber, Object value, int targetType) throws SQLException {
		throw type_error ();
	}

	void setObject (int rowNumber, Object value, int targetType, int scale) throws SQLException {
		throw type_error ();
	}

	void setRef (int rowNumber, Ref value) throws SQLException {
		throw type_error ();
	}

	void setShort (int rowNumber, short value) throws SQLException {
		throw type_error ();
	}

	void setString (int rowNumber, String value) throws SQLException {
		throw type_error ();
	}

	void setTime (int rowNumber, Time value) throws SQLException {
		throw type_error ();
	}

	void setTime (int rowNumber, Time value, Calendar cal) throws SQLException {
		throw type_error ();
	}

	void setTimestamp (int rowNumber, Timestamp value) throws SQLException {
		throw type_error ();
	}

	void setTimestamp (int rowNumber, Timestamp value, Calendar cal) throws SQLException {
		throw type_error ();
	}

	void setAsciiStream (int rowNumber, InputStream value, int length) throws SQLException {
		throw type_error ();
	}

	void setBinaryStream (int rowNumber, InputStream value, int length) throws SQLException {
		throw type_error ();
	}

	void setCharacterStream (int rowNumber, Reader value, int length) throws SQLException {
		throw type_error ();
	}

	void setUnicodeStream (int rowNumber, InputStream value, int length) throws SQLException {
		throw type_error ();
	}



	/**
	 * DateColumn, for example, writes a one-byte flag and then the value only when the row is
	 * non-null.
	 */
	abstract void value_to_jdbc (EXAOutputStream out, int i) throws SQLException, java.io.IOException;

	/**
	 * Fills row i from the stream and sets validMask[i] by whether the stream carries a null
	 * there.
	 */
	abstract void value_from_jdbc (EXAInputStream in, int i) throws SQLException, java.io.IOException;



	/** constructs suitable column from encoded type-info */
	static Column from_jdbc_type(EXAInputStream in, EXAConnection conn)
			throws ProtocolException, java.io.IOException {

		// The leading int selects the column class, and each branch reads any further type details
		// from the same stream, so the stream must be positioned at the start of a type
		// description.
		int BaseTypeID = in.readInt();

		switch (BaseTypeID) {
			// These three codes share CharColumn, which also receives the code and the connection.
			case 10: case 16: case 17:
				return CharColumn.from_jdbc_type(in, conn, BaseTypeID); 
			case 6:
				return DecimalColumn.from_jdbc_type(in);
			case 63:
				return SmallDecimalColumn.from_jdbc_type(in);
			case 64:
				return BigDecimalColumn.from_jdbc_type(in);
			case 9:
				return BoolColumn.from_jdbc_type(in);
			case 8:
				return DoubleColumn.from_jdbc_type(in);
			case 14:
				return DateColumn.from_jdbc_type(in);
			case 21:
				return TimestampColumn.from_jdbc_type(in);
			// An unknown code ends parsing with a ProtocolException whose message ends with the
			// code.
			default:
				throw new ProtocolException(	Translator.illegal_type_code ()
												+ BaseTypeID);
		}
	}
		

	/**
	 * Reports the mask length, i.e. the batch capacity, not the number of filled rows.
	 */
	public String toString() {
		return "column size=" + validMask.length;
	}
}
