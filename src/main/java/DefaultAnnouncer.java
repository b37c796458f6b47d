import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Announcer that plays MIDI resources through the MMAPI; one sound plays at a time and every
 * media error is ignored.
 */
public class DefaultAnnouncer implements Announcer {
    /**
     * Keyed by Integer(id); loading the same id again replaces its entry.
     */
    private Hashtable players = new Hashtable();
    /**
     * The last player started. stopAll() stops only this one, which is enough because play()
     * always stops it before starting another.
     */
    private Player current;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Stops the sound now; the loaded players stay ready.
        if (!enabled) {
            stopAll();
        }
    }

    /** Reads resource id and keeps a prefetched player for it. */
    public void load(int id) {
        // A missing resource or a failed realize or prefetch leaves no entry, so play(id) then
        // does nothing.
        try {
            byte[] data = ResourceLoader.readResourceBytes(id, "r");
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            // Realizing and prefetching here keeps that work out of play(), so a start is quick.
            player.realize();
            player.prefetch();
            players.put(new Integer(id), player);
        } catch (Throwable e) {
        }
    }

    /** Stops the sound playing and starts sound id from its beginning. */
    public void play(int id, int loops) {
        if (!enabled) {
            return;
        }
        try {
            stopAll();
            Player player = (Player) players.get(new Integer(id));
            if (player == null) {
                return;
            }
            current = player;
            // A stopped player resumes where it stopped, so it is rewound first.
            player.setMediaTime(0);
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable e) {
        }
    }

    public void stopAll() {
        try {
            if (current != null) {
                current.stop();
            }
        } catch (Throwable e) {
        }
    }

    public void reset() {
        stopAll();
    }

    /** Stops and closes every player. */
    public void shutdown() {
        stopAll();
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            try {
                ((Player) e.nextElement()).close();
            } catch (Throwable t) {
            }
        }
        players.clear();
        current = null;
    }
}
