import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Starts the real MIDlet in MicroEmulator (headless, in-process) and works it as a player would:
 * keys through the MIDlet's own key calls, soft keys through its command call. Frames run either
 * in the MIDlet's own thread (real time) or, once {@link #takeOver()} has stopped that thread,
 * through the same per-frame calls GameMIDlet.run makes, with simulated frame times.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public final NCAABasketball midlet;
    private int total;

    private Phone(NCAABasketball midlet) {
        this.midlet = midlet;
    }

    /** Starts the game as the emulator's launcher would; record stores are files under dir. */
    public static Phone start(String rmsDir) throws Exception {
        GameMIDlet before = GameMIDlet.getInstance();
        if (before != null) {
            // A second start in this JVM: the first MIDlet's loop stops (the game's statics are
            // shared), MicroEmulator forgets the record-store folder it kept, and the speed and
            // level are as at class load, so that throughStart waits for the new menu.
            new Phone((NCAABasketball) before).takeOver();
            field(org.microemu.app.Config.class, "meHome").set(null, null);
            SettingsStore.setSpeed(5);
            SettingsStore.level = 0;
        }
        System.setProperty("user.home", rmsDir);
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "NCAABasketball"});
        long end = System.currentTimeMillis() + 20000;
        while (GameMIDlet.getInstance() == before || GameMIDlet.getInstance() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("MIDlet did not start");
            Thread.sleep(20);
        }
        return new Phone((NCAABasketball) GameMIDlet.getInstance());
    }

    /** Answers the sound question with the Yes or No soft key and waits for the main menu. */
    public Phone throughStart(boolean sound) throws Exception {
        waitFor(new Cond() { public boolean holds() throws Exception { return command(sound ? "startCommand" : "exitCommand") != null; } });
        midlet.commandAction(command(sound ? "startCommand" : "exitCommand"), null);
        waitFor(new Cond() { public boolean holds() { return SettingsStore.getSpeed() == 0 && SettingsStore.level == 3; } });
        return this;
    }

    private Command command(String name) throws Exception {
        return (Command) field(GameMIDlet.class, name).get(midlet);
    }

    public interface Cond { boolean holds() throws Exception; }

    public void waitFor(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** Presses and releases a key as the phone's canvas reports them. */
    public void press(int keyCode) throws Exception {
        midlet.keyPressed(keyCode);
        settle();
        midlet.keyReleased(keyCode);
        settle();
    }

    public void softKey(Command c) throws Exception {
        midlet.commandAction(c, null);
        settle();
    }

    private void settle() throws Exception {
        if (owned) frames(3, 40); else Thread.sleep(150);
    }

    private boolean owned;

    /** Stops the MIDlet's own loop, so that the test runs the frames. */
    public void takeOver() throws Exception {
        Thread t = (Thread) field(GameMIDlet.class, "gameThread").get(midlet);
        field(GameMIDlet.class, "exitRequested").setBoolean(midlet, true);
        field(GameMIDlet.class, "destroyed").setBoolean(midlet, true);
        t.join(5000);
        field(GameMIDlet.class, "exitRequested").setBoolean(midlet, false);
        field(GameMIDlet.class, "destroyed").setBoolean(midlet, false);
        owned = true;
    }

    /** Runs n frames of ms milliseconds each, as one pass of GameMIDlet.run's loop does. */
    public void frames(int n, int ms) throws Exception {
        Method select = GameMIDlet.class.getDeclaredMethod("selectScene");
        select.setAccessible(true);
        Field current = field(GameMIDlet.class, "currentListener");
        for (int i = 0; i < n; i++) {
            total += ms;
            CanvasListener l = (CanvasListener) select.invoke(midlet);
            current.set(midlet, l);
            if (l == null) continue;
            l.start();
            CanvasListener next = (CanvasListener) select.invoke(midlet);
            if (l != next) {
                if (next != null) next.stop();
                current.set(midlet, next);
                l = next;
            } else if (l == midlet.menuScene) {
                midlet.onGameReady();
            }
            if (l == null) continue;
            if (l != midlet) midlet.updateGame(ms, total);
            l.onPointerPressed(ms, total);
            midlet.repaint();
        }
    }

    static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
