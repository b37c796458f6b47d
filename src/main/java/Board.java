/**
 * The scene that keeps the scores and talks to the online Top 25.
 */
public interface Board extends CanvasListener {
    void initialize(GameMIDlet midlet, ScriptScreen scriptScreen, GameScreen screen);

    void close();

    /** 1 submits, 2 loads the game data, 3 saves the records. */
    void onGameAction(int action);

    int record(int cmd, int[] score, String name);
}
