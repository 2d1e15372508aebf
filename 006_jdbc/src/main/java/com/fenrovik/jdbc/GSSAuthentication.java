package com.fenrovik.jdbc;

import java.io.IOException;
import java.security.AccessController;
import java.sql.SQLException;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSCredential;

/**
 * Kerberos login through JAAS and GSS-API.
 */
public class GSSAuthentication {

	public static void authenticate(EXAConnection conn, boolean isReLogin ) throws IOException, SQLException{
        Object doAsRes = null;
        try {
        	GSSCredential cred = null;
        	//Check if we have a GSSCredential object in the context
        	Subject subject = Subject.getSubject(AccessController.getContext());
        	conn.log(new Object() {}.getClass().getEnclosingMethod().getName() + " : " + "Subject=" + subject);
        	if(subject!=null){
        		final Set<GSSCredential> creds = subject.getPrivateCredentials(GSSCredential.class);
        		if(creds!=null && creds.size()>0){
        			// Only the first credential is used. Once a credential is found, the Subject
        			// is replaced by one from the JAAS entry "fenrovik", which must be configured or
        			// login() throws.
        			cred = creds.iterator().next();
        			//log in with the JAAS entry "fenrovik" and use its subject
        			LoginContext lContext = new LoginContext( "fenrovik");
	            	lContext.login();
	                subject = lContext.getSubject();
        		}
        	}
        	// The privileged action reports failure by returning the exception, not throwing it,
        	// so the result is inspected below.
        	doAsRes = Subject.doAs(subject, new GSSPrivilegedAction(conn,cred, isReLogin));
        } catch (Exception e) {
            conn.logStackTrace(e);
            // Any failure in lookup, login or doAs is wrapped without an SQL state, keeping only
            // the message.
            throw new SQLException(e.getMessage());
        }
        if(doAsRes instanceof IOException){
        	//Re-throw the IOException
        	conn.logStackTrace((Exception)doAsRes);
        	throw (IOException)doAsRes;
        }
        if(doAsRes instanceof SQLException){
        	//Re-throw the SQLException
        	conn.logStackTrace((Exception)doAsRes);
        	throw (SQLException)doAsRes;
        }
        // Any other non-null result is treated as an exception and reported with state HY000; null
        // means success.
        if(doAsRes!=null){
        	throw new SQLException("Kerberos authentication failed: " + ((Exception)doAsRes).getMessage(), "HY000");
		}
        return;
    }
}
