/*
 * Stores a DECIMAL(precision, scale) column as unscaled longs, so a row's value is values[row]
 * divided by factor, which compFactor sets to 10 to the power of scale. Setters multiply by factor
 * or parse through BigDecimal, getters divide back, and the wire methods move the raw long
 * unchanged. When the scale is 0 and enableNumericTypeConversion is set, the column reports itself
 * as SMALLINT, INTEGER or BIGINT by precision, and getObject returns the matching boxed type.
 * Otherwise it reports DECIMAL and yields BigDecimal.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class DecimalColumn extends Column{

    long [] values;
    int precision = 18;
    int scale = 0;
    long factor;
    DecimalFormat formatter;
    /**
     * When cleared, getClassName, getType and getTypeName report DECIMAL for every precision and
     * scale, and getObject returns BigDecimal.
     */
    protected boolean enableNumericTypeConversion = true;

    void setEnableNumericTypeConversion(boolean enableNumericTypeConversion) {
        this.enableNumericTypeConversion = enableNumericTypeConversion;
    }

    /**
     * Wraps the caller's array as the row values, whereas the other constructor allocates
     * initialBatchCapacity rows.
     */
    DecimalColumn(String name, long [] vals, int precision, int scale){
	super(name);
	this.values = vals;
	this.precision = precision;
	this.scale = scale;
	// Precision is raised to the scale so that the count of integer digits, precision minus scale,
	// is never negative.
	if (this.scale > this.precision) {
	    this.precision = this.scale;
	}
	// The pattern has precision-1-scale optional digits, one mandatory 0, then scale fraction
	// zeros, e.g. precision 5 and scale 2 give ##0.00; Locale.ROOT makes '.' the separator.
	this.formatter = new DecimalFormat((repeat('#',this.precision-1-this.scale)+"0"+((this.scale>0)?".":"")+repeat('0',this.scale)), DecimalFormatSymbols.getInstance(Locale.ROOT));
	compFactor();
    }

    DecimalColumn(int precision, int scale){
	this.values = new long[Column.initialBatchCapacity];
	this.precision = precision;
	this.scale = scale;
	if (this.scale > this.precision) {
	    this.precision = this.scale;
	}
	this.formatter = new DecimalFormat((repeat('#',this.precision-1-this.scale)+"0"+((this.scale>0)?".":"")+repeat('0',this.scale)), DecimalFormatSymbols.getInstance(Locale.ROOT));
	compFactor();
    }

    int getPrecision() throws SQLException{
	return this.precision;
    }

    /**
     * Only the field changes; the display pattern is rebuilt from precision only by setScale or a
     * constructor.
     */
    void setPrecision(int precision) throws SQLException{
	this.precision = precision;
    }

    int getScale() throws SQLException{
	return this.scale;
    }

    String repeat(char c, int n) {
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<n; i++)
		sb.append(c);
	return sb.toString();
    }

    /**
     * factor = 10^scale. This overflows long past scale 18.
     */
    void compFactor() {
	factor=1;
	for (int i=0; i<scale; i++){
	    factor*=10;
	}
    }
    /**
     * At scale 0, picks the narrowest Java type for the precision, e.g. precision 9 gives Integer
     * and precision 10 gives Long; precision above 18 or any nonzero scale gives BigDecimal.
     */
    String getClassName(){
    	if (0 == scale && enableNumericTypeConversion){
     	    if(precision <= 4)
     		return "java.lang.Short";
     	    if(precision <= 9)
     		return "java.lang.Integer";
     	    if(precision <= 18)
     		return "java.lang.Long";
     	}
     	return "java.math.BigDecimal";
    }
    
    int getDisplaySize(EXAConnection con) {
	return precision+2;
    }

    int getType(){
    	if (0 == scale && enableNumericTypeConversion){
    		if(precision <= 4)
    			return Types.SMALLINT;
    		if(precision <= 9)
    			return Types.INTEGER;
    		if(precision <= 18)
    			return Types.BIGINT;
    	}
    	return Types.DECIMAL;
    }

    String getTypeName(){
    	if (0 == scale && enableNumericTypeConversion){
    		if(precision <= 4)
    			return "SMALLINT";
    		if(precision <= 9)
    			return "INTEGER";
    		if(precision <= 18)
    			return "BIGINT";
    	}
    	return "DECIMAL";
    }

    void setString(int row, String val){
	this.validMask[row] = true;
	// More fraction digits than the scale throw ArithmeticException, and the result can
	// overflow silently.
	this.values[row] = new BigDecimal(val).setScale(scale).unscaledValue().longValue();
    }

    void setByte(int row, byte val){
	this.validMask[row] = true;
	// Converts an integer to unscaled form, e.g. at scale 2 the value 7 is stored as 700.
	this.values[row] = val*factor;
    }

    void setShort(int row, short val){
	this.validMask[row] = true;
	this.values[row] = val*factor;
    }

    void setInt(int row, int val){
	this.validMask[row] = true;
	this.values[row] = val*factor;
    }

    void setLong(int row, long val){
	this.validMask[row] = true;
	this.values[row] = val*factor;
    }

    Object getObject(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getObject: "+Translator.Accessed_null_value());
	}

	// Integral types come back through getLong, getInt or getShort, which divide by factor (1 at
	// scale 0); for DECIMAL, BigDecimal.valueOf(12345, 2) yields 123.45.
	switch (this.getType()) {
		case Types.BIGINT :
			return new Long(getLong(row));
		case Types.INTEGER :
			return new Integer(getInt(row));
		case Types.SMALLINT :
			return new Short(getShort(row));
		default :
	    		return BigDecimal.valueOf(this.values[row], this.scale);
	}
    }

    String getString(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getString: "+Translator.Accessed_null_value());
	}
	// The formatter always prints exactly scale fraction digits, e.g. unscaled 5 at scale 2 prints
	// 0.05.
	return formatter.format(BigDecimal.valueOf(values[row],scale));
    }

    boolean getBoolean(int row) throws SQLException{
    	if (!this.validMask[row]){
    	    throw new SQLException("DecimalColumn::getByte: "+Translator.Accessed_null_value());
    	}
    	// Integer division truncates toward zero, so at scale 2 a stored 150 (1.50) yields true
    	// and 99 (0.99) yields false; any other whole part throws.
    	long x = this.values[row] / factor;
    	if(x == 0)
    		return false;
    	else if (x == 1)
    		return true;
    	else{
    		throw new SQLException("DecimalColumn::getBoolean: "+Translator.Conversion_not_possible());
    	}
    }
    byte getByte(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getByte: "+Translator.Accessed_null_value());
	}

	// The fraction is truncated, and casting then comparing detects overflow, e.g. 300 casts to
	// 44, which differs, so SQLState 22003 is raised.
	long x = this.values[row] / factor;
	if((byte)x != x){
		throw new SQLDataException(Translator.numeric_value_out_of_range(),new String("22003"));
	}
	return (byte)x;
    }

    short getShort(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getShort: "+Translator.Accessed_null_value());
	}
	long x = this.values[row] / factor;
	if((short)x != x){
		throw new SQLDataException(Translator.numeric_value_out_of_range(),new String("22003"));
	}
	return (short)x;
    }

    int getInt(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getInt: "+Translator.Accessed_null_value());
	}

	long x = this.values[row] / factor;
	if((int)x != x){
		throw new SQLDataException(Translator.numeric_value_out_of_range(),new String("22003"));
	}
	return (int)x;
    }
    double getDouble(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getDouble: "+Translator.Accessed_null_value());
	}
	// Floating-point division keeps the fraction, unlike the integral getters.
	return ((double)this.values[row])/this.factor;
    }
    float getFloat(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getFloat: "+Translator.Accessed_null_value());
	}
	return ((float)this.values[row])/this.factor;
    }
    long getLong(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getLong: "+Translator.Accessed_null_value());
	}
	// No range check is needed because the quotient of two longs already fits a long; the fraction
	// is truncated.
	return this.values[row] / this.factor;
    }

    BigDecimal getBigDecimal(int row) throws SQLException{
	if (!this.validMask[row]){
	    throw new SQLException("DecimalColumn::getBigDecimal: "+Translator.Accessed_null_value());
	}
	return BigDecimal.valueOf(this.values[row], this.scale);
    }

    /**
     * Keeps the first min(old, new) rows; rows added by growing start as NULL.
     */
    void resize(int size){
	long[] _values = new long[size];
	boolean [] _validMask = new boolean[size];
	int min = values.length;
	if (min > size) {
	    min = size;
	}

	for (int i=0; i < min; i++) {
	    _validMask[i] = this.validMask[i];
	    _values[i] = this.values[i];
	}
	for (int i=min; i < size; i++) {
	    _validMask[i] = false;
	}

	this.validMask = _validMask;
	this.values = _values;
    }

    static Column from_jdbc_type(EXAInputStream in) throws IOException{
	// Precision is read before scale, so the stream must carry them in that order.
	int precision = in.readInt();
	int scale = in.readInt();

	return new DecimalColumn(precision,scale);
    }

    /**
     * Writes a presence byte and then the eight-byte unscaled long; the return is the byte count
     * written, 9 or 1.
     */
    long value_to_jdbc(EXAOutputStream out, int row) throws IOException{
	if (this.validMask[row]){
	    out.writeByte((byte)1);
	    out.writeLong(this.values[row]);
	    return 1 + 8;
	} else {
	    out.writeByte((byte)0);
	    return 1;
	}
    }

    void value_from_jdbc(EXAInputStream in, int row) throws IOException{
	// A NULL entry only clears the flag; the old long stays in place, but no getter reads it.
	if (in.nextIsNull()){
	    this.validMask[row] = false;
	} else {
	    this.validMask[row] = true;
	    this.values[row] = in.readLong();
	}
    }
    int getEXAType(){
	return T_decimal;
    }

    boolean isSigned() throws SQLException {
	return true;
    }
    /**
     * Changes scale and recomputes factor and formatter; values already stored keep their old
     * scaling.
     */
    void setScale(int s)throws SQLException {
	scale = s;
	this.formatter = new DecimalFormat((repeat('#',this.precision-1-this.scale)+"0"+((this.scale>0)?".":"")+repeat('0',this.scale)), DecimalFormatSymbols.getInstance(Locale.ROOT));
	compFactor();
    }
}
