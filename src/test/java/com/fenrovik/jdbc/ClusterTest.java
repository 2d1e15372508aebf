package com.fenrovik.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Host lists, failover between nodes, reconnect after a lost socket, and a custom socket factory. */
class ClusterTest extends StandInTest {

    private static EXAConnection open(String url) throws SQLException {
        return DriverManager.getConnection(url, USER, PASSWORD).unwrap(EXAConnection.class);
    }

    @Test
    void hostListsFailOverToTheNodeThatAnswers() throws Exception {
        String fp = server.getFingerprint();
        int port = server.getPort();
        // a range of addresses sharing one port, fingerprint after the host: 127.0.0.2 and .3 refuse
        for (int i = 0; i < 3; i++) {
            try (EXAConnection c = open("jdbc:exa:127.0.0.1..3/" + fp + ":" + port)) {
                assertEquals(3, c.getNodes().size());
                assertEquals("127.0.0.1", c.getEXAServer());
            }
        }
        // one host with the ports of two server instances, the first of which is down
        try (StandInServer other = StandInServer.start(0, USER, PASSWORD)) {
            String url = "jdbc:exa:127.0.0.1:" + other.getPort() + "," + port + ";fingerprint=" + fp;
            other.close();
            for (int i = 0; i < 3; i++) {
                try (EXAConnection c = open(url)) {
                    assertEquals(port, c.getEXAPort());
                }
            }
        }
        // a node that accepts and closes at once, then the server: the connection is the server's
        try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        closing.accept().close();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            String url = "jdbc:exa:127.0.0.1:" + closing.getLocalPort() + "," + port + ";fingerprint=" + fp;
            for (int i = 0; i < 6; i++) {
                try (EXAConnection c = open(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select 1")) {
                    assertEquals(port, c.getEXAPort());
                }
            }
        }
    }

    @Test
    void reconnectsToTheSameSessionAfterTheSocketIsLost() throws Exception {
        try (EXAConnection c = open(server.getUrl()); Statement s = c.createStatement()) {
            long session = c.getSessionID();
            s.executeUpdate("create table lost(x int)");
            s.executeUpdate("insert into lost values (7)");
            server.dropConnections();
            try (ResultSet rs = s.executeQuery("select x from lost")) {
                rs.next();
                assertEquals(7, rs.getInt(1));
            }
            assertEquals(session, c.getSessionID());
        }
    }

    @Test
    void rejectsMalformedHostLists() {
        int port = server.getPort();
        SQLException reverse = assertThrows(SQLException.class,
                () -> open("jdbc:exa:127.0.0.3..1:" + port));
        assertEquals(Translator.A_range_must_begin_with_the_smaller_number(), reverse.getMessage());
        SQLException product = assertThrows(SQLException.class,
                () -> open("jdbc:exa:127.0.0.1,127.0.0.2:" + port + "," + (port + 1)));
        assertEquals(Translator.Cartesian_product_hosts_ports_found(), product.getMessage());
        SQLException bracket = assertThrows(SQLException.class, () -> open("jdbc:exa:[::1]:" + port));
        assertEquals(Translator.Invalid_character_in_cluster_string(), bracket.getMessage());
    }

    /** A client's socket factory: connects to the address in its argument instead of the URL's. */
    public static class Redirect extends SocketFactory {
        static final AtomicInteger made = new AtomicInteger();
        private final InetSocketAddress target;

        public Redirect(String hostAndPort) {
            String[] p = hostAndPort.split(":");
            target = new InetSocketAddress(p[0], Integer.parseInt(p[1]));
        }

        private Socket connect() throws IOException {
            Socket s = new Socket();
            s.connect(target, 5000);
            made.incrementAndGet();
            return s;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return connect();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return connect();
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return connect();
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return connect();
        }
    }

    @Test
    void customSocketFactoryMakesTheSocket() throws Exception {
        // port 1 of the URL is never dialled: the factory connects to the server named in its argument
        String url = "jdbc:exa:127.0.0.1:1;socketfactory=" + Redirect.class.getName() + ";socketfactoryarg=127.0.0.1:"
                + server.getPort();
        int before = Redirect.made.get();
        try (EXAConnection c = open(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select 1")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            assertFalse(c.IsEncrypted());
        }
        assertEquals(before + 1, Redirect.made.get());
    }
}
