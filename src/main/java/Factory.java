/**
 * Chooses the concrete screen, announcer and board classes used by GameMIDlet.
 */
public final class Factory {
	 public static GameScreen createRenderer() {
		  return new GameCanvas();
	 }

	 public static Announcer createSettings() {
		  return new DefaultAnnouncer();
	 }

	 public static Board createStorage() {
		  return new HighScoreManager();
	 }
}
