import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;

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
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void createsAnAccountSubmitsReadsTheBoardsAndLogsOut() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Top25Server.java", "" + port)
            .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        new Thread() { public void run() { try { for (String l; (l = out.readLine()) != null;) log.add(l); } catch (Exception e) { } } }.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Phone p = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        p.takeOver();
        while (log.isEmpty()) Thread.sleep(50);                         // the stand-in listens
        GameResources g = p.midlet.getResources();
        String team = g.teamData[g.recordBook.focusIndex].name;
        p.midlet.board.record(0, new int[] {g.recordBook.focusIndex, 40}, null);   // as a won match does

        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // National Top 25
        p.frames(5, 40);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // Submit Scores: no account yet
        p.press(Phone.FIRE);                                            // New Account / Log In
        p.press(Phone.FIRE);                                            // New Account
        p.press(Phone.FIRE);
        type(p, "2#3#2#6");                                             // ADAM
        type(p, "555");                                                 // phone
        until(p, 8);                                                    // "Account created for ADAM."
        assertTrue(text().contains("ADAM"));
        p.press(Phone.FIRE);                                            // on to log in
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // Log In
        p.press(Phone.FIRE);
        type(p, "2#3#2#6");
        String pin = "";
        for (String l : log) if (l.contains("PIN ")) pin = l.substring(l.indexOf("PIN ") + 4).trim();
        type(p, pin);
        until(p, -3);                                                   // the list of leaderboards
        p.press(Phone.FIRE);                                            // All-Time Top 25
        until(p, 4);
        assertTrue(text(), text().contains("1. " + team + ": 40"));
        assertTrue(text(), text().contains("1 of 1"));
        assertEquals(get(p, "hotMsg"), Phone.field(NCAABasketball.class, "statusText").get(p.midlet));

        p.softKey(new Command("Back", Command.BACK, 1));
        p.softKey(new Command("Back", Command.BACK, 1));                                                // the community menu
        p.frames(3, 40);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // Log Out (ADAM)
        p.softKey(new Command("OK", Command.OK, 1));
        p.frames(3, 40);
        assertNull(get(p, "m_token"));

        server.destroy();
        server.waitFor();
        Phone.field(HighScoreManager.class, "m_token").set(p.midlet.board, "t");  // as if logged in
        while (SettingsStore.saveCount != 2) p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // National Top 25
        p.frames(5, 40);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                            // Submit Scores, no server
        until(p, 7);                                                    // the error screen
        assertTrue(text().contains(ResourceLoader.getString(151)));
    }

    /** Keys in the text field (# ends a letter), then OK. */
    static void type(Phone p, String keys) throws Exception {
        for (char c : keys.toCharArray()) p.press(c);
        p.softKey(new Command("OK", Command.OK, 1));
    }

    /** Runs frames until the screen of the given state is shown (the reply comes on its own thread). */
    static void until(Phone p, int state) throws Exception {
        for (int i = 0; i < 250 && ((Integer) get(p, "lastState") != state || (Integer) get(p, "state") != 0); i++) {
            p.frames(1, 40);
            Thread.sleep(20);
        }
        assertEquals(state, get(p, "lastState"));
    }

    static Object get(Phone p, String name) throws Exception {
        return Phone.field(HighScoreManager.class, name).get(p.midlet.board);
    }

    /** The text on the screen. */
    static String text() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] page : (String[][]) Phone.field(DialogPanel.class, "menuLines").get(null))
            for (String line : page) sb.append(line).append(' ');
        return sb.toString();
    }
}
