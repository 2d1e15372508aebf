/*
 * Serializes outgoing protocol data into little-endian bytes on a wrapped stream. It handles
 * primitives, length-prefixed strings and binaries, timestamps, dates, 16-byte two's-complement
 * integers and typed attribute records. Fixed-width writers fill a shared 8-byte scratch buffer
 * and hand a slice of it to the wrapped stream. Composite writers such as the string, timestamp
 * and attribute writers are built from those primitives. Attribute records are a 2-byte id
 * followed by the value encoded according to a numeric type code. The character encoding for
 * strings comes from the connection.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;

/** This class is solely responsible of formatting
 *  outgoing requests to the EXASolution servers.
 *  This includes valid encoding of data, requests
 *  and in strings.
 */
class EXAOutputStream extends OutputStream {

    /**
     * Supplies the character set used by writeString and getEncoding.
     */
    final EXAConnection connection;

    /**
     * Every byte produced here ends up in this wrapped stream; close and flush are passed straight
     * to it.
     */
    protected OutputStream father;
    /**
     * Scratch space reused by every fixed-width writer, so its contents only hold until the next
     * write call.
     */
    private byte[] buffer;
    /**
     * Created once with the default time zone and locale, then re-set for each java.sql.Timestamp
     * conversion.
     */
    private Calendar defCal;

    EXAOutputStream( OutputStream father, EXAConnection connection ) {
        this.father = father;
        buffer = new byte[8];
        defCal = Calendar.getInstance();
        this.connection = connection;
    }

    /**
     * Only delegates when the wrapped stream is an EncryptedOutputStream; any other stream type
     * gets an IOException and nothing changes.
     */
    public void SetEncryptor( RC4_encoder encoder ) throws IOException {
        if ( father instanceof EncryptedOutputStream )
            ((EncryptedOutputStream) father).SetEncryptor( encoder );
        else
            throw new IOException( "Try to activate encryption on an OutputStream that is not an instance of EncryptedOutputStream" );
    }

    public void close() throws IOException {
        father.close();
    }

    public void flush() throws IOException {
        father.flush();
    }

    /** Writes the whole specified byte array to this
     * output stream; a null array is ignored.
     */
    public void write( byte[] actual ) throws IOException {
        if ( actual != null ) father.write( actual );
    }

    /** Writes len bytes from the specified byte array
     * starting at offset off to this output stream.
     * IMPORTANT: no verification of length equality
     *            is made.
     */
    public void write( byte[] actual, int off, int len ) throws IOException {
        // off and len go unchecked to the wrapped stream, which decides what happens when they
        // fall outside the array.
        if ( actual != null ) father.write( actual, off, len );
    }

    public void write( int b ) throws IOException {
        father.write( b );
    }

    public void writeBoolean( boolean b ) throws IOException {
        writeByte( (byte) ( b ? 1:0) );
    }

    public void writeByte( byte b ) throws IOException {
        // The mask turns a negative byte such as -1 into 255, the 0 to 255 value that
        // OutputStream.write(int) expects.
        father.write( b & 0xff );
    }

    /** Writes the provided short to the stream
     *  in little-endian byte order.
     */
    public void writeShort( short s ) throws IOException {
        // Low byte first, e.g. 0x0102 is sent as 02 01.
        buffer[1] = (byte) (s >> 8);
        buffer[0] = (byte) s;
        father.write( buffer, 0, 2 );
    }

    /** Writes the provided integer to the stream
     *  in little-endian byte order.
     */
    public void writeInt( int i ) throws IOException {
        buffer[3] = (byte) (i >> 24);
        buffer[2] = (byte) (i >> 16);
        buffer[1] = (byte) (i >> 8);
        buffer[0] = (byte) i;
        // For example 0x01020304 goes out as the bytes 04 03 02 01.
        father.write( buffer, 0, 4 );
    }

    /** Writes the provided long to the stream
     *  in little-endian byte order.
     */
    public void writeLong( long l ) throws IOException {
        buffer[7] = (byte) (l >> 56);
        buffer[6] = (byte) (l >> 48);
        buffer[5] = (byte) (l >> 40);
        buffer[4] = (byte) (l >> 32);
        buffer[3] = (byte) (l >> 24);
        buffer[2] = (byte) (l >> 16);
        buffer[1] = (byte) (l >> 8);
        buffer[0] = (byte) l;
        father.write( buffer, 0, 8 );
    }

