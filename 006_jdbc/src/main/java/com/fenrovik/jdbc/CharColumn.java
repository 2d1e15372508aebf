/*
 * Stores one batch of character values as a String array indexed by row, alongside the inherited
 * validMask of non-null flags. The typed setters turn their argument into text and pass it to
 * setString, which marks the row valid and widens maxWidth to the longest value seen. Every getter
 * refuses a row whose flag is false, then returns or parses the stored text with JDK parsers.
 * value_from_jdbc and value_to_jdbc move rows to and from the server streams. from_jdbc_type reads
 * a column description and picks which column class to build. resize reallocates both arrays
 * together so their lengths keep matching.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * CharColumns implement an array of String objects in JDBC
 */
class CharColumn extends Column
{
	/**
	 * An entry is meaningful only where validMask is true, because value_from_jdbc leaves the old
	 * String in place when it reads a null row.
	 */
	protected String values[];
	
	/**
	 * Reported as precision and display size, and used by value_to_jdbc as the width limit;
	 * setString only ever raises it, while setPrecision can set any value.
	 */
	protected int maxWidth;
	
	/**
	 * Returned by getOctetLength; only the two-argument constructor assigns it, so otherwise it
	 * stays 0.
	 */
	protected int maxOctetLength;
	
	/**
	 * Stored by setMaxColumnSize and returned by getMaxColumnSize; no other method here reads it.
	 */
	protected int maxWidthSpecified=0;
	
	CharColumn()
	{
		values=new String[initialBatchCapacity];
		maxWidth=0;
	}

	CharColumn(int maxWidth)
	{
		values=new String[initialBatchCapacity];
		this.maxWidth=maxWidth;
	}
	
	CharColumn(int maxWidth, int maxOctetLength)
	{
		values=new String[initialBatchCapacity];
		this.maxWidth=maxWidth;
		this.maxOctetLength=maxOctetLength;
	}	
	
	/**
	 * Wraps an existing array and starts maxWidth at its longest entry, e.g. {"ab","xyz"} gives 3;
	 * every entry must be non-null, since length() is called on each one.
	 */
	CharColumn(String name,String values[])
	{
		super(name);
		this.values=values;
		maxWidth=0;
		for (int i=0;i<this.values.length;i++){
			if (maxWidth<this.values[i].length()) maxWidth=this.values[i].length();
		}
	}
	
	int getPrecision() throws SQLException{
		return this.maxWidth;
	}
	
	public void setMaxColumnSize(int size){
		this.maxWidthSpecified = size;
	}
	public int getMaxColumnSize(){
		return this.maxWidthSpecified;
	}
	
	void setPrecision(int precision){
		this.maxWidth = precision;
	}
	
	/**
	 * Character columns carry no scale, so this always throws.
	 */
	void setScale(int scale) throws SQLException{
		throw new SQLException("Not implemented for CharColumn - setScale()");
	}
	
	String getClassName()
	{
		return "java.lang.String";
	}
	
	int getDisplaySize(EXAConnection parent) throws SQLException
	{
		return this.getPrecision();
	}
	
	int getOctetLength()
	{
		return this.maxOctetLength;
	}
	
	int getType()
	{
			return Types.CHAR;
	}
	
	String getTypeName()
	{
			return "CHAR";
	}
	
	Object getObject(int row) throws SQLException
	{
		if (!this.validMask[row]) 
			throw new SQLException ("CharColumn::getObject: "+ Translator.Accessed_null_value() );
		
		return values[row];
	}
	
	String getString(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getString: "+ Translator.Accessed_null_value() );
		
		return values[row];
	}
	
	Time getTime(int row) throws SQLException
	{
		if (!this.validMask[row]) 
			throw new SQLException ("CharColumn::getTime: "+ Translator.Accessed_null_value() );
		
		// Time.valueOf expects hh:mm:ss text and throws IllegalArgumentException, not
		// SQLException, on anything else; getTimestamp and getDate react the same way to text not
		// in their formats.
		return Time.valueOf(values[row]);
	}
	
