package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * One whole message read from the server: its header (with the attributes) and its data part.
 */
class InMessage
{
	private final EXAConnection connection;
	private final Header header;
	private final byte[] data;

	/**
	 * Reads the header, applies the session attributes it carries and reads the data part.
	 * @param debug
	 * @param in the connection's input stream
	 * @param connection
	 * @throws IOException if the message cannot be read
	 * @throws SQLException if the header is not valid
	 */
	InMessage(DebugLog debug, InputStream in, EXAConnection connection) throws IOException, SQLException
	{
		this.connection = connection;
		// read_from replaces the -1 serial number with the one in the message.
		header = new Header(connection, debug, -1);
		((EncryptedInputStream) in).SetMemoryStream(header.read_from(in, null, 0));
		connection.updateSessionAttributes(header.getAttributes());
		// After read_from, getSize counts only data bytes.
		data = new byte[header.getSize()];
		new EXAInputStream(in, connection, null).read(data);
	}

	/**
	 * A new stream over the data part, read from its start.
	 */
	EXAInputStream getStream()
	{
		return new EXAInputStream(data, connection);
	}

	Header getHeader()
	{
		return header;
	}
}
