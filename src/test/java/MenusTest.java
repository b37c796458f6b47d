import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5, 6, 10 and 11: strategy, options, help and language menus, through the real MIDlet. */
public class MenusTest {
    static final int DOWN = Phone.DOWN, UP = Phone.UP, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, FIRE = Phone.FIRE;

    @BeforeClass
    public static void start() throws Exception {
        SeasonTest.start();
    }

    static void keys(int... k) throws Exception {
        for (int key : k) SeasonTest.press(key);
    }

    /** The rows the menu list shows now (DialogPanel's wrapped item lines, joined). */
    static String rows() throws Exception {
        String[][] lines = (String[][]) Phone.field(DialogPanel.class, "itemLines").get(null);
        int n = (Integer) Phone.field(DialogPanel.class, "itemCount").get(null);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < lines[i].length; j++) b.append(j == 0 ? "" : " ").append(lines[i][j]);
            b.append('|');
        }
        return b.toString();
    }

    /** Main menu rows: Exhibition, Season, National Top 25, Options, Help, Language, Exit. */
    static void mainItem(int row) throws Exception {
        assertEquals(3, SettingsStore.level);
        while (SettingsStore.saveCount > row) keys(UP);
        while (SettingsStore.saveCount < row) keys(DOWN);
        keys(FIRE);
    }

    @Test
    public void strategyListsAndRatingsThenTipOff() throws Exception {
        mainItem(0);                                    // Exhibition
        keys(DOWN, DOWN, DOWN, FIRE);                   // Strategy
        assertEquals(9, SettingsStore.level);
        assertEquals("Offense|Defense|Team Ratings|Opponent Ratings|Tip Off|", rows());
        keys(FIRE);
        assertEquals(13, SettingsStore.level);
        assertEquals("PG [Balanced]|SF [Balanced]|PF [Balanced]|", rows());
        keys(DOWN, RIGHT, DOWN, DOWN);                  // the bars follow rows 0..2 only
        assertEquals("PG [Balanced]|SF [Shoot]|PF [Balanced]|", rows());
        assertEquals(1, SettingsStore.getSetting(13));
        assertEquals(2, SettingsStore.saveCount);
        keys(LEFT);
        SeasonTest.softKey(SeasonTest.BACK);
        keys(DOWN, FIRE);
        assertEquals(12, SettingsStore.level);
        assertEquals("PG [Normal]|SF [Normal]|PF [Normal]|", rows());
        SeasonTest.softKey(SeasonTest.BACK);
        keys(DOWN, FIRE);                               // Team Ratings: the 3x4 grid, style, tempo
        assertEquals(10, SettingsStore.level);
        SeasonTest.frames(3, 40);
        keys(FIRE);
        keys(DOWN, FIRE);
        assertEquals(11, SettingsStore.level);
        SeasonTest.softKey(SeasonTest.BACK);
        keys(DOWN, FIRE);                               // Tip Off
        assertEquals(30, SettingsStore.level);
        SeasonTest.frames(60, 40);
        assertEquals(0, Phone.field(NCAABasketball.class, "gameState").getByte(SeasonTest.phone.midlet));
        SeasonTest.phone.midlet.commandAction(SeasonTest.phone.midlet.primaryCommand, null); // Menu
        SeasonTest.frames(3, 40);
        assertEquals(3, SettingsStore.level);
        assertTrue(rows().startsWith("Resume Game|Strategy|End Game|"));
        mainItem(1);                                    // Strategy in the game: Resume Game last
        assertTrue(rows().endsWith("|Resume Game|"));
        SeasonTest.softKey(SeasonTest.BACK);
        mainItem(2);                                    // End Game
        assertEquals(7, SettingsStore.level);
        keys(FIRE);
        assertEquals(3, SettingsStore.level);
    }

    @Test
    public void optionsCycleAreKeptAndDifficultyForcesTheAids() throws Exception {
        mainItem(3);
        assertEquals(17, SettingsStore.level);
        assertEquals("Sound [Off]|Difficulty [Freshman]|Shot Meter [On]|Hints [On]|Messages [Wait]|", rows());
        keys(FIRE);                                     // select cycles as RIGHT does
        assertEquals(0, SettingsStore.getSetting(3));
        keys(DOWN, RIGHT);
        SeasonTest.frames(2, 40);                       // onGameReady applies the difficulty
        assertEquals("Sound [On]|Difficulty [Sophomore]|Shot Meter [Off]|Hints [Off]|Messages [Wait]|", rows());
        assertEquals(1, SettingsStore.getSetting(15));
        assertEquals(1, SettingsStore.getSetting(16));
        assertEquals(1, SettingsStore.getSetting(17));
        keys(DOWN, LEFT, DOWN, FIRE);                   // the aids can be set by hand
        assertEquals("Sound [On]|Difficulty [Sophomore]|Shot Meter [On]|Hints [On]|Messages [Wait]|", rows());
        keys(DOWN, LEFT);                               // 0 - 1 wraps to the last value
        assertEquals(2, SettingsStore.getSetting(10));
        keys(UP, UP, UP, RIGHT, RIGHT, RIGHT);          // Senior, then around to Freshman
        SeasonTest.frames(2, 40);
        assertEquals(0, SettingsStore.getSetting(15));
        assertTrue(rows().indexOf("|Shot Meter [On]|Hints [On]|Messages [Fast]|") > 0);
        keys(RIGHT);                                    // leaving Freshman turns the aids off ...
        SeasonTest.frames(2, 40);
        assertTrue(rows().indexOf("|Shot Meter [Off]|Hints [Off]|") > 0);
        keys(LEFT);                                     // ... and Freshman turns them on
        SeasonTest.frames(2, 40);
        assertTrue(rows().indexOf("|Shot Meter [On]|Hints [On]|") > 0);
        SaveState r = SeasonTest.game.recordBook;
        assertEquals(0, r.difficulty);
        assertEquals(2, r.speed);
        assertTrue(r.enabledA && r.enabledB);
        SeasonTest.phone.midlet.onSave();               // kept in SETTINGS (written at exit)
        assertEquals(2, SeasonTest.stored().speed);
        assertEquals(0, SeasonTest.stored().difficulty);
        keys(UP, UP, UP, UP, FIRE);                     // sound off again
        SeasonTest.softKey(SeasonTest.BACK);
        assertEquals(3, SettingsStore.level);
    }

    /** The match honours the difficulty: the tutorial pages (13..) only at 0, else the matchup (12). */
    @Test
    public void tutorialOnlyOnFreshman() throws Exception {
        for (int d = 1; d >= 0; d--) {
            SettingsStore.saveSetting(15, d);
            mainItem(0);
            keys(FIRE);                                 // Tip Off
            SeasonTest.frames(60, 40);
            Object gp = Phone.field(NCAABasketball.class, "gameplay").get(SeasonTest.phone.midlet);
            assertEquals(d, SeasonTest.game.recordBook.difficulty);
            assertEquals(d == 0 ? 13 : 12, Phone.field(GameplayScreen.class, "gameState").getInt(gp));
            SeasonTest.phone.midlet.commandAction(SeasonTest.phone.midlet.primaryCommand, null);
            SeasonTest.frames(3, 40);
            mainItem(2);                                // End Game
            keys(FIRE);
        }
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        mainItem(4);
        assertEquals(14, SettingsStore.level);
        assertEquals("How to Play|Controls|Seasons|About|", rows());
        int[] levels = {15, 16, 18, 19};
        for (int i = 0; i < 4; i++) {
            while (SettingsStore.saveCount < i) keys(DOWN);
            keys(FIRE);
            assertEquals(levels[i], SettingsStore.level);
            if (i == 3) assertTrue(DialogPanel.savedTitle.startsWith("College Hoops\\nVersion 1.0"));
            for (int k = 0; k < 8 && SettingsStore.level != 14; k++) keys(DOWN); // page on, then back
            assertEquals(14, SettingsStore.level);
        }
        SeasonTest.softKey(SeasonTest.BACK);
    }

    @Test
    public void languageListSavesTheChoiceForTheNextStart() throws Exception {
        mainItem(5);
        assertEquals(34, SettingsStore.level);
        assertEquals("English|Español|", rows());
        keys(DOWN, FIRE);
        assertEquals(3, SettingsStore.level);
        assertEquals(1, SettingsStore.getSetting(2));
        SettingsStore.loadSettings();                   // what the next start reads
        assertEquals(1, SettingsStore.getSetting(2));
        ResourceLoader.loadStrings(SettingsStore.getSetting(2));
        assertEquals("Elegir", ResourceLoader.getString(3));
        ResourceLoader.loadStrings(0);
        mainItem(5);
        keys(UP, FIRE);
        assertEquals(0, SettingsStore.getSetting(2));
    }
}