    /** Writes the provided float to the stream.
     */
    public void writeFloat( float f ) throws IOException {
        // The raw IEEE bits are sent as an int in the same little-endian order as writeInt.
        int i = Float.floatToIntBits( f );
        buffer[3] = (byte) (i >> 24);
        buffer[2] = (byte) (i >> 16);
        buffer[1] = (byte) (i >> 8);
        buffer[0] = (byte) i;
        father.write( buffer, 0, 4 );
    }

    /** Writes the provided double to the stream
     *  in little-endian byte order.
     */
    public void writeDouble( double d ) throws IOException {
        long l = Double.doubleToLongBits( d );
        buffer[7] = (byte) (l >> 56);
        buffer[6] = (byte) (l >> 48);
        buffer[5] = (byte) (l >> 40);
        buffer[4] = (byte) (l >> 32);
        buffer[3] = (byte) (l >> 24);
        buffer[2] = (byte) (l >> 16);
        buffer[1] = (byte) (l >> 8);
        buffer[0] = (byte) l;
        father.write( buffer, 0, 8 );
    }

    /** Writes the provided string as an fenrovik
     *  preformated string.
     */
    public void writeString( String s ) throws IOException {
        if ( s == null ) {
            writeInt( 0 );
            return;
        }

        // The prefix counts encoded bytes, not characters, so it can exceed s.length() for
        // multi-byte encodings. A null string is sent as a zero length with no bytes after it.
        byte[] value = s.getBytes( connection.getEncoding() );
        writeInt( value.length );
        write( value );
    }

    /** Writes the provided string as an fenrovik
     *  preformated binary.
     */
    public void writeBinary( byte[] value, int len ) throws IOException {
        if ( value == null ) {
            writeInt( 0 );
            return;
        }

        // The prefix is the caller's len, not value.length, and exactly len bytes from offset 0
        // follow.
        writeInt( len );
        write( value, 0, len );
    }

    /** Writes the provided string as an fenrovik
     *  preformated nulls.
     */
    public void writeNulls( int len ) throws IOException {
        // Sends len zero bytes in chunks of at most eight.
        if ( len == 0 ) return;

        buffer[0] = buffer[1] = buffer[2] = buffer[3] = buffer[4] = buffer[5] = buffer[6] = buffer[7] = 0;

        // Because the test is strict, a remaining len of exactly 8 leaves the loop and is written
        // by the final call. For example, len 20 writes 8, then 8, then the last 4.
        while ( len > 8 ) {
            father.write( buffer );
            len = len - 8;
        }

        father.write( buffer, 0, len );
    }

    public void writeTimestamp( exaTimestamp ts ) throws IOException {
        short value = ts.getYear();
        // Layout: 2-byte little-endian year, then one byte each for month, day, hour, minute and
        // second, then a 4-byte nanosecond int, 11 bytes in all.
        buffer[0] = (byte) value;
        buffer[1] = (byte) (value >> 8);

        // exaTimestamp has months from 0 to 11 but it should be from 1 to 12
        value = (short) (ts.getMonth()+1);
        buffer[2] = (byte) value;
        value =  ts.getDay();
        buffer[3] = (byte) value;
        value =  ts.getHour();
        buffer[4] = (byte) value;
        value =  ts.getMinute();
        buffer[5] = (byte) value;
        value =  ts.getSecond();
        buffer[6] = (byte) value;

        father.write( buffer, 0, 7 );

        // Sub-second precision travels only in this int, after the seven calendar bytes.
        int nanos = ts.getNanos();
        writeInt( nanos );
    }

    public void writeTimestamp( java.sql.Timestamp ts ) throws IOException {
        // Fields are taken in the default time zone captured when defCal was created. The seconds
        // field drops the fraction, which is sent separately as getNanos.
        defCal.setTimeInMillis( ts.getTime() );

        int value =  defCal.get( Calendar.YEAR );
        buffer[0] = (byte) value;
        buffer[1] = (byte) (value >> 8);
        // Calendar.MONTH is 0-based, so January (0) is sent as 1.
        value =  defCal.get( Calendar.MONTH ) + 1;
        buffer[2] = (byte) value;
        value =  defCal.get( Calendar.DAY_OF_MONTH );
        buffer[3] = (byte) value;
        value =  defCal.get( Calendar.HOUR_OF_DAY );
        buffer[4] = (byte) value;
        value =  defCal.get( Calendar.MINUTE );
        buffer[5] = (byte) value;
        value =  defCal.get( Calendar.SECOND );
        buffer[6] = (byte) value;

        father.write( buffer, 0, 7 );

        writeInt( ts.getNanos() );
    }

