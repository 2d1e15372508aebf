package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>An InputStream wrapper class which can be used to read encrypted messages. </p>
 * 
 */
public class EncryptedInputStream extends InputStream {
	/**
	 * Input stream which is used to get the data to be decrypted. 
	 */
	private InputStream father = null;
	
	/**
	 * Encryption object, if this is null the data will be read undecrypted
	 */
	private StreamEncoder encryptor = null;

	/**
	 * Data part of the last message read (already decrypted); served before the father stream.
	 */
	private InputStream memory = null;
	
	/**
	 * Creates a EncryptedInputStream which uses the given input stream.
	 * @param father stream to read the data from
	 */
	public EncryptedInputStream(InputStream father) {
		super();
		this.father = father;
	}
	
	/**
	 * Installs a data encryptor in this instance. 
	 * @param e encryptor to be used on the data coming through this instance in its .read() method.
	 * If this is null the data is read undecrypted. The default is null.
	 */
	public void SetEncryptor(StreamEncoder e){
		encryptor = e;
	}

	/**
	 * Sets the data part of the message just read; reads take it while it has bytes left.
	 * @param m stream returned by Header.read_from
	 */
	public void SetMemoryStream(InputStream m){
		memory = m;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		byte[] data = new byte[1];
		if (read(data, 0, 1) < 0)
			return -1;
		// Masking maps byte values -128..-1 to 128..255, so a byte 0xFF returns 255 and only end
		// of stream returns -1.
		return data[0] & 0xFF;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Buffered message data takes priority and is returned without decryption. One call
		// returns at most what memory.read gives and does not add bytes from father.
		if (null != memory && memory.available() > 0)
			return memory.read(b, off, len);
		if (null == encryptor)
			return father.read(b, off, len);
		int read = father.read(b, off, len);
		// Decrypts in place in b, over only the range this call received.
		encryptor.DecryptBytes(b, off, read);
		return read;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		return father.available();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException {
		// Closes father only; a memory stream set through SetMemoryStream is not closed here.
		father.close();
	}
}
