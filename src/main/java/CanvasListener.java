/*
 * Callbacks for a screen drawn through lcdui Graphics: a pending-action hook, entry, frame timing,
 * painting, key press, repeat and release, and Commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface CanvasListener{

  void runPendingAction();
  void onEnter();
  
  void onFrame(int frameTime, int totalTime);
  void paint( Graphics g, boolean updateOnly );
  void onKeyPressed(int keyCode, int gameAction);
  void onKeyRepeated(int keyCode, int gameAction);
  void onKeyReleased(int keyCode, int gameAction);
  void onCommand(Command cmd);

}