    public void writeDate( SimpleDate value ) throws IOException {
        // The date travels as the single int produced by toInt.
        int val = value.toInt();
        writeInt( val );

        System.out.println( value.toString() );
    }

    public void writeAttribute( ProtocolAttribute pa, String value ) throws java.io.IOException {
        // 10 is the string attribute type
        if ( pa.type != 10 )
            throw new java.io.IOException( Translator.Attribute_type_mismatch() + pa.id );

        // Each typed overload first checks that the attribute's type code matches the Java value
        // type, then writes the id and the value.
        writeShort( pa.id );
        writeString( value );
    }

    public void writeAttribute( ProtocolAttribute pa, int value ) throws java.io.IOException {
        // 4 is the int attribute type
        if ( pa.type != 4 )
            throw new java.io.IOException( Translator.Attribute_type_mismatch() + pa.id );

        writeShort( pa.id );
        writeInt( value );
    }

    public void writeAttribute( ProtocolAttribute pa, long value ) throws java.io.IOException {
        // 5 is the long attribute type
        if ( pa.type != 5 )
            throw new java.io.IOException( Translator.Attribute_type_mismatch() + pa.id );

        writeShort( pa.id );
        writeLong( value );
    }

    public void writeAttribute( ProtocolAttribute pa ) throws java.io.IOException {
        // The untyped form reads its value from the attribute itself, so a null value is rejected
        // before the id is written.
        if ( pa.value == null )
            throw new java.io.IOException( Translator.Null_valued_attribute() + pa.id );

        writeShort( pa.id );
        // The type code chooses both the cast and the encoding. A value whose class does not match
        // the code raises ClassCastException, and code 0 or any unlisted code raises IOException
        // after the id has already been written.
        switch ( pa.type )
        {
            case 1:
                writeByte( ((Byte) pa.value).byteValue() );
                break;
            case 2:
                writeShort( ((Short) pa.value).shortValue() );
                break;
            case 4:
                writeInt( ((Integer) pa.value).intValue() );
                break;
            case 5:
                writeLong( ((Long) pa.value).longValue() );
                break;
            case 7:
                writeFloat( ((Float) pa.value).floatValue() );
                break;
            case 10:
                writeString( (String) pa.value );
                break;
            case 8:
                writeDouble( ((Double) pa.value).doubleValue() );
                break;
            case 9:
                writeBoolean( ((Boolean) pa.value).booleanValue() );
                break;
            case 14:
                writeDate( (SimpleDate) pa.value );
                break;
            case 21:
                writeTimestamp( (Timestamp) pa.value );
                break;
            case 15:
                // The length prefix comes from pa.binaryLength, not the array size.
                writeBinary( (byte[]) pa.value, pa.binaryLength );
                break;
            case 64:
                // Only the unscaled digits are sent; the scale of the BigDecimal is not written
                // here.
                writeBigInteger( ((BigDecimal) pa.value).unscaledValue() );
                break;
            case 0:
                throw new java.io.IOException( Translator.Unsupported_attribute() + pa.id );
            default:
                throw new java.io.IOException( Translator.Unsupported_type_of_attribute_value_for_attribute() + pa.id );
        }
    }

    public void writeBigInteger( BigInteger value ) throws IOException {
        byte[] array = value.toByteArray();
        // toByteArray gives the shortest big-endian two's-complement form, so 16 bytes is the
        // widest value this 128-bit slot accepts.
        if ( array.length > 16 )
            throw new java.io.IOException( Translator.Numeric_value_too_big_for_bigdecimal() );

        // little-endian, sign-extended to 16 bytes
        for ( int i = array.length-1 ; i >= 0 ; i-- )
            this.write( array[ i ] );

        // Pads the upper bytes with the sign. For example, -1 has the array [FF] and goes out as
        // sixteen FF bytes, while 256 has [01 00] and goes out as 00 01 followed by fourteen 00
        // bytes. write(-1) emits 0xFF because only the low 8 bits are used.
        if ( value.signum() >= 0 )
            for ( int i = array.length ; i < 16 ; i++ )
                this.write( 0 );
        else
            for ( int i = array.length ; i < 16 ; i++ )
                this.write( -1 );
    }

    public String getEncoding() {
        // Reads the connection's current encoding on each call rather than caching it.
        return connection.getEncoding();
    }

}
