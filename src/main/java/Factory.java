/**
 * Builds the concrete screen, announcer and board objects that the GameMIDlet constructor asks
 * for.
 */
public final class Factory {
	 public static GameScreen createScreen() {
		  return new GameCanvas();
	 }

	 public static Announcer createAudio() {
		  return new DefaultAnnouncer();
	 }

	 public static Board createBoard() {
		  return new HighScoreManager();
	 }
}
