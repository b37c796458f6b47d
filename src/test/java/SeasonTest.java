import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 4: seasons and the tournament, played through the real MIDlet (matches ended by their clock). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest {
    /**
     * Shared by all tests, which run in name order. Each starts at the main menu with no season
     * running, and seedFollowsTheWinsAfterTenGames sets that state again at its end.
     */
    static Phone phone;
    static GameResources game;
    static final int KENTUCKY = 40, TENNESSEE = 42, LOUISVILLE = 11; // partner Tennessee, rival Louisville

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        game = phone.game;
    }

    /** From the main menu (no season running): Season -> choose team -> Start Season -> match. */
    static void newSeason(int team) throws Exception {
        phone.press(Phone.DOWN, Phone.FIRE);           // Season: level 2 jumps on setting 5
        assertEquals(5, SettingsStore.level);
        // Up to 64 LEFTs cycle the team choice until seasonTeam matches; the assert after Start
        // Season catches a team never reached.
        for (int i = 0; i < 64 && game.recordBook.seasonTeam != team; i++) phone.press(Phone.LEFT);
        phone.press(Phone.DOWN, Phone.FIRE);           // Start Season
        assertEquals(30, SettingsStore.level);
    }

    /** Ends the running match by its clock with the human team winning or losing; then the screens
     *  that follow are passed with FIRE up to the result (21) and left with Back twice. */
    static List<Integer> finish(boolean win) throws Exception {
        // texts holds only the screens after this match.
        texts.clear();
        phone.untilPlay();
        phone.endMatch(win);
        List<Integer> seen = new ArrayList<Integer>();
        // Records each level before FIRE leaves it; at most 10 screens before the result (21).
        for (int i = 0; i < 10 && SettingsStore.level != 21; i++) {
            seen.add(SettingsStore.level);
            phone.frames(3);                           // the screen paints (overlays included)
            texts.add(DialogPanel.savedTitle);
            phone.press(Phone.FIRE);
        }
        assertEquals(21, SettingsStore.level);
        phone.press(Phone.LEFT_SOFT);                  // no submit: statistics (29)
        phone.press(Phone.LEFT_SOFT);                  // season menu (4), or main menu when it is over
        return seen;
    }

    static List<String> texts = new ArrayList<String>();

    static SaveState stored() throws Exception {
        // Reads the record as stored, not the one in memory, so the checks prove it was saved.
        RecordStore rs = RecordStore.openRecordStore("SETTINGS", false);
        SaveState s = new SaveState();
        // read returns false on a record it cannot parse.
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
        // Slot 3 is a conference game and slot 2 is not.
        assertEquals(game.teamData[KENTUCKY].conference, game.teamData[r.slots[3]].conference); // 7 conference games
        assertTrue(game.teamData[r.slots[2]].conference != game.teamData[KENTUCKY].conference);
        assertEquals(KENTUCKY, game.players[0].selected);
        assertEquals(LOUISVILLE, game.players[1].selected);

        assertEquals(list(22), finish(true));
        assertEquals(list("Kentucky record: 1-0."), texts);
        assertEquals(4, SettingsStore.level);          // season menu: Record 1-0, Next: ...
        assertEquals(1, stored().gamesPlayed);
        assertEquals(1, stored().wins);
        assertEquals(KENTUCKY, stored().seasonTeam);
        phone.press(Phone.FIRE);                       // Play Next Game
        assertEquals(r.slots[1], game.players[1].selected);
        finish(false);
        assertEquals(2, stored().gamesPlayed);
        assertEquals(1, stored().wins);

        // New Season is row 2 of the season menu.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE); // New Season -> Are you sure?
        assertEquals(6, SettingsStore.level);
        phone.press(Phone.LEFT_SOFT);                  // No: the season stays
        assertEquals(4, SettingsStore.level);
        assertEquals(2, game.recordBook.gamesPlayed);
        // The cursor is still on New Season, so FIRE asks again.
        phone.press(Phone.FIRE);
        assertEquals(6, SettingsStore.level);
        phone.press(Phone.FIRE);                       // Yes: choose a team again
        assertEquals(5, SettingsStore.level);
        // Setting 5 is 1 once no season runs, so Season opens the team choice directly.
        assertEquals(1, SettingsStore.getSetting(5));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, SettingsStore.level);
    }

    /** From the season menu (4): plays the next game and returns the screens after it. */
    static List<Integer> next(boolean win) throws Exception {
        assertEquals(4, SettingsStore.level);
        phone.press(Phone.FIRE);                       // Play Next Game
        return finish(win);
    }

    /** At the season menu: the record book as if the first games had been played and won. */
    static void played(int games, int wins) {
        // The fields are bytes, hence the casts.
        game.recordBook.gamesPlayed = (byte) games;
        game.recordBook.wins = (byte) wins;
    }

    @Test
    public void winningSeasonIsSeededAndWinsTheTitle() throws Exception {
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(true));
        // After 9 of 9, the next win makes 10-0, as the text below shows.
        played(9, 9);
        assertEquals(list(22, 24), next(true));        // selection: the seed
        assertEquals(list("Kentucky record: 10-0.\\nOutlook: Top seed contender",
            "Your team is a #1 seed in the NCAA Tournament!"), texts);
        assertEquals(list(23), next(true));
        assertEquals("You advance to the Second Round!", texts.get(0));
        // Moves the book to 13 played, all won. The next win is followed by screens 23 and 26.
        played(13, 13);
        assertEquals(list(23, 26), next(true));        // and the other semifinal
        assertEquals("You advance to the Final Four!", texts.get(0));
        played(15, 15);
        assertEquals(list(27), next(true));            // champion, with the trophy
        assertEquals(list("The Kentucky Wildcats are the National Champions!"), texts);
        assertEquals(3, SettingsStore.level);
    }

    @Test
    public void losingSeasonsEndOutsideOrEarlyInTheTournament() throws Exception {
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(false));
        // 0 of 9, then a loss: 0-10.
        played(9, 0);
        assertEquals(list(22, 25, 26, 27), next(false)); // season over, Final Four, champion
        assertEquals("Kentucky record: 0-10.\\nOutlook: Not in contention", texts.get(0));
        assertEquals("Your team did not make the NCAA Tournament.", texts.get(1));
        assertTrue(texts.get(3).indexOf("Kentucky") < 0);
        assertEquals(3, SettingsStore.level);
        newSeason(KENTUCKY);
        assertEquals(list(22), finish(true));
        played(9, 9);
        next(true);
        // A first-round loss ends the season, followed by the Final Four and champion screens.
        assertEquals(list(28, 26, 27), next(false));   // eliminated in the first round
        assertEquals("Your tournament run is over. Great season!", texts.get(0));
        assertEquals(3, SettingsStore.level);
    }

    /** The seed after ten games follows the wins: 10 -> 1, 9 -> 2-4, 8 -> 3-6, 7 -> 6-10, 6 -> 11-15
     *  or none, 5 -> 15-16 or none, fewer -> none; no seed ends the season. */
    @Test
    public void seedFollowsTheWinsAfterTenGames() throws Exception {
        // Indexed by wins. By the check below, fewer than 7 wins pass with seed -1, and 7 or more
        // must fall within the row's range; the {0, 0} rows only serve the -1 case.
        int[][] seeds = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {15, 16}, {11, 15}, {6, 10}, {3, 6}, {2, 4}, {1, 1}};
        SaveState r = game.recordBook;
        for (int wins = 0; wins <= 10; wins++) {
            // One win count maps to a range of seeds, so each count is tried 30 times.
            for (int i = 0; i < 30; i++) {
                boolean win = wins > 0;
                r.gamesPlayed = 9;
                // wins - 1 before a 1-0 win gives wins; for 0, a 0-1 loss keeps 0.
                r.wins = (byte) (win ? wins - 1 : 0);
                // Reset on each pass, since advanceSeason sets it when no seed is given.
                r.seasonOver = false;
                game.userTeam.score = win ? 1 : 0;
                game.cpuTeam.score = win ? 0 : 1;
                // Called directly, without playing a match, to take one step of the season.
                phone.midlet.advanceSeason();
                assertEquals(10, r.gamesPlayed);
                assertEquals(wins, r.wins);
                assertEquals(r.seed == -1, r.seasonOver);
                // Setting 5 must follow seasonOver: 1 when the season has ended.
                assertEquals(r.seasonOver ? 1 : 0, SettingsStore.getSetting(5));
                assertTrue(r.seed == -1 && wins < 7 || r.seed >= seeds[wins][0] && r.seed <= seeds[wins][1]);
                assertEquals(r.seed, stored().seed);
            }
        }
        r.seasonOver = true;                               // no season running for the other tests
        SettingsStore.saveSetting(5, 1);
    }

    static <T> List<T> list(T... l) {
        return java.util.Arrays.asList(l);
    }
}
