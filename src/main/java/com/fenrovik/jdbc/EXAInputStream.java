package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the protocol's little-endian values from the connection stream, retrying reads that end in
 * a socket timeout until a retry budget runs out.
 */
class EXAInputStream extends InputStream
{
    static final boolean trace = false;

    /**
     * Associated connection, supplying timeouts and the string encoding.
     */
    final EXAConnection connection;

    /**
     * The underlying input stream all reads are delegated to.
     */
    protected InputStream father;

    /**
     * Reference to {@link ExecutionStatus}.
     */
    ExecutionStatus executionStatus;

    /**
     * Shared memory area to read {@link InputStream} output into.
     */
    private byte[] buffer, bigbuffer;

    /**
     * Different instances of {@link Calendar} for different time zone settings:
     * <UL>
     * <LI>{@link #utcCal} for UTC date/time.
     * <LI>{@link #defCal} for default date/time.
     * </UL>
     */
    private Calendar utcCal, defCal;

    //
    // * * * P U B L I C   M E T H O D S * * *
    //
    // @see java.io.InputStream#available()
    // @see java.io.InputStream#close()
    // @see java.io.InputStream#mark(int)
    // @see java.io.InputStream#markSupported()
    // @see java.io.InputStream#read()
    // @see java.io.InputStream#read(byte[])
    // @see java.io.InputStream#read(byte[], int, int)
    // @see java.io.InputStream#reset()
    // @see java.io.InputStream#skip(long)
    // SetEncryptor(RC4_encoder)
    // readByte()
    // readChar()
    // readInt()
    // readShort()
    // readLong()
    // readDouble()
    // readFloat()
    // readTimestamp()
    // readDate()
    // readBoolean()
    // readString()
    // readBinary()
    // nextIsNull()
    // nextIsValue()
    // readAttribute()
    // readBigInteger()

    /**
     * Constructor builds up reference to link to {@link #father},
     * {@link #connection}, and {@link #executionStatus}. Furthermore it
     * initializes {@link #buffer} and {@link #bigbuffer}, {@link #utcCal},
     * {@link #defCal}.
     *
     * @param father
     *        The input stream which should be used.
     * @param connection
     *        Link to associated {@link EXAConnection}.
     * @param executionStatus
     *        Link to current {@link ExecutionStatus}.
     */
    public EXAInputStream(InputStream father, EXAConnection connection,
            ExecutionStatus executionStatus) {
        this.father = father;
        // buffer holds the widest fixed-width value (long or double, 8 bytes), and bigbuffer holds
        // the 16 bytes of a BigInteger. All fixed-width reads share them, so concurrent reads on
        // one stream would overwrite each other.
        buffer = new byte[8];
        bigbuffer = new byte[16];
        utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        defCal = Calendar.getInstance();
        this.connection = connection;
        this.executionStatus = executionStatus;
    }

    /**
     * Constructor reading from a byte array.
     *
     * @param data
     *        Byte array which may be used as an inputstream.
     * @param connection
     *        Link to associated {@link EXAConnection}.
     */
    public EXAInputStream(byte[] data, EXAConnection connection) {
        this.father = new ByteArrayInputStream(data);
        buffer = new byte[8];
        bigbuffer = new byte[16];
        utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.connection = connection;
    }

    /**
     * Activates RC4 encryption.
     */
    public void SetEncryptor(RC4_encoder enc) throws IOException {
        // Encryption can only be switched on when the wrapped stream is an EncryptedInputStream;
        // otherwise this throws and nothing changes.
        if (father instanceof EncryptedInputStream) {
            EncryptedInputStream ef = (EncryptedInputStream) father;
            ef.SetEncryptor(enc);
        } else
            throw new IOException("Try to activate encryption on an " +
                    "InputStream that is not an instance of EncryptedInputStream");
    }

