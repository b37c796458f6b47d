/*
 * Drives HighScoreManager's Top 25 commands over HTTPS and checks each request line it sends and
 * the fields each reply leaves behind. A loopback HttpsServer uses the TLS context from
 * Top25Server and is reached through that class's tunnelling front port. It records every request
 * as "METHOD host/path body" in requests and answers with the oldest string in replies. Each step
 * queues replies, triggers a command through sendRequest, waits for the queue to drain and
 * netThread to clear, then compares requests in order and reads the manager's private fields by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.SSLContext;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The Top 25 requests and replies on the real network path: HighScoreManager talks over
 * HTTPS, through the stand-in's proxy port and certificate, to a recording server on loopback
 * that answers with the replies given here.
 */
public class Top25ProtocolTest {
    private HttpsServer server;
    private ServerSocket front;
    private final Vector<String> requests = new Vector<String>(), replies = new Vector<String>();
    /**
     * While requests.size() equals held, the handler parks before replying. At 0 it never matches,
     * since the size is at least 1 once a request is recorded.
     */
    private volatile int held;                                       // the request whose reply waits
    private HighScoreManager hsm;

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        front.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void requestsAndReplies() throws Exception {
        File stub = Files.createTempDirectory("stub").toFile();
        // Compiles Top25Server into a fresh temp folder and loads it, so its static tls and front
        // helpers can be called by reflection. The key store path is in that new folder, so tls
        // has keytool create it.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", stub.getPath(), "stubs/Top25Server.java");
        Class<?> top25 = new URLClassLoader(new URL[] {stub.toURI().toURL()}).loadClass("Top25Server");
        String keys = stub + "/top25.p12";
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator((SSLContext) top25.getMethod("tls", String.class).invoke(null, keys)));
        server.createContext("/", ex -> {
            // Scanner with the "\\A" delimiter reads the whole body as one token.
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + " "
                + new java.util.Scanner(ex.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next());
            while (requests.size() == held) LockSupport.parkNanos(10000000);
            // Replies are used first in, first out, one per request, so a step must queue exactly
            // as many replies as the requests its command leads to.
            byte[] out = replies.remove(0).getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Port 0 lets the front socket take a free port; its connections are tunnelled to the
        // HTTPS server's port.
        front = (ServerSocket) top25.getMethod("front", int.class, int.class).invoke(null, 0, server.getAddress().getPort());
        Phone.top25(front.getLocalPort(), keys);
        Phone p = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        hsm = (HighScoreManager) p.midlet.board;
        String ver = "&aid=YOUR_APP_ID&ver=V";                       // V: whatever version the phone reports
        GameResources g = p.game;
        String team = g.teamData[g.recordBook.focusIndex].name;
        // These records come back in the report: the points give T-0-C-0 40 with the team as
        // T-0-C-1, the -1 entry gives chips=25, and index 2 gives T-2-C-0 14.
        hsm.record(0, new int[] {g.recordBook.focusIndex, 40}, null);
        hsm.record(-1, new int[] {25}, null);
        hsm.record(2, new int[] {14}, null);

        set("userName", "ANN");
        set("m_passurl", "555");
        send(1, "{\"retc\":0}");
        assertEquals("POST mobile.gamestudio.example/services/createAccount un=ANN&ph=555&phc=1&l=en&c=US" + ver + "&did=0",
            next());
        assertEquals(8, get("state"));                               // "Account created for ANN."

        set("m_passstr", "1234");
        // A success reply without "tok" still ends on the error screen, with serverError 10204 and
        // no token stored.
        send(2, "{\"retc\":0}");                                      // no token
        assertEquals("POST mobile.gamestudio.example/services/login un=ANN&pin=1234" + ver, next());
        assertEquals(7, get("state"));
        assertEquals(10204, get("serverError"));
        assertNull(get("m_token"));

        // Three replies, because a successful login leads to a reportStats request and then a
        // getLeaderBoard request.
        send(2, "{\"retc\":0,\"tok\":\"abc\"}",                       // login, then reportStats and getLeaderBoard
            "{\"retc\":0}",
            "{\"retc\":0,\"hotc\":\"Hot\",\"gchips\":900,\"chips\":25,\"cn\":2,\"cd\":3,"
                + "\"T-0\":{\"cols\":3,\"rows\":2,\"users\":4,\"userrank\":2,\"table\":[{\"rank\":[1,2]},{\"user\":[\"Kansas\",\"" + team + "\"]},{\"T-0-C-0\":[90,40]}]},"
                + "\"T-2\":{\"cols\":3,\"rows\":1,\"users\":1,\"userrank\":1,\"table\":[{\"rank\":[1]},{\"user\":[\"ANN\"]},{\"T-2-C-0\":[14]}]},"
                + "\"chipsleaders\":{\"cols\":3,\"rows\":1,\"users\":2,\"userrank\":1,\"table\":[{\"rank\":[1]},{\"user\":[\"ANN\"]},{\"chips\":[25]}]}}");
        assertEquals("abc", get("m_token"));
        // The login line is dropped unchecked; the two requests after it are compared.
        requests.remove(0);
        String report = next();
        String head = "POST mobile.gamestudio.example/services/reportStats tok=abc" + ver + "&ucnt=1&ngame=1&chips=25&data=";
        assertEquals(head, report.substring(0, head.length()));
        // The data runs unescaped to the end of the body, with only spaces written as %20. The
        // last check confirms that serialize rebuilds the same text.
        JsonNode data = JsonNode.parse(report.substring(head.length()).replace("%20", " "));
        JsonNode t0 = data.find("T-0", false);
        assertEquals(40, ((JsonNode) t0.find("T-0-C-0", false).value).value);
        assertEquals(team, ((JsonNode) t0.find("T-0-C-1", false).value).value);
        assertEquals("1w", data.find("interval", false).value);
        assertEquals(14, ((JsonNode) data.find("T-2-C-0", false).value).value);
        assertEquals(report.substring(head.length()), data.serialize());
        assertEquals("POST mobile.gamestudio.example/services/getLeaderBoard &tok=abc" + ver
            + "&maxtop=25&maxadj=1&table=T-0,T-1,T-2,T-3,T-4,T-5", next());
        assertEquals(-3, get("state"));                              // the list of leaderboards
        // Indexed [table][row][rank, user, value]; index 6 holds chipsleaders. rows[0][2] stays
        // empty because T-0 has only 2 rows.
        String[][][] rows = (String[][][]) get("tableRows");
        assertEquals("2 " + team + " 40", rows[0][1][0] + " " + rows[0][1][1] + " " + rows[0][1][2]);
        assertNull(rows[0][2][0]);
        assertEquals("1 ANN 14", rows[2][0][0] + " " + rows[2][0][1] + " " + rows[2][0][2]);
        assertNull(rows[1][0][0]);                                   // T-1 left out of the reply
        assertEquals("1 ANN 25", rows[6][0][0] + " " + rows[6][0][1] + " " + rows[6][0][2]);
        // From T-0: cols 3, rows 2, users 4, userrank 2.
        assertEquals("[3, 2, 4, 2]", java.util.Arrays.toString(((int[][]) get("tableStats"))[0]));
        // After the successful report, the game count and the team's rank points read 0.
        assertEquals("Hot 900 25 0 0", get("hotMsg") + " " + get("chipsTotal") + " " + get("totalChips") + " "
            + get("gameCount") + " " + g.rankPoints.getPoints(g.recordBook.focusIndex));

        // The closing brace is missing, so the reply cannot be parsed.
        send(4, "{\"retc\":0");                                       // a broken reply: the error screen
        assertEquals(7, get("state"));
        // The broken step's request line is not checked, so it is discarded.
        requests.clear();
        send(4, "{\"retc\":0}", "{\"retc\":0,\"hotc\":\"Again\"}");    // and the next request goes through
        assertEquals(-3, get("state"));
        assertEquals("Again", get("hotMsg"));
        // An empty msg, a zero-row table with an empty array, and an empty T-3 object still lead
        // to the list screen.
        send(4, "{\"retc\":0}",                                        // an empty string, array and object
            "{\"retc\":0,\"msg\":\"\",\"hotc\":\"Quiet\",\"T-1\":{\"cols\":3,\"rows\":0,\"table\":[]},\"T-3\":{},\"cn\":2,\"cd\":3}");
        assertEquals(-3, get("state"));
        assertEquals("Quiet 2 3", get("hotMsg") + " " + get("cashAmount") + " " + get("cashDaily"));

        // retc 100 also clears the stored user name and token.
        send(4, "{\"retc\":100,\"msg\":\"Gone\"}");                   // the server forgets the account
        assertEquals(7, get("state"));
        assertEquals("Gone", get("message"));
        assertNull(get("userName"));
        assertNull(get("m_token"));

        p.toRow(2);
        p.press(Phone.FIRE);                                          // National Top 25, now on screen
        // A state of 0 means the screen has been shown.
        Phone.waitFor(() -> (Integer) get("state") == 0);
        set("userName", "ANN");
        requests.clear();
        held = 2;                                                     // the report chained after the login waits
        replies.add("{\"retc\":0,\"tok\":\"abc\"}");
        replies.add("{\"retc\":0}");
        Phone.call(hsm, "sendRequest", 2);
        Phone.waitFor(() -> requests.size() == 2);
        // Cancel is pressed while the report chained after the login is still waiting for its
        // reply.
        p.press(Phone.LEFT_SOFT);                                     // Cancel on the "Sending" screen
        held = 0;
        Phone.waitFor(() -> replies.isEmpty());
        // Gives any further request time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(2, requests.size());                             // the cancelled report leads to nothing more
        assertEquals(-1, get("lastState"));                           // the community menu
    }

    /** Sends one request (and those it leads to) and waits for the last reply to be handled. */
    private void send(int cmd, String... answers) throws Exception {
        for (String a : answers) replies.add(a);
        Phone.call(hsm, "sendRequest", cmd);
        // Waits at most 500 × 10 ms, about 5 s, for every queued reply to be taken and netThread
        // to be cleared, then 100 ms more for the reply to be applied.
        for (int i = 0; i < 500 && (!replies.isEmpty() || get("netThread") != null); i++) Thread.sleep(10);
        Thread.sleep(100);
    }

    /** The next request the server got, its version value replaced by V. */
    private String next() {
        // Only the first ver value is replaced, so the expected strings can use V whatever version
        // the phone sends.
        return requests.remove(0).replaceFirst("&ver=[^&]*", "&ver=V");
    }

    private Object get(String name) throws Exception {
        return Phone.field(HighScoreManager.class, name).get(hsm);
    }

    private void set(String name, Object v) throws Exception {
        Phone.field(HighScoreManager.class, name).set(hsm, v);
    }
}
