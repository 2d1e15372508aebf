package com.fenrovik.jdbc;

import java.io.IOException;

/**
 * Handle result read from the server, e.g. the handle of a new prepared statement.
 */
public class EXAHandle extends EXAResult
{
	private int handle;

	/**
	 * Reads the handle from the stream.
	 * @param stream
	 * @param debug
	 * @throws IOException if the handle cannot be read from the stream
	 */
	EXAHandle(EXAInputStream stream, DebugLog debug) throws IOException
	{
		super("EXAHandle", debug);
		// The handle arrives as a four-byte little-endian int and is read before logging, so the
		// log shows the value received.
		handle = stream.readInt();
		if(debug != null)
			debug.log("created handle: " + handle);
	}

	public int GetHandle()
	{
		return handle;
	}

	/**
	 * A handle holds no rows.
	 */
	public EXAResultSet toResultSet()
	{
		// Callers must expect null here, because a handle result carries no rows.
		return null;
	}
}
