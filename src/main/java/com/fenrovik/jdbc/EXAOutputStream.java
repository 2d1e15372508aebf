/*
 * Encodes values in the same little-endian layout EXAInputStream decodes and writes them to a
 * wrapped stream. Fixed-width numbers are staged in one 8-byte buffer and written with a single
 * call. Strings and binaries go out as a 4-byte length plus bytes, timestamps as 7 bytes plus
 * 4-byte nanos, and big integers as 16 bytes of two's complement. writeAttribute emits a 2-byte id
 * followed by a value whose encoding is selected by the attribute's type code, and setHeader
 * passes down through nested wrappers to an EncryptedOutputStream or ends in a flush.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;

class EXAOutputStream extends OutputStream 
{
	
	final EXAConnection connection;

	/**
	 * Destination of every write; SetEncryptor and setHeader look at its concrete class.
	 */
	protected OutputStream father;

	/**
	 * Scratch shared by every fixed-width writer and writeNulls; each call refills the bytes it
	 * sends, so the content between calls means nothing.
	 */
	private byte buffer[];

	/**
	 * Calendar in the JVM default time zone; writeTimestamp(Timestamp) breaks values down with it,
	 * so the wire carries local wall-clock fields.
	 */
	private Calendar defCal;
	
	EXAOutputStream(OutputStream father,EXAConnection connection)
	{
		this.father = father;
		this.buffer = new byte[8];

		defCal = Calendar.getInstance();
		
		this.connection = connection;
	}
	
	/**
	 * Fails with an IOException unless father is an EncryptedOutputStream.
	 */
	public void SetEncryptor(StreamEncoder encoder) throws IOException{
		if (father instanceof EncryptedOutputStream) 
			((EncryptedOutputStream) father).SetEncryptor(encoder);
			else throw new IOException("Try to activate encryption on an OutputStream that is not an instance of EncryptedOutputStream");

	}

	
	@Override
	public void close() throws IOException 
	{
		father.close();
	}

	@Override
	public void flush() throws IOException {
		father.flush();
	}
	
	/**
	 * Recurses through stacked EXAOutputStreams until an EncryptedOutputStream handles the header;
	 * any other stream is only flushed.
	 */
	public void setHeader() throws IOException
	{
		if(father instanceof EncryptedOutputStream)
			((EncryptedOutputStream)father).setHeader();
		else if (father instanceof EXAOutputStream)
			((EXAOutputStream)father).setHeader();
		else father.flush();
	}
	

	/**
	 * A null array writes nothing and raises no error.
	 */
	@Override
	public void write(byte[] b) throws IOException 
	{
		if(b != null)
			father.write(b);
		
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException 
	{
		if(b!= null)
			father.write(b,off,len);
		
	}

	@Override
	public void write(int c) throws IOException 
	{
		father.write(c);
	}

	/**
	 * One byte 1 or 0; readBoolean treats any non-zero byte as true.
	 */
	public void writeBoolean(boolean value) throws IOException
	{
		father.write(value?1:0);
	}
	
	public void writeByte(byte value) throws IOException
	{
		father.write(value & 0xFF);
	}
	
	/**
	 * Low byte first: 0x1234 is sent as 34 12.
	 */
	public void writeShort(short value) throws IOException
	{
		buffer[1] = (byte)(value >> 8);
		buffer[0] = (byte)(value);
		father.write(buffer,0,2);
		
	}
	
	/**
	 * 258 is sent as 02 01 00 00, the order readInt reassembles.
	 */
	public void writeInt(int value) throws IOException
	{
		buffer[3] = (byte)(value >> 24);
		buffer[2] = (byte)(value >> 16);
		buffer[1] = (byte)(value >> 8);
		buffer[0] = (byte)(value);
		father.write(buffer,0,4);
	}
	
	public void writeLong(long value) throws IOException
	{
		buffer[7] = (byte)(value >> 56);
		buffer[6] = (byte)(value >> 48);
		buffer[5] = (byte)(value >> 40);
		buffer[4] = (byte)(value >> 32);
		buffer[3] = (byte)(value >> 24);
		buffer[2] = (byte)(value >> 16);
		buffer[1] = (byte)(value >> 8);
		buffer[0] = (byte)(value);
		father.write(buffer,0,8);
	}

	/**
	 * The float travels as its raw IEEE 754 bits, four bytes low first.
	 */
	public void writeFloat(float value) throws IOException
	{
		int ival = Float.floatToIntBits(value);
		buffer[3] = (byte)(ival >> 24);
		buffer[2] = (byte)(ival >> 16);
		buffer[1] = (byte)(ival >> 8);
		buffer[0] = (byte)(ival);
		father.write(buffer,0,4);
	}

	public void writeDouble(double value) throws IOException
	{
		long ival = Double.doubleToLongBits(value);
		buffer[7] = (byte)(ival >> 56);
		buffer[6] = (byte)(ival >> 48);
		buffer[5] = (byte)(ival >> 40);
		buffer[4] = (byte)(ival >> 32);
		buffer[3] = (byte)(ival >> 24);
		buffer[2] = (byte)(ival >> 16);
		buffer[1] = (byte)(ival >> 8);
		buffer[0] = (byte)(ival);
		father.write(buffer,0,8);
	}
	
	final private char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex digits and a space, e.g. {0x0A, 0xFF} gives "0A FF "
	 * with a trailing space.
	 */
	private String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 3];

	    for (int j = 0; j < bytes.length; j++) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 3] = hexArray[v >>> 4];
	        hexChars[j * 3 + 1] = hexArray[v & 0x0F];
	        hexChars[j * 3 + 2] = ' ';
	    }

	    return new String(hexChars);
	}
	
	/**
	 * Null goes out as length 0, which the reader turns into an empty string; the length counts
	 * encoded bytes, not chars, e.g. "é" under UTF-8 has length 2.
	 */
	public void writeString(String val) throws IOException
	{
		if(val == null)
			writeInt(0);
		else
		{
			byte[] b = val.getBytes(connection.getEncoding());
			writeInt(b.length);
			write(b);
		}
	}

	/**
	 * Null is sent as length 0, the same as an empty array.
	 */
	public void writeBinary(byte[] val) throws IOException
	{
		if(val == null)
			writeInt(0);
		else
		{
			writeInt(val.length);
			write(val);
		}
	}
	
	/**
	 * Emits n zero bytes in blocks of 8 and a final remainder, e.g. n = 20 writes 8, 8, then 4; n
	 * = 0 writes nothing.
	 */
	public void writeNulls(int n) throws IOException
	{
		if(n==0) return;
		//fill buffer with 0s
		buffer[0] = 0;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 0;
		buffer[6] = 0;
		buffer[7] = 0;
		while(n > 8)
		{
			father.write(buffer);
			n -= 8;
		}
		father.write(buffer,0,n);
	}
	
	/**
	 * Same 11-byte layout as readTimestamp; the stored zero-based month gets 1 added back, so 2 is
	 * sent as 3.
	 */
	public void writeTimestamp(exaTimestamp value) throws IOException
	{
		short year = value.getYear();
        buffer[0] = (byte)(year);
        buffer[1] = (byte)(year >> 8);
        int month = value.getMonth() + 1;
        buffer[2] = (byte)(month);
        byte day = value.getDay();
        buffer[3] = (byte)(day);
        byte hour = value.getHour();
        buffer[4] = (byte)(hour);
        byte minute = value.getMinute();
        buffer[5] = (byte)(minute);
        byte second = value.getSecond();
        buffer[6] = (byte)(second);
        father.write(buffer,0,7);
        writeInt(value.getNanos());
	}

	/**
	 * Sub-second precision comes only from getNanos, written after the 7 calendar bytes; the
	 * calendar fields follow the default time zone.
	 */
	public void writeTimestamp(Timestamp x) throws IOException
	{
        defCal.setTimeInMillis(x.getTime());
        
        int year = defCal.get(Calendar.YEAR);
        buffer[0] = (byte)(year);
        buffer[1] = (byte)(year >> 8);
        int month = defCal.get(Calendar.MONTH) + 1;
        buffer[2] = (byte)(month);
        int day = defCal.get(Calendar.DAY_OF_MONTH);
        buffer[3] = (byte)(day);
        int hour = defCal.get(Calendar.HOUR_OF_DAY);
        buffer[4] = (byte)(hour);
        int minute = defCal.get(Calendar.MINUTE);
        buffer[5] = (byte)(minute);
        int second = defCal.get(Calendar.SECOND);
        buffer[6] = (byte)(second);
        father.write(buffer,0,7);
        writeInt(x.getNanos());
	}
	
	/**
	 * The date is sent as the single 4-byte int SimpleDate.toInt gives.
	 */
	public void writeDate(SimpleDate x) throws IOException
	{
        writeInt(x.toInt());
        
        System.out.println(x.toString());
		
	}
	
	/**
	 * These overloads check the type code before writing anything, so a mismatch throws with
	 * nothing sent.
	 */
	public void writeAttribute(final ProtocolAttribute a,final  String value) throws IOException
	{
		if(a.type != 10)
			throw new IOException(Translator.Attribute_type_mismatch() +  Short.toString(a.id));
		writeShort(a.id);
		writeString(value);
	}
	public void writeAttribute(final ProtocolAttribute a,final  int value) throws IOException
	{
		if(a.type != 4)
			throw new IOException(Translator.Attribute_type_mismatch() +  Short.toString(a.id));
		writeShort(a.id);
		writeInt(value);
	}
	public void writeAttribute(final ProtocolAttribute a,final  long value) throws IOException
	{
		if(a.type != 5)
			throw new IOException( Translator.Attribute_type_mismatch() +  Short.toString(a.id));
		writeShort(a.id);
		writeLong(value);
	}
	/**
	 * The id is written before the type is examined, so an exception for type 0, an unknown type
	 * or a null value comes after two bytes already went to father.
	 */
	public void writeAttribute(final ProtocolAttribute a) throws IOException
	{
		writeShort(a.id);
		switch(a.type)
		{
		case 0:
			throw new IOException( Translator.Unsupported_attribute()  + Short.toString(a.id));
		case 1:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeByte(((Byte)a.value).byteValue());
			break;
		case 2:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeShort(((Short)a.value).shortValue());
			break;
		case 4:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeInt(((Integer)a.value).intValue());
			break;
		case 5:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeLong(((Long)a.value).longValue());
			break;
		case 7:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeFloat(((Float)a.value).floatValue());
			break;
		case 8:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeDouble(((Double)a.value).doubleValue());
			break;
		case 9:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeBoolean(((Boolean)a.value).booleanValue());
			break;
		// Null is allowed for types 10 and 15 because writeString and writeBinary encode it as
		// length 0.
		case 10:
			writeString((String)a.value);
			break;
		case 14:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeDate((SimpleDate)a.value);
			break;
		case 15:
			writeBinary((byte[])a.value);
			break;
		case 21:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			writeTimestamp((Timestamp)a.value);
			break;
		case 64:
			if(a.value == null)
				throw new IOException(Translator.Null_valued_attribute() + Short.toString(a.id));
			// The value must be a BigDecimal; only its unscaled digits are written and the scale
			// is dropped.
			writeBigInteger(((BigDecimal)a.value).unscaledValue());
			break;
		default:
			throw new IOException(Translator.Unsupported_type_of_attribute_value_for_attribute() + Short.toString(a.id));
					
		}
	}
	
	/**
	 * toByteArray gives minimal big-endian two's complement; it is reversed to little-endian and
	 * padded to 16 bytes with 0x00 when non-negative or 0xFF when negative, e.g. -2 becomes FE
	 * followed by fifteen FF. More than 16 bytes throws before anything is written.
	 */
	public void writeBigInteger(BigInteger bi) throws IOException
	{
		// Local array shadows the shared scratch buffer, leaving it untouched.
		byte[] buffer = bi.toByteArray();
		
		if(buffer.length > 16)
			throw new IOException(Translator.Numeric_value_too_big_for_bigdecimal());
		
		for(int i = buffer.length-1; i >=0; i--)
		{
			write(buffer[i]);
		}
		int sign = bi.signum();
		if(sign >= 0)
		{
			for(int i = buffer.length; i < 16; i++)
				write(0);
		} else
		{
			for(int i = buffer.length; i < 16; i++)
				write(-1);
		}
	}
	
	/**
	 * Same encoding that writeString uses to turn text into bytes.
	 */
	public String getEncoding()
	{
		return connection.getEncoding();
	}
}