	boolean getBoolean(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getBoolean: "+ Translator.Accessed_null_value() );
		// Each test trims surrounding blanks and ignores case, so " y " gives true and "False"
		// gives false; any other text, such as "2", ends in the SQLException below.
		if (values[row].trim().equalsIgnoreCase("1")) return true;
		if (values[row].trim().equalsIgnoreCase("0")) return false;
		if (values[row].trim().equalsIgnoreCase("Y")) return true;
		if (values[row].trim().equalsIgnoreCase("N")) return false;
		if (values[row].trim().equalsIgnoreCase("true")) return true;
		if (values[row].trim().equalsIgnoreCase("false")) return false;
		throw new SQLException("CharColumn::getBoolean: "+ Translator.Conversion_not_possible());
	}
	
	byte getByte(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getByte: "+ Translator.Accessed_null_value() );
		// The numeric getters parse the raw, untrimmed text, so " 5" throws NumberFormatException
		// rather than SQLException; out-of-range text such as "300" fails the same way for byte.
		return Byte.parseByte(values[row]);
	}
	
	double getDouble(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getDouble: "+ Translator.Accessed_null_value() );
		return Double.parseDouble(values[row]);
	}
	
	float getFloat(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getFloat: "+ Translator.Accessed_null_value() );
		return Float.parseFloat(values[row]);
	}
	
	int getInt(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getInt: "+ Translator.Accessed_null_value() );
		return Integer.parseInt(values[row]);
	}
	
	long getLong(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getLong: "+ Translator.Accessed_null_value() );
		return Long.parseLong(values[row]);
	}
	
	short getShort(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getShort: "+ Translator.Accessed_null_value() );
		return Short.parseShort(values[row]);
	}
	
	Timestamp getTimestamp(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getTimestamp: "+ Translator.Accessed_null_value() );
		return Timestamp.valueOf(values[row]);
	}
	
	Date getDate(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getDate: "+ Translator.Accessed_null_value() );
		return Date.valueOf(values[row]);
	}
	
	BigDecimal getBigDecimal(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("CharColumn::getBigDecimal: "+ Translator.Accessed_null_value() );
		return new BigDecimal(values[row]);
	}
		
	/**
	 * resize the column. 
	 * @param newsize the new number of elements in the array. 
	 */
	void resize(int newsize){
		// Keeps the first min(old, new) rows: with 4 rows, resize(2) keeps rows 0 and 1, and
		// resize(6) keeps all four and adds two rows marked null.
		String newval[]=new String[newsize];
		boolean newmask[]=new boolean[newsize];
		
		int copylen=values.length;
		if (copylen>newsize){
			copylen=newsize;
		}
		int i;
		for (i=0;i<copylen;i++){
			newval[i]=values[i];
			newmask[i]=validMask[i];
		}
		for (i=copylen;i<newsize;i++){
			newmask[i]=false;
		}
		values=newval;
		validMask=newmask;
	}
	
	static Column from_jdbc_type(EXAInputStream stream, EXAConnection parent,int type) throws IOException{
		byte subtype;
		int precision;
		int scale;
		
		// The subtype byte, precision and scale are read before the type code is examined, so the
		// stream is consumed the same way on every branch.
		subtype= stream.readByte();
		precision=stream.readInt();
		scale=stream.readInt();
		// The passed type code selects one of four other column classes; any other code falls
		// through to the subtype bit.
		switch(type){
		case 126:
			return new HashtypeColumn(precision,scale);
		case 17:
			return new IntervalDayColumn(precision,scale);			
		case 16:
			return new IntervalYearColumn(precision,scale);			
		case 123:
			return new GeometryColumn(precision,scale);			
		default:
			// lowest subtype bit marks a VARCHAR
			if ((subtype&1)==1){
				return new VarCharColumn(precision,scale);			
			}else{
				// Here the int read as scale is passed on as maxOctetLength.
				return new CharColumn(precision,scale);
			}
		}
	}
	
	
	/**
	 * value.toString() throws NullPointerException for a null argument, and none of the typed
	 * setters clears a row; only setNull does that.
	 */
	void setBigDecimal(int row, BigDecimal value)
	{
		setString(row,value.toString());
	}

