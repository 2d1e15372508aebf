package com.fenrovik.jdbc;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.SspiUtil;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.IOException;
import java.sql.SQLException;

import waffle.windows.auth.IWindowsCredentialsHandle;
import waffle.windows.auth.impl.WindowsCredentialsHandleImpl;
import waffle.windows.auth.impl.WindowsSecurityContextImpl;

/**
 * Wrapper class for Kerberos SSPI on Windows, based on the Waffle/JNA libraries.
 */
public class SSPIClient {
    private EXAConnection connection;
    private IWindowsCredentialsHandle clientCredentials;
    private WindowsSecurityContextImpl sspiContext;
    private String targetName;
    /**
     * WaffleJNA constructor
     * @param connection connection is the connection, which the sspi authentication signs on
     */
    public SSPIClient(EXAConnection connection) {
        this.connection = connection;
    }


    /**
     * Is the Waffle/JNA library available?
     *
     * @return true when running on Windows and the Waffle/JNA lib is available, otherwise false
     */
    public boolean isSSPISupported() {
        // If the Waffle or JNA classes are missing, this shows up either as NoClassDefFoundError
        // or as ClassNotFoundException from the probe below. Both mean SSPI is not supported.
        try {
            boolean isWindows = Platform.isWindows();
            if (!isWindows) {
                connection.log("SSPI supported only on Windows.");
                return false;
            }

            // Loads the class only to check that Waffle is on the classpath; the result is
            // discarded.
            Class.forName("waffle.windows.auth.impl.WindowsSecurityContextImpl");
        } catch (NoClassDefFoundError noClassDefFoundError) {
            connection.log("SSPI not available. Please make sure that the Waffle/JNA libraries are in the classpath." + noClassDefFoundError.getMessage());
            return false;
        } catch (ClassNotFoundException cnfe) {
            connection.log("SSPI unavailable (no Waffle/JNA libraries?)" + cnfe.getMessage());
            return false;
        }
        return true;
    }


    /**
     * begin the waffle sspi authentication
     */
    public void startSSPI() throws SQLException, IOException {
        connection.log("Begin SSPI negotiation with package: " + "kerberos");

        try {
            // Credentials come from the current Windows logon. They must exist before the security
            // context below is built on them.
            clientCredentials = WindowsCredentialsHandleImpl.getCurrent("kerberos");
            clientCredentials.initialize();
        } catch (Win32Exception we) {
            throw new SQLException("Cannot get Windows SSPI credentials." + we.getMessage());
        }

        try {
            targetName = connection.getKerberosTargetNameSSPI();
            connection.log("SSPI target name: " + targetName);

            sspiContext = new WindowsSecurityContextImpl();
            sspiContext.setPrincipalName(targetName);
            sspiContext.setCredentialsHandle(clientCredentials);
            sspiContext.setSecurityPackage("kerberos");
            // A null handle and a null input token make this the first leg, which produces the
            // token sent first.
            sspiContext.initialize(null, null, targetName);
        } catch (Win32Exception we) {
            throw new SQLException("Cannot initialize SSPI security context. " + we.getMessage());
        }

        byte[] token = sspiContext.getToken();
        // If the context gives a null token, nothing is exchanged and result is null as well.
        byte[] result = sendSSPIResponse(token);

        // the first token exchange must not return a token from the server
        if (null != result) {
            throw new ProtocolException(Translator.Connection_refused() + " Unsexpected response from server.");
        }

        connection.getAttributes();
    }

    public void continueSSPI(int length) throws SQLException, IOException {
        if (sspiContext == null) {
            throw new IllegalStateException("Cannot continue SSPI authentication that we didn't begin");
        }

        connection.log("Continuing SSPI negotiation");

        SspiUtil.ManagedSecBufferDesc continueToken =
                new SspiUtil.ManagedSecBufferDesc(Sspi.SECBUFFER_TOKEN, null);

        // Feeds the existing context handle back in with an empty token buffer. An empty output
        // token means negotiation is finished.
        sspiContext.initialize(sspiContext.getHandle(), continueToken, targetName);

        byte[] token = sspiContext.getToken();

        if (token.length > 0) {
            sendSSPIResponse(token);
        } else {
            // No more data to send to server.  Authentication is complete
            connection.log("SSPI authentication done.");
        }
    }

    /**
     * writes the sspi token to the server
     *
     * @param outToken is the sspi token which is transferred to the server for compare
     * @return the sspi token what the server responds - null if no token is sent back
     * @throws SQLException if an exception occurs while writing the sspi token
     */
    private byte[] sendSSPIResponse(byte[] outToken) throws SQLException {
        // With a null outToken nothing is sent and null is returned.
        byte[] inToken = null;
        if (outToken != null) {
            try {
                inToken = connection.exchangeTicket(outToken);
            } catch (SQLException ex) {
                throw ex;
            }
        }
        return inToken;
    }

    public void dispose() {
        // The context is released before the credentials it was built on. Setting both to null
        // makes a second call do nothing.
        if (sspiContext != null) {
            sspiContext.dispose();
            sspiContext = null;
        }

        if (clientCredentials != null) {
            clientCredentials.dispose();
            clientCredentials = null;
        }
    }
}
