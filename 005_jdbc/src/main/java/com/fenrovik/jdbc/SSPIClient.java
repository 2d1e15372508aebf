/*
 * Runs the client side of a Kerberos login through Windows SSPI with the Waffle and JNA libraries,
 * and passes security tokens to the server through the parent connection. Callers check
 * isSSPISupported, then call startSSPI, which builds credentials and a security context and sends
 * the first token. continueSSPI advances that same context in later rounds, so it must come after
 * startSSPI. The credentials handle, context and target name are shared by these calls, and
 * dispose releases the native handles at the end.
 */
package com.fenrovik.jdbc;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.IOException;
import java.sql.SQLException;

import waffle.windows.auth.IWindowsCredentialsHandle;
import waffle.windows.auth.impl.WindowsCredentialsHandleImpl;
import waffle.windows.auth.impl.WindowsSecurityContextImpl;

/**
 * This class encapsulates the client side of an SSPI authentication request
 */
public class SSPIClient {

	/**
	 * Reference to the parent connection object.
	 */
	private EXAConnection connection;

	private IWindowsCredentialsHandle clientCredentials;
	private WindowsSecurityContextImpl sspiContext;
	private String targetName;

	public SSPIClient(EXAConnection connection) {
		this.connection = connection;
	}

	public boolean isSSPISupported() {
		try {
			if (!Platform.isWindows()) {
				connection.log("SSPI supported only on Windows.");
				return false;
			}
			// Loading a Waffle class probes the classpath: a missing Waffle jar shows up as
			// ClassNotFoundException, while Waffle classes whose JNA dependencies are absent show
			// up as NoClassDefFoundError, and both mean no support.
			Class.forName("waffle.windows.auth.impl.WindowsSecurityContextImpl");

		} catch (final NoClassDefFoundError e) {
			connection.log("SSPI not available. Please make shure that the Waffle/JNA libraries are in the classpath."+e.getMessage());
			return false;
		} catch (final ClassNotFoundException e) {
			connection.log("SSPI unavailable (no Waffle/JNA libraries?)"+e.getMessage());
			return false;
		}
		return true;
	}

	public void startSSPI() throws SQLException, IOException {

		connection.log("Begin SSPI negotiation with package: kerberos");

		try {
			this.clientCredentials = WindowsCredentialsHandleImpl.getCurrent("kerberos");
			this.clientCredentials.initialize();
		} catch (final Win32Exception e) {
			throw new SQLException("Cannot get Windows SSPI credentials." + e.getMessage());
		}

		try {
			this.targetName = this.connection.getKerberosTargetNameSSPI();
			this.connection.log("SSPI target name: " + this.targetName);

			this.sspiContext = new WindowsSecurityContextImpl();
			this.sspiContext.setPrincipalName(this.targetName);
			this.sspiContext.setCredentialsHandle(this.clientCredentials.getHandle());
			this.sspiContext.setSecurityPackage("kerberos");
			this.sspiContext.initialize(null, null, this.targetName);
		} catch (final Win32Exception e) {
			throw new SQLException("Cannot initialize SSPI security context. " + e.getMessage());
		}

		// Sending first ticket to DB; a reply to it is not expected here
		byte[] resp = this.sendSSPIResponse(this.sspiContext.getToken());

		// The first token must get no reply, so any reply aborts the login; if the context yields
		// no token, nothing is sent and resp is null as well.
		if (null != resp) {
			throw new ProtocolException(Translator.Connection_refused()+" Unsexpected response from server.");
		}

		this.connection.getAttributes(); // fetch the session attributes after authentication
	}

	public void continueSSPI(int sspiMsgLen) throws SQLException, IOException {

		if (this.sspiContext == null)
			throw new IllegalStateException("Cannot continue SSPI authentication that we didn't begin");

		this.connection.log("Continuing SSPI negotiation");

		final Sspi.SecBufferDesc continueToken = new Sspi.SecBufferDesc(Sspi.SECBUFFER_TOKEN, null);
		// The existing context handle is reused with an empty token buffer, so negotiation moves
		// on one step instead of starting over.
		this.sspiContext.initialize(this.sspiContext.getHandle(), continueToken, this.targetName);

		byte[] resp = this.sspiContext.getToken();
		// An empty output token means the context needs no further round trip.
		if (resp.length > 0) {
			resp = this.sendSSPIResponse(resp);
		} else {
			this.connection.log("SSPI authentication done.");
		}
	}

	private byte[] sendSSPIResponse(byte[] ticket) throws SQLException {
		byte[] reply = null;
		// A null ticket skips the server exchange and returns null.
		if (ticket != null) {
			try {
				reply = this.connection.exchangeTicket(ticket);
			} catch (final SQLException e) {
				throw e;
			}
		}
		return reply;
	}

	public void dispose() {
		// The context is released before the credentials it was built on; nulling the fields makes
		// a second dispose call do nothing.
		if (null != this.sspiContext) {
			this.sspiContext.dispose();
			this.sspiContext = null;
		}
		if (null != this.clientCredentials) {
			this.clientCredentials.dispose();
			this.clientCredentials = null;
		}
	}
}