	void setBoolean(int row, boolean value)
	{
		// Written as "TRUE" or "FALSE", text that getBoolean reads back through its
		// case-insensitive match.
		setString(row, value ? "TRUE" : "FALSE");
	}

	void setByte(int row, byte value)
	{
		setString(row, String.valueOf(value));
	}

	void setDate(int row, Date value)
	{
		setString(row,value.toString());
	}

	void setDouble(int row, double value)
	{
		setString(row, String.valueOf(value));
	}
	
	void setFloat(int row, float value)
	{
		setString(row, String.valueOf(value));
	}
	
	void setInt(int row, int value)
	{
		setString(row, String.valueOf(value));
	}
	
	void setLong(int row, long value)
	{
		setString(row, String.valueOf(value));
	}

	void setObject(int row, Object value)
	{
		setString(row,value.toString());
	}

	void setShort(int row, short value)
	{
		setString(row, String.valueOf(value));
	}

	void setString(int row, String value)
{
		validMask[row]=true;
		// Widening here keeps value_to_jdbc's width check from rejecting anything stored through
		// the setters, unless setPrecision lowers maxWidth later; e.g. a first value of length 12
		// in a width-10 column raises maxWidth to 12.
		if (value.length()>maxWidth){
			maxWidth=value.length();
		}
		values[row]=value;
	}
	
	void setTime(int row, Time value)
	{
		setString(row,value.toString());
	}

	void setTimestamp(int row, Timestamp value)
	{
		setString(row,value.toString());
	}
	
	
	void setNull(int row)
	{
		validMask[row]=false;
		// Unlike the null path of value_from_jdbc, this also drops the String reference.
		values[row]=null;
	}
		
	/**
	 * This method is used by the output stream to write data from this column towards the FenroVik Server.
	 * The value is written as its length followed by its bytes in the stream encoding.
	 * @param stream The output stream to write to
	 * @param row The row of the value to write
	 * @return The number of bytes written for a value, 1 for a null
	 */
	long value_to_jdbc(EXAOutputStream stream,int row) throws SQLException, IOException
	{
		if (validMask[row]){
			stream.writeByte((byte)1);
			// Flag byte 1 marks a present value; the length is checked in chars against maxWidth
			// before encoding, and then the encoded bytes follow their count.
			String val=values[row];
			if (val.length()>maxWidth) throw new SQLDataException( Translator.string_data_right_truncation()+". StringLength "+val.length()+" > MaxLength "+maxWidth+". The string starts with: "+val.substring(0,(200>=val.length())?(val.length()-1):200),"001"); 
			byte val_bytes[]=val.getBytes(stream.getEncoding());
			stream.writeInt(val_bytes.length);
			stream.write(val_bytes);
			// The result is 4 plus the encoded length and leaves out the flag byte, e.g. 7 for
			// "abc" when each char encodes to one byte.
			return 4+val_bytes.length;
		} else {
			stream.writeByte((byte)0);
			return 1;
		}
	}
	
	/**
	 * This method is called to read a value coming from the FenroVikServer
	 * and store it at the given row in the column structure.
	 * @param stream The input stream with the data
	 * @param row The row to store the value in
	 */
	void value_from_jdbc(EXAInputStream stream, int row) throws SQLException, IOException{
		if (stream.nextIsNull()){
			validMask[row]=false;
		} else {
			// Incoming values do not update maxWidth.
			values[row]=stream.readString();
			validMask[row]=true;
		}
	}

	/**
	 * This routine should return the EXASolution type ID.
	 * 
	 * @return the EXASolution type ID of a character column
	 */
	int getEXAType(){
		return 10;
	}
}
