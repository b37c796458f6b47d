import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Callbacks from a canvas host: lifecycle, painting, pointer, key and command events.
 */
public interface CanvasListener{

  void start();
  void stop();
  
  void onPointerPressed(int x, int y);
  void paint( Graphics g, boolean updateOnly );
  void onPointerReleased(int x, int y);
  void onPointerDragged(int x, int y);
  void onKeyAction(int key, int state);
  void onCommand(Command cmd);

}
