import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the real MIDlet in MicroEmulator (headless, in-process) and works it as a player would:
 * keys go through the phone's display to the game's canvas with the codes MicroEmulator sends (the
 * soft keys as -6 and -7), the MIDlet's own thread runs every frame, and the test waits, with a
 * bound, for what it expects.
 */
public class Phone {
    /**
     * The directional and fire key codes that MicroEmulator sends; the soft keys are -6 (left) and
     * -7 (right).
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public final NCAABasketball midlet;
    public final GameResources game;

    private Phone(NCAABasketball midlet) {
        this.midlet = midlet;
        this.game = midlet.getResources();
    }

    /**
     * Starts the game as the emulator's launcher would; record stores are files under rmsDir. A
     * second start in this JVM is a new launch: the phone closes the first MIDlet if it still runs,
     * MicroEmulator forgets the record-store folder it kept, and the game's statics (shared in this
     * JVM) are as at class load, so that throughStart waits for the new menu.
     */
    public static Phone start(String rmsDir) throws Exception {
        // The previous launch's instance, if any; the wait below detects the new launch by its
        // instance being a different object.
        GameMIDlet before = GameMIDlet.getInstance();
        if (before != null) {
            if (running(before)) {
                // Only a MIDlet whose loop still runs is destroyed; after Exit the loop has
                // already ended.
                MIDletBridge.getMIDletAccess(before).destroyApp(true);
            }
            // Clearing this static makes MicroEmulator read the record-store folder again from the
            // user.home set below. Without it, the new launch would use the old folder.
            field(org.microemu.app.Config.class, "meHome").set(null, null);
            // These statics live on in this JVM. throughStart waits for speed 0 and level 3, so
            // left-over values would satisfy it before the new menu is up.
            SettingsStore.setSpeed(5);
            SettingsStore.level = 0;
            Arrays.fill((int[]) field(SettingsStore.class, "settingValues").get(null), 0);
        }
        // Set before Headless.main, which takes the record-store location from it.
        System.setProperty("user.home", rmsDir);
        // --usesystemclassloader loads the game with the test's class loader, so SettingsStore and
        // the other classes read here are the game's own.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "NCAABasketball"});
        waitFor(() -> GameMIDlet.getInstance() != before && GameMIDlet.getInstance() != null);
        return new Phone((NCAABasketball) GameMIDlet.getInstance());
    }

    /** Answers the sound question with the Yes (right) or No (left) soft key; waits for the main menu. */
    public Phone throughStart(boolean sound) throws Exception {
        // The soft-key answer is only handled once the MIDlet has added its commands; a press
        // before that would be lost.
        waitFor(() -> field(GameMIDlet.class, "commandsAdded").getBoolean(midlet));
        press(sound ? RIGHT_SOFT : LEFT_SOFT);
        waitFor(() -> SettingsStore.getSpeed() == 0 && SettingsStore.level == 3);
        return this;
    }

    public interface Cond { boolean holds() throws Exception; }

    /** Waits up to 30 s for c to hold, then for two more frames. */
    public static void waitFor(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
        Thread.sleep(80);
    }

    /**
     * Waits for n passes of the MIDlet's own loop (each starts by taking the time of its frame), or
     * for the loop to end.
     */
    public void frames(int n) throws Exception {
        // lastTime changes once at the start of each pass. Two passes inside one 5 ms poll count
        // once, so at least n passes have run when this returns.
        Field last = field(GameMIDlet.class, "lastTime");
        long seen = last.getLong(midlet);
        // The bound grows with n: n = 3 allows 10.3 s.
        long end = System.currentTimeMillis() + 10000 + 100 * n;
        // Ends early when the loop stops, so a key that exits the game does not time out here.
        while (n > 0 && running(midlet)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the loop stands still");
            Thread.sleep(5);
            long now = last.getLong(midlet);
            if (now != seen) {
                seen = now;
                n--;
            }
        }
    }

