/*
 * Checks that choices made through the menus, plus values set directly on the game's objects,
 * survive an exit and a fresh launch on the same record-store folder. A second test fills three
 * stores with a three-byte record and checks that the next launch writes each back at its full
 * length.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 8: the four record stores carry the player's choices, season and account across launches. */
public class SaveTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own empty record-store
     * folder.
     */
    private final String dir;

    public SaveTest() throws Exception {
        dir = Files.createTempDirectory("rms").toString();
    }

    @Test
    public void keepsTeamsOptionsAndAccountAcrossAnExit() throws Exception {
        Phone p = Phone.start(dir).throughStart(false);
        p.press(Phone.FIRE);                                  // Exhibition
        p.press(Phone.DOWN, Phone.RIGHT);                     // Team
        p.press(Phone.DOWN, Phone.RIGHT);                     // Opponent
        p.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT);         // Court [Away]
        // Back leaves the cursor on the main menu's first row, so three DOWNs then reach Options.
        p.press(Phone.LEFT_SOFT);
        SaveState book = p.game.recordBook;
        int before = book.difficulty;
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Options
        assertEquals(17, SettingsStore.level);
        p.press(Phone.DOWN, Phone.RIGHT);                     // Difficulty
        p.press(Phone.LEFT_SOFT);
        // Captured before exit, so the relaunch is compared with what the menus set rather than
        // with defaults.
        int[] chosen = {book.focusIndex, book.selectedIndex, book.sideChoice, book.difficulty};
        assertEquals(1, book.sideChoice);
        // Proves the Difficulty step changed a value, so the comparison after relaunch is not
        // trivially met.
        assertNotEquals(before, book.difficulty);
        p.game.rankPoints.addPoints(4, 37);                     // rank points and a career best
        p.game.personalBests.recordTurnovers = 12;
        SettingsStore.saveSetting(1, 5);                      // the "settings" store
        // The board's token and message are private, so reflection sets them before the store
        // action.
        Phone.field(HighScoreManager.class, "m_token").set(p.midlet.board, "tk");
        Phone.field(HighScoreManager.class, "hotMsg").set(p.midlet.board, "Hot news");
        p.midlet.board.onGameAction(3);                       // "ml", as after a match
        // Options was row 3; three DOWNs reach row 6, Exit, whose loop saves every store before it
        // ends.
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Exit: the loop saves and leaves

        Phone q = Phone.start(dir).throughStart(false);
        SaveState kept = q.game.recordBook;
        assertEquals(Arrays.toString(chosen),
            Arrays.toString(new int[] {kept.focusIndex, kept.selectedIndex, kept.sideChoice, kept.difficulty}));
        assertEquals(kept.difficulty, SettingsStore.getSetting(15));
        assertEquals(37, q.game.rankPoints.getPoints(4));
        assertEquals(12, q.game.personalBests.recordTurnovers);
        assertEquals(5, SettingsStore.getSetting(1));
        assertEquals("tk", Phone.field(HighScoreManager.class, "m_token").get(q.midlet.board));
        assertEquals("Hot news", Phone.field(NCAABasketball.class, "statusText").get(q.midlet));
    }

    @Test
    public void rewritesCorruptStores() throws Exception {
        Phone p = Phone.start(dir).throughStart(false);
        // Read before exit because the expected SCORES size grows by four bytes for each of these.
        int teams = p.game.playerIndex;
        p.toRow(6);
        p.press(Phone.FIRE);                                  // Exit
        // Each store is replaced by one three-byte record, too short to be read back.
        for (String name : new String[] {"SETTINGS", "SCORES", "ml"}) {
            if (Arrays.asList(RecordStore.listRecordStores()).contains(name)) RecordStore.deleteRecordStore(name);
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
            rs.closeRecordStore();
        }
        Phone q = Phone.start(dir).throughStart(false);
        assertEquals(117, size("SETTINGS"));
        assertEquals(4 * teams + 32, size("SCORES"));
        // The expected length adds to 20 + 6 + 512 + 48 = 586 bytes.
        assertEquals(5 * 4 + 3 * 2 + 256 * 2 + 6 * 2 * 4, size("ml"));
        SaveState book = q.game.recordBook;
        assertEquals(q.midlet.findTeamIndex(ResourceLoader.getString(122)), book.focusIndex);
    }

    /**
     * Only record 1 is read; each store keeps its data in that single record.
     */
    static int size(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        int n = rs.getRecordSize(1);
        rs.closeRecordStore();
        return n;
    }
}
