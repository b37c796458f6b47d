/**
 * Vibration and backlight holder; the game has no vibration code, so it is empty.
 */
public class SumeaVibra {
}
