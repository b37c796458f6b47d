import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Job 9: the National Top 25 against the stand-in server (stubs/Top25Server.java, started as a
 * child process on loopback and reached through the JVM proxy settings, as the run does).
 */
public class Top25Test {
    private Process server;
    private final Vector<String> log = new Vector<String>();

    @After
    public void tearDown() throws Exception {
        if (server != null) server.destroy();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void createsAnAccountSubmitsReadsTheBoardsAndLogsOut() throws Exception {
        int port;
        // Binding port 0 gives a free port number; the socket is closed so the child process can
        // listen on it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        String keys = Files.createTempDirectory("tls") + "/top25.p12";
        // This runs the source file directly with the JDK's java launcher, relative to the working
        // directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Top25Server.java", "" + port, keys)
            .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Drains the child's output, so the child does not block on a full pipe and the printed
        // PIN can be read.
        new Thread() { public void run() { try { for (String l; (l = out.readLine()) != null;) log.add(l); } catch (Exception e) { } } }.start();
        Phone.top25(port, keys);
        Phone p = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        Phone.waitFor(() -> log.toString().contains("listening"));      // the stand-in listens
        GameResources g = p.game;
        String team = g.teamData[g.recordBook.focusIndex].name;
        p.midlet.board.record(0, new int[] {g.recordBook.focusIndex, 40}, null);   // as a won match does

        p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);                    // National Top 25
        p.press(Phone.DOWN, Phone.FIRE);                                // Submit Scores: no account yet
        p.press(Phone.FIRE);                                            // New Account / Log In
        p.press(Phone.FIRE);                                            // New Account
        p.press(Phone.FIRE);
        // 2 gives A, # ends the letter, and 3 gives D.
        p.press('2', '#', '3');
        assertEquals("AD", SettingsStore.getLabel(0));
        p.press(Phone.LEFT_SOFT);                                       // Clear: the last letter
        assertEquals("A", SettingsStore.getLabel(0));
        type(p, "3#2#6");                                               // ADAM: the 3 starts a new letter
        type(p, "555");                                                 // phone
        until(p, 8);                                                    // "Account created for ADAM."
        assertTrue(Phone.text().contains("ADAM"));
        p.press(Phone.FIRE);                                            // on to log in
        p.press(Phone.DOWN, Phone.FIRE);                                // Log In
        p.press(Phone.FIRE);
        type(p, "2#3#2#6");
        String pin = "";
        for (String l : log) if (l.contains("PIN ")) pin = l.substring(l.indexOf("PIN ") + 4).trim();
        type(p, pin);
        until(p, -3);                                                   // the list of leaderboards
        p.press(Phone.FIRE);                                            // All-Time Top 25
        until(p, 4);
        assertTrue(Phone.text(), Phone.text().contains("1. " + team + ": 40"));
        assertTrue(Phone.text(), Phone.text().contains("1 of 1"));
        assertEquals(get(p, "hotMsg"), Phone.field(NCAABasketball.class, "statusText").get(p.midlet));

        p.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);                      // the community menu
        p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);                    // Log Out (ADAM)
        p.press(Phone.RIGHT_SOFT);
        assertNull(get(p, "m_token"));

        // With the server stopped and a token set, Submit goes straight to the network and must
        // fail.
        server.destroy();
        server.waitFor();
        Phone.field(HighScoreManager.class, "m_token").set(p.midlet.board, "t");  // as if logged in
        p.toRow(2);
        p.press(Phone.FIRE);                                            // National Top 25
        p.press(Phone.DOWN, Phone.FIRE);                                // Submit Scores, no server
        until(p, 7);                                                    // the error screen
        assertTrue(Phone.text().contains(ResourceLoader.getString(151)));
    }

    /** Keys in the text field (# ends a letter), then OK. */
    static void type(Phone p, String keys) throws Exception {
        for (char c : keys.toCharArray()) p.press(c);
        p.press(Phone.RIGHT_SOFT);
    }

    /** Waits for the screen of the given state (the reply comes on its own thread). */
    static void until(Phone p, int state) throws Exception {
        // Waits for the screen of the given state with no request running.
        Phone.waitFor(() -> (Integer) get(p, "lastState") == state && (Integer) get(p, "state") == 0);
    }

    static Object get(Phone p, String name) throws Exception {
        return Phone.field(HighScoreManager.class, name).get(p.midlet.board);
    }

}
