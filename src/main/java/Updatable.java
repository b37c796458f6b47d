/**
 * Declares one update callback that takes a frame time and a game time.
 */
public abstract interface Updatable {
	public abstract void update(int frameTime, int gameTime);
}
