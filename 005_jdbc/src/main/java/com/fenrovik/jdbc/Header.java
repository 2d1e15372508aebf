package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Vector;

   class Header{
      final EXAConnection connection;
      private	int					size = 0;
      private	byte				mode = -1;
      private	Vector				attributes;
      private int serialNumber = -1;
      private int					numberOfResults;
      private int					sizeOfAttributes;
      static final int VMU = 64;
      private DebugLog debug;

      Header(EXAConnection con, DebugLog debug, final int serialNumber){
        connection = con;
        attributes = new Vector();
        this.debug = debug;
        this.serialNumber = serialNumber;
      }

      Header(Header source){
        connection = source.connection;
        attributes = new Vector();
        this.debug = source.debug;
        this.serialNumber = source.serialNumber;
      }

      private void log(Object o)
      {
          if (debug != null)
              debug.log(o.toString());

      }

      /** Reads Header from an InputStream.
       * This method reads a JDBC protocol header from
       * an InputStream. If a timeout is specified, the thread
       * waits until data is available on the stream. If no data
       * becomes available within the specified time, a TimeoutException
       * is thrown.
       * @param in The input stream to read from
       * @param timeout The milliseconds to wait before the read times out.
       * @return an InputStream containing the message data that
       *         follows the attributes.
       */
      synchronized InputStream read_from(InputStream in, int timeout) throws SQLException, IOException {

        EXAInputStream	exastream = new EXAInputStream(in, this.connection);

        // check for timeout
        long currentTime = System.currentTimeMillis();
        if (0 < timeout && 0 == exastream.available() && connection.getActiveProtocolVersion() > 8)
          {
            while (0 == exastream.available()) {
              try {Thread.sleep(1);} catch (InterruptedException e) {
                throw new SQLException(e.toString(),"08006");
              }
              if (false == connection.csocket.getKeepAlive())
                throw new SQLException(Translator.Connection_lost(),"08006");
              if (false == connection.csocket.isConnected())
                throw new SQLException(Translator.Connection_lost(),"08006");
              if (true == connection.csocket.isClosed())
                throw new SQLException(Translator.Connection_lost(),"08006");
              if (true == connection.csocket.isInputShutdown())
                throw new SQLException(Translator.Connection_lost(),"08006");
              if (true == connection.csocket.isOutputShutdown())
                throw new SQLException(Translator.Connection_lost(),"08006");
              long now = System.currentTimeMillis();
              if (now >= currentTime+timeout) {
                log("Header::read_from(InputStream, " + timeout + ") throwing TimeoutException");
                log("    current=" + now + " previous=" + currentTime);
                throw new TimeoutException("" + Translator.Server_response_timeout_exceded() + " (" + timeout + " milliseconds)");
              }
            }
          }

        byte b[] = new byte[21];
        exastream.read(b);
        InputStream is = new ByteArrayInputStream(b);


        EXAInputStream eis = new EXAInputStream(is, this.connection);
        size	=	eis.readInt();
        if(size < 0)
          throw new ProtocolException("Message size negative: " + size);
        mode	=	eis.readByte();
        serialNumber = eis.readInt();
        int number_of_attributes	=	eis.readInt();
        sizeOfAttributes =	eis.readInt();
        numberOfResults	=	eis.readInt();
        if(sizeOfAttributes < 0 || sizeOfAttributes > size)
          throw new ProtocolException("Attribute size out of range: " + sizeOfAttributes + " (message size " + size + ")");

        byte[] buffered_message = new byte[size];
        exastream.read(buffered_message);
        byte[] buffer = new byte[sizeOfAttributes];
        System.arraycopy(buffered_message, 0, buffer, 0, sizeOfAttributes);
        is = new ByteArrayInputStream(buffer);
        eis = new EXAInputStream(is, this.connection);

        try
          {
            for( int i = 0; i< number_of_attributes; i++){
              ProtocolAttribute pa = eis.readAttribute();
              attributes.add(pa);
              log("Attribute of message #" + serialNumber + ": " + pa);
            }
          }
        catch (Exception e)
          {
            throw new ProtocolException(e.getMessage());
          }

        buffer = new byte[size - sizeOfAttributes];
        System.arraycopy(buffered_message, sizeOfAttributes, buffer, 0, size - sizeOfAttributes);
        is = new ByteArrayInputStream(buffer);

        size -= sizeOfAttributes;
        return is;			// Rest of the bytes can be used for data block.
      }

      private String getStacktrace()
      {
          String res = "";
          for (final StackTraceElement elem : Thread.currentThread()
              .getStackTrace())
              res += elem + "\n";
          return res;
      }

      /**
       * Write Header to an OutputStream.
       *
       * @param port  the OutputStream to send the header to
       *
       */
      void write_to(OutputStream port) throws IOException, ConnectionException {
        if (this.mode <= 0)
            throw new ProtocolException("ProtocolException A0001 in Header.write_to:\n"
                                        + getStacktrace() + "mode=" + this.mode);
        if (this.serialNumber < 0)
            throw new ProtocolException("ProtocolException B0001 in Header.write_to:\n"
                                        + getStacktrace() + "serialNumber=" + this.serialNumber);

        EXAOutputStream exaport = new EXAOutputStream(port, this.connection);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        EXAOutputStream eabuffer = new EXAOutputStream(buffer, this.connection);
        for (int i=0; i< attributes.size(); i++){
          eabuffer.writeAttribute((ProtocolAttribute)attributes.get(i));
        }
        eabuffer.flush();
        int attrsize = buffer.size();

        if (this.mode <= 0)
            throw new ProtocolException("ProtocolException A0002 in Header.write_to:\n"
                                        + getStacktrace() + "mode=" + this.mode);
        if (this.serialNumber < 0)
            throw new ProtocolException("ProtocolException B0002 in Header.write_to:\n"
                                        + getStacktrace() + "serialNumber=" + this.serialNumber);

        exaport.writeInt(attrsize+this.size);
        exaport.writeByte(this.mode);
        exaport.writeInt(this.serialNumber);
        exaport.writeInt(attributes.size());
        exaport.writeInt(attrsize);
        exaport.writeInt(this.numberOfResults);
        exaport.setHeader();
        exaport.write(buffer.toByteArray());
      }


      public byte getMode() {
        return mode;
      }

      public void setMode(byte mode){
        this. mode = mode;
      }

      public int getNumberOfResults(){
        return numberOfResults;
      }

      public void setNumberOfResults(int noresults){
        numberOfResults = noresults;
      }

      public int getSerialNumber(){
        return serialNumber;
      }

      public void setSerialNumber(int number){
        serialNumber = number;
      }

      public int getSize(){
        return size;
      }

      public void setSize(int size){
        this.size = size;
      }

      public Vector getAttributes(){
        return attributes;
      }

      public void incSize(int inc){
        size = size + inc;
      }

      public void addAttribute(ProtocolAttribute pa) {
        attributes.addElement(pa);
      }

      public void clearAttributes() {
        attributes.clear();
      }

      public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("*** Header no. ");
        sb.append(serialNumber);
        sb.append(" ***\n");
        sb.append("  message mode   : " + mode);
        sb.append('\n');
        sb.append("  result count   : " + numberOfResults);
        sb.append('\n');
        sb.append("  data size      : " + size);
        sb.append('\n');
        sb.append("  attribute count: " + attributes.size());
        sb.append('\n');
        sb.append("  attribute size : " + attributes.size());
        sb.append("\n ****************");
        return sb.toString();
      }
    } // end class Header
