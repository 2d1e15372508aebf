package com.fenrovik.jdbc.importExport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiFileInputStream
		extends InputStream {

	FileInputStream input = null;

	int fileCurs = 0;
	String[] fileNames; 

	public MultiFileInputStream(String[] fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * Single-byte reads are not supported. This method always returns 0, so only read(byte[])
	 * yields data.
	 */
	public int read() throws IOException {
		// not used
		return 0;
	}

	public int read(byte[] b) throws IOException {
		// start first file
		if (null == input) {
			try {
				File testFile = new File(fileNames[fileCurs]);
				
				// A directory would open but not read as a file, so it is rejected with its name
				// in the message. Files after the first are not checked this way.
				if (testFile.isDirectory()) {
					throw new IOException("'" + fileNames[fileCurs] + "'" + " is a directory");
				}
				
				input = new FileInputStream(testFile);
			}
			catch (IOException e) {
				throw e;
			}
		}
		int numRead = input.read(b);
		// continue on the next file if applicable  
		if (-1 == numRead) {
			if (fileCurs < fileNames.length-1) {
				// not at the end of all files
				input.close();
				fileCurs++;
				// start next file 
				input = new FileInputStream(new File(fileNames[fileCurs]));
				return read(b);
			}
			else {
				// at the end of all files
				input.close();
			}

		}
		return numRead;
	}
}
