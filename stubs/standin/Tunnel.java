// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// The tunnel of local IMPORT/EXPORT: a client opens a second socket to the server port and sends the
// proxy magic; the server answers with an address and keeps the socket open under it, until a statement
// "... AT 'http(s)://host:port' FILE '...'" naming that address takes it to speak HTTP(S) through it.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Tunnel {
    /** Tunnel protocol version this server speaks. */
    static final int VERSION = 1;

    /** Open tunnels, by server port and the address answered in the handshake. */
    private static final Map<String, Tunnel> OPEN = new ConcurrentHashMap<>();

    final Socket socket;
    private final CountDownLatch done = new CountDownLatch(1);

    private Tunnel(Socket socket) {
        this.socket = socket;
    }

    private static String key(StandInServer server, String host, int port) {
        return server.getPort() + "/" + host + ":" + port;
    }

    /**
     * After the proxy magic: reads node id and version, answers version, port and the 16-byte host
     * text, then holds the socket until a statement has used it (or the socket is closed).
     */
    static void serve(StandInServer server, Socket raw, Wire.In in) throws IOException, InterruptedException {
        int node = in.readInt();
        int version = in.readInt();
        String host = raw.getLocalAddress().getHostAddress();
        int port = raw.getPort();
        server.trace("tunnel from node " + node + ", version " + version + " -> " + host + ":" + port);
        if (version < VERSION)
            return;
        byte[] hostField = new byte[16];
        byte[] h = host.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(h, 0, hostField, 0, Math.min(h.length, 15));
        Wire.Out reply = new Wire.Out();
        reply.writeInt(VERSION).writeInt(port).writeBytes(hostField);
        Tunnel t = new Tunnel(raw);
        String key = key(server, host, port);
        OPEN.put(key, t);
        try {
            OutputStream out = raw.getOutputStream();
            out.write(reply.toByteArray());
            out.flush();
            while (!t.done.await(200, TimeUnit.MILLISECONDS) && !raw.isClosed()) {
                // the socket belongs to the statement that takes it
            }
        } finally {
            OPEN.remove(key, t);
        }
    }

    /** The open tunnel answered as host:port by this server, taken out of the list; null if none. */
    static Tunnel take(StandInServer server, String host, int port) {
        return OPEN.remove(key(server, host, port));
    }

    /** Closes the socket and lets the handshake thread end. */
    void finished() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignored
        }
        done.countDown();
    }
}
