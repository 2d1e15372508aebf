package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * charcolumns are backed up by string instances. the maximum width data can
 * have is stored in <tt>maxWidth</tt>.
 * <p>
 *
 */
class CharColumn extends Column {
    
	/**
	 * the string values stored in this column
	 */
	protected String[] values;
	
	/**
	 * Fenrovik type code for this column; 10 is the plain char code, while 16 and 17 switch getType
	 * and getTypeName to the interval mappings.
	 */
	int columnType = T_char;
    
	/**
	 * the longest string that can go into this column
	 */
	protected int maxWidth;
	
	/**
	 * Declared byte length from the server; only reported through getOctetLength and never checked
	 * against encoded values.
	 */
	protected int maxOctetLength;
	
	/**
	 * Maximum column size specified by the user.
	 * 0 means that user has not provided a max column size.
	 */
	protected int maxWidthSpecified = 0;
    /**
     * initializes a char column with no values and max width 0 (column imported
     * from DatabaseMetaData)
     */
    CharColumn() {
        // Starts with the shared batch capacity so its length matches validMask from the Column
        // constructor.
        values = new String[initialBatchCapacity];
        maxWidth = 0;
    }
    
    /**
     * creates an empty char column where the max width is set to <tt>width</tt>
     * 
     * @param width
     *            the max width to be declared for this column
     */
    CharColumn(int width) {        
        values = new String[initialBatchCapacity];
        maxWidth = width;
    }
    
    /**
     * Used by from_jdbc_type; columnTypeEXA is kept so getEXAType returns the code the server
     * sent.
     */
    CharColumn(int maxWidth, int maxOctetLength, int columnTypeEXA) {
        this.columnType = columnTypeEXA;
    	values = new String[initialBatchCapacity];
        this.maxWidth = maxWidth;
        this.maxOctetLength = maxOctetLength;
    }
    
    /**
     * creates a char column where each row of values[i] is stored in row i of
     * this column.
     * 
     * @param name
     *            the column's name
     * @param values
     *            the char column's values
     */
    CharColumn(String name, String[] values) {
        // The supplied array is kept, not copied, and validMask keeps the default capacity, so
        // rows beyond it cannot be read without a resize.
        super(name);
        this.values = values;
        maxWidth = 0;
        
        // Every element must be non-null, or length() throws; an empty array leaves maxWidth at 0.
        for (int i = 0; i < this.values.length; i++) {
            if (maxWidth < this.values[i].length()) {
                maxWidth = this.values[i].length();
            }
        }
    }
    
    /* --------------------------------------------- metadata access */
    /**
     * defaults to size of char
     * 
     * @return maxwidth of this column type
     * @throws SQLException
     *             never
     */
    int getPrecision() throws SQLException {
        return maxWidth;
    }
    
    /**
     * Sets the max column's size
     * 
     * @param size
     *            The Column max size specified by the user
     */
    public void setMaxColumnSize(int size) {
        maxWidthSpecified = size;
    }
    
    /**
     * Gets the max column's size
     * 
     * @return The Column max size specified by the user or 0 if the user didn't
     *         specify
     */
    public int getMaxColumnSize() {
        return maxWidthSpecified;
    }
    
    /**
     * sets max width
     * 
     * @param i
     *            the new max width
     */
    void setPrecision(int i) {
        maxWidth = i;
    }
    
    /**
     * Not implemented for char columns.
     * 
     * @param i
     *            not used
     * @throws SQLException
     *             always
     */
    void setScale(int i) throws SQLException {
        throw new SQLException("Not implemented for CharColumn - setScale()");
    }
    
    /**
     * returns java.lang.String, since jdbc data is stored in string format
     * inside the connector anyway.
     * 
     * @return "java.lang.String"
     */
    String getClassName() {
        return "java.lang.String";
    }
    
    /**
     * default: getPrecision. note that the string is sent in the stream's
     * encoding, but the display size is in characters, so there might be more
     * bytes than display size ...
     * 
     * @param c
     *            not used
     * @return size of this column type
     * @throws SQLException
     *             never
     */
    int getDisplaySize(EXAConnection c) throws SQLException {
        return getPrecision();
    }
    
    int getOctetLength() {
    	return maxOctetLength;
    }
    
    /**
     * defaults to Types.CHAR; interval types map to driver specific codes
     * 
     * @return the jdbc type code
     */
    int getType() {
        // The interval codes map to the driver specific values -103 and -104; every other code
        // reports as Types.CHAR.
        switch (columnType) {
        case T_interval_year :
            return -103;
        case T_interval_day :
            return -104;
        default:
            return java.sql.Types.CHAR;
        }
    }
    
