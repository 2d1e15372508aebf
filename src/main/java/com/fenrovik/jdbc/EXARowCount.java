package com.fenrovik.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Row count result read from the server.
 */
public class EXARowCount extends EXAResult
{
	private long longRowCount = 0;

	/**
	 * Rowcount is read and checked if it reaches the min. allowed value (Integer.MIN_VALUE)
	 * @param stream
	 * @param debug
	 * @throws IOException if the rowcount cannot be read from the stream
	 * @throws ProtocolException if Rowcount <= Integer.MIN_VALUE
	 */
	EXARowCount(EXAInputStream stream,DebugLog debug) throws IOException,ProtocolException
	{
		super("EXARowCount",debug);
		longRowCount = stream.readLong();
		// Only values at or below Integer.MIN_VALUE are rejected; other negative counts are
		// accepted.
		if(longRowCount <= Integer.MIN_VALUE)
			throw new ProtocolException(Translator.Rowcount_out_of_bounds() +
					Long.toString(longRowCount));
		if(debug != null)
			debug.log("created rowcount: " + longRowCount);
	}
	
	public long getLongRowCount()
	{
		return longRowCount;
	}
	
	
	/**
	 * Nothing to close for a row count.
	 * @throws SQLException	
	 */
	public void close() throws SQLException
	{
	}

	/**
	 * method to checksum the stream 
	 * @throws SQLException, because not supported checksum on rowcount
	 */
	public void checkSum() throws SQLException
	{
		throw new NotImplemented(debug, Translator.not_supported_checksum_on_rowcount());
	}
	
	public int getRowCount()
	{
		// Counts that do not fit an int are clamped, so 3000000000 becomes 2147483647. Negative
		// counts in int range pass through unchanged.
		if(longRowCount >= Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return (int)longRowCount;
	}

	public EXAResultSet toResultSet()
	{
		BigDecimal[] ar = new BigDecimal[1];
		// The full long count is kept, unclamped, as a single-value result set.
		ar[0] = new BigDecimal(longRowCount);
		return connection.dialectFactory.createResultSet("RowCount", ar, debug);
	}
}
