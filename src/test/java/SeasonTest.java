import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 4: seasons and the tournament, played through the real MIDlet (matches ended by their clock). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest {
    static Phone phone;
    static GameResources game;
    static Command BACK;
    static final int KENTUCKY = 40, TENNESSEE = 42, LOUISVILLE = 11; // partner Tennessee, rival Louisville

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        phone.takeOver();
        BACK = new Command("Back", Command.BACK, 1);
        game = phone.midlet.getResources();
    }

    /** From the main menu (no season running): Season -> choose team -> Start Season -> match. */
    static void newSeason(int team) throws Exception {
        press(Phone.DOWN);
        press(Phone.FIRE);                             // Season: level 2 jumps on setting 5
        assertEquals(5, SettingsStore.level);
        for (int i = 0; i < 64 && game.recordBook.timer != team; i++) press(Phone.LEFT);
        press(Phone.DOWN);
        press(Phone.FIRE);                             // Start Season
        assertEquals(30, SettingsStore.level);
    }

    /** Ends the running match by its clock with the human team winning or losing; then the screens
     *  that follow are passed with FIRE up to the result (21) and left with Back twice. */
    static List<Integer> finish(boolean win) throws Exception {
        texts.clear();
        frames(60, 40);                                // the loading screen
        for (int i = 0; i < 2000 && SettingsStore.level == 30; i++) {
            game.ballHolder.score = win ? 40 : 0;
            game.activePlayer.score = win ? 0 : 40;
            if (game.pendingAction > 1) game.pendingAction = 1;
            press(Phone.FIRE);
        }
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < 10 && SettingsStore.level != 21; i++) {
            seen.add(SettingsStore.level);
            frames(3, 40);                             // the screen paints (overlays included)
            texts.add(DialogPanel.savedTitle);
            press(Phone.FIRE);
        }
        assertEquals(21, SettingsStore.level);
        softKey(BACK);                                 // no submit: statistics (29)
        softKey(BACK);                                 // season menu (4), or main menu when it is over
        return seen;
    }

    static List<String> texts = new ArrayList<String>();

    static void frames(int n, int ms) throws Exception {
        phone.frames(n, ms);
    }

    static void press(int key) throws Exception {
        phone.press(key);
    }

    static void softKey(Command c) throws Exception {
        phone.softKey(c);
    }

    static SaveState stored() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("SETTINGS", false);
        SaveState s = new SaveState();
        assertTrue(s.read(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)))));
        rs.closeRecordStore();
        return s;
    }

    @Test
    public void playsSeasonGamesAndConfirmsANewSeason() throws Exception {
        newSeason(KENTUCKY);
        SaveState r = game.recordBook;
        assertEquals(LOUISVILLE, r.slots[0]);          // rival first, conference partner last
        assertEquals(TENNESSEE, r.slots[9]);
        assertEquals(game.teamData[KENTUCKY].conference, game.teamData[r.slots[3]].conference); // 7 conference games
        assertTrue(game.teamData[r.slots[2]].conference != game.teamData[KENTUCKY].conference);
        assertEquals(KENTUCKY, game.players[0].selected);
        assertEquals(LOUISVILLE, game.players[1].selected);

        assertEquals(list(22), finish(true));
        assertEquals(list("Kentucky record: 1-0."), texts);
        assertEquals(4, SettingsStore.level);          // season menu: Record 1-0, Next: ...
        assertEquals(1, stored().subKind);
        assertEquals(1, stored().kind);
        assertEquals(KENTUCKY, stored().timer);
        press(Phone.FIRE);                       // Play Next Game
        assertEquals(r.slots[1], game.players[1].selected);
        finish(false);
        assertEquals(2, stored().subKind);
        assertEquals(1, stored().kind);

        press(Phone.DOWN);
        press(Phone.DOWN);
        press(Phone.FIRE);                       // New Season -> Are you sure?
        assertEquals(6, SettingsStore.level);
        softKey(BACK);                           // No: the season stays
        assertEquals(4, SettingsStore.level);
        assertEquals(2, game.recordBook.subKind);
        press(Phone.FIRE);
        assertEquals(6, SettingsStore.level);
        press(Phone.FIRE);                       // Yes: choose a team again
        assertEquals(5, SettingsStore.level);
        assertEquals(1, SettingsStore.getSetting(5));
        softKey(BACK);
        assertEquals(3, SettingsStore.level);
    }

    /** From the season menu (4): plays the next game and returns the screens after it. */
    static List<Integer> next(boolean win) throws Exception {
        assertEquals(4, SettingsStore.level);
        press(Phone.FIRE);                             // Play Next Game
        return finish(win);
    }

    @Test
    public void winningSeasonIsSeededAndWinsTheTitle() throws Exception {
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(true));
        for (int g = 2; g <= 9; g++) assertEquals(list(22), next(true));
        assertEquals(list(22, 24), next(true));        // selection: the seed
        assertEquals(list("Kentucky record: 10-0.\\nOutlook: Top seed contender",
            "Your team is a #1 seed in the NCAA Tournament!"), texts);
        String[] rounds = {"Second Round", "Sweet Sixteen", "Elite Eight", "Final Four", "Championship Game"};
        for (int g = 11; g <= 15; g++) {
            assertEquals(g == 14 ? list(23, 26) : list(23), next(true));
            assertEquals("You advance to the " + rounds[g - 11] + "!", texts.get(0));
        }
        assertEquals(list(27), next(true));            // champion, with the trophy
        assertEquals(list("The Kentucky Wildcats are the National Champions!"), texts);
        assertEquals(3, SettingsStore.level);
    }

    @Test
    public void losingSeasonsEndOutsideOrEarlyInTheTournament() throws Exception {
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(false));
        for (int g = 2; g <= 9; g++) assertEquals(list(22), next(false));
        assertEquals(list(22, 25, 26, 27), next(false)); // season over, Final Four, champion
        assertEquals("Kentucky record: 0-10.\\nOutlook: Not in contention", texts.get(0));
        assertEquals("Your team did not make the NCAA Tournament.", texts.get(1));
        assertTrue(texts.get(3).indexOf("Kentucky") < 0);
        assertEquals(3, SettingsStore.level);
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(true));
        for (int g = 2; g <= 10; g++) next(true);
        assertEquals(list(28, 26, 27), next(false));   // eliminated in the first round
        assertEquals("Your tournament run is over. Great season!", texts.get(0));
        assertEquals(3, SettingsStore.level);
    }

    /** The seed after ten games follows the wins: 10 -> 1, 9 -> 2-4, 8 -> 3-6, 7 -> 6-10, 6 -> 11-15
     *  or none, 5 -> 15-16 or none, fewer -> none; no seed ends the season. */
    @Test
    public void seedFollowsTheWinsAfterTenGames() throws Exception {
        int[][] seeds = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {15, 16}, {11, 15}, {6, 10}, {3, 6}, {2, 4}, {1, 1}};
        SaveState r = game.recordBook;
        for (int wins = 0; wins <= 10; wins++) {
            for (int i = 0; i < 30; i++) {
                boolean win = wins > 0;
                r.subKind = 9;
                r.kind = (byte) (win ? wins - 1 : 0);
                r.active = false;
                game.ballHolder.score = win ? 1 : 0;
                game.activePlayer.score = win ? 0 : 1;
                phone.midlet.advanceSeason();
                assertEquals(10, r.subKind);
                assertEquals(wins, r.kind);
                assertEquals(r.extra == -1, r.active);
                assertEquals(r.active ? 1 : 0, SettingsStore.getSetting(5));
                assertTrue(r.extra == -1 && wins < 7 || r.extra >= seeds[wins][0] && r.extra <= seeds[wins][1]);
                assertEquals(r.extra, stored().extra);
            }
        }
        r.active = true;                               // no season running for the other tests
        SettingsStore.saveSetting(5, 1);
    }

    static <T> List<T> list(T... l) {
        return java.util.Arrays.asList(l);
    }
}
