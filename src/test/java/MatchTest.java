import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2 and 3: an exhibition match against the CPU, then the rules it rests on (same MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = tipOff();
    }

    /** Main menu -> Exhibition -> Tip Off, then the frames of the loading screen (keys held back). */
    static Phone tipOff() throws Exception {
        Phone phone = Phone.start(Files.createTempDirectory("rms").toString()).throughStart(false);
        phone.takeOver();
        phone.press(Phone.FIRE);                 // Exhibition (level 8)
        assertEquals(8, SettingsStore.level);
        phone.press(Phone.FIRE);                 // Tip Off: the team colours load
        phone.frames(60, 50);
        return phone;
    }

    @Test
    public void a_playsAFullMatchToTheFinalScore() throws Exception {
        final GameResources game = phone.midlet.getResources();
        // Points (event 29) and the page that names the shot (1 two, 2 three, 36 dunk, 37 alley-oop).
        final int[] points = new int[2];
        final StringBuffer shots = new StringBuffer();
        game.renderer.addListener(new Updatable() {
            public void update(int event, int value) {
                if (event == 29) {
                    points[game.players[0].locked ? 0 : 1] += value;
                    shots.append(value);
                } else if (event == 1 || event == 2 || event == 36 || event == 37) {
                    shots.append(event == 2 ? "T " : "D ");
                }
            }
        });
        int[] keys = {Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.UP};
        for (int k = 0; SettingsStore.level != 21 && k < 2000; k++) {
            int key = keys[k % keys.length];
            phone.midlet.keyPressed(key);
            phone.frames(key == Phone.FIRE ? 9 : 2, 50);   // FIRE is held: jump, then shoot
            phone.midlet.keyReleased(key);
            phone.frames(20, 50);
        }
        assertEquals("Final Score", 21, SettingsStore.level);
        assertEquals(0, game.pendingAction);
        assertTrue(game.players[0].score != game.players[1].score);
        assertTrue("both teams score", game.players[0].score > 0 && game.players[1].score > 0);
        assertEquals(points[0], game.players[0].score);
        assertEquals(points[1], game.players[1].score);
        // A three counts 3, every other made shot 2 (goaltending gives the shot's value, no page).
        String s = shots.toString().replaceAll("[23]$", "");
        assertTrue(s, s.replaceAll("3T |2D |[23]", "").length() == 0);
        assertTrue(s, s.indexOf("3T") >= 0);
    }

    static Object call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    @Test
    public void b_shotClockByDifficultyAndChips() throws Exception {
        GameResources game = phone.midlet.getResources();
        Object play = Phone.field(NCAABasketball.class, "gameplay").get(phone.midlet);
        int[] human = {20000, 15000, 10000, 10000};
        for (int d = 0; d < 4; d++) {
            game.recordBook.difficulty = d;
            for (int side = 0; side < 2; side++) {
                game.players[0].locked = side == 0;
                game.players[1].locked = side == 1;
                call(play, "resetPlay");
                assertEquals(side == 0 ? human[d] : 10000, game.selectedIndex);
            }
        }
        // Chips: base + win bonus + tier bonus + 3/4 of (4 blocks + 2 assists + points - 8 TOs), 0..50.
        InventorySlots me = game.ballHolder;
        int tier = phone.midlet.ratingTier(game.activePlayer.selected) - phone.midlet.ratingTier(me.selected) + 11;
        int before = game.settings.getPoints(me.selected);
        game.playerCount = 2;
        me.score = 40;
        game.activePlayer.score = 30;
        me.kills = 10;
        me.cursor = 3;
        me.turnovers = 1;
        call(play, "awardGameStats");
        assertEquals(150 + 100 + (tier << 2) + 50, me.bonus);   // 40 + 6 + 40 - 8 = 78 -> 59 -> 50
        assertEquals(before + me.bonus, game.settings.getPoints(me.selected));
        game.playerCount = 0;
        me.score = 10;
        game.activePlayer.score = 30;
        me.kills = 1;
        me.cursor = 0;
        me.turnovers = 3;
        call(play, "awardGameStats");
        assertEquals(50 + (tier >> 2) + 0, me.bonus);          // 4+10-24 < 0 -> 0
    }
}
