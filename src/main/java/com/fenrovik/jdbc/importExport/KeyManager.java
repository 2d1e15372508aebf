package com.fenrovik.jdbc.importExport;
// Self-signed key (tunnel.p12, CN=localhost) for the TLS server side of the local IMPORT/EXPORT tunnel.

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

/**
 * Supplies the key material HttpPush presents when it acts as TLS server on the tunnel socket.
 */
public class KeyManager {

	private static final String KEY_STORE = "tunnel.p12";
	private static final char[] STORE_PASSWORD = "tunnelpass".toCharArray();

	public KeyManager() {
	}

	/**
	 * Loads the PKCS12 key store from the classpath, next to this class.
	 */
	public KeyManagerFactory getKeyManager() throws GeneralSecurityException, IOException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = KeyManager.class.getResourceAsStream(KEY_STORE)) {
			if (in == null)
				throw new IOException("Key store " + KEY_STORE + " missing.");
			ks.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD);
		return kmf;
	}
}