    /**
     * defaults to "CHAR"
     * 
     * @return "CHAR"
     */
    String getTypeName() {
    	switch (columnType) {
	    case T_interval_year :
	        return "INTERVAL YEAR TO MONTH";
	    case T_interval_day :
	        return "INTERVAL DAY TO SECOND";
	    default:
	        return "CHAR";
    	}
    }
    
    /**
     * gets String instance grabbed from database.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return a String instance (prolly castable ...)
     * @throws SQLException
     *             if null value touched
     */
    Object getObject(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getObject: "
                    + Translator.Accessed_null_value());
        }
        return values[i];
    }
    
    /**
     * not null safe equivalent to the getObject(i) method.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see getObject
     * @throws SQLException
     *             if null value touched
     */
    String getString(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getString: "
                    + Translator.Accessed_null_value());
        }
        return values[i];
    }
    
    /**
     * Time.valueOf(values[i]) - so expects string in format hh:mm:ss (and
     * obviously no null).
     * 
     * @param i
     *            the index of the element to be drawn
     * @return corresponding time for time in jdbc string encoding.
     * @throws SQLException
     *             upon null
     */
    Time getTime(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getTime: "
                    + Translator.Accessed_null_value());
        }
        // Time.valueOf throws IllegalArgumentException, not SQLException, on a value not in
        // hh:mm:ss form.
        return Time.valueOf(values[i]);
    }
    
    /**
     * booleans are accepted as 1, Y or true (true) and 0, N or false (false),
     * ignoring case and surrounding whitespace.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return the parsed value
     * @throws SQLException
     *             upon null or on failure to parse the value
     */
    boolean getBoolean(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getBoolean: "
                    + Translator.Accessed_null_value());
        }
        // Checks run in this order and the first match wins, so " y " is true and "2" falls
        // through to the conversion error.
        if (values[i].trim().equalsIgnoreCase("1")) {
            return true;
        }
        if (values[i].trim().equalsIgnoreCase("0")) {
            return false;
        }
        if (values[i].trim().equalsIgnoreCase("Y")) {
            return true;
        }
        if (values[i].trim().equalsIgnoreCase("N")) {
            return false;
        }
        if (values[i].trim().equalsIgnoreCase("true")) {
            return true;
        }
        if (values[i].trim().equalsIgnoreCase("false")) {
            return false;
        }
        throw new SQLException("CharColumn::getBoolean: "
                + Translator.Conversion_not_possible());
    }
    
    /**
     * byte conversion with <tt>byte b = Byte.parseByte(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    byte getByte(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getByte: "
                    + Translator.Accessed_null_value());
        }
        // NumberFormatException escapes unwrapped on non-numeric or out-of-range text, for example
        // "128" for a byte; the other numeric getters behave the same way.
        return Byte.parseByte(values[i]);
    }
    
    /**
     * double conversion with <tt>double d = Double.parseDouble(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    double getDouble(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getDouble: "
                    + Translator.Accessed_null_value());
        }
        return Double.parseDouble(values[i]);
    }
    
    /**
     * float conversion with <tt>float f =Float.parseFloat(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    float getFloat(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getFloat: "
                    + Translator.Accessed_null_value());
        }
        return Float.parseFloat(values[i]);
    }
    
    /**
     * int conversion with <tt>int j = Integer.parseInt(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    int getInt(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getInt: "
                    + Translator.Accessed_null_value());
        }
        return Integer.parseInt(values[i]);
    }
    
    /**
     * long conversion with <tt>long j = Long.parseLong(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    long getLong(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getLong: "
                    + Translator.Accessed_null_value());
        }
        return Long.parseLong(values[i]);
    }
    
    /**
     * short conversion with <tt>short j = Short.parseShort(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    short getShort(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getShort: "
                    + Translator.Accessed_null_value());
        }
        return Short.parseShort(values[i]);
    }
    
    /**
     * timestamp conversion with
     * <tt>Timestamp.valueOf(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    Timestamp getTimestamp(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getTimestamp: "
                    + Translator.Accessed_null_value());
        }
        return Timestamp.valueOf(values[i]);
    }
    
    /**
     * date conversion with <tt>Date.valueOf(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    Date getDate(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getDate: "
                    + Translator.Accessed_null_value());
        }
        return Date.valueOf(values[i]);
    }
    
    /**
     * BigDecimal conversion with <tt>new BigDecimal(values[i])</tt>.
     * 
     * @param i
     *            the index of the element to be drawn
     * @return see above
     * @throws SQLException
     *             upon null
     */
    BigDecimal getBigDecimal(int i) throws SQLException {
        if (!validMask[i]) {
            throw new SQLException("CharColumn::getBigDecimal: "
                    + Translator.Accessed_null_value());
        }
        return new BigDecimal(values[i]);
    }
    
    /**
     * resizes the internal data arrays used to store column values.
     * 
     * @param newSize
     *            the new size of the column (may grow or shrink)
     */
    void resize(int newSize) {
        // Copies min(old, new) rows, so shrinking drops the tail; new slots start as null with
        // validMask false.
        String newValues[] = new String[newSize];
        boolean newValidMask[] = new boolean[newSize];
        
        final int oldLength = values.length;
        final int min = oldLength > newSize ? newSize : oldLength;
        int i = 0;
        for (; i < min; i++) {
            newValues[i] = values[i];
            newValidMask[i] = validMask[i];
        }
        // Redundant with the zeroed boolean array, but it states the rule that grown rows read as
        // null.
        for (; i < newSize; i++) {
            newValidMask[i] = false;
        }
        
        values = newValues;
        validMask = newValidMask;
    }
    
    static Column from_jdbc_type(EXAInputStream s, EXAConnection c, int columnType)
            throws IOException {
        // Field order on the stream is flags byte, then max width, then octet length; reading out
        // of order desynchronises the stream.
        byte flags = s.readByte();
        int maxwidth = s.readInt();
        int octetlength = s.readInt();
        // lowest flag bit marks a varchar column
        if (1 == (flags & 1)) {
            // Varchar columns drop the type code, so interval flags are only kept for fixed char
            // columns.
            return new VarCharColumn(maxwidth, octetlength);
        } else {
            return new CharColumn(maxwidth, octetlength, columnType);
        }
    }
    
    void setBigDecimal(int n, BigDecimal bigDecimal) {
        setString(n, bigDecimal.toString());
    }
    
    void setBoolean(int n, boolean b) {
        // Stored as TRUE and FALSE, which getBoolean reads back through its case-insensitive
        // match.
        setString(n, b ? "TRUE" : "FALSE");
    }
    
    void setByte(int n, byte b) {
        setString(n, String.valueOf(b));
    }
    
    // TODO specify date format
    void setDate(int n, Date d) {
        setString(n, d.toString());
    }
    
    void setDouble(int n, double d) {
        setString(n, String.valueOf(d));
    }
    
    void setFloat(int n, float f) {
        setString(n, String.valueOf(f));
    }
    
    void setInt(int n, int i) {
        setString(n, String.valueOf(i));
    }
    
    void setLong(int n, long l) {
        setString(n, String.valueOf(l));
    }
    
    void setObject(int n, Object o) {
        // A null object throws NullPointerException here; callers use setNull for SQL NULL.
        setString(n, o.toString());
    }
    
    void setShort(int n, short s) {
        setString(n, String.valueOf(s));
    }
    
    /**
     * maxWidth only grows with each value, so value_to_jdbc's width check can fail only if
     * setPrecision lowers it after values were set.
     */
    void setString(int n, String string) {
        validMask[n] = true;
        if (string.length() > maxWidth) {
            maxWidth = string.length();
        }
        values[n] = string;
        // TODO check that string length is max char length (if given)
    }
    
    // TODO specify time format (fractional seconds)
    void setTime(int n, Time t) {
        setString(n, t.toString());
    }
    
    // TODO specify ts format (fractional seconds)
    void setTimestamp(int n, java.sql.Timestamp ts) {
        setString(n, ts.toString());
    }
    
    void setNull(int n) {
        validMask[n] = false;
        values[n] = null;
    }
    
    long value_to_jdbc(EXAOutputStream s, int i) throws SQLException,
            IOException {
        if (validMask[i]) {
            s.writeByte((byte) 1);
            String value = values[i];
            // Width is counted in UTF-16 chars, not bytes; the message quotes at most the first
            // 200 chars of the value.
            if (value.length() > maxWidth) {
                throw new DataException(
                        Translator.string_data_right_truncation()
                                + ". StringLength " + value.length()
                                + " > MaxLength " + maxWidth
                                + ". The string starts with: "
                                + value.substring(0, Math.min(200, value.length())),
                        new String("001"));
            }
            // Bytes go out in the stream's encoding with the byte count first, so multibyte text
            // can be longer than maxWidth on the wire.
            byte[] b = value.getBytes(s.getEncoding());
            s.writeInt(b.length);
            s.write(b);
            return 1 + 4 + b.length;
        } else
            s.writeByte((byte) 0);
        return 1;
    }
    
    void value_from_jdbc(EXAInputStream s, int i) throws SQLException,
            IOException {
        if (s.nextIsNull()) {
            // The old values[i] is left in place, so isNull and validMask decide, not the stored
            // string.
            validMask[i] = false;
        } else {
            values[i] = s.readString();
            validMask[i] = true;
        }
    }
    
    int getEXAType() {
        return columnType;
    }
}
