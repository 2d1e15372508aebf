// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// A self-signed TLS key store, made once per JVM with the JDK's keytool, and its SHA-256 fingerprint.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsKeys {
    final SSLContext context;
    /** SHA-256 of the DER certificate, upper-case hex (the form the driver's fingerprint= takes). */
    final String fingerprint;

    private static TlsKeys instance;

    private TlsKeys(SSLContext context, String fingerprint) {
        this.context = context;
        this.fingerprint = fingerprint;
    }

    static synchronized TlsKeys get() throws IOException {
        if (instance == null)
            instance = create();
        return instance;
    }

    private static TlsKeys create() throws IOException {
        Path dir = Files.createTempDirectory("standin-tls");
        Path store = dir.resolve("standin.p12");
        byte[] r = new byte[12];
        new SecureRandom().nextBytes(r);
        String pass = hex(r);
        String exe = System.getProperty("os.name", "").startsWith("Windows") ? "keytool.exe" : "keytool";
        String keytool = Paths.get(System.getProperty("java.home"), "bin", exe).toString();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-sigalg", "SHA256withRSA", "-dname", "CN=localhost, O=StandIn",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", pass, "-keypass", pass, "-noprompt");
        pb.redirectErrorStream(true);
        try {
            Process p = pb.start();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            try (InputStream pin = p.getInputStream()) {
                pin.transferTo(log);
            }
            if (p.waitFor() != 0)
                throw new IOException("keytool failed: " + log);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream kin = Files.newInputStream(store)) {
                ks.load(kin, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
            Certificate cert = ks.getCertificate("standin");
            String fp = hex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
            return new TlsKeys(ctx, fp);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot make the TLS key store: " + e, e);
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(dir);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
