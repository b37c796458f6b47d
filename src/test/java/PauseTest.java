import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 7: pause a match with the Menu soft key and with the phone's pause, resume it, end it; the
 * soft key still pauses after a match was played to its final score.
 */
public class PauseTest {
    @Test
    public void pausesResumesAndEndsAMatch() throws Exception {
        Phone p = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        GameResources g = p.game;
        // Exhibition from the main menu, then Tip Off as row 0 of the match setup.
        p.press(Phone.FIRE, Phone.FIRE);                       // Exhibition, Tip Off
        p.untilPlay();
        p.endMatch(true);                                      // through Final Score ("Next")
        // Level 21 is the screen that follows a finished match.
        assertEquals(21, SettingsStore.level);
        p.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);             // No, then Back from Personal Bests
        assertEquals(3, SettingsStore.level);

        p.press(Phone.FIRE, Phone.FIRE);
        p.untilPlay();
        p.press(Phone.LEFT_SOFT);                              // Menu: the in-game menu
        assertEquals(3, SettingsStore.level);
        assertTrue(Phone.rows().startsWith("Resume Game|Strategy|End Game|"));
        // The clock counts down, so a running match shows a smaller value later.
        final int clock = g.gameClock;
        // Ten passes of the loop with the in-game menu open must leave the clock unchanged.
        p.frames(10);
        assertEquals(clock, g.gameClock);                  // play stands still
        p.press(Phone.FIRE);                                   // Resume Game
        p.waitFor(() -> g.gameClock < clock);
        assertEquals(0, p.state());

        MIDletBridge.getMIDletAccess(p.midlet).pauseApp();     // the phone pauses the MIDlet
        final int paused = g.gameClock;
        // A wall-clock sleep instead of frames(): while paused the loop may not advance lastTime,
        // and frames would throw after its bound.
        Thread.sleep(500);
        assertEquals(paused, g.gameClock);
        MIDletBridge.getMIDletAccess(p.midlet).startApp();
        // After startApp the game shows the in-game menu instead of play, so the clock must still
        // be at the paused value.
        p.waitFor(() -> SettingsStore.level == 3);
        assertEquals(paused, g.gameClock);

        p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);           // End Game?
        assertEquals(7, SettingsStore.level);
        p.press(Phone.LEFT_SOFT);                              // Back: the match stays
        assertEquals(3, SettingsStore.level);
        // Counter 6 stays 0 while a match can be resumed; it is 1 once the match is ended (see the
        // end of this test).
        assertEquals(0, SettingsStore.getCounter(6));          // Resume Game still offered
        p.press(Phone.UP, Phone.UP, Phone.FIRE);               // Resume Game
        p.waitFor(() -> g.gameClock < paused);
        assertEquals(0, p.state());

        p.press(Phone.LEFT_SOFT);
        p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);           // End Game?
        p.press(Phone.RIGHT_SOFT);                             // OK: the match is over
        assertEquals(3, SettingsStore.level);
        assertEquals(1, SettingsStore.getCounter(6));          // Resume Game is gone
    }
}
