package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.Configuration;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kerberos login (GSS-API) against an in-process KDC; the stand-in accepts the ticket. */
class KerberosLoginTest extends StandInTest {
	static final String REALM = "EXAMPLE.COM";
	/** The JVM-wide properties that the KDC and the driver set; restored afterwards. */
	static final String[] PROPS = { "java.security.krb5.conf", "java.security.krb5.realm", "java.security.krb5.kdc",
			"java.security.auth.login.config", "javax.security.auth.useSubjectCredsOnly", "sun.security.krb5.principal" };
	/**
	 * The value before the test, or null if the property was unset, in which case it is cleared
	 * afterwards.
	 */
	static final Map<String, String> saved = new HashMap<>();
	static SimpleKdcServer kdc;
	static String options;

	@BeforeAll
	static void startKdc(@TempDir Path dir) throws Exception {
		for (String p : PROPS)
			saved.put(p, System.getProperty(p));
		// kerberosrealm sets java.security.krb5.realm, which the JDK takes only together with
		// java.security.krb5.kdc, a host list without ports: the KDC listens on port 88 of a loopback
		// address of its own
		String host = "127.88." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250));
		System.setProperty("java.security.krb5.kdc", host);
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost(host);
		// TCP only; udp_preference_limit = 1 in krb5.conf keeps the client on TCP as well.
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(88);
		kdc.init();
		kdc.start();
		File clientKeytab = dir.resolve("client.keytab").toFile(), serviceKeytab = dir.resolve("service.keytab").toFile();
		// "ghost" has a key in the client keytab but is removed from the KDC
		kdc.createAndExportPrincipals(clientKeytab, "client@" + REALM, "ghost@" + REALM);
		// Deleted after its key was exported, so the client holds a key that the KDC no longer
		// knows.
		kdc.deletePrincipal("ghost@" + REALM);
		kdc.createAndExportPrincipals(serviceKeytab, "fenrovik/localhost@" + REALM);
		server.setKerberos("fenrovik/localhost@" + REALM, serviceKeytab);

		Path krb5 = Files.writeString(dir.resolve("krb5.conf"), "[libdefaults]\n default_realm = " + REALM
				+ "\n udp_preference_limit = 1\n dns_canonicalize_hostname = false\n dns_lookup_kdc = false\n"
				+ "[realms]\n " + REALM + " = {\n  kdc = " + host + "\n }\n");
		// the JDK's GSS initiator logs in with this entry (useSubjectCredsOnly=false); the principal
		// comes from sun.security.krb5.principal, which the driver sets to kerberosusername@kerberosrealm
		String module = " {\n com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true keyTab=\""
				+ clientKeytab.getAbsolutePath() + "\" doNotPrompt=true refreshKrb5Config=true;\n};\n";
		Path jaas = Files.writeString(dir.resolve("jaas.conf"),
				"com.sun.security.jgss.krb5.initiate" + module + "fenrovik" + module);
		// The realm and both config files come in as options; each test adds its own
		// kerberosusername.
		options = ";kerberosservicename=fenrovik;kerberoshostname=localhost;kerberosrealm=" + REALM
				+ ";kerberosconfig=" + krb5 + ";kerberosgssconfig=" + jaas;
	}

	@AfterAll
	static void stopKdc() throws Exception {
		// kdc stays null if startKdc failed before creating it.
		if (kdc != null)
			kdc.stop();
		saved.forEach((k, v) -> {
			if (v == null)
				System.clearProperty(k);
			else
				System.setProperty(k, v);
		});
		Configuration.setConfiguration(null); // the JAAS file is read again when next needed
	}

	@Test
	void logsInWithServiceTicket() throws Exception {
		try (Connection c = DriverManager.getConnection(server.getUrl() + options + ";kerberosusername=client");
				ResultSet rs = c.createStatement().executeQuery("SELECT 6 * 7")) {
			rs.next();
			assertEquals(42, rs.getInt(1));
		}
	}

	@Test
	void unknownClientIsRefused() {
		SQLInvalidAuthorizationSpecException e = assertThrows(SQLInvalidAuthorizationSpecException.class,
				() -> DriverManager.getConnection(server.getUrl() + options + ";kerberosusername=ghost"));
		// A client unknown to the KDC still surfaces as an authorization error with state 28900.
		assertEquals("28900", e.getSQLState());
		// the KDC's answer (error 6, client not found) shows only with -Dsun.security.krb5.debug=true
		assertTrue(e.getMessage().contains("No valid credentials provided"), e.getMessage());
	}
}
