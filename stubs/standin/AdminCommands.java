// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// Administration commands: cluster hosts (16), kill session (27), enter parallel (30), table header
// of a result (31), and the login of a worker connection with a token that enter parallel handed out.
package standin;

import java.net.Socket;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class AdminCommands {
    private AdminCommands() {
    }

    static final byte CMD_GET_HOSTS = 16, CMD_SESSION_KILL = 27, CMD_ENTER_PARALLEL = 30, CMD_GET_TABLEHEADER = 31;

    /** A worker token: the main session that asked for it and how many workers may still log in with it. */
    private static final class Token {
        final StandInServer server;
        final Session.State main;
        final AtomicInteger left;

        Token(StandInServer server, Session.State main, int workers) {
            this.server = server;
            this.main = main;
            this.left = new AtomicInteger(workers);
        }
    }

    private static final Map<Long, Token> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The answer to one of the commands above, for the session st that came in on socket s. */
    static Wire.Reply answer(StandInServer server, Session.State st, Socket s, Wire.Message m) {
        Wire.Reply r = new Wire.Reply();
        try {
            Wire.In d = new Wire.In(m.data);
            switch (m.mode) {
            case CMD_GET_HOSTS:
                hosts(s, d, r);
                break;
            case CMD_SESSION_KILL:
                kill(server, m.data.length >= 8 ? d.readLong() : d.readInt(), r);
                break;
            case CMD_ENTER_PARALLEL:
                enterParallel(server, st, s, d, r);
                break;
            default:
                tableHeader(st, d.readInt(), r);
            }
        } catch (java.io.IOException e) {
            r = new Wire.Reply();
            r.results = 1;
            Results.writeError(r.body, "08007", "Protocol error: command " + m.mode + " not understood: " + e.getMessage());
        }
        return r;
    }

    /**
     * 16: the client names the address it uses; the answer lists the nodes of the cluster, int count
     * + one string per node. The stand-in is a cluster of one node: the address the client reached.
     */
    private static void hosts(Socket s, Wire.In d, Wire.Reply r) throws java.io.IOException {
        d.readString();
        r.body.writeInt(1).writeString(s.getLocalAddress().getHostAddress());
    }

    /** 27: ends another session: its running statement, its socket and its H2 connection. */
    private static void kill(StandInServer server, long id, Wire.Reply r) {
        Session.State target = server.session(id);
        if (target == null) {
            r.results = 1;
            Results.writeError(r.body, "HY000", "Session " + id + " does not exist");
            return;
        }
        server.drop(target);
        try {
            if (target.running != null)
                target.running.cancel();
        } catch (SQLException e) {
            // the statement ends with the connection below
        }
        Session live = target.attachedTo;
        if (live != null)
            live.close();
        try {
            target.h2.close();
        } catch (SQLException e) {
            // already closed
        }
    }

    /**
     * 30: int worker hint and the address the client uses; the answer is the worker count, the token
     * and port + host of each worker. All workers connect to this node; a hint of 0 or less gets one
     * worker per node (one).
     */
    private static void enterParallel(StandInServer server, Session.State st, Socket s, Wire.In d, Wire.Reply r)
            throws java.io.IOException {
        int hint = d.readInt();
        d.readString();
        int n = hint > 0 ? hint : 1;
        long token;
        do {
            token = RANDOM.nextLong();
        } while (token == 0 || TOKENS.containsKey(token));
        TOKENS.put(token, new Token(server, st, n));
        r.body.writeInt(n).writeLong(token);
        for (int i = 0; i < n; i++)
            r.body.writeInt(server.getPort()).writeString(s.getLocalAddress().getHostAddress());
    }

    /**
     * A worker logs in with a token instead of a password: true if enter parallel handed out the token
     * on this server, its main session is still open, the user is that session's user, and not all
     * workers have logged in with it yet.
     */
    static boolean workerLogin(StandInServer server, long token, String user) {
        Token t = TOKENS.get(token);
        if (t == null || t.server != server || server.session(t.main.id) != t.main || user == null
                || !user.equalsIgnoreCase(t.main.user))
            return false;
        return t.left.getAndDecrement() > 0;
    }

    /** 31: the header of an open result (its columns, no rows) as a result set. */
    private static void tableHeader(Session.State st, int handle, Wire.Reply r) throws java.io.IOException {
        Results.Table t = st.results.get(handle);
        r.results = 1;
        if (t == null)
            Results.writeError(r.body, "HY000", "Invalid result set handle " + handle);
        else
            new Results.Table(t.cols).writeResultSet(r.body, Results.HANDLE_ALL_ROWS, 0);
    }
}
