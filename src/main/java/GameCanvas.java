import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Vector;

/**
 * Full-screen canvas that shows the game and passes painting, keys and commands to the MIDlet.
 */
public class GameCanvas extends Canvas implements GameScreen {
    private GameMIDlet midlet;

    /** The commands shown, in the order they were added. */
    private Vector commands = new Vector();

    public GameCanvas() {
        // Full screen hides the command bar, so the soft keys arrive as key codes that
        // softCommand() maps.
        setFullScreenMode(true);
    }

    public void setMidlet(GameMIDlet midlet) {
        this.midlet = midlet;
        // Commands that still reach the canvas as commands go straight to the MIDlet.
        setCommandListener(midlet);
    }

    /** Showing makes this canvas the current display; hiding does nothing. */
    public void setActive(boolean active) {
        if (active) {
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    /** The image is not shown; a command already shown is kept once, as a Canvas keeps it. */
    public void addCommand(Command command, Image image) {
        if (!commands.contains(command)) {
            commands.addElement(command);
        }
        addCommand(command);
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
        super.removeCommand(command);
    }

    /**
     * A full-screen canvas gets the soft keys as key codes -6 (left) and -7 (right) instead of
     * commands. Returns the command that key stands for: on the left a Back, Cancel, Stop or Exit
     * command, on the right any other; null when the key is no soft key or has no command.
     */
    private Command softCommand(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            return null;
        }
        // The first match in add order wins, so a second command on the same side is never reached
        // by key.
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            int type = c.getCommandType();
            boolean left = type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT;
            // A left command matches only -6, and any other command matches only -7.
            if (left == (keyCode == -6)) {
                return c;
            }
        }
        return null;
    }

    protected void paint(Graphics g) {
        midlet.paint(g);
    }

    protected void keyPressed(int keyCode) {
        Command c = softCommand(keyCode);
        if (c != null) {
            // A mapped soft key press is handled as the command and never reaches the MIDlet as a
            // key.
            midlet.commandAction(c, this);
            return;
        }
        midlet.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // The release and repeat of a mapped soft key are dropped too, so the MIDlet never gets a
        // release without its press.
        if (softCommand(keyCode) != null) {
            return;
        }
        midlet.keyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        if (softCommand(keyCode) != null) {
            return;
        }
        midlet.keyRepeated(keyCode);
    }
}
