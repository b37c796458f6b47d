/*
 * Base MIDlet that runs a game on one thread of its own and passes each frame, paint and key event
 * to whichever scene is active. The constructor gets the screen, audio and board from Factory,
 * loads settings and resources, and builds the menu scene. The first startApp starts the loop
 * thread. Each pass of the loop averages the frame time, picks a scene from SettingsStore's speed
 * setting, updates it and repaints at once. While no scene is set, a small built-in menu asks for
 * OK or CANCEL and then runs the subclass's loading step. Shutdown saves through the subclass
 * hooks, either from destroyApp or from the loop when speed 4 asks it to exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable, CommandListener, CanvasListener {
  
  /**
   * Milliseconds added up over frames since the last resetFrameTimer; unlike the averaged frame
   * time, this sum is not capped at 500.
   */
  private int totalTime = -1;
  
  /**
   * Time of the previous measurement; resumeApp sets it again so the time spent paused is not
   * counted as one long frame.
   */
  private long lastTime = -1L;
  
  /**
   * Ring of the last 8 frame times, each capped at 500 ms.
   */
  private int[] frameTimes = null;
  
  /**
   * Next slot of frameTimes to overwrite, wrapping from 7 back to 0.
   */
  private int frameIndex = -1;
  
  /**
   * Kept equal to the sum of all 8 slots, so the average costs one shift rather than a loop.
   */
  private int frameTimeSum = -1;
  
  /**
   * Scene that gets frames, paints and keys; it stays null while the built-in menu runs.
   */
  private CanvasListener currentListener = null;
  
  protected GameScreen display = null;
  
  protected Announcer audio = null;
  
  protected SumeaVibra vibra = null;
  
  protected ScriptScreen menuScene = null;
  
  protected Board board = null;
  
  /**
   * Written on the UI thread by destroyApp and on the loop thread by selectScene, and read by the
   * loop on each pass.
   */
  private volatile boolean exitRequested = false;
  
  private boolean started = false;
  
  /**
   * Tells the loop's own exit path that destroyApp has already saved, so it skips saving again and
   * notifyDestroyed.
   */
  private volatile boolean destroyed = false;
  
  private volatile boolean paused = false;
  
  private boolean initialized = false;
  
  private boolean transitioning = false;
  
  /**
   * True only while repaint waits in serviceRepaints, so paint draws nothing for repaints the
   * system asks for itself.
   */
  private boolean painting = false;
  
  private boolean flagE = false;
  
  private static Thread mainThread = null;
  
  private static int threadCount = 0;
  
  private static boolean flagH = false;
  
  private boolean menuActive = false;
  
  /**
   * Built-in menu state: -1 not yet shown, 2 waiting for a command, 3 loading.
   */
  public int menuState = -1;
  
  /**
   * Passes the command from commandAction on the UI thread to updateMenu on the loop thread.
   */
  private Command pendingCommand = null;
  
  private boolean commandsAdded = false;
  
  private Command startCommand = null;
  
  private Command exitCommand = null;
  
  String[] labels = null;
  
  private boolean flagL = false;
  
  private Thread gameThread = null;
  
  /**
   * Set once from the canvas in the constructor; WaveBar centres its rows with screenWidth.
   */
  public static int screenWidth;
  
  public static int screenHeight;
  
  private static GameMIDlet instance;
  
  public static GameMIDlet  getInstance() {
    return instance;
  }
  
  public GameMIDlet() {
    // Set before anything else, so getInstance already returns this object during the rest of
    // construction.
    instance = this;
    try {
      // Must be allocated before resetFrameTimer, which fills it.
      this.frameTimes = new int[8];
      resetFrameTimer();
      this.display = Factory.createScreen();
      // The screen must be a Canvas; any exception here is swallowed by the catch below, and the
      // fields after it stay null.
      screenWidth = ((Canvas)this.display).getWidth();
      screenHeight = ((Canvas)this.display).getHeight();
      this.audio = Factory.createAudio();
      SettingsStore.setCounter(0, 1);

      // menuScene must exist before DialogPanel.setPalette reads its header and before
      // board.initialize takes it.
      this.menuScene = new ScriptScreen(this.display);

      SettingsStore.loadSettings();

      ResourceLoader.initialize();
      if (ResourceLoader.readNames().length == 1) {
        SettingsStore.setCounter(2, 1);
      }
      DialogPanel.setPalette(this.menuScene.getHeader());
      SettingsStore.setCounter(4, 1);
      this.board = Factory.createBoard();
      this.board.initialize(this, this.menuScene, this.display);
    } catch (Throwable throwable) {}
  }

  private void initOnce() {
    // onInit runs and ResourceLoader is released only once, even if both shutdown paths reach this
    // method.
    if (!this.initialized) {
      onInit();
      ResourceLoader.release();
      this.initialized = true;
    } 
  }
  
  protected void startApp() {
    try {
      // The platform calls startApp again after each pause; only the first call sets things up,
      // and later calls resume.
      if (this.started) {
        resumeApp();
      } else {
        // Set before the thread starts so that selectScene returns null and the first frames go to
        // the built-in menu.
        this.menuActive = true;
        SettingsStore.setCounter(1, 1);
        onStart();
        onLoad();
        this.display.setMidlet(this);
        this.display.setActive(true);
        if (this.gameThread == null) {
          this.gameThread = new Thread(this);
          this.gameThread.start();
        } 
        this.started = true;
      } 
    } catch (Throwable throwable) {}
  }
  
  protected void pauseApp() {
    try {
      // The loop keeps running while paused but only sleeps.
      this.paused = true;
      onPause();
    } catch (Throwable throwable) {}
  }
  
  protected void resumeApp() {
    try {
      // onResume is called only when the built-in menu is not in progress.
      if (this.menuState == -1) {
        onResume();
      }
      SettingsStore.skipVisibility = true;
      // soundOn makes the next paint draw the overlay once more for the current scene.
      SettingsStore.soundOn = true;
      this.lastTime = System.currentTimeMillis();
      this.paused = false;
      if (this.menuState != -1) {
        DialogPanel.scrollBy(0);
      } 
    } catch (Throwable throwable) {}
  }
  
  protected void destroyApp(boolean unconditional) {
    try {
      // Both flags are set before the join, so the loop leaves at its next check and its own exit
      // path sees destroyed and stands aside.
      this.destroyed = true;
      this.exitRequested = true;
      // Waits for the game loop to leave before saving, so onSave does not run while a frame is
      // still updating. The wait is bounded: called on the UI thread while the loop waits in
      // serviceRepaints for a paint that only this thread can run, the loop cannot leave first.
      if (this.gameThread != null) {
        try {
          this.gameThread.join(1000L);
          this.gameThread = null;
        } catch (InterruptedException interruptedException) {}
      } 
      // Saving comes first, then onDestroy, the board's close, and last the release in initOnce.
      onSave();
      onDestroy();
      this.board.close();
      initOnce();
    } catch (Throwable throwable) {}
  }
  
  public abstract int[][] getScoreTables();
  
  private CanvasListener selectScene() {
    // While the built-in menu is active no scene is chosen, so the loop runs updateMenu instead.
    if (this.menuActive) {
      return null;
    }
    // Speed 0 picks menuScene, 1 the MIDlet itself, 2 the board, and 3 keeps the current scene; 4
    // asks to exit and returns null, and any other value keeps the current scene.
    switch (SettingsStore.getSpeed()) {
      case 0:
        return this.menuScene;
      case 1:
        return this;
      case 2:
        return this.board;
      case 3:
        return this.currentListener;
      case 4:
        this.exitRequested = true;
        return null;
    } 
    return this.currentListener;
  }
  
  public void run() {
    try {
      while (!this.exitRequested) {
        // This empty branch has no effect; a paused loop only sleeps.
        if (this.paused) {}
        if (!this.paused) {
          // Measured before the scene is picked, so a scene switch does not leave a frame's time
          // out of totalTime.
          int frameTime = measureFrameTime();
          this.currentListener = selectScene();
          if (this.currentListener != null) {
            this.currentListener.runPendingAction();
            // Asks for the scene a second time after runPendingAction, because it may change
            // the speed setting and so switch to another scene or request exit.
            CanvasListener next = selectScene();
            if (this.currentListener != next) {
              if (next != null) {
                // The new scene is entered first, then the timer is reset, so it starts with
                // totalTime 0 and an average of 40 ms.
                next.onEnter();
                resetFrameTimer();
              }
              this.currentListener = next;
            } else if (this.currentListener == this.menuScene) {
              // Called on each frame that menuScene stays current, not only once.
              onGameReady();
            }
            // When next is null, speed 4 has set exitRequested, so this check keeps the null scene
            // from being updated.
            if (!this.exitRequested && !this.paused) {
              if (this.currentListener != this) {
                // Every scene but the MIDlet gets updateGame before its own onFrame; when the
                // MIDlet is the scene, only onFrame runs.
                updateGame(frameTime, this.totalTime);
              }
              this.currentListener.onFrame(frameTime, this.totalTime);
              repaint();
            }
          } else if (this.menuActive) {
            boolean redraw = updateMenu(frameTime, this.totalTime);
            if (!this.exitRequested && !this.paused && redraw) {
              repaint();
            }
          }
        }
        try {
          // Sleeps out the rest of a 40 ms frame, the frame time the timer starts from. Frames of
          // under a millisecond would average to 0 in measureFrameTime, and the game's clocks
          // would stand still.
          Thread.sleep(Math.max(1L, 40L - (System.currentTimeMillis() - this.lastTime)));
        } catch (Exception exception) {}
      }
      this.audio.shutdown();
      // This path runs only when the exit came from inside the loop, such as speed 4, and not from
      // destroyApp; notifyDestroyed then tells the platform the MIDlet has ended.
      if (this.exitRequested && !this.destroyed && !this.paused) {
        onSave();
        onDestroy();
        this.board.close();
        initOnce();
        notifyDestroyed();
      }
    } catch (Throwable throwable) {}
  }
  
  public void repaint() {
    this.painting = true;
    Canvas canvas = (Canvas)this.display;
    // serviceRepaints blocks until paint has run, so drawing never overlaps the next frame's
    // update on this thread.
    canvas.repaint();
    canvas.serviceRepaints();
    this.painting = false;
  }
  
  public void paint(Graphics graphics) {
    if (!this.painting) {
      return;
    }
    if (this.currentListener != null) {
      // The overlay is drawn on one paint only; clearing soundOn stops it from repeating until
      // resumeApp sets it again.
      if (this.currentListener != this && SettingsStore.soundOn) {
        paintOverlay(graphics);
        SettingsStore.soundOn = false;
        SettingsStore.skipVisibility = true;
      } 
      this.currentListener.paint(graphics, this.transitioning);
    } else if (this.menuActive) {
      paintMenu(graphics);
    } 
  }
  
  public void keyPressed(int keyCode) {
    int i = 0;
    try {
      // If the lookup throws, the game action stays 0 and the key is still passed on.
      i = this.display.getGameAction(keyCode);
    } catch (Exception exception) {}
    if (this.currentListener != null) {
      this.currentListener.onKeyPressed(keyCode, i);
      return;
    } 
    if (this.menuActive)
      handleMenuKey(keyCode, i); 
  }
  
  public abstract void onKeyPressed(int keyCode, int gameAction);
  
  public void keyReleased(int keyCode) {
    // Release and repeat events reach only a current scene; while the built-in menu runs they are
    // dropped.
    if (this.currentListener != null) {
      this.currentListener.onKeyReleased(keyCode, this.display.getGameAction(keyCode));
      return;
    } 
    if (this.menuActive);
  }
  
  public void keyRepeated(int keyCode) {
    if (this.currentListener != null) {
      this.currentListener.onKeyRepeated(keyCode, this.display.getGameAction(keyCode));
      return;
    } 
    if (this.menuActive);
  }
  
  public void commandAction(Command command, Displayable displayable) {
    if (this.currentListener != null) {
      this.currentListener.onCommand(command);
      return;
    } 
    // During the menu the command is only stored; updateMenu acts on it on the next frame of the
    // loop thread.
    if (this.menuActive)
      this.pendingCommand = command; 
  }

  protected abstract void onInit();
  
  /**
   * Returning false ends loading, which closes the built-in menu.
   */
  protected abstract boolean updateLoading(int frameTime, int totalTime);
  
  protected abstract void paintLoading(Graphics g);
  
  protected abstract void paintOverlay(Graphics g);
  
  protected abstract void updateGame(int frameTime, int totalTime);
  
  protected abstract void onStart();
  
  protected abstract void onResume();
  
  protected abstract void onPause();
  
  protected abstract void onDestroy();
  
  protected abstract void onLoad();
  
  protected abstract void onSave();
  
  protected abstract void onShowMenu();
  
  protected abstract void onHideMenu();
  
  protected abstract void onGameReady();
  
  private void showMenu() {
    onShowMenu();
  }
  
  private void hideMenu() {
    onHideMenu();
  }
  
  private void handleMenuKey(int keyCode, int gameAction) {
    // Keys are passed on only while loading (state 3); in state 2 the two commands are the only
    // input.
    switch (this.menuState) {
      case 3:
        onKeyPressed(keyCode, gameAction);
        break;
    } 
  }
  
  /**
   * Steps the menu through its states: -1 shows it and goes straight on to 2; 2 adds the two
   * commands and waits for one of them; 3 runs updateLoading until that returns false. Returns whether
   * a repaint is needed.
   */
  private boolean updateMenu(int frameTime, int totalTime) {
    boolean bool = true;
    switch (this.menuState) {
      case -1:
        showMenu();
        this.menuState = 2;
        // Runs state 2 in the same frame, so the commands and dialog appear without a frame's
        // delay.
        bool = updateMenu(frameTime, totalTime);
        break;
      case 2:
        // The first pass in state 2 only adds the commands and shows the dialog, and it adds them
        // once only.
        if (!this.commandsAdded) {
          this.startCommand = new Command(ResourceLoader.getString(7), Command.OK, 1);
          this.exitCommand = new Command(ResourceLoader.getString(8), Command.CANCEL, 1);
          this.display.addCommand(this.startCommand, null);
          this.display.addCommand(this.exitCommand, null);
          DialogPanel.showDialog(ResourceLoader.loadImage(-2147483648, "r"), -1, 1, 0, 0, screenWidth, screenHeight);
          DialogPanel.showText(ResourceLoader.getString(9));
          SettingsStore.skipVisibility = true;
          this.commandsAdded = true;
          break;
        } 
        if (this.pendingCommand != null) {
          if (this.pendingCommand == this.startCommand) {
            // OK stores 0 in setting 3 and turns audio on; CANCEL stores 1 and turns it off.
            SettingsStore.saveSetting(3, 0);
            if (this.audio != null)
              this.audio.setEnabled(true); 
          } else if (this.pendingCommand == this.exitCommand) {
            SettingsStore.saveSetting(3, 1);
            if (this.audio != null)
              this.audio.setEnabled(false); 
          } 
          DialogPanel.dismiss();
          this.display.removeCommand(this.startCommand);
          this.display.removeCommand(this.exitCommand);
          this.startCommand = null;
          this.exitCommand = null;
          // Both commands are removed and dropped before loading starts, so no second choice can
          // be made.
          this.menuState = 3;
          SettingsStore.firstRun = false;
        } 
        break;
      case 3:
        if (!updateLoading(frameTime, totalTime)) {
          hideMenu();
          this.menuState = -1;
          this.menuActive = false;
          // No repaint is asked for on the frame where loading ends.
          bool = false;
          // Setting the speed to 0 makes selectScene return menuScene on the next frame.
          SettingsStore.setSpeed(0);
        } 
        break;
    } 
    return bool;
  }
  
  private void paintMenu(Graphics graphics) {
    switch (this.menuState) {
      case 2:
        DialogPanel.paint(graphics);
        break;
      case 3:
        paintLoading(graphics);
        break;
    } 
  }
  
  protected void resetFrameTimer() {
    this.totalTime = 0;
    this.lastTime = System.currentTimeMillis();
    this.frameIndex = 0;
    // Seeds all 8 slots with 40 ms (sum 320), so the average right after a reset is 40.
    for (byte b = 0; b < 8; b++)
      this.frameTimes[b] = 40; 
    this.frameTimeSum = 320;
  }
  
  // Returns the average of the last 8 frame times, each capped at 500 ms.
  private int measureFrameTime() {
    long l = System.currentTimeMillis();
    int i = (int)(l - this.lastTime);
    this.totalTime += i;
    this.lastTime = l;
    // Example: a 2000 ms stall adds 2000 to totalTime but only 500 to the ring; with the other
    // seven slots at 40, the sum is 780 and the average 97.
    if (i > 500)
      i = 500; 
    this.frameTimeSum -= this.frameTimes[this.frameIndex];
    this.frameTimeSum += i;
    this.frameTimes[this.frameIndex] = i;
    // Adding 1 and masking with 0x7 counts 0 to 7 and wraps 7 back to 0.
    this.frameIndex = this.frameIndex + 1 & 0x7;
    // Shifting right by 3 divides the non-negative sum by 8.
    return this.frameTimeSum >> 3;
  }
}
