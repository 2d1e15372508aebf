/*
 * Performs the client side of a Kerberos GSS-API handshake with the server, and GSSAuthentication
 * runs it inside Subject.doAs. run returns an IOException, GSSException or SQLException instead of
 * throwing it, and returns null on success, so the caller decides how to raise the error. Tokens
 * pass back and forth through the connection until the security context is established.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

class GSSPrivilegedAction implements
		PrivilegedAction<Exception> {
	private final EXAConnection connection;
	private final boolean useSpnego;
	/**
	 * A delegated credential taken from the caller's Subject, or null, in which case a credential
	 * is built from the connection's Kerberos user name.
	 */
	private final GSSCredential credentials;
	 
	public GSSPrivilegedAction(
			EXAConnection connection,
			GSSCredential credentials,
			boolean useSpnego) {
		super();
		this.credentials = credentials;
		this.connection = connection;
		this.useSpnego = useSpnego;
	}
 
	/**
	 * True only if the manager lists the SPNEGO mechanism OID among its mechanisms.
	 */
	private static boolean canUseSPNEGO(GSSManager m)
	throws GSSException
	{
	Oid spnegoMech = new Oid("1.3.6.1.5.5.2");
	for (Oid mech: m.getMechs())
	{
	if (mech.equals(spnegoMech))
	{
	return true;
	}
	}
	return false;
	}

	public Exception run() {
		try {
			GSSManager manager = GSSManager.getInstance();
	 
			GSSCredential clientCreds = null;
			Oid oid[] = new Oid[1];
			if (credentials == null) {
				// SPNEGO is chosen only when it is both requested and available. Otherwise, and
				// always when a delegated credential is given, the fixed OID below is used.
				if (useSpnego && canUseSPNEGO(manager)) {
					oid[0] = new Oid("1.3.6.1.5.5.2");
				} else {
					oid[0] = new Oid("1.2.840.113554.1.2.2");
				}
				// Builds an initiate-only credential for the user for the chosen mechanism, asking
				// for a lifetime of 28800 seconds.
				clientCreds = manager.createCredential(
						manager.createName(
								connection.getKerberosUserName(),
								GSSName.NT_USER_NAME), 
					28800, 
					oid, 
					GSSCredential.INITIATE_ONLY);
			}
			else {
				oid[0] = new Oid("1.2.840.113554.1.2.2");
				clientCreds = credentials;
			}

			GSSName serverName = manager.createName(connection.getKerberosTargetNameGSS(),
					GSSName.NT_HOSTBASED_SERVICE);
			
			connection.log("GSSPrivilegedAction: GSSName="+serverName+", Oid="+oid[0].toString());
	
			GSSContext gssContext = manager.createContext(serverName,
				oid[0], clientCreds,
				GSSContext.DEFAULT_LIFETIME);
			gssContext.requestMutualAuth(true);
	
			byte[] inToken = new byte[0];
			byte[] outToken = null;
			boolean established = false;
			// Each round feeds the server's last token to initSecContext. A non-null output token
			// is sent through exchangeTicket, and the reply becomes the next input. Once the
			// context is established, getAttributes is called, and a final output token is still
			// sent before the loop ends.
			while (!established) {
				outToken = gssContext.initSecContext(inToken, 0,
						inToken.length);
				if (gssContext.isEstablished())
				{
					connection.getAttributes();
					established = true;
				}
				if (outToken != null) {
					inToken = connection.exchangeTicket(outToken);
				} 
			}
			return null;
	
		} catch (IOException e) {
			connection.log("GSSPrivilegedAction: IOException: "+e.getMessage());
			connection.logStackTrace(e);
			return e;
		} catch (GSSException e) {
			connection.log("GSSPrivilegedAction: GSSException: "+e.getMessage());
			connection.logStackTrace(e);
			return e;
		} catch (SQLException e) {
			connection.log("GSSPrivilegedAction: SQLException: "+e.getSQLState()+" - "+e.getMessage());
			connection.logStackTrace(e);
			return e;
		}
	}
}
