/*
 * Contract for a screen: receives its MIDlet, activation state, commands with images, and
 * key-to-game-action mapping.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public interface GameScreen {
    void setMidlet(GameMIDlet midlet);

    void setActive(boolean active);

    void addCommand(Command command, Image image);

    void removeCommand(Command command);

    int getGameAction(int keyCode);
}
