/*
 * Decodes the driver's little-endian wire format from a wrapped stream. The format covers
 * fixed-width numbers, length-prefixed strings and binaries, timestamps, dates, 16-byte big
 * integers and typed protocol attributes. Every typed reader ends in read() or
 * read(byte[],int,int), which retry on socket timeouts up to a limit chosen from the connection's
 * protocol version and execution mode. The multi-byte readers reuse the scratch arrays buffer and
 * bigbuffer, so each value must be fully decoded before the next read starts.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

class EXAInputStream extends InputStream
{
	static final boolean trace = false;

	final EXAConnection connection;
	
	/**
	 * Underlying source that every read, mark, reset and skip is delegated to; SetEncryptor only
	 * succeeds when it is an EncryptedInputStream.
	 */
	protected InputStream father;

	/**
	 * Scratch for fixed-width values; 8 bytes fits the widest (long and double) and each readInt,
	 * readShort, readLong, readFloat or readDouble overwrites it.
	 */
	private byte buffer[];
	/**
	 * Holds the 16 bytes of one readBigInteger value.
	 */
	private byte bigbuffer[];

	private Calendar utcCal;
	private Calendar defCal;
	
	public EXAInputStream(InputStream father, EXAConnection connection)
	{
		this.father = father;
		buffer = new byte[8];
		bigbuffer = new byte[16];

		utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		defCal = Calendar.getInstance();
		
		this.connection = connection;
	}
	
	/**
	 * Reads from an in-memory array; connection must still be non-null because every read asks it
	 * for the protocol version.
	 */
	public EXAInputStream(byte[] data,EXAConnection xconn)
	{
		father = new ByteArrayInputStream(data);
		buffer = new byte[8];
		bigbuffer = new byte[16];
		utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		connection = xconn;	
	}
	
	/**
	 * The stream must have been built over an EncryptedInputStream, otherwise this throws instead
	 * of enabling encryption.
	 */
	public void SetEncryptor(RC4_encoder encoder) throws IOException{
		if (father instanceof EncryptedInputStream) 
			((EncryptedInputStream) father).SetEncryptor(encoder);
			else throw new IOException("Try to activate encryption on an InputStream that is not an instance of EncryptedInputStream");

	}


	@Override
	public int available() throws IOException 
	{
		return father.available();
	}

	@Override
	public void close() throws IOException {
		father.close();
	}

	@Override
	public void mark(int readlimit) 
	{
		father.mark(readlimit);
	}

	@Override
	public boolean markSupported() 
	{
		return father.markSupported();
	}

	@Override
	public int read() throws IOException 
	{
		// number of socket timeouts tolerated before giving up
		int forSrv = 1000000;
		// With protocol 9 or later and one of the listed execution modes, the tolerance shrinks to
		// the feedback interval plus 30, e.g. interval 60 allows 90 timeouts.
		if(connection.getActiveProtocolVersion() >= 9)
		{
			switch(connection.getExecutionMode())
			{
				case 11:
				case 12:
				case 17:
				case 38:
					forSrv = connection.getFeedbackInterval() + 30;
			}
		}
		// Only SocketTimeoutException is retried; any other IOException leaves at once.
		while(forSrv > 0)
		{
			try
			{
				return father.read();
			}
			catch(SocketTimeoutException ste)
			{
				forSrv--;
			}
		}
		throw new IOException(Translator.Socket_failed_to_deliver_any_feedback_from_server());
			

	}

	@Override
	public int read(byte[] b) throws IOException 
	{
		return read(b,0,b.length);
	}

	/**
	 * Keeps reading until exactly len bytes arrived, so callers get len or an exception; end of
	 * stream throws, and len 0 returns 0 without touching father.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException 
	{
		
		// number of socket timeouts tolerated before giving up
		int forSrv = 1000000;
		if(connection.getActiveProtocolVersion() >= 9)
		{
			switch(connection.getExecutionMode())
			{
				case 11:
				case 12:
				case 17:
				case 38:
					forSrv = connection.getFeedbackInterval() + 30;
			}
		}
		// Declared outside the retry loop so bytes received before a timeout are kept and the next
		// attempt resumes at off + rlen.
		int rlen = 0;
		while(forSrv > 0)
		{
			try
			{
				while(rlen < len)
				{
					int cr = father.read(b, off + rlen, len-rlen);
					if(cr < 0) throw new IOException();
					rlen += cr;
				}
				return rlen;
			}
			catch(SocketTimeoutException ste)
			{
				forSrv--;
			}
		}
		throw new IOException(Translator.Socket_failed_to_deliver_any_feedback_from_server());
	}
	
	@Override
	public void reset() throws IOException 
	{
		father.reset();
	}

	@Override
	public long skip(long n) throws IOException 
	{
		return father.skip(n);
	}

	public byte readByte() throws IOException
	{
		int b = read();
		return (byte)b;
	}
	public char readChar() throws IOException
	{
		return (char)read();
	}
	/**
	 * Little-endian: bytes 02 01 00 00 give 258; masking with 0xFF stops sign extension of each
	 * byte.
	 */
	public int readInt() throws IOException 
	{
		read(buffer,0,4);
	
		return ((buffer[3] & 0xFF) << 24) | ((buffer[2] & 0xFF) << 16) |
	    	((buffer[1] & 0xFF) <<  8) | (buffer[0] & 0xFF) ;
	}
	public short readShort() throws IOException
	{
		read(buffer,0,2);
		return (short)(((buffer[1] & 0xFF) <<  8) | (buffer[0] & 0xFF));
		
	}
	
	public long readLong() throws IOException
	{
		read(buffer,0,8);
		long l = ((long)(buffer[7] & 0xFF) << 56) |
		((long)(buffer[6] & 0xFF) << 48) |
		((long)(buffer[5] & 0xFF) << 40) |
		((long)(buffer[4] & 0xFF) << 32) |
		((long)(buffer[3] & 0xFF) << 24) |
	    ((long)(buffer[2] & 0xFF) << 16) |
    	((long)(buffer[1] & 0xFF) <<  8) | (buffer[0] & 0xFF) ;
		return l;

	}
	
	/**
	 * The 8 bytes are the raw IEEE 754 bit pattern, assembled like readLong.
	 */
	public double readDouble() throws IOException
	{
		read(buffer,0,8);
		long l = ((long)(buffer[7] & 0xFF) << 56) |
		((long)(buffer[6] & 0xFF) << 48) |
		((long)(buffer[5] & 0xFF) << 40) |
		((long)(buffer[4] & 0xFF) << 32) |
		((long)(buffer[3] & 0xFF) << 24) |
	    ((long)(buffer[2] & 0xFF) << 16) |
    	((long)(buffer[1] & 0xFF) <<  8) | (buffer[0] & 0xFF);
		
		return Double.longBitsToDouble(l);

	}
	public float readFloat() throws IOException
	{
		read(buffer,0,4);
		
		int i =  ((buffer[3] & 0xFF) << 24) | ((buffer[2] & 0xFF) << 16) |
	    	((buffer[1] & 0xFF) <<  8) | (buffer[0] & 0xFF) ;
		
		return Float.intBitsToFloat(i);

	}
	/**
	 * Reads 11 bytes: 2-byte year, month, day, hour, minute, second, then a 4-byte fraction; wire
	 * month 3 becomes 2 here, the zero-based form that EXAOutputStream turns back by adding 1.
	 */
	public exaTimestamp readTimestamp() throws IOException
	{
		short year = readShort();
		byte month = readByte();
		byte day = readByte();
		byte hour = readByte();
		byte minute = readByte();
		byte second = readByte();
		int fraction = readInt();
		
		return new exaTimestamp(year, (byte)(month- 1), day, hour, minute, second, fraction);
	}
	
	public SimpleDate readDate() throws IOException
	{
		int dval = readInt();
		return new SimpleDate(dval);
	}
	
	public boolean readBoolean() throws IOException
	{
		
		return (readByte()!=0);
	}

	/**
	 * A 4-byte length then that many bytes decoded with the connection encoding; a length of 0 or
	 * less reads nothing more and yields "", which is how a null written by
	 * EXAOutputStream.writeString comes back.
	 */
	public String readString() throws IOException
	{
		String res;
		int h = readInt();
		if(h <=0) res = new String();
		else
		{
			
			byte[] b = readBytes(h);
		
			res =  new String(b, connection.getEncoding());
		}
		return res;
	}

	
	/**
	 * Same layout as readString without decoding; length 0 or less gives an empty array.
	 */
	public byte[] readBinary() throws IOException
	{
		byte[] res;
		int h = readInt();
		if(h <=0) res = new byte[0];
		else
		{
			
			res =  readBytes(h);
		}
		return res;
	}

	/**
	 * Up to 64 KiB is read straight into one array; longer values are copied through a 65536-byte
	 * chunk, e.g. 150000 bytes as 65536, 65536 and 18928.
	 */
	private byte[] readBytes(int length) throws IOException
	{
		final int chunkSize = 65536;
		if(length <= chunkSize)
		{
			byte[] b = new byte[length];
			read(b);
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while(remaining > 0)
		{
			int n = Math.min(remaining, chunkSize);
			read(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	/**
	 * Consumes one indicator byte, zero meaning null; nextIsValue consumes the same byte, so only
	 * one of the two may be called per value.
	 */
	public boolean nextIsNull() throws IOException
	{
		int check = readByte();
		return (check == 0);
	}
	public boolean nextIsValue() throws IOException
	{
		int check = readByte();
		return (check != 0);
	}
	
	/**
	 * Reads a 2-byte id, lets ProtocolAttribute derive the type from it, and picks the value
	 * reader by that type; type 0 and any unlisted type throw.
	 */
	public ProtocolAttribute readAttribute() throws IOException
	{
		short id = readShort();
		ProtocolAttribute attribute = new ProtocolAttribute(id);
		switch(attribute.type)
		{
		case 0:
			throw new IOException(Translator.Unsupported_attribute() + Short.toString(id));
		case 1:
			attribute.value = new Byte(readByte());
			break;
		case 2:
			attribute.value = new Short(readShort());
			break;
		case 4:
			attribute.value = new Integer(readInt());
			break;
		case 5:
			attribute.value = new Long(readLong());
			break;
		case 7:
			attribute.value = new Float(readFloat());
			break;
		case 8:
			attribute.value = new Double(readDouble());
			break;
		case 9:
			attribute.value = new Boolean(readBoolean());
			break;
		case 10:
			attribute.value = readString();
			break;
		case 14:
			// The int counts days from the epoch, e.g. 1 gives 1970-01-02.
			attribute.value = Date.valueOf(java.time.LocalDate.ofEpochDay(readInt()));  // days since 1970-01-01
			break;
		case 15:
			attribute.value = readBinary();
			attribute.binaryLength = ((byte[])attribute.value).length;
			break;
		case 21:
			attribute.value = readTimestamp();
			break;
		case 64:
			attribute.value = readBigInteger();
			break;
		default:
			throw new IOException(Translator.Unsupported_type_of_attribute_value_for_attribute() + Short.toString(id));
		}
		return attribute;
	}
	
	/**
	 * The wire holds 16 bytes little-endian; filling bigbuffer from index 15 down turns them into
	 * the big-endian two's complement BigInteger expects, e.g. 01 then fifteen 00 gives 1 and
	 * sixteen FF give -1.
	 */
	public BigInteger readBigInteger() throws IOException
	{
		int h; 
		for(int i = 15; i>=0; i--)
		{
			h = read();
			// Checked here because this uses single-byte read(), which signals end of stream with
			// -1 instead of throwing.
			if(h<0)
				throw new IOException(Translator.End_of_input_stream());
			bigbuffer[i] = (byte)h;
			
		}
		return new BigInteger(bigbuffer);
	}

}
