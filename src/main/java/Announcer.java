/**
 * Sound effects and jingles, played by resource id.
 */
public interface Announcer {
    void setEnabled(boolean enabled);

    /**
     * Prepares sound id so that a later play(id, ...) can start it.
     */
    void load(int id);

    void play(int id, int loops);

    void stopAll();

    void reset();

    void shutdown();
}
