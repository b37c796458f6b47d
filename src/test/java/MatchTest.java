import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 and 3: exhibition matches against the CPU, then the rules they rest on (same MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    /**
     * The tests share one phone and run in name order; c starts from the main menu that a leaves.
     */
    static Phone phone;
    static GameResources game;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh temporary directory for the record stores on each run.
        phone = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        game = phone.game;
    }

    /** Main menu -> Exhibition -> Tip Off, up to the running clock. */
    static void tipOff() throws Exception {
        phone.press(Phone.FIRE);
        assertEquals(8, SettingsStore.level);
        phone.press(Phone.FIRE);
        phone.untilPlay();
    }

    @Test
    public void a_playsAMatchToTheFinalScore() throws Exception {
        // Points (event 29) and the page that names the shot (1 two, 2 three, 36 dunk, 37 alley-oop).
        final int[] points = new int[2];
        final StringBuffer shots = new StringBuffer();
        game.scheduler.addListener(new Updatable() {
            public void update(int event, int value) {
                if (event == 29) {
                    // The points go to the side that holds the ball when the event fires.
                    points[game.players[0].hasBall ? 0 : 1] += value;
                    shots.append(value);
                } else if (event == 1 || event == 2 || event == 36 || event == 37) {
                    shots.append(event == 2 ? "T " : "D ");
                }
            }
        });
        tipOff();
        game.gameClock = 40000;                          // a 40 s match
        int[] keys = {Phone.FIRE, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.RIGHT};
        // The 400-step bound ends the loop if the Final Score level 21 is never reached.
        for (int k = 0; SettingsStore.level != 21 && k < 400; k++) {
            phone.hold(keys[k % keys.length], keys[k % keys.length] == Phone.FIRE ? 9 : 2);   // FIRE: jump, shoot
            phone.frames(8);
        }
        assertEquals("Final Score", 21, SettingsStore.level);
        assertEquals(0, game.gameClock);
        // A tie would go to overtime, so the final scores must differ.
        assertTrue(game.players[0].score != game.players[1].score);
        assertEquals(points[0], game.players[0].score);
        assertEquals(points[1], game.players[1].score);
        // A three counts 3, every other made shot 2 (goaltending gives the shot's value, no page).
        String s = shots.toString().replaceAll("[23]$", "");
        // Each page must follow its points, 3 before T and 2 before D. A lone 2 or 3 is
        // goaltending.
        assertTrue(s, s.replaceAll("3T |2D |[23]", "").length() == 0);
        phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);       // No, Back: the main menu
        assertEquals(3, SettingsStore.level);
    }

    @Test
    public void b_shotClockByDifficultyAndChips() throws Exception {
        Object play = Phone.field(NCAABasketball.class, "gameplay").get(phone.midlet);
        // Human shot clock in ms for difficulty 0..3; the CPU side always gets 10000.
        int[] human = {20000, 15000, 10000, 10000};
        for (int d = 0; d < 4; d++) {
            game.recordBook.difficulty = d;
            for (int side = 0; side < 2; side++) {
                game.players[0].hasBall = side == 0;
                game.players[1].hasBall = side == 1;
                Phone.call(play, "resetPlay");
                assertEquals(side == 0 ? human[d] : 10000, game.shotClock);
            }
        }
        game.recordBook.difficulty = 0;
        // Chips: base + win bonus + tier bonus + 3/4 of (4 blocks + 2 assists + points - 8 TOs), 0..50.
        InventorySlots me = game.userTeam;
        int tier = phone.midlet.ratingTier(game.cpuTeam.selected) - phone.midlet.ratingTier(me.selected) + 11;
        int before = game.rankPoints.getPoints(me.selected);
        game.gameDifficulty = 2;
        me.score = 40;
        game.cpuTeam.score = 30;
        me.blocks = 10;
        me.assists = 3;
        me.turnovers = 1;
        Phone.call(play, "awardChips");
        // Win at difficulty 2: base 150, win bonus 100 and tier * 4, plus the stat part capped at
        // 50.
        assertEquals(150 + 100 + (tier << 2) + 50, me.chips);   // 40 + 6 + 40 - 8 = 78 -> 59 -> 50
        assertEquals(before + me.chips, game.rankPoints.getPoints(me.selected));
        game.gameDifficulty = 0;
        me.score = 10;
        game.cpuTeam.score = 30;
        me.blocks = 1;
        me.assists = 0;
        me.turnovers = 3;
        Phone.call(play, "awardChips");
        // Loss at difficulty 0: base 50 and tier / 4 with no win bonus; a negative stat total
        // counts 0.
        assertEquals(50 + (tier >> 2) + 0, me.chips);          // 4+10-24 < 0 -> 0
    }

    /** A tie at the end of regulation plays a minute of overtime; the match then ends on its score. */
    @Test
    public void c_overtimeThenTheAssistsBestIsKeptAndSent() throws Exception {
        tipOff();
        // Each FIRE lets the clock run out on a 20-20 tie; 50 tries bound the loop.
        for (int i = 0; i < 50 && game.inRegulation; i++) {
            game.players[0].score = game.players[1].score = 20;
            if (game.gameClock > 1) game.gameClock = 1;
            phone.press(Phone.FIRE);
        }
        assertTrue(!game.inRegulation);                            // overtime
        assertEquals(30, SettingsStore.level);
        assertTrue(game.gameClock > 50000);
        // Two above the stored record, so the new value must replace it.
        int best = game.personalBests.recordAssists + 2;
        game.players[0].assists = best;                        // the human team's assists
        phone.endMatch(true);
        assertEquals(21, SettingsStore.level);
        assertEquals(best, game.personalBests.recordAssists);
        int[][][] sent = (int[][][]) Phone.field(HighScoreManager.class, "tableScores").get(phone.midlet.board);
        assertEquals(best, sent[4][0][0]);                    // T-4 of the next Top 25 report
        phone.press(Phone.LEFT_SOFT);                         // No: Personal Bests
        assertEquals(29, SettingsStore.level);
        assertTrue(Phone.text(), Phone.text().contains("Assists: " + best));
        phone.press(Phone.LEFT_SOFT);
        phone.toRow(6);
        phone.press(Phone.FIRE);                              // Exit: the game saves and ends
        RecordStore rs = RecordStore.openRecordStore("SCORES", false);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
        // 4 bytes per player index, then 8 bytes, so the next int is this player's assists record.
        in.skipBytes(4 * game.playerIndex + 8);               // rank points, then points and turnovers
        assertEquals(best, in.readInt());
        rs.closeRecordStore();
    }
}
