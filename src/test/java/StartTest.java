import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** Job 1: the game starts, asks for sound, loads and shows the main menu (level 3). */
public class StartTest {
    @Test
    public void startsIntoMainMenuAndMovesTheCursor() throws Exception {
        Phone phone = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        assertEquals(1, SettingsStore.getSetting(3));
        // Starting must not save the settings; the first cursor move must save exactly once.
        assertEquals(0, SettingsStore.saveCount);
        phone.press(Phone.DOWN);
        assertEquals(1, SettingsStore.saveCount);
    }
}
