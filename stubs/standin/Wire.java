// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Little-endian reading and writing of the wire values, and the message frame
// (21-byte header + attributes + data) in both directions.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Wire {
    private Wire() {
    }

    /** Reads little-endian values from a stream or a byte array. */
    static final class In {
        private final InputStream in;
        private final byte[] buf = new byte[16];

        In(InputStream in) {
            this.in = in;
        }

        In(byte[] data) {
            this(new java.io.ByteArrayInputStream(data));
        }

        void readFully(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = in.read(b, off, len);
                if (n < 0)
                    throw new EOFException("stream ended");
                off += n;
                len -= n;
            }
        }

        byte[] readBytes(int n) throws IOException {
            if (n < 0)
                throw new IOException("negative length " + n);
            byte[] b = new byte[n];
            readFully(b, 0, n);
            return b;
        }

        int readUnsignedByte() throws IOException {
            int b = in.read();
            if (b < 0)
                throw new EOFException("stream ended");
            return b;
        }

        byte readByte() throws IOException {
            return (byte) readUnsignedByte();
        }

        short readShort() throws IOException {
            readFully(buf, 0, 2);
            return (short) ((buf[0] & 0xFF) | (buf[1] & 0xFF) << 8);
        }

        int readInt() throws IOException {
            readFully(buf, 0, 4);
            return (buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
        }

        long readLong() throws IOException {
            readFully(buf, 0, 8);
            long v = 0;
            for (int i = 7; i >= 0; i--)
                v = (v << 8) | (buf[i] & 0xFF);
            return v;
        }

        float readFloat() throws IOException {
            return Float.intBitsToFloat(readInt());
        }

        double readDouble() throws IOException {
            return Double.longBitsToDouble(readLong());
        }

        /** int length + UTF-8 bytes; a length of 0 or less is the empty string. */
        String readString() throws IOException {
            int n = readInt();
            if (n <= 0)
                return "";
            return new String(readBytes(n), StandardCharsets.UTF_8);
        }

        /** int length + bytes. */
        byte[] readBinary() throws IOException {
            int n = readInt();
            if (n <= 0)
                return new byte[0];
            return readBytes(n);
        }

        /** 16 bytes, two's complement, least significant byte first. */
        BigInteger readBigInteger() throws IOException {
            byte[] le = readBytes(16);
            byte[] be = new byte[16];
            for (int i = 0; i < 16; i++)
                be[i] = le[15 - i];
            return new BigInteger(be);
        }

        int available() throws IOException {
            return in.available();
        }
    }

    /** Writes little-endian values into a growing buffer. */
    static final class Out {
        private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Out writeByte(int v) {
            bos.write(v);
            return this;
        }

        Out writeBytes(byte[] b) {
            bos.write(b, 0, b.length);
            return this;
        }

        Out writeShort(int v) {
            bos.write(v);
            bos.write(v >> 8);
            return this;
        }

        Out writeInt(int v) {
            bos.write(v);
            bos.write(v >> 8);
            bos.write(v >> 16);
            bos.write(v >> 24);
            return this;
        }

        Out writeLong(long v) {
            for (int i = 0; i < 8; i++)
                bos.write((int) (v >> (8 * i)));
            return this;
        }

        Out writeFloat(float v) {
            return writeInt(Float.floatToIntBits(v));
        }

        Out writeDouble(double v) {
            return writeLong(Double.doubleToLongBits(v));
        }

        Out writeBoolean(boolean v) {
            return writeByte(v ? 1 : 0);
        }

        Out writeString(String s) {
            if (s == null)
                return writeInt(0);
            return writeBinary(s.getBytes(StandardCharsets.UTF_8));
        }

        Out writeBinary(byte[] b) {
            if (b == null)
                return writeInt(0);
            writeInt(b.length);
            return writeBytes(b);
        }

        /** 16 bytes, two's complement, least significant byte first; fails above 128 bits. */
        Out writeBigInteger(BigInteger v) throws IOException {
            byte[] be = v.toByteArray();
            if (be.length > 16)
                throw new IOException("value needs more than 16 bytes: " + v);
            for (int i = be.length - 1; i >= 0; i--)
                bos.write(be[i]);
            int fill = v.signum() < 0 ? 0xFF : 0;
            for (int i = be.length; i < 16; i++)
                bos.write(fill);
            return this;
        }

        int size() {
            return bos.size();
        }

        byte[] toByteArray() {
            return bos.toByteArray();
        }
    }

    /** One message read from the client: header fields, attributes and the data part. */
    static final class Message {
        byte mode;
        int serial;
        int numResults;
        final List<Attrs.Attr> attrs = new ArrayList<>();
        byte[] data;

        /** Reads one message; returns null if the stream ends before the first header byte. */
        static Message read(InputStream stream) throws IOException {
            int first = stream.read();
            if (first < 0)
                return null;
            byte[] rest = new byte[20];
            In head = new In(stream);
            head.readFully(rest, 0, 20);
            byte[] h = new byte[21];
            h[0] = (byte) first;
            System.arraycopy(rest, 0, h, 1, 20);
            In hin = new In(h);
            int size = hin.readInt();
            Message m = new Message();
            m.mode = hin.readByte();
            m.serial = hin.readInt();
            int numAttr = hin.readInt();
            int attrSize = hin.readInt();
            m.numResults = hin.readInt();
            if (size < 0 || attrSize < 0 || attrSize > size || numAttr < 0)
                throw new IOException("bad message header: size " + size + ", attribute bytes " + attrSize
                        + ", attributes " + numAttr);
            byte[] all = head.readBytes(size);
            In ain = new In(new java.io.ByteArrayInputStream(all, 0, attrSize));
            for (int i = 0; i < numAttr; i++)
                m.attrs.add(Attrs.read(ain));
            m.data = new byte[size - attrSize];
            System.arraycopy(all, attrSize, m.data, 0, m.data.length);
            return m;
        }

        Attrs.Attr attr(int id) {
            for (Attrs.Attr a : attrs)
                if (a.id == id)
                    return a;
            return null;
        }

        @Override
        public String toString() {
            return "message mode " + mode + " serial " + serial + " attrs " + attrs + " data " + data.length + " bytes";
        }
    }

    /** A reply under construction: attributes, result count and body. */
    static final class Reply {
        final List<Attrs.Attr> attrs = new ArrayList<>();
        final Out body = new Out();
        int results;

        Reply attr(int id, Object value) {
            attrs.add(new Attrs.Attr(id, value));
            return this;
        }

        byte[] frame(byte mode, int serial) throws IOException {
            Out a = new Out();
            for (Attrs.Attr at : attrs)
                Attrs.write(a, at);
            byte[] ab = a.toByteArray();
            byte[] bb = body.toByteArray();
            Out f = new Out();
            f.writeInt(ab.length + bb.length).writeByte(mode).writeInt(serial).writeInt(attrs.size())
                    .writeInt(ab.length).writeInt(results);
            f.writeBytes(ab).writeBytes(bb);
            return f.toByteArray();
        }

        void send(OutputStream out, byte mode, int serial) throws IOException {
            byte[] f = frame(mode, serial);
            synchronized (out) {
                out.write(f);
                out.flush();
            }
        }
    }
}
