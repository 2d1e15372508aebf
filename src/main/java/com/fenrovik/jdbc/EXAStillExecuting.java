package com.fenrovik.jdbc;

import java.io.IOException;

/**
 * Feedback from the server that a command is still running, with its status text such as
 * "&lt;status&gt;EXECUTING&lt;/status&gt;" or "&lt;status&gt;QUEUED&lt;/status&gt;".
 */
public class EXAStillExecuting extends EXAResult
{
	private String status;

	/**
	 * Reads the status text from the stream.
	 * @param stream
	 * @param debug
	 * @throws IOException if the status cannot be read from the stream
	 */
	EXAStillExecuting(EXAInputStream stream, DebugLog debug) throws IOException
	{
		super("EXAStillExecuting", debug);
		// Exactly one string is read; it is kept as received and only logged.
		status = stream.readString();
		if(debug != null)
			debug.log("still executing: " + status);
	}

	/**
	 * A status report holds no rows.
	 */
	public EXAResultSet toResultSet()
	{
		// Callers must check for null; a status report is not a result set.
		return null;
	}
}
