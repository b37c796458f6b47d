import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 8: the four record stores carry the player's choices, season and account across launches. */
public class SaveTest {
    private final String dir;

    public SaveTest() throws Exception {
        dir = Files.createTempDirectory("rms").toString();
    }

    /** A second start of the MIDlet on the same stores, with nothing left over in memory. */
    Phone restart() throws Exception {
        int[] values = (int[]) Phone.field(SettingsStore.class, "settingValues").get(null);
        Arrays.fill(values, 0);
        return Phone.start(dir).throughStart(false);
    }

    @Test
    public void keepsTeamsOptionsAndAccountAcrossAnExit() throws Exception {
        Phone p = Phone.start(dir).throughStart(false);
        p.takeOver();
        p.press(Phone.FIRE);                                  // Exhibition
        p.press(Phone.DOWN);
        p.press(Phone.RIGHT);                                 // Team
        p.press(Phone.DOWN);
        p.press(Phone.RIGHT);                                 // Opponent
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        p.press(Phone.RIGHT);                                 // Court [Away]
        p.softKey(new Command("Back", Command.BACK, 1));
        SaveState book = p.midlet.getResources().recordBook;
        int before = book.difficulty;
        for (int i = 0; i < 3; i++) p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                  // Options
        p.frames(5, 40);
        assertEquals(17, SettingsStore.level);
        p.press(Phone.DOWN);
        p.press(Phone.RIGHT);                                 // Difficulty
        p.softKey(new Command("Back", Command.BACK, 1));
        p.frames(5, 40);
        int[] chosen = {book.focusIndex, book.selectedIndex, book.sideChoice, book.difficulty};
        assertEquals(1, book.sideChoice);
        assertNotEquals(before, book.difficulty);
        p.midlet.getResources().settings.addPoints(4, 37);   // rank points and a career best
        p.midlet.getResources().saveData.recordHits = 12;
        SettingsStore.saveSetting(1, 5);                      // the "settings" store
        Phone.field(HighScoreManager.class, "m_token").set(p.midlet.board, "tk");
        Phone.field(HighScoreManager.class, "hotMsg").set(p.midlet.board, "Hot news");
        p.midlet.board.onGameAction(3);                       // "ml", as after a match
        for (int i = 0; i < 3; i++) p.press(Phone.DOWN);
        p.press(Phone.FIRE);                                  // Exit
        p.midlet.run();                                       // the loop's exit: save and leave

        Phone q = restart();
        SaveState kept = q.midlet.getResources().recordBook;
        assertEquals(Arrays.toString(chosen),
            Arrays.toString(new int[] {kept.focusIndex, kept.selectedIndex, kept.sideChoice, kept.difficulty}));
        assertEquals(kept.difficulty, SettingsStore.getSetting(15));
        assertEquals(37, q.midlet.getResources().settings.getPoints(4));
        assertEquals(12, q.midlet.getResources().saveData.recordHits);
        assertEquals(5, SettingsStore.getSetting(1));
        assertEquals("tk", Phone.field(HighScoreManager.class, "m_token").get(q.midlet.board));
        assertEquals("Hot news", Phone.field(NCAABasketball.class, "statusText").get(q.midlet));
    }

    @Test
    public void rewritesCorruptStores() throws Exception {
        Phone p = Phone.start(dir).throughStart(false);
        p.takeOver();
        int teams = p.midlet.getResources().playerIndex;
        for (String name : new String[] {"SETTINGS", "SCORES", "ml"}) {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
            rs.closeRecordStore();
        }
        Phone q = restart();
        assertEquals(117, size("SETTINGS"));
        assertEquals(4 * teams + 32, size("SCORES"));
        assertEquals(5 * 4 + 3 * 2 + 256 * 2 + 6 * 2 * 4, size("ml"));
        SaveState book = q.midlet.getResources().recordBook;
        assertEquals(q.midlet.findTeamIndex(ResourceLoader.getString(122)), book.focusIndex);
    }

    static int size(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        int n = rs.getRecordSize(1);
        rs.closeRecordStore();
        return n;
    }
}
