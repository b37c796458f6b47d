import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: pause a match with the Menu soft key and with the phone's pause, resume it, end it. */
public class PauseTest {
    @Test
    public void pausesResumesAndEndsAMatch() throws Exception {
        Phone p = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        p.takeOver();
        GameResources g = p.midlet.getResources();
        p.press(Phone.FIRE);                                   // Exhibition
        p.press(Phone.FIRE);                                   // Tip Off
        for (int i = 0; i < 30 && g.pendingAction == 0 | g.pendingAction == 240000; i++) {
            p.frames(20, 50);
            if (state(p) == 0) p.press(Phone.FIRE);            // through the tips to the tip-off
        }
        p.frames(40, 50);
        int clock = g.pendingAction;
        assertTrue(clock < 240000);
        p.softKey((Command) Phone.field(NCAABasketball.class, "primaryCommand").get(p.midlet));
        p.frames(40, 50);                                      // the in-game menu; play stands still
        assertEquals(3, SettingsStore.level);
        assertEquals(clock, g.pendingAction);
        p.press(Phone.FIRE);                                   // Resume Game
        p.frames(40, 50);
        assertEquals(0, state(p));
        assertTrue(g.pendingAction < clock);
        clock = g.pendingAction;

        MIDletBridge.getMIDletAccess(p.midlet).pauseApp();     // the phone pauses the MIDlet
        p.frames(3, 40);
        MIDletBridge.getMIDletAccess(p.midlet).startApp();
        p.frames(40, 50);
        assertEquals(3, SettingsStore.level);
        assertEquals(clock, g.pendingAction);

        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                   // End Game
        assertEquals(7, SettingsStore.level);
        p.softKey(new Command("Back", Command.BACK, 1));
        p.frames(5, 40);
        assertEquals(3, SettingsStore.level);
        assertEquals(0, SettingsStore.getCounter(6));         // Resume Game still offered
        p.press(Phone.UP);
        p.press(Phone.UP);
        p.press(Phone.FIRE);                                   // Resume Game
        p.frames(40, 50);
        assertEquals(0, state(p));
        assertEquals(clock, g.pendingAction + 2000, 2000);

        p.softKey((Command) Phone.field(NCAABasketball.class, "primaryCommand").get(p.midlet));
        p.frames(5, 40);
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                   // End Game
        p.softKey(new Command("OK", Command.OK, 1));
        p.frames(5, 40);
        assertEquals(3, SettingsStore.level);
        assertEquals(1, SettingsStore.getCounter(6));         // Resume Game is gone
        System.out.println("end " + SettingsStore.saveCount + " sp " + SettingsStore.getSpeed());
    }

    static int state(Phone p) throws Exception {
        return Phone.field(NCAABasketball.class, "gameState").getInt(p.midlet);
    }
}