    /* read methods */

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        return father.available();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        father.close();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        father.mark(readlimit);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return father.markSupported();
    }

    /**
     * Read a byte from {@link #father}.
     *
     * @return Internal {@link #father} reads value and returns it.
     */
    @Override
    public int read() throws IOException {
        // Each socket timeout uses one retry; the test settings of the connection replace the
        // default budget.
        int retryCount = 8640; // default retries (retry == 0 -> exception)
        if (connection.testReadTimeout) {
            retryCount = connection.testReadTimeoutVal;
        }
        // From protocol version 9, while executing or continuing, the budget follows the feedback
        // interval: interval 10 gives 40 retries.
        if (connection.getActiveProtocolVersion() >= 9) {
            switch (connection.getExecutionMode()) {
                case Protocol.CMD_CONTINUE:
                case Protocol.CMD_EXECUTE_BATCH:
                case Protocol.CMD_EXECUTE_PREPARED:
                case Protocol.CMD_EXECUTE:
                     retryCount = (connection.getFeedbackInterval() +30); // Plus Waitingtime
                     break;
            }
        }
        while (retryCount>0) {
            try {
                // At end of stream this returns -1 without throwing, so callers of the single-byte
                // read must check for it themselves.
                return father.read();
            } catch (SocketTimeoutException ste) {
                retryCount--;
            }
        }
        throw new IOException( Translator.Socket_failed_to_deliver_any_feedback_from_server() );
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // The default budget is twice (feedback interval + 30) timeouts; with interval 10 that is
        // 80 retries, and each SocketTimeoutException uses one.
        int retryCount = (connection.getFeedbackInterval() +30)*2;  // Feedback-Interval+wartezeit*2
        if (connection.testReadTimeout) {
            retryCount = connection.testReadTimeoutVal;
        }
        // From protocol version 9, while executing or continuing, the budget is interval + 30
        // without doubling; with interval 10 that is 40 retries.
        if (connection.getActiveProtocolVersion() >= 9) {
            switch (connection.getExecutionMode()) {
                case Protocol.CMD_CONTINUE:
                case Protocol.CMD_EXECUTE_BATCH:
                case Protocol.CMD_EXECUTE_PREPARED:
                case Protocol.CMD_EXECUTE:
                     retryCount = (connection.getFeedbackInterval() +30); // Plus Waitingtime
                     break;
            }
        }
        int remaining = 0;
        while (retryCount>0) {
            // After a cancel, at most 3 more timeouts are tolerated, so a server that stopped
            // answering ends the wait soon.
            if ((executionStatus != null) && (executionStatus.wasCanceled())) {  // In case of Cancel after Timeout
                if (retryCount > 3) {                      // and no response anymore, Exit quickly
                    retryCount = 3;
                }
            }
            try {
                // Resumes at off + remaining, so bytes gathered before a timeout in the inner loop
                // are kept and the retry continues where it stopped.
                int first = father.read(b, off + remaining, len - remaining);
                // An end of stream before len bytes throws instead of returning a short count, so
                // fixed-width readers may ignore the return value.
                if (first < 0) {
                    throw new IOException();
                }
                remaining += first;
                int rc;
                // Loops until exactly len bytes are in b; on success the result is always len, and
                // 0 for len 0.
                while(remaining < len) {
                    rc = father.read(b, off+remaining, len-remaining);
                    if (rc < 0) {
                        throw new IOException();
                    }
                    remaining += rc;
                }
                return remaining;
            } catch (SocketTimeoutException ste) {
                retryCount--;
            } catch (Exception xce) {
                throw xce;
            }
        }
        // Reached only when the retry budget is used up by timeouts.
        throw new IOException( Translator.Socket_failed_to_deliver_any_feedback_from_server() );
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        father.reset();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        return father.skip(n);
    }

    /**
     * Reads a <var>byte</var> value from this socket. This are 8bit (<var>1
     * Byte</var>) in sequence.
     *
     * @return The <var>byte</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public byte readByte() throws IOException {
        return (byte) read();
    }

    /**
     * Reads a <var>char</var> value from this socket. This are 8bit (<var>1
     * Byte</var>) in sequence.
     *
     * @return The <var>char</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public char readChar() throws IOException {
        return (char) read();
    }

    /**
     * Reads an <var>int</var> value from this socket. Four <var>byte</var>
     * values in sequence are read (<var>32 bit</var>).
     *
     * @return The <var>int</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public int readInt() throws IOException {     // would be
        // Little-endian: bytes 78 56 34 12 give 0x12345678. Masking with 0xFF stops a negative
        // byte from sign-extending into the higher bits.
        read(buffer, 0, 4);                      // better
        return     ((buffer[3] & 0xFF) << 24)    // low-level
                    | ((buffer[2] & 0xFF) << 16)
                    | ((buffer[1] & 0xFF) << 8)
                    | (buffer[0] & 0xFF);
    }

    /**
     * Reads a <var>short</var> value from this socket. Two <var>byte</var>
     * values in sequence are read (<var>16 bit</var>).
     *
     * @return The <var>short</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public short readShort() throws IOException {
        // The cast to short keeps the sign: bytes FF FF give -1, and 01 00 gives 1.
        read(buffer, 0, 2);
        return (short)( ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF) );
    }

    /**
     * Reads a <var>long</var> value from this socket. Eight <var>byte</var> values in
     * sequence are read (<var>64 bit</var>).
     *
     * @return The <var>long</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public long readLong() throws IOException {   // would be
        // Little-endian like readInt; the 0xFFL mask on each widened byte prevents sign extension
        // across all 64 bits.
        read(buffer, 0, 8);                      // better
        return       ((0xFFL & (long)buffer[7]) << 56L)  // low-level
                   | ((0xFFL & (long)buffer[6]) << 48L)
                   | ((0xFFL & (long)buffer[5]) << 40L)
                   | ((0xFFL & (long)buffer[4]) << 32L)
                   | ((0xFFL & (long)buffer[3]) << 24L)
                   | ((0xFFL & (long)buffer[2]) << 16L)
                   | ((0xFFL & (long)buffer[1]) << 8L)
                   | (0xFFL & (long)buffer[0]);
    }

    /**
     * Reads a <var>double</var> value from this socket. Eight <var>byte</var> values
     * in sequence are read (<var>64 bit</var>).
     *
     * @return The <var>double</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public double readDouble() throws IOException {
        // Same byte order as readLong; the assembled bits are reinterpreted as an IEEE double.
        read(buffer, 0, 8);                      // because readLong()
        return Double.longBitsToDouble
                  (((0xFFL & (long)buffer[7]) << 56L)   // low-level
                 | ((0xFFL & (long)buffer[6]) << 48L)
                 | ((0xFFL & (long)buffer[5]) << 40L)
                 | ((0xFFL & (long)buffer[4]) << 32L)
                 | ((0xFFL & (long)buffer[3]) << 24L)
                 | ((0xFFL & (long)buffer[2]) << 16L)
                 | ((0xFFL & (long)buffer[1]) << 8L)
                 | (0xFFL & (long)buffer[0]));
    }

    /**
     * Reads a <var>float</var> value from this socket. Four <var>byte</var>
     * values in sequence are read (<var>32 bit</var>).
     *
     * @return The <var>float</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public float readFloat() throws IOException {
        // Same byte order as readInt; the assembled bits are reinterpreted as an IEEE float.
        read(buffer, 0, 4);                      // because readInt()
        return Float.intBitsToFloat
                                            // low-level
                  (((buffer[3] & 0xFF) << 24)
                    | ((buffer[2] & 0xFF) << 16)
                    | ((buffer[1] & 0xFF) << 8)
                    | (buffer[0] & 0xFF));
    }

    /**
     * Reads a <var>timestamp</var> value from this socket. This is a
     * <var>short</var> value for the year, followed by <var>five</var>
     * <var>byte</var> values and at the end an <var>int</var> value for
     * <var>nanoseconds</var>.
     *
     * @return The <var>timestamp</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public exaTimestamp readTimestamp() throws IOException {
        short year = readShort();
        // Moves the wire month 1 to 12 onto the 0-based months used by java.util: January arrives
        // as 1 and is stored as 0.
        byte month = (byte) (readByte() - 1);  // note: month in timestamp values are adapted to java.util.Date
        byte day = readByte();
        byte hour = readByte();
        byte minute = readByte();
        byte second = readByte();
        // Fields are read in wire order: year, month, day, hour, minute, second, then nanoseconds;
        // changing the order desynchronises the stream.
        int nanoSecond = readInt();
        return new exaTimestamp(year, month, day, hour, minute, second, nanoSecond);
    } // readTimestamp

    /**
     * Reads a <var>date</var> value from this socket. This is an
     * <var>int</var> value for the days expired since 19700101.
     *
     * @return The <var>date</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public SimpleDate readDate() throws IOException {
        // The count is relative to 1970-01-01: 0 is that day, and 1 is 1970-01-02.
        int days = readInt();// days since 19700101
        // the SimpleDate object calculates all relevant fields from day count
        // passed to constructor;
        return new SimpleDate(days);
    } // readDate

    /**
     * Reads a <var>boolean</var> value from this socket. This is a single
     * <var>byte</var>.
     * <ol compact>
     * <li><code> value == 0 -> return false
     * <li><code> value != 0 -> return true
     * </ol>
     *
     * @return The <var>boolean</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public boolean readBoolean() throws IOException {
        return ( readByte() != 0 );
    }

    /**
     * Reads a <var>String</var> from this socket. This is an <var>int</var>
     * value for the length followed by that many bytes in the connection's
     * encoding.
     *
     * @return The <var>String</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public String readString() throws IOException {
        int length = readInt();
        // A zero or negative length yields an empty string, and no payload bytes are consumed.
        if ( length <= 0 ) {
            return "";
        }
        byte[] buffer = new byte[length];
        // read(byte[]) fills the whole array or throws, so the string is never decoded from a
        // partial buffer.
        this.read(buffer);  // because readInt()
        String s = new String(buffer, connection.getEncoding());
        return s;
    }

    /**
     * Reads a <var>binary</var> value from this socket. This is an
     * <var>int</var> value for the length followed by that many bytes.
     *
     * @return The <var>binary</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public byte[] readBinary() throws IOException {
        int length = readInt();
        // A zero or negative length yields an empty array, and no payload bytes are consumed.
        if ( length <= 0 ) {
            return new byte[0];
        }
        byte[] buffer = new byte[length];
        this.read(buffer);  // because readInt()
        return buffer;
    }

    /**
     * Checks out the null marker.
     *
     * @return True if marker is encountered.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public boolean nextIsNull() throws IOException {
        // The marker is one byte, with zero meaning null. nextIsNull and nextIsValue each consume
        // it, so call only one of them per value.
        return ( readByte() == 0 );
    }

    /**
     * Checks out the value marker.
     *
     * @return True if marker is encountered.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public boolean nextIsValue() throws IOException {
        return ( readByte() != 0 );
    }

    /**
     * Reads an <var>attribute</var> value from this socket. A
     * <var>short</var> attribute id is read first; the attribute's type
     * determines how its value is read.
     *
     * @return The attribute read.
     * @throws java.io.IOException
     *         If the stream is broken or ended, or the attribute is unsupported.
     */
    public ProtocolAttribute readAttribute() throws IOException {
        short attribute_id = readShort();  // because readShort()
        ProtocolAttribute attribute = new ProtocolAttribute(attribute_id);
        // attribute.type selects the wire format of the value. Type 0 and any unlisted type throw
        // after only the id has been consumed.
        switch (attribute.type) {
            case 1:
                attribute.value = Byte.valueOf(readByte());  // because readByte()
                break;
            case 2:
                attribute.value = Short.valueOf(readShort());  // because readShort()
                break;
            case 4:
                attribute.value = Integer.valueOf(readInt());  // because readInt()
                break;
            case 5:
                attribute.value = Long.valueOf(readLong());  // because readLong()
                break;
            case 7:
                attribute.value = Float.valueOf(readFloat());  // because readFloat()
                break;
            case 8:
                attribute.value = Double.valueOf(readDouble());  // because readDouble()
                break;
            case 9:
                attribute.value = Boolean.valueOf(readBoolean());  // because readBoolean()
                break;
            case 10:
                attribute.value = this.readString();
                break;
            case 64:
                attribute.value = this.readBigInteger();
                break;
            case 14:
                // The value is an int day count from the epoch: 0 becomes 1970-01-01.
                attribute.value = Date.valueOf(java.time.LocalDate.ofEpochDay(readInt()));  // days since 1970-01-01
                break;
            case 15:
                attribute.value = this.readBinary();
                // The recorded length is 0 when the wire length was zero or negative.
                attribute.binaryLength = ((byte[]) attribute.value).length;
                break;
            case 21:
                // This is a house-made timestamp.
                attribute.value = this.readTimestamp();
                break;
            case 0:
                throw new IOException(Translator.Unsupported_attribute() + attribute_id);
            default:
                throw new IOException(Translator.Unsupported_type_of_attribute_value_for_attribute() + attribute_id);
        }
        return attribute;
    }
    
    /**
     * Reads a <var>BigInteger</var> value from this socket. Sixteen <var>byte</var> values in
     * sequence are read (<var>128 bit</var>).
     *
     * @return The <var>BigInteger</var> value.
     * @throws java.io.IOException
     *         If the stream is broken or ended.
     */
    public BigInteger readBigInteger() throws IOException {
        // the bytes arrive in little-endian order, BigInteger expects
        // big-endian, thus we fill the buffer in reverse.
        for(int i = 15; i >= 0; i--) {
            // The loop fills bigbuffer from index 15 down, so the first wire byte becomes the
            // least significant. BigInteger reads big-endian two's complement: a 01 followed by
            // fifteen 00 bytes gives 1, and sixteen FF bytes give -1.
            int tmp = read();
            // The single-byte read returns -1 at end of stream instead of throwing, hence this
            // check.
            if(tmp < 0) {
                throw new IOException(Translator.End_of_input_stream());
            }
            bigbuffer[i] = (byte) tmp;
        }
        return new BigInteger(bigbuffer);        
    }
}