    /** Whether the MIDlet's own loop runs (it ends when the game exits or the phone closes it). */
    private static boolean running(GameMIDlet m) throws Exception {
        Thread loop = (Thread) field(GameMIDlet.class, "gameThread").get(m);
        return loop != null && loop.isAlive();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses a key, holds it for n frames and lets it go, as the phone reports keys to the canvas. */
    public void hold(int keyCode, int n) throws Exception {
        display().keyPressed(keyCode);
        frames(n);
        if (running(midlet)) {                                   // else the key ended the game
            display().keyReleased(keyCode);
            frames(3);
        }
    }

    public void press(int... keyCodes) throws Exception {
        // Each key takes 3 passes held and 3 after release, so at least 6 passes per key.
        for (int k : keyCodes) hold(k, 3);
    }

    /** Moves the menu cursor to the given row with UP and DOWN. */
    public void toRow(int row) throws Exception {
        // SettingsStore.saveCount is read as the cursor row. At most 10 presses are made; a row
        // the cursor cannot reach throws below.
        for (int i = 0; i < 10 && SettingsStore.saveCount != row; i++) press(SettingsStore.saveCount > row ? UP : DOWN);
        if (SettingsStore.saveCount != row) throw new AssertionError("the cursor stays on row " + SettingsStore.saveCount);
    }

    /** NCAABasketball's state: 0 the match, 1 its loading screen, 3 the menus. */
    public int state() throws Exception {
        // The field is a byte, so getByte is used; getInt would fail on it.
        return field(NCAABasketball.class, "gameState").getByte(midlet);
    }

    /** Waits for a match to start and its clock to run; FIRE passes the pages before the tip-off. */
    public void untilPlay() throws Exception {
        waitFor(() -> state() == 0);
        // The clock is 0 or 240000 until play begins. FIRE is pressed up to 20 times to pass the
        // pages before the tip-off.
        for (int i = 0; i < 20 && (game.gameClock == 0 || game.gameClock == 240000); i++) press(FIRE);
        if (game.gameClock == 240000) throw new AssertionError("the clock does not run");
    }

    /**
     * Ends the match in play by its clock, the human team winning or losing, and passes its last
     * pages with FIRE, up to the screen that follows the match.
     */
    public void endMatch(boolean win) throws Exception {
        for (int i = 0; i < 50 && SettingsStore.level == 30; i++) {
            // Scores and clock are set again before every press, so the game cannot overwrite them
            // before the clock runs out. A 40-0 score decides the winner.
            game.userTeam.score = win ? 40 : 0;
            game.cpuTeam.score = win ? 0 : 40;
            if (game.gameClock > 1) game.gameClock = 1;
            press(FIRE);
        }
        if (SettingsStore.level == 30) throw new AssertionError("the match does not end");
    }

    /** The rows the menu list shows now (DialogPanel's wrapped item lines, joined). */
    static String rows() throws Exception {
        String[][] lines = (String[][]) field(DialogPanel.class, "itemLines").get(null);
        int n = (Integer) field(DialogPanel.class, "itemCount").get(null);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n; i++) {
            // A row's wrapped lines are joined with single spaces, and every row, the last
            // included, ends with '|'.
            for (int j = 0; j < lines[i].length; j++) b.append(j == 0 ? "" : " ").append(lines[i][j]);
            b.append('|');
        }
        return b.toString();
    }

    /** The text of the message box shown now, its lines joined with spaces. */
    static String text() throws Exception {
        StringBuffer b = new StringBuffer();
        // Every line is followed by a space, so the text ends with one.
        for (String[] page : (String[][]) field(DialogPanel.class, "menuLines").get(null))
            for (String line : page) b.append(line).append(' ');
        return b.toString();
    }

    /**
     * Points the game's HTTPS requests at a Top 25 server on this machine, as the README's run
     * does: through the proxy on that port, trusting the certificate in the key store.
     */
    static void top25(int port, String keys) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + port);
        System.setProperty("javax.net.ssl.trustStore", keys);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** A field of the game, for reading or setting. */
    static Field field(Class c, String name) throws Exception {
        // getDeclaredField finds only fields declared in c itself. Callers pass the declaring
        // class, e.g. GameMIDlet for lastTime.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls a method of the game by its name. */
    static Object call(Object o, String name, Object... args) throws Exception {
        // Returns the first declared method with that name and argument count. Inherited methods
        // are not searched, and overloads with equal counts are not told apart.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
