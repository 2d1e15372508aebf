package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.ProtocolTypes;
import com.fenrovik.jdbc.Translator;

import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpPush {
	
	/**
	 * Parser states for the request line and header in connect. EOF means the header is complete
	 * and the body follows.
	 */
	public static class ServerState {
		
		final static int COMMAND = 0;
		final static int URL = 1;
		final static int VERSION = 2;
		final static int EOF = 3; // means: start with data ...
		final static int KEY = 4;
		final static int VALUE = 5;
		final static int NEWLINE = 6;

	} // end class ServerState

	private java.net.Socket sock = null;
	private java.util.HashMap hd = new java.util.HashMap();
	private String commandstring, urlstring;
	private String fileNames[];
	
	private java.io.DataOutputStream out = null;
	private java.io.DataInputStream in= null;
	private String remotehost = "";
	private String cookie = "";
	private int remoteport = 0;
	private boolean secure = false;
	HTTPThread caller = null;

	/**
	 * Reverses byte order. DataOutputStream writes big-endian, so swabInt(1) = 0x01000000 goes out
	 * as bytes 01 00 00 00, a little-endian 1.
	 */
	private static final int swabInt(int i) {
		return (i >>> 24) | (i << 24) | ((i << 8) & 0x00FF0000) | ((i >> 8) & 0x0000FF00);
	}

	public HttpPush(java.net.Socket s, String[] fileNames, String cookie, boolean secure, boolean proprietaryJDBCcomm)
			throws java.io.IOException, java.sql.SQLException {

		this.fileNames = fileNames;
		this.sock = s;
		this.cookie = cookie;
		this.secure = secure;
		this.in = new java.io.DataInputStream(new java.io.BufferedInputStream(sock.getInputStream()));
		this.out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(sock.getOutputStream()));

		if (proprietaryJDBCcomm) {
			// now comes the communication with the JDBC Client
			out.writeInt(ProtocolTypes.PROXY_MAGIC);
			out.writeInt(swabInt(1));// network node id
			out.writeInt(swabInt(1));// versionnumber
			out.flush();

			// Handle answer from Server:
			int servernumber = swabInt(in.readInt());
			if (servernumber != 1) {
				throw new java.sql.SQLException(Translator.WrongProtocolNumber(), "04507"); // no valid protocol
			} // end if
			// Reply layout: swapped port, then a 16-byte host field. Only the first 15 bytes are
			// used, and trim drops padding and NULs. Without this exchange, host stays "" and port
			// 0.
			remoteport = swabInt(in.readInt());
			byte[] b = new byte[16];
			in.readFully(b);
			remotehost = new String(b, 0, 15).trim();
		} // end if
	} // end HttpPush

    /**
     * Read header information from stream and store it in member variables
     *
     * @param caller Thread instance which is used to do the hand shake. If it is interrupted, this routine will be cancelled
     */
	public void connect(HTTPThread caller) throws java.io.IOException, java.lang.InterruptedException {

	    this.caller = caller;
	    if (this.caller.ThreadWasInterrupted()) {
	        close();
	        throw new InterruptedException("HTTPThread canceled.");
        }

	    if (secure) {
	        try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);

                SSLContext sc = SSLContext.getInstance("SSL");

                TrustManager[] trustManagers = tmf.getTrustManagers();

                KeyManager km = new KeyManager();
                sc.init(km.getKeyManager().getKeyManagers(), trustManagers, null);
                SSLSocketFactory ssf = sc.getSocketFactory();

                if (this.caller.ThreadWasInterrupted()) {
                    close();
                    throw new InterruptedException("HTTPS Thread canceled.");
                }
                // autoClose true, so closing s1 also closes sock. This side acts as the TLS server
                // on the accepted socket.
                SSLSocket s1 = (SSLSocket)ssf.createSocket(sock, remotehost, remoteport, true);
                s1.setUseClientMode(false);
                s1.setEnableSessionCreation(true);
                s1.setNeedClientAuth(false);
                s1.setWantClientAuth(false);
                if (this.caller.ThreadWasInterrupted()) {
                    s1.close();
                    close();
                    throw new InterruptedException("HTTPS Thread canceled.");
                }
                s1.startHandshake();

                // Streams are rebuilt on the TLS socket. The plain ones must not be used after
                // this.
                sock = s1;
                in = new java.io.DataInputStream(new java.io.BufferedInputStream(sock.getInputStream()));
                out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(sock.getOutputStream()));
            } // end try
            catch(IOException | InterruptedException r) {
	            throw r;
            }
            catch (Throwable e) {
	            // Only the message of other throwables is kept. The stack trace is lost.
	            throw new java.io.IOException("Exception in connect: " + e.toString());
            }
        } // end if


        // now we have the first line of the request:
		// GET /something/bla HTTP/1.0
		// Where the version one is optional ( if unknown: send command ) ...
		int state = 0; // read command
		int ch = 0;

		java.io.ByteArrayOutputStream sb = new java.io.ByteArrayOutputStream();
		java.io.ByteArrayOutputStream urlSb = new java.io.ByteArrayOutputStream();
		java.io.ByteArrayOutputStream versSb = new java.io.ByteArrayOutputStream();
		java.io.ByteArrayOutputStream hdSb = new java.io.ByteArrayOutputStream();
		this.caller.NowConnected();

		String hdnm = "";
		String hdval = "";

		// cancel before reading if the caller was interrupted
		while ((state == ServerState.EOF && in.available() == 0) || caller.ThreadWasInterrupted()) {
			if (caller.ThreadWasInterrupted()) {
				close();
				throw new java.lang.InterruptedException("HTTP Thread canceled.");
			} // end if
		}

		// Reads one byte at a time. It stops at the end of the header, at end of stream, or on
		// interrupt. If the stream ends early, command and URL keep whatever was read, with no
		// error.
		while (!caller.ThreadWasInterrupted() && state != ServerState.EOF && (ch = in.read()) != -1) {
			switch (state) {
			case ServerState.COMMAND: {
				// read commandstring
				if (ch == ' ') {
					// A request line without a space leaves the URL empty.
					sb.close();
					state = ServerState.URL;
				}
				else if (ch == '\n') {
					sb.close();
					state = ServerState.KEY;
				}
				else {
					sb.write(ch);
				}
				break;
			} // end case
			case ServerState.URL: {
				if (ch == ' ') {
					urlSb.close();
					state = ServerState.VERSION;
				}
				else if (ch == '\n') {
					// Without a version, a '\r' before '\n' stays at the end of the URL.
					urlSb.close();
					state = ServerState.KEY;
				}
				else {
					urlSb.write(ch);
				}
				break;
			} // end case
			case ServerState.VERSION: {
				// the version string is skipped
				if (ch == '\n') {
					state = ServerState.KEY;
				}
				break;
			} // end case
			case ServerState.KEY: {
				// read key to hdnm - a line without a key ends the header
				if (ch == '\n') {
					state = ServerState.EOF; // that's it - at least for now ...
				}
				else if ("\r ".indexOf(ch) >= 0) {
					// skip whitespace
				}
				else if (ch == ':') {
					hdSb.close();
					hdnm = hdSb.toString();
					hdSb = new java.io.ByteArrayOutputStream();
					state = ServerState.VALUE;
				}
				else {
					hdSb.write(ch);
				}
				break;
			} // end case
			case ServerState.VALUE: {
				// read value to hdSb
				if ("\n".indexOf(ch) >= 0) {
					// A single leading space marks a continuation line. The line break is dropped,
					// not replaced.
					state = ServerState.NEWLINE;
				}
				else if ("\r".indexOf(ch) >= 0) {
					// skip whitespace
				}
				else {
					hdSb.write(ch);
				}
				break;
			} // end case
			case ServerState.NEWLINE: {
				if (" ".indexOf(ch) >= 0) {
					// this is a multiline header
					state = ServerState.VALUE;
				}
				else {
					// A blank "\r\n" line arrives here with ch '\r'. The pending header is stored,
					// and KEY then sees '\n' and ends the header.
					hdSb.close();
					hdval = hdSb.toString(); // store value
					if (hdnm == null)
						throw new java.io.IOException("internal error");
					// A repeated header name overwrites the earlier value.
					hd.put(hdnm, hdval);
					if (ch == '\n') {
						state = ServerState.EOF; // that's it - at least for now ...
					} // end if
					else {
						// read next hdnm
						state = ServerState.KEY;
						hdSb = new java.io.ByteArrayOutputStream();
						// This byte was already read while looking for a continuation, so it
						// starts the next name.
						hdSb.write(ch);
					} // end else
				} // end else
				break;
			} // end case
			} // end switch
		} // end while

		commandstring = sb.toString();
		urlstring = urlSb.toString();

	} // end connect

	public String getRemoteHost() {
		return remotehost;
	}

	public int getRemotePort() {
		return remoteport;
	}

	public java.util.HashMap getHeader() {
		return hd;
	}

	public String getCommand() {
		return commandstring;
	}

	public String getURL() {
		return urlstring;
	}

	/**
	 * There is no Content-Length. The body ends when the socket is closed. Each nextElement count
	 * says how many bytes of the shared buffer are valid.
	 */
	public void push(PushFileInterface pfi) throws java.io.IOException {
		try {
			out.write("HTTP/1.1 200 OK\r\n".getBytes());
			out.write("Server: EXALoader\r\n".getBytes());
			out.write("Content-type: application/octet-stream\r\n".getBytes());
			out.write("Content-disposition: attachment; filename=".getBytes());
			for (int i = 0; i < fileNames.length; i++){
				out.write(fileNames[i].getBytes());
				if (i < (fileNames.length - 1))
					out.write(" ,".getBytes());
			}
			out.write("\r\nConnection: close\r\n\r\n".getBytes());
			out.flush();

			byte buff[] = pfi.getBuffer();
			while (pfi.hasMoreElements()) {
				int c = pfi.nextElement();
				out.write(buff, 0, c);
			}
			out.flush();
		} finally {
			close();
			pfi.close();
		}
	}

	public void pushFileNotFound(String fname) throws java.io.IOException {
		try {
			// The response has no body, and the socket is closed even if the write fails.
			out.write("HTTP/1.1 404 Not found\r\n\r\n".getBytes());
			out.flush();
		} finally {
			close();
		}
	}

	public void pushPermissionDenied(String fname) throws java.io.IOException {
		try {
			out.write("HTTP/1.1 401 Unauthorized\r\n\r\n".getBytes());
			out.flush();
		} finally {
			close();
		}
	}

	public void pull(PullFileInterface pfi) throws java.io.IOException {
		try {
			// An interim 100 goes first, then the chunked body is read and a final 200 is sent.
			out.write("HTTP/1.1 100 OK\r\n".getBytes());
			out.write("Server: EXALoader\r\n\r\n".getBytes());
			out.flush();
			boolean done = false;
			try {
				// read chunks until a chunk of size 0 arrives
				while (!done) {
					// The size line is hex, so "1F4" is 500 bytes. A chunk extension, a malformed
					// line or end of stream throws a RuntimeException.
					int readBuffSize = Integer.parseInt(in.readLine(), 16);
					if (readBuffSize < 0) {
						throw new java.io.IOException("Invalid chunk size: " + readBuffSize);
					} // end if
					if (readBuffSize == 0) {
						done = true;
					} // end if
					else {
						// read the chunk data in pieces of bounded size
						int remaining = readBuffSize;
						while (remaining > 0) {
							// Large chunks are read in pieces of at most 64 KiB. For example,
							// 150000 is read as 65536 + 65536 + 18928.
							int len = Math.min(remaining, 65536);
							byte buff[] = new byte[len];
							in.readFully(buff, 0, len);
							pfi.putBuffer(buff, len);
							remaining -= len;
						} // end while
						byte crlf[] = new byte[2]; // trailing CRLF
						// The trailing CRLF is read but not checked. After the zero-size chunk, no
						// trailer is read.
						in.readFully(crlf, 0, 2);
					} // end else
				} // end while
			} finally {
				pfi.close();
			}
			out.write("HTTP/1.1 200 OK\r\n".getBytes());
			out.write("Server: EXALoader\r\n".getBytes());
			out.write("Connection: close\r\n\r\n".getBytes());
		} finally {
			out.flush();
			close();
		}
	}

	public void close() throws java.io.IOException {
		// Closing out flushes any buffered output first. The caller is notified last.
		out.close();
		sock.close();
		if (null != caller) {
			caller.NowDisconnected();
		} // end if
	} // end close


    public interface PushFileInterface {
        byte[] getBuffer();
        boolean hasMoreElements() throws java.io.IOException ;
        int nextElement() throws java.io.IOException ;
        void close() throws java.io.IOException;
    }
    
    public interface PullFileInterface {
        void putBuffer(byte[] buff, int len) throws java.io.IOException ;
        void close() throws java.io.IOException;
    }

} // end class HttpPush
