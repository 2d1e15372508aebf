package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Types;

public class BigDecimalColumn extends Column
{
	/**
	 * Column data
	 */
	private BigDecimal values[];
	
	private int precision=36;
	private int scale=0;
		
	int getPrecision() throws SQLException{
		return this.precision;
	}
	
	void setPrecision(int precision) throws SQLException{
		this.precision = precision;
	}
	
	int getScale() throws SQLException{
		return this.scale;
	}
	
	protected void setScale(int scale) throws SQLException{
		this.scale = scale;
	}
	
	protected BigDecimalColumn(String name,int precision,int scale,BigDecimal values[])
	{
		super(name);
		this.precision=precision;
		this.scale=scale;
		this.values=values;
		validMask=new boolean[values.length];
		for (int i=0;i<values.length;i++){
			validMask[i]=values[i]!=null;
		}
	}
	
	protected BigDecimalColumn(int precision,int scale)  
	{
		this.values=new BigDecimal[initialBatchCapacity];
		this.precision=precision;
		this.scale=scale;
	}	
	
	/**
	 * resize the column. 
	 * @param newsize the new number of elements in the array. 
	 */
	void resize(int newsize){
		if(newsize<0){
			System.out.println("Negative array size: "+newsize);
		}
		BigDecimal newval[]=new BigDecimal[newsize];
		boolean newmask[]=new boolean[newsize];
		
		int copylen=values.length;
		if (copylen>newsize){
			copylen=newsize;
		}
		int i;
		for (i=0;i<copylen;i++){
			newmask[i]=validMask[i];
			newval[i]=values[i];
		}
		for (i=copylen;i<newsize;i++){
			newmask[i]=false;
		}
		values=newval;
		validMask=newmask;
	}
		
	String getClassName() throws SQLException
	{
		return "java.math.BigDecimal";
	}
	
	int getDisplaySize(EXAConnection parent) throws SQLException
	{
		return this.precision+2;
	}
	
	int getType()
	{
			return Types.DECIMAL;
	}
	
	String getTypeName()
	{
			return "DECIMAL";
	}
	
	Object getObject(int row) throws SQLException
	{
		return getBigDecimal(row);
	}
	
	void setBigDecimal(int row, BigDecimal value) throws SQLException
	{
		values[row]=value;
		validMask[row]=(value!=null) ? true: false;
	}
	
	void setBigDecimal(int row, int scale, BigDecimal value) throws SQLException
	{
		super.setBigDecimal(row, scale, value);
	}
	
	
	void setByte(int row,byte value) throws SQLException
	{
		values[row]=BigDecimal.valueOf((long)value);
		validMask[row]=true;
	}
	
	void setDouble(int row, double value) throws SQLException
	{
		values[row]=new BigDecimal(value);
		validMask[row]=true;
	}
	
	void setFloat(int row, float value) throws SQLException
	{
		values[row]=new BigDecimal(value);
		validMask[row]=true;
	}
	
	void setInt(int row, int value) throws SQLException
	{
		values[row]=BigDecimal.valueOf((long)value);
		validMask[row]=true;
	}
	
	void setLong(int row, long value) throws SQLException
	{
		values[row]=BigDecimal.valueOf(value);
		validMask[row]=true;
	}
	
	void setShort(int row, short value) throws SQLException
	{
		values[row]=BigDecimal.valueOf((long)value);
		validMask[row]=true;
	}

	
	BigDecimal getBigDecimal(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getBigDecimal: "+ Translator.Accessed_null_value() );
		return values[row];
	}

	double getDouble(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getDouble: "+ Translator.Accessed_null_value() ); 
		return values[row].doubleValue();
	}
	
	float getFloat(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getFloat: "+ Translator.Accessed_null_value() );
		return values[row].floatValue();
	}
	
	String getString(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getString: "+ Translator.Accessed_null_value() );
		return values[row].toString();
	}
	
	boolean getBoolean(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("DecimalColumn::getByte: "+ Translator.Accessed_null_value() );
		long val = 0;
		try{
			val = values[row].longValue();
		}catch(Exception e)
		{
			new SQLException ("DecimalColumn::getBoolean: "+ Translator.Conversion_not_possible()+" "+e.toString());
		}
		if(val == 0)
			return false;
		if(val == 1)
			return true;
		throw new SQLException("DecimalColumn::getBoolean: "+ Translator.Conversion_not_possible());
		
	}
	int getInt(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getInt: "+ Translator.Accessed_null_value() );
		return values[row].intValue();
	}
	
	long getLong(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getLong: "+ Translator.Accessed_null_value() );
		return values[row].longValue();
	}
	
	short getShort(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getShort: "+ Translator.Accessed_null_value() );
		return values[row].shortValue();
	}
	
	byte getByte(int row) throws SQLException
	{
		if (!this.validMask[row]) throw new SQLException ("BigDecimalColumn::getByte: "+ Translator.Accessed_null_value() );
		return values[row].byteValue();
	}
	
	
	/**
	 * This method is used by the output stream to write data from this column towards the FenroVik Server.
	 * The value is written as its unscaled integer, adjusted to the column scale.
	 * @param stream The output stream to write to
	 * @param row The row of the value to write
	 * @return 17 for a value, 1 for a null
	 */
	long value_to_jdbc(EXAOutputStream stream,int row) throws SQLException, IOException
	{
		if (validMask[row]){
			stream.writeByte((byte)1);
			if (this.scale == values[row].scale()) stream.writeBigInteger(values[row].unscaledValue());
			else stream.writeBigInteger(values[row].setScale(this.scale, RoundingMode.HALF_UP).unscaledValue());
			return 17;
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
	void value_from_jdbc(EXAInputStream stream, int row) throws SQLException, IOException
	{
		if (stream.nextIsNull()){
			validMask[row]=false;
		} else {
			validMask[row]=true;
			values[row]=new BigDecimal(stream.readBigInteger(),this.scale);
		}
	}
	
	static Column from_jdbc_type(EXAInputStream stream) throws IOException{
		int precision;
		int scale;
		
		precision=stream.readInt();
		scale=stream.readInt();
		
		return new BigDecimalColumn(precision,scale);
	}
	
	/**
	 * This routine should return the EXASolution type ID.
	 * 
	 * @return the EXASolution type ID of a decimal column
	 */
	int getEXAType(){
		return 64;
	}

	boolean isSigned() throws SQLException {
		return true;
	}
	
}
