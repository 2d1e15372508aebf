/*
 * Fits the JDBC 4 setters onto the int-length setters of the superclass. Long lengths are narrowed
 * by streamLength. Setters that take no length read the whole input into memory first, so they can
 * pass its exact length. The N-prefixed variants hand their work to the plain ones. Every
 * unsupported setter throws NotImplemented, naming itself through its own stack frame.
 */
package com.fenrovik.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * The prepared statement the connection hands out. It adds the JDBC 4 setters to
 * AbstractEXAPreparedStatement_14: the stream and national character variants go to the
 * setters for character data, the binary and LOB types are not supported. The batch capacity
 * default (capacityDefault) is the one of AbstractEXAPreparedStatement.
 */
public class EXAPreparedStatement extends AbstractEXAPreparedStatement_14
{
	public EXAPreparedStatement(String sql, EXAConnection connection) throws SQLException
	{
		super(sql, connection);
	}

	/**
	 * Narrows a JDBC long length for the int setters. For example, 3000000000 is above
	 * Integer.MAX_VALUE (2147483647) and throws, while 500 is returned as 500.
	 */
	private int streamLength(long length) throws SQLException
	{
		if (length > Integer.MAX_VALUE)
			throw new SQLException("Stream length out of range: " + length);
		return (int) length;
	}

	public void setAsciiStream(int i, InputStream x, long length) throws SQLException
	{
		setAsciiStream(i, x, streamLength(length));
	}

	/**
	 * Reads the stream to its end.
	 */
	public void setAsciiStream(int i, InputStream x) throws SQLException
	{
		// A null stream goes on with length 0, so the superclass setter decides how null is bound.
		if (null == x) {
			setAsciiStream(i, x, 0);
			return;
		}
		byte[] b;
		try {
			// Reads x to its end. The buffered copy takes its place, so the length passed on
			// matches the bytes exactly.
			b = x.readAllBytes();
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		setAsciiStream(i, new ByteArrayInputStream(b), b.length);
	}

	public void setCharacterStream(int i, Reader x, long length) throws SQLException
	{
		setCharacterStream(i, x, streamLength(length));
	}

	/**
	 * Reads the reader to its end.
	 */
	public void setCharacterStream(int i, Reader x) throws SQLException
	{
		if (null == x) {
			setCharacterStream(i, x, 0);
			return;
		}
		// The superclass setter needs the length up front, so the reader is copied into a string
		// first. The length is counted in chars: "héllo" gives 5.
		StringWriter w = new StringWriter();
		try {
			x.transferTo(w);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
		String s = w.toString();
		setCharacterStream(i, new StringReader(s), s.length());
	}

	public void setNCharacterStream(int i, Reader x, long length) throws SQLException
	{
		// The long length still passes through streamLength by way of setCharacterStream(int,
		// Reader, long).
		setCharacterStream(i, x, length);
	}

	public void setNCharacterStream(int i, Reader x) throws SQLException
	{
		setCharacterStream(i, x);
	}

	public void setNString(int i, String x) throws SQLException
	{
		setString(i, x);
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException
	{
		// Element 0 of the stack trace is the frame of the method that created the Exception. The
		// NotImplemented message therefore names this setter, here setBinaryStream.
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setBlob(int i, InputStream x, long length) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setBlob(int i, InputStream x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setClob(int i, Reader x, long length) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setClob(int i, Reader x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setNClob(int i, NClob x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setNClob(int i, Reader x, long length) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setNClob(int i, Reader x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setRowId(int i, RowId x) throws SQLException
	{
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}

	public void setSQLXML(int i, SQLXML x) throws SQLException
	{
		// As in the other unsupported setters, the reported name is this method's own, setSQLXML.
		throw new NotImplemented(this.debug, new Exception().getStackTrace()[0].getMethodName());
	}
}
