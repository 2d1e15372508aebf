package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A message to the server that consists of a header and its attributes only; it takes the
 * connection's next serial number.
 */
class OutMessage
{
	private final Header header;

	OutMessage(DebugLog debug, EXAConnection connection)
	{
		// The serial number is fixed when the message is built, not when it is written.
		header = new Header(connection, debug, connection.getNextSerialNumber());
	}

	Header getHeader()
	{
		return header;
	}

	/**
	 * Completes the header before sending: the message has no data and asks for no results.
	 */
	void flush()
	{
		header.setSize(0);
		header.setNumberOfResults(0);
	}

	/**
	 * Writes the message and keeps it, so that it can be sent once more after a reconnect.
	 */
	void write_to_and_no_clean(EXAOutputStream out, EXAConnection connection) throws IOException, SQLException
	{
		// The header keeps its attributes after writing, so another call sends the same message.
		header.write_to(out);
		out.flush();
	}
}
