package com.fenrovik.jdbc;

import java.io.IOException;
import java.security.AccessController;
import java.sql.SQLException;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSCredential;

/**
 * This class handles the kerberos authentication.
 */
public class GSSAuthentication {

	/**
	 * Errors raised inside the privileged action are returned rather than thrown. They are
	 * rethrown below as IOException or SQLException where possible, and any other kind is wrapped
	 * in HY000.
	 */
	public static void authenticate(final EXAConnection exaconn,
			final boolean useSpnego) throws IOException, SQLException {
		Object errorObject = null;
		try {
        	GSSCredential delegatedCred = null;
    		Subject subject = Subject.getSubject(AccessController.getContext());
    		exaconn.log(new Object()
	        {
	        }.getClass().getEnclosingMethod().getName()+" : "+"Subject="+subject);
    		if (subject != null) {
	    		Set<GSSCredential> creds = subject.getPrivateCredentials(GSSCredential.class);
	    		// A delegated credential found in the caller's Subject is used for the handshake,
	    		// and a fresh Subject is obtained from the "fenrovik" login configuration to run it
	    		// under.
	    		if ((creds != null) && (creds.size() > 0)) {
	    			delegatedCred = creds.iterator().next();
	    			// creating new subject without delegated credentials
	    			LoginContext logincontext = new LoginContext("fenrovik");
	    			logincontext.login();
	    			subject = logincontext.getSubject();
	    		}
    		}
            errorObject = Subject.doAs(
            	subject,
                new GSSPrivilegedAction(
                		exaconn,
                		delegatedCred, 
                		useSpnego));
		} 
		catch (Exception e) {
			exaconn.logStackTrace(e);
            throw new SQLException(e.getMessage());
		}
		if (errorObject instanceof IOException) {
			exaconn.logStackTrace((IOException) errorObject);
			throw (IOException)errorObject;
		}
		if (errorObject instanceof SQLException) {
			exaconn.logStackTrace((SQLException) errorObject);
			throw (SQLException)errorObject;
		}
		if (errorObject != null) {
            throw new SQLException("Kerberos authenication failed: " + ((Exception)errorObject).getMessage()
            		,"HY000");
		}
	}

}
