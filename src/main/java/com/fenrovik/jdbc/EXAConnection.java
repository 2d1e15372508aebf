package com.fenrovik.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 *  Represents an Fenrovik Connection.
 *
 */
public class EXAConnection extends AbstractEXAConnection
{

	/**
	 * Open a new connection to Fenrovik.
	 *
	 * @param host Hostname or IP address.
	 * @param port Port number.
	 * @param user User name.
	 * @param pwd Password.
	 * @param exaLog JDBC log object.
	 * @param props Connection properties.
	 */
	public EXAConnection(String host, int port, String user, String pwd, com.fenrovik.jdbc.DebugLog exaLog, java.util.Properties props) throws SQLException
	{
		super(host, port, user, pwd, exaLog, props, null);
		log(this.getClass().getSimpleName() + " with SSPI support.");
	}

	public EXAConnection(String host, int port, String user, String pwd) throws SQLException
	{
		super(host, port, user, pwd, null);
		log(this.getClass().getSimpleName() + " with SSPI support.");
	}

	public EXAConnection(String host, int port, String user, String pwd, DebugLog exaLog) throws SQLException
	{
		super(host, port, user, pwd, exaLog);
		log(this.getClass().getSimpleName() + " with SSPI support.");
	}

	/**
	 * Open a new connection to Fenrovik.
	 *
	 * @param conInfos Vector containing connection information.
	 * @param user User name.
	 * @param pwd Password.
	 * @param exaLog JDBC log object.
	 * @param props Connection properties.
	 */
	public EXAConnection(Vector conInfos, String user, String pwd, com.fenrovik.jdbc.DebugLog exaLog, java.util.Properties props) throws SQLException
	{
		super(conInfos, user, pwd, exaLog, props, null);
		log(this.getClass().getSimpleName() + " with SSPI support.");
	}
	
	/**
	 * Uses SSPI when the client reports support; otherwise it falls back to GSS authentication
	 * with false as the flag.
	 */
	void UseSSPI() throws IOException, SQLException
	{
		SSPIClient sspiClient = new SSPIClient(this);
		if (!sspiClient.isSSPISupported())
			GSSAuthentication.authenticate(this, false);
		else
			sspiClient.startSSPI();
	}

}
