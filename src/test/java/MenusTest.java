/*
 * Drives the strategy, options, help and language menus by key presses on one MIDlet started once
 * for the whole class, and checks menu levels, row texts and stored settings after each step. The
 * tests run in name order and share the phone and its record-store folder, so each must start and
 * end at the main menu (level 3) and later tests inherit earlier choices. Sound starts Off because
 * the start answers No, b_ turns it back Off, and c_ leaves difficulty at Freshman as b_ did. e_
 * replaces the phone with a fresh launch on the same folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5, 6, 10 and 11: strategy, options, help and language menus, through the real MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /**
     * Short aliases for Phone's key codes, so the press sequences read as the player's keys.
     */
    static final int DOWN = Phone.DOWN, UP = Phone.UP, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, FIRE = Phone.FIRE;
    /**
     * The left soft key acts as Back in every menu these tests visit.
     */
    static final int BACK = Phone.LEFT_SOFT;
    /**
     * Kept so e_ can relaunch on the same record stores and see the language saved by the first
     * launch.
     */
    static String dir;
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start points user.home at this folder, so the record stores begin empty for this
        // class.
        dir = Files.createTempDirectory("rms").toString();
        // Answering No to the sound question is why the options list first shows Sound [Off].
        phone = Phone.start(dir).throughStart(false);
    }

    /** Main menu rows: Exhibition, Season, National Top 25, Options, Help, Language, Exit. */
    static void mainItem(int row) throws Exception {
        // Guards the shared-state order: a test that left a submenu open fails here rather than
        // pressing into the wrong screen.
        assertEquals(3, SettingsStore.level);
        // toRow steers by SettingsStore.saveCount, the cursor row, and fails if ten presses do not
        // reach it.
        phone.toRow(row);
        phone.press(FIRE);
    }

    @Test
    public void a_strategyListsAndRatingsThenTipOff() throws Exception {
        mainItem(0);                                    // Exhibition
        phone.press(DOWN, DOWN, DOWN, FIRE);                   // Strategy
        assertEquals(9, SettingsStore.level);
        assertEquals("Offense|Defense|Team Ratings|Opponent Ratings|Tip Off|", Phone.rows());
        phone.press(FIRE);
        assertEquals(13, SettingsStore.level);
        assertEquals("PG [Balanced]|SF [Balanced]|PF [Balanced]|", Phone.rows());
        phone.press(DOWN, RIGHT, DOWN, DOWN);                  // the bars follow rows 0..2 only
        assertEquals("PG [Balanced]|SF [Shoot]|PF [Balanced]|", Phone.rows());
        assertEquals(1, SettingsStore.getSetting(13));
        // Worked: the cursor goes 0, 1 (RIGHT changes SF there), 2, then the last DOWN leaves it
        // on 2, the list's last row.
        assertEquals(2, SettingsStore.saveCount);
        phone.press(LEFT);
        phone.press(BACK);
        // Back keeps the strategy list's cursor on Offense, so one DOWN selects Defense.
        phone.press(DOWN, FIRE);
        assertEquals(12, SettingsStore.level);
        assertEquals("PG [Normal]|SF [Normal]|PF [Normal]|", Phone.rows());
        phone.press(BACK);
        phone.press(DOWN, FIRE);                               // Team Ratings: the 3x4 grid, style, tempo
        assertEquals(10, SettingsStore.level);
        phone.press(FIRE);
        phone.press(DOWN, FIRE);
        assertEquals(11, SettingsStore.level);
        phone.press(BACK);
        phone.press(DOWN, FIRE);                               // Tip Off
        assertEquals(30, SettingsStore.level);
        // Tip Off passes through the loading state (1); only state 0 means the match is running.
        phone.waitFor(() -> phone.state() == 0);
        // In a match the left soft key opens the in-game menu, which reuses menu level 3 with
        // Resume Game first.
        phone.press(BACK);                                     // Menu
        assertEquals(3, SettingsStore.level);
        assertTrue(Phone.rows().startsWith("Resume Game|Strategy|End Game|"));
        mainItem(1);                                    // Strategy in the game: Resume Game last
        assertTrue(Phone.rows().endsWith("|Resume Game|"));
        phone.press(BACK);
        mainItem(2);                                    // End Game
        assertEquals(7, SettingsStore.level);
        // FIRE confirms the End Game question and returns to the main menu, which the next test
        // needs.
        phone.press(FIRE);
        assertEquals(3, SettingsStore.level);
    }

    @Test
    public void b_optionsCycleAndDifficultyForcesTheAids() throws Exception {
        mainItem(3);
        assertEquals(17, SettingsStore.level);
        // Sound is Off because the class start answered No to the sound question.
        assertEquals("Sound [Off]|Difficulty [Freshman]|Shot Meter [On]|Hints [On]|Messages [Wait]|", Phone.rows());
        phone.press(FIRE);                                     // select cycles as RIGHT does
        assertEquals(0, SettingsStore.getSetting(3));
        phone.press(DOWN, RIGHT);
        // The rows are checked only after two passes of the game loop, which applies the new
        // difficulty.
        phone.frames(2);                                // onGameReady applies the difficulty
        assertEquals("Sound [On]|Difficulty [Sophomore]|Shot Meter [Off]|Hints [Off]|Messages [Wait]|", Phone.rows());
        // Setting 15 holds the difficulty, as c_ and SaveTest rely on.
        assertEquals(1, SettingsStore.getSetting(15));
        assertEquals(1, SettingsStore.getSetting(16));
        assertEquals(1, SettingsStore.getSetting(17));
        phone.press(DOWN, LEFT, DOWN, FIRE);                   // the aids can be set by hand
        assertEquals("Sound [On]|Difficulty [Sophomore]|Shot Meter [On]|Hints [On]|Messages [Wait]|", Phone.rows());
        phone.press(DOWN, LEFT);                               // 0 - 1 wraps to the last value
        // Messages is row 4, so setting 10 goes from Wait (0) to 2, the value later shown as Fast.
        assertEquals(2, SettingsStore.getSetting(10));
        // From row 4 three UPs reach Difficulty, and three RIGHTs from Sophomore (1) step past
        // Senior and wrap to Freshman (0).
        phone.press(UP, UP, UP, RIGHT, RIGHT, RIGHT);          // Senior, then around to Freshman
        phone.frames(2);
        assertEquals(0, SettingsStore.getSetting(15));
        assertTrue(Phone.rows().indexOf("|Shot Meter [On]|Hints [On]|Messages [Fast]|") > 0);
        phone.press(RIGHT);                                    // leaving Freshman turns the aids off ...
        phone.frames(2);
        assertTrue(Phone.rows().indexOf("|Shot Meter [Off]|Hints [Off]|") > 0);
        phone.press(LEFT);                                     // ... and Freshman turns them on
        phone.frames(2);
        assertTrue(Phone.rows().indexOf("|Shot Meter [On]|Hints [On]|") > 0);
        // The record book mirrors the menu: Freshman (0), Messages Fast (2), and both aids on
        // after the last LEFT.
        SaveState r = phone.game.recordBook;            // what SETTINGS keeps at exit
        assertEquals(0, r.difficulty);
        assertEquals(2, r.speed);
        assertTrue(r.hintsOn && r.shotMeterOn);
        // From row 1 the extra UPs stay on row 0, so FIRE cycles Sound back to Off for later
        // tests.
        phone.press(UP, UP, UP, UP, FIRE);                     // sound off again
        phone.press(BACK);
        assertEquals(3, SettingsStore.level);
    }

    /** The match honours the difficulty: the tutorial pages (13..) only at 0, else the matchup (12). */
    @Test
    public void c_tutorialOnlyOnFreshman() throws Exception {
        // Counting down leaves difficulty 0 after the loop, the value b_ left behind.
        for (int d = 1; d >= 0; d--) {
            // Writes the difficulty straight to the settings, skipping the options menu.
            SettingsStore.saveSetting(15, d);
            mainItem(0);
            phone.press(FIRE);                                 // Tip Off
            phone.waitFor(() -> phone.state() == 0);
            // The match screen's state is private, so it is read by reflection.
            Object gp = Phone.field(NCAABasketball.class, "gameplay").get(phone.midlet);
            assertEquals(d, phone.game.recordBook.difficulty);
            assertEquals(d == 0 ? 13 : 12, Phone.field(GameplayScreen.class, "gameState").getInt(gp));
            // Each pass pauses and ends its match so the next pass and test start at the main
            // menu.
            phone.press(BACK);                                 // Menu
            mainItem(2);                                // End Game
            phone.press(FIRE);
        }
    }

    @Test
    public void d_helpPagesAndAbout() throws Exception {
        mainItem(4);
        assertEquals(14, SettingsStore.level);
        assertEquals("How to Play|Controls|Seasons|About|", Phone.rows());
        // The level each help row opens, in row order.
        int[] levels = {15, 16, 18, 19};
        for (int i = 0; i < 4; i++) {
            phone.toRow(i);
            phone.press(FIRE);
            assertEquals(levels[i], SettingsStore.level);
            if (i == 3) assertTrue(DialogPanel.savedTitle.startsWith("College Hoops\\nVersion 1.0"));
            // Each DOWN pages on; past the last page the list (14) returns, and eight presses
            // bound a page that never ends.
            for (int k = 0; k < 8 && SettingsStore.level != 14; k++) phone.press(DOWN); // page on, then back
            assertEquals(14, SettingsStore.level);
        }
        phone.press(BACK);
    }

    @Test
    public void e_languageIsTheNextStarts() throws Exception {
        mainItem(5);
        assertEquals(34, SettingsStore.level);
        assertEquals("English|Español|", Phone.rows());
        // Choosing the second language stores 1 in setting 2 but leaves the menu texts as they
        // were until the next launch.
        phone.press(DOWN, FIRE);
        assertEquals(3, SettingsStore.level);
        assertEquals(1, SettingsStore.getSetting(2));
        assertTrue(Phone.rows().startsWith("Exhibition|Season|"));
        // A new start on the same folder reads the stored language, so the main menu now shows the
        // Spanish rows.
        phone = Phone.start(dir).throughStart(false);   // the phone closes the game, then starts it
        assertTrue(Phone.rows(), Phone.rows().startsWith("Amistoso|Temporada|"));
    }
}
