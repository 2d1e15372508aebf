package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>An OutputStream wrapper class which can be used to encrypt messages  which are send through it. </p>
 */
public class EncryptedOutputStream extends OutputStream {
	/**
	 * Output stream which is used to write the encrypted data. 
	 */
	private OutputStream father = null;
	
	/**
	 * Encryption object, if this is null the data will be sent unencrypted
	 */
	private StreamEncoder encryptor = null;
	
	/**
	 * Creates a EncryptedOutputStream which uses the given output stream.
	 * @param father stream to write the data to
	 */
	public EncryptedOutputStream(OutputStream father) {
		super();
		this.father = father;
	}
	
	/**
	 * Installs a data encryptor in this instance. 
	 * @param e encryptor to be used on the data coming through this instance in its .write() method.
	 * If this is null the data is send unencrypted. The default is null.
	 */
	public void SetEncryptor(StreamEncoder e){
		encryptor = e;
	}
	
	/**
	 * Called after the six fields of a message header: flushes the underlying stream.
	 */
	public void setHeader() throws IOException {
		// Writes nothing itself; it only pushes already written bytes through father.
		father.flush();
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		byte[] data = new byte[1];
		// The cast keeps the low 8 bits, so write(0x1FF) sends the byte 0xFF.
		data[0] = (byte) b;
		// Single bytes go through the three-argument write so they are encrypted as well.
		write(data, 0, 1);
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		if (null == encryptor)
			father.write(b, off, len);
		else {
			// EncryptBytes must transform b in place over off..off+len-1, because that same range
			// is written next. The caller's buffer holds ciphertext afterwards.
			encryptor.EncryptBytes(b, off, len);
			father.write(b, off, len);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {
		// Only father is closed; the encryptor is left as it is.
		father.close();
	}
}
