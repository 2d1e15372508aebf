// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Kerberos login of one socket: each client token (ATTR_KERBEROS_TICKET 65 in a mode-35 message) is
// accepted with the JDK's GSS-API and the service keytab; the output token goes back in
// ATTR_KERBEROS_TOKEN 66. Once the context is established, the client principal is the session's user.
package standin;

import java.io.File;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

final class KerberosLogin {
    private final String principal;
    private final Subject service = new Subject();
    private GSSContext context;
    private String user;

    /** principal and keytab as set with {@link StandInServer#setKerberos}; null when not set. */
    KerberosLogin(String principal, File keytab) {
        this.principal = principal;
        if (principal != null && keytab != null) {
            KerberosPrincipal p = new KerberosPrincipal(principal);
            service.getPrincipals().add(p);
            service.getPrivateCredentials().add(KeyTab.getInstance(p, keytab));
        }
    }

    /** The reply to one ticket message: the output token, or an authentication error (08004). */
    Wire.Reply accept(byte[] token) {
        Wire.Reply r = new Wire.Reply();
        try {
            if (principal == null)
                throw new GSSException(GSSException.NO_CRED, 0, "no service principal is set on the server");
            byte[] out = Subject.doAs(service, (PrivilegedExceptionAction<byte[]>) () -> {
                if (context == null) {
                    GSSManager m = GSSManager.getInstance();
                    Oid krb5 = new Oid("1.2.840.113554.1.2.2");
                    GSSCredential cred = m.createCredential(m.createName(principal, GSSName.NT_USER_NAME, krb5),
                            GSSCredential.INDEFINITE_LIFETIME, krb5, GSSCredential.ACCEPT_ONLY);
                    context = m.createContext(cred);
                }
                return context.acceptSecContext(token, 0, token.length);
            });
            if (context.isEstablished()) {
                String name = context.getSrcName().toString();
                user = name.split("[/@]")[0];
            }
            r.attr(Attrs.KERBEROS_TOKEN, out == null ? new byte[0] : out);
        } catch (GSSException | PrivilegedActionException e) {
            Throwable c = e instanceof PrivilegedActionException ? e.getCause() : e;
            r.results = 1;
            Results.writeError(r.body, "08004", "Connection exception - Kerberos ticket not accepted: " + c.getMessage());
        }
        return r;
    }

    boolean established() {
        return user != null;
    }

    /** The client principal's first component once the context is established, else null. */
    String user() {
        return user;
    }
}
