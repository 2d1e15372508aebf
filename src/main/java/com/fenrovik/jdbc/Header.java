/*
 * Frames the messages exchanged with the server. Each message is a fixed 21-byte prefix (int total
 * size, byte mode, int serial number, int attribute count, int attribute byte size, int result
 * count), then the serialized attributes, then the message data. read_from parses the prefix,
 * reads the whole body, decodes the attributes into the list and returns the remaining data as a
 * stream. write_to serializes the attribute list first so its length is known, then writes the
 * prefix and the attribute bytes. In memory, size counts only the data, while on the wire it also
 * includes the attributes.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Vector;

class Header {
    final EXAConnection connection;

    private int size = 0;
    /**
     * mode starts at -1 and write_to refuses any mode that is not positive, so a fresh header
     * needs setMode before it is sent.
     */
    private byte mode = -1;
    private Vector attributes;
    private int serialNumber = -1;
    private int numberOfResults;
    /**
     * Set only by read_from; write_to computes its own attribute size and leaves this field alone,
     * so toString shows 0 for an outgoing header.
     */
    private int sizeOfAttributes;

    static final int VMU = 64;

    private DebugLog debug;

    Header(EXAConnection conn, DebugLog debug, int serialNumber) {
        connection = conn;
        attributes = new Vector();
        this.debug = debug;
        this.serialNumber = serialNumber;
    }

    /**
     * Copies only the connection, log and serial number; mode, sizes, result count and attributes
     * start fresh, so mode must be set again before write_to.
     */
    Header(Header template) {
        connection = template.connection;
        attributes = new Vector();
        this.debug = template.debug;
        this.serialNumber = template.serialNumber;
    }

    private void log(Object o) {
        if (debug!=null) debug.log(o.toString());
    }

    synchronized InputStream read_from(InputStream ins, ExecutionStatus es, int softTimeout)
            throws SQLException, IOException {

        EXAInputStream ein = new EXAInputStream(ins, connection, es);

        long start = System.currentTimeMillis();
        int oldTimeout = -1;

        // The timeout is swapped only for a positive softTimeout and an existing socket. Otherwise
        // oldTimeout stays -1, which tells the finally block not to restore anything. A timeout of
        // 0 is still saved and restored.
        if (0<softTimeout && connection != null && connection.csocket != null) {
            oldTimeout = connection.csocket.getSoTimeout();
        }

        ByteArrayInputStream inputData = null;

        try {
            if (oldTimeout >= 0) {
                connection.csocket.setSoTimeout(softTimeout);
            }

            // 4 + 1 + 4 + 4 + 4 + 4 = 21 bytes, decoded below through a separate in-memory stream.
            byte[] header = new byte[21];
            ein.read(header);
            ByteArrayInputStream inHeader = new ByteArrayInputStream(header);
            EXAInputStream preHeaderStream = new EXAInputStream(inHeader, connection, es);
            size = preHeaderStream.readInt();
            if (size < 0) throw new ProtocolException("Message size negative: " + size);
            mode = preHeaderStream.readByte();
            serialNumber = preHeaderStream.readInt();
            int numAttr = preHeaderStream.readInt();
            sizeOfAttributes = preHeaderStream.readInt();
            // Attributes sit at the start of the body, so their size can't exceed it; otherwise
            // the array allocation or copy below would fail with an unchecked exception instead of
            // a ProtocolException.
            if (sizeOfAttributes < 0 || sizeOfAttributes > size)
                throw new ProtocolException("Attribute size out of range: " + sizeOfAttributes + " (message size: " + size + ")");
            numberOfResults = preHeaderStream.readInt();

            byte[] messageBytes = new byte[size];
            ein.read(messageBytes);

            byte[] headerInputData = new byte[sizeOfAttributes];
            System.arraycopy(messageBytes, 0, headerInputData, 0, sizeOfAttributes);
            ByteArrayInputStream hin = new ByteArrayInputStream(headerInputData);
            EXAInputStream headerStream = new EXAInputStream(hin, connection, es);

            try {
                // Attributes are appended without clearing the list first, so reading twice into
                // one header accumulates them. Any decoding error becomes a ProtocolException
                // carrying only the original message.
                for (int i=0; i<numAttr; ++i) {
                    ProtocolAttribute attr = headerStream.readAttribute();
                    attributes.add(attr);
                    log("Attribute of message #"+serialNumber+": "+attr);
                }
            }
            catch (Exception e) {
                throw new ProtocolException(e.getMessage());
            }

            // With size 100 and sizeOfAttributes 30, the data array gets the 70 bytes starting at
            // offset 30, and size becomes 70.
            byte[] rawData = new byte[size - sizeOfAttributes];
            System.arraycopy(messageBytes, sizeOfAttributes, rawData, 0, (size - sizeOfAttributes));

            inputData = new ByteArrayInputStream(rawData);
            // from here on size counts only the message data without the attributes
            size -= sizeOfAttributes;
            log("Header.read_from(InputStream, "+softTimeout+") serialNumber: "+ serialNumber +", attrSize: "+ sizeOfAttributes+", numRes: "+ numberOfResults +", mode: "+mode+", data_size: "+ size);
        }
        finally {
            if (oldTimeout >= 0) {
                connection.csocket.setSoTimeout(oldTimeout);
            }
        }
        return inputData;
    }

    private String getStacktrace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String stacktrace = "";
        for (StackTraceElement element : stack) {
            stacktrace += element + "\n";
        }
        return stacktrace;
    }

    void write_to(OutputStream os) throws IOException, ConnectionException {
        // Sending needs a positive mode and a non-negative serial number; the same check is
        // repeated after the attributes are serialized.
        if (!(mode > 0)) throw new ProtocolException("ProtocolException A0001 in Header.write_to:\n" + getStacktrace() + "mode=" + mode);
        if (!(serialNumber >= 0)) throw new ProtocolException("ProtocolException B0001 in Header.write_to:\n" + getStacktrace() + "serialNumber=" + serialNumber);

        EXAOutputStream outs = new EXAOutputStream(os, connection);

        //we determine num_attr here (while writing them) instead of in add_attribute()
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Attributes go to a memory buffer first because the prefix written before them must state
        // their byte length.
        EXAOutputStream baos_outs = new EXAOutputStream(baos, connection);

        //write ALL attributes to the baos_outs:
        for (int i=0; i<this.attributes.size(); ++i) {
            baos_outs.writeAttribute((ProtocolAttribute)this.attributes.get(i));
        }
        baos_outs.flush();

        int attributeSize = baos.size();
        if (!(mode > 0)) throw new ProtocolException("ProtocolException A0002 in Header.write_to:\n" + getStacktrace() + "mode=" + mode);
        if (!(serialNumber >= 0)) throw new ProtocolException("ProtocolException B0002 in Header.write_to:\n" + getStacktrace() + "serialNumber=" + serialNumber);
        // size must hold only the data length here; for example, 30 attribute bytes plus a size of
        // 70 puts 100 in the prefix.
        outs.writeInt(attributeSize + size); // we transport all sizes including attributes

        outs.writeByte(mode);
        outs.writeInt(serialNumber);

        outs.writeInt(attributes.size());
        outs.writeInt(attributeSize);
        outs.writeInt(numberOfResults);

        outs.setHeader();

        //write only the attributes (data size must already be set correctly before):
        byte[] anBytes = baos.toByteArray();
        // Only the prefix and attributes are written here, not the data bytes counted in size.
        outs.write(anBytes);
        log("Header.write_to(OutputStream) serialNumber: "+ serialNumber +", numAttr: "+attributes.size()+", attrSize: "+ attributeSize +", numRes: "+ numberOfResults +", data_size: "+ size+", mode: "+mode);
    }


    //----- get/set methods section -----
    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public int getNumberOfResults() {
        return numberOfResults;
    }

    public void setNumberOfResults(int numberOfResults) {
        this.numberOfResults = numberOfResults;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the live vector, not a copy, so a caller's changes alter what write_to sends.
     */
    public Vector getAttributes() {
        return attributes;
    }

    public void incSize(int add) {
        this.size += add;
    }
    //----- end of get/set methods section -----

    public void addAttribute(ProtocolAttribute prot_attr) {
        attributes.addElement(prot_attr);
    }

    public void clearAttributes() {
        attributes.clear();
    }


    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("*** Header no. ");
        buf.append(serialNumber);
        buf.append(" ***\n");
        buf.append("  message mode   : " + mode);  buf.append('\n');
        buf.append("  result count   : " + numberOfResults);  buf.append('\n');
        buf.append("  data size      : " + size);  buf.append('\n');
        buf.append("  attribute count: " + attributes.size());  buf.append('\n');
        buf.append("  attribute size : " + sizeOfAttributes);
        buf.append("\n ****************");
        return buf.toString();
    }
}
