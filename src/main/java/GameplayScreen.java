/*
 * Runs one basketball game screen: each update drains one queued key event per side, then steps
 * the AI, net, six players and ball, and each paint draws the status bar, the shaking court,
 * y-sorted sprites, the bottom rating panel and any message overlay. A two-value mainState drives
 * everything: 0 is live play, 1 shows an overlay whose page is chosen by gameState. onPlayEvent
 * turns play events into overlays through startMessage. advanceState, the overlay timer or a key
 * release then leaves the overlay, swapping possession and calling resetPlay. update, paint and
 * both key handlers run through synchronized wrappers on this instance, and start must run before
 * the first tick or paint, since only a new game sets statusBar, courtView, ball and net.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The main gameplay screen that combines the court, players, HUD (bottom panel),
 * and play state management. This is the core of the game experience.
 */
public class GameplayScreen {

    // --- References ---
    private GameResources game;
    /**
     * Used for display commands, moves to other app states, season progress and the pulsing
     * highlight shade.
     */
    private NCAABasketball midlet;
    /**
     * Taken from game.audio; plays the overlay sound chosen in onPlayEvent.
     */
    private Announcer soundManager;
    /**
     * The game board; awardChips and saveStats send numbered records to it.
     */
    private Board statsScreen;
    /**
     * Defensive key presses fire numbered events here, and resetPlay clears it at the start of
     * each play.
     */
    private EventScheduler scheduler;

    // --- Status bar ---
    private StatusBar statusBar;

    // --- Court ---
    private WaveBar courtView;

    // --- Units ---
    private Sprite[] allUnits = new Sprite[8];
    /**
     * The six players, team 0 first, passed to every player and ball update as the collision set;
     * only the first unitCount entries are meant to be used.
     */
    private Unit[] court7 = new Unit[8];
    private Striker ball;  // the basketball
    private Hero net;  // the net at the hoop; it animates when a basket counts

    /**
     * Count of court7 entries handed to each update; set to 6 when a new game starts.
     */
    private int unitCount;

    // --- Play state machine ---
    // 0 = play running, 1 = message overlay shown
    private int mainState;
    private int defenderRatingPercent;
    /**
     * Headline drawn at the top of most overlay pages; set by startMessage.
     */
    private String outcomeMessage;
    private String clockImage; // "seconds left" text shown under a message
    /**
     * Milliseconds left before an overlay may leave on its own; updateGame counts it down and
     * startMessage sets it from the speed setting.
     */
    private int stateTimer;
    /**
     * Set by a key press during an overlay, or by the overlay timer; advanceState only moves
     * tutorial pages and ordinary outcome pages when it is true, then clears it.
     */
    private boolean stateDone;
    /**
     * Sound id for the current overlay; -1 means none.
     */
    private int outcomeSound;
    /**
     * When true the overlay sound is not played; callers pass isSilentSound of the chosen id here.
     */
    private boolean skipSound;
    private int scoreChanged; // screen shake timer
    /**
     * Updates counted since the last startMessage; the sound fires when it reaches 2.
     */
    private int messageTicks;
    /**
     * Last ball holder seen by updateGame; a change makes drawGame repaint the rating panel for
     * the new player.
     */
    private Unit lastControlledPlayer;
    /**
     * Set when the holder changes and cleared once drawGame has repainted the panel.
     */
    private boolean needsRedraw;

    // --- HUD layout ---
    public int labelWidth;
    /**
     * Width in pixels of one player column in the rating panel; a rating of 9 fills it.
     */
    public int barInterval;
    /**
     * Height of each of the three rating bars in a column.
     */
    public int barHeight;
    /**
     * Top edge of the rating panel; drawPlayerStatBar recomputes it for its layout.
     */
    private int barYOffset;

    // --- Input event lists (event type 0 = press, 1 = release; description = key) ---
    private IntList keyEvents;
    private IntList keyDescriptions;
    /**
     * Team 1's parallel queue, filled only through onPlayEvent events 27 and 28 rather than device
     * keys.
     */
    private IntList fKeyEvents;
    private IntList fKeyDescriptions;
    private boolean dPressed;        // team 0 side may still act this play

    // --- Misc state ---
    private boolean allTeamsFlag;    // team 0 has the ball
    private int gameState;           // message/overlay state (13-18 = tutorial pages)
    private boolean xFlag;           // screen shake active
    private boolean yFlag;           // team 1 side may still act this play
	/**
	 * Milliseconds since the tutorial highlight last blinked.
	 */
	private int	shotStanceTimer;
	/**
	 * Whether the blinking tutorial highlight images are drawn this frame.
	 */
	private boolean shotStanceToggle;
    /**
     * Forces a full repaint of the status bar and court on the next draw; drawGame clears it after
     * every draw.
     */
    private boolean needsClear;

    /**
     * Set once when the statistics page is left; it stops repeated app-state changes and tells
     * stop to drop the gameplay images.
     */
    private boolean gameOver;

    /**
     * Key whose press is being held; releases of any other key are ignored.
     */
    private int lastInputKey;
    /**
     * True from a press until the release of that same key, so presses of other keys in between
     * are dropped and only one key acts at a time.
     */
    private boolean isTransitioning;

    // --- Shared control arrays ---
    private static Unit[] FUNCTIONS = new Unit[6];

    /**
     * Constructor.
     */
    public GameplayScreen(GameResources textureLoader, NCAABasketball game) {
        // The four queues are built here because start, stop and resetPlay clear them and would
        // fail on null.
        this.game = textureLoader;
        this.midlet = game;

        soundManager = this.game.audio;
        statsScreen = this.game.board;
        scheduler = this.game.scheduler;
        keyEvents = new IntList();
        keyDescriptions = new IntList();
        fKeyEvents = new IntList();
        fKeyDescriptions = new IntList();

        scoreChanged = 0;
        shotStanceTimer = 0;
        shotStanceToggle = true;

        defenderRatingPercent = this.game.randomInt(3);
    }

    // ========== lifecycle ==========

    /**
     * Releases lists created in the constructor.
     */
    public final void release() {
        // After this the queues are null, so stop or resetPlay would throw NullPointerException;
        // call it only after the last stop.
        fKeyDescriptions = null;
        fKeyEvents = null;
        keyDescriptions = null;
        keyEvents = null;
    }

    /**
     * Called when the screen becomes active.
     * Sets up the game state for gameplay.
     */
    public final void start() {
        // The primary command stays while playing; the final-score overlay swaps it for the help
        // command.
        midlet.display.addCommand(midlet.primaryCommand, null);

        // Positions
        FUNCTIONS[0] = game.players[0].slots[0];
        // Team 0's three slots fill entries 0 to 2 and team 1's fill 3 to 5, on every start, new
        // game or not.
        FUNCTIONS[1] = game.players[0].slots[1];
        FUNCTIONS[2] = game.players[0].slots[2];
        FUNCTIONS[3] = game.players[1].slots[0];
        FUNCTIONS[4] = game.players[1].slots[1];
        FUNCTIONS[5] = game.players[1].slots[2];

        // Reset state flags
        isTransitioning = false;
        gameOver = false;

        // The court, units and score are only set up when isNewGame returns true; otherwise only the
        // flags below reset.
        if (GameResources.isNewGame()) {
            // Status bar and court
            statusBar = game.statusBar;
            // The court is drawn below the status bar, and drawGame clips to this same offset.
            courtView = game.courtView;
            courtView.setOffset(statusBar.getHeight());

            // Net
            net = game.net;
            // The net shares the court camera so it scrolls with the court, and uses the
            // rosterMenu sheet for its frames.
            net.setCamera(courtView);
            net.setFrames(game.rosterMenu);

            // Ball
            ball = game.ball;
            // The teamMenu sheet is put back to frame 0 before the ball takes it as its frame
            // source.
            game.teamMenu.setFrame(0);

            ball.setCamera(courtView);
            ball.setFrames(game.teamMenu);
            ball.setImage(game.ballShadowImage);

            // Reset team data
            for (int i = 0; i < 2; i++) {
                // Team data is reset before the per-player setup below, which resets each player's
                // stats again.
                game.players[i].reset();
            }

            // Set up home team players
            for (int i = 0; i < 3; i++) {
                // Team 0's players draw from leftPanel and team 1's from rightPanel; stop later
                // nulls these strips once the game is over.
                FramePlayer anim = game.userTeam.slots[i].getAnimation();
                anim.setSheet(game.leftPanel);
                anim.setFrame(0);
                // Each player gets the court camera, buttonImage as the image drawn in the first
                // paint pass, and fontImage as the default carrier marker.
                game.userTeam.slots[i].setCamera(courtView);
                game.userTeam.slots[i].setImage(game.buttonImage);
                game.userTeam.slots[i].setAltImage(game.fontImage);
                game.userTeam.slots[i].resetStats();
            }

            // Set up away team players
            for (int i = 0; i < 3; i++) {
                // Same setup as the user team, but with the right-hand sheet.
                FramePlayer anim = game.cpuTeam.slots[i].getAnimation();
                anim.setSheet(game.rightPanel);
                anim.setFrame(0);
                game.cpuTeam.slots[i].setCamera(courtView);
                game.cpuTeam.slots[i].setImage(game.buttonImage);
                game.cpuTeam.slots[i].setAltImage(game.fontImage);
                game.cpuTeam.slots[i].resetStats();
            }

            // Build sprite list
            allUnits[0] = game.userTeam.slots[0];
            allUnits[1] = game.userTeam.slots[1];
            allUnits[2] = game.userTeam.slots[2];
            allUnits[3] = game.cpuTeam.slots[0];
            allUnits[4] = game.cpuTeam.slots[1];
            allUnits[5] = game.cpuTeam.slots[2];
            allUnits[6] = ball;
            allUnits[7] = net;

            // Collision list: the six players
            court7[0] = game.userTeam.slots[0];
            court7[1] = game.userTeam.slots[1];
            court7[2] = game.userTeam.slots[2];
            court7[3] = game.cpuTeam.slots[0];
            court7[4] = game.cpuTeam.slots[1];
            court7[5] = game.cpuTeam.slots[2];
            unitCount = 6;

            // A new game opens on an overlay instead of live play, so nothing moves until the
            // first page is dismissed.
            mainState = 1;
            // Easiest difficulty starts with the tutorial pages
            if (game.recordBook.difficulty == 0) {
                // Tutorial pages run 13 to 18 and then lead into the matchup page 12; other
                // difficulties open on 12 directly.
                gameState = 13;
            } else {
                gameState = 12;
            }
            outcomeMessage = null;
            outcomeSound = -1;
            skipSound = false;

            // Regulation: 4 minutes
            game.inRegulation = true;
            // Regulation time in milliseconds: 240000 ms is 4 minutes. The hint box only shows
            // once the clock is below this value.
            game.gameClock = 240000;

            for (int i = 0; i < 2; i++) {
                game.players[i].score = 0;
            }

            // The starting possession is random; the release on page 12 swaps it before leaving,
            // which cancels the swap done by setPhase(0), so this side keeps the first play.
            int side = game.randomInt(2);
            game.players[side].hasBall = true;
            game.players[1 - side].hasBall = false;

            // HUD bar layout
            labelWidth = game.statLegendImage.getWidth() + 3;
            // About 5/16 of the width left after the 65 px name area and the legend; e.g. a 176 px
            // screen and labelWidth 23 leave 88, and 22 + 5 gives 27 px per column.
            barInterval = ((GameMIDlet.screenWidth - 65 - labelWidth) >> 2) + ((GameMIDlet.screenWidth - 65 - labelWidth) >> 4);
            // The panel starts under the score image and the status bar; drawPlayerStatBar sets
            // the same value whenever its layout argument is 0.
            barYOffset = game.scoreImage.getHeight() + statusBar.getHeight();
            // Three bars with 1 px gaps fit the legend height: a 30 px legend gives 9 px bars,
            // which take 9 * 3 + 2 = 29 px.
            barHeight = game.statLegendImage.getHeight() / 3 - 1;

            // The status bar is reset before its layout is computed.
            statusBar.reset();
            statusBar.layout();
            // Puts the ball with the point guard of the side chosen above and starts a play, even
            // though an overlay will be shown first.
            resetPlay();
        }

        // Cleared so that a press left over from the previous screen doesn't skip the first
        // overlay page.
        stateDone = false;
        GameResources.resetOptions();
        // The first paint after start redraws everything instead of only the dirty areas.
        needsClear = true;
    }

    /**
     * Called when the screen becomes inactive.
     */
    public final void stop() {
        // Sound is reset whenever the screen goes away, paused or finished.
        game.audio.reset();

        // After the game is over, release gameplay images
        if (gameOver) {
            // Images are only released once the game has ended, so a screen stopped mid-game can
            // resume with its sheets still attached.
            int i;

            // Clears 21 entries in each of the four image arrays.
            for (i = 0; i < 21; ++i) {
                game.frameImages[i] = null;
                game.spriteImages[i] = null;
                game.leftPanel.strips[i] = null;
                game.rightPanel.strips[i] = null;
            }

            // Detach the sheets from all six player animations so those images can be collected.
            game.players[0].slots[0].getAnimation().setSheet(null);
            game.players[0].slots[1].getAnimation().setSheet(null);
            game.players[0].slots[2].getAnimation().setSheet(null);
            game.players[1].slots[0].getAnimation().setSheet(null);
            game.players[1].slots[1].getAnimation().setSheet(null);
            game.players[1].slots[2].getAnimation().setSheet(null);
        }

        // Clear input queues
        keyEvents.clear();
        keyDescriptions.clear();
        fKeyEvents.clear();
        fKeyDescriptions.clear();
    }

    // ========== update (called from game loop) ==========

    /**
     * Updates the game logic. Called each frame.
     */
    public final void tick(int deltaTime) {
        // Goes through the synchronized wrapper so an update never overlaps a paint or a key
        // handler on this object.
        updateLocked(deltaTime);
    }

    /**
     * Synchronized wrapper for the update.
     */
    public final synchronized void updateLocked(int deltaTime) {
        updateGame(deltaTime);
    }

    /**
     * Performs the update.
     */
    public final void updateGame(int deltaTime) {
        // Screen shake stops after half a second
        if (xFlag) {
            // scoreChanged counts elapsed milliseconds of the shake, restarted at 0 by event 39;
            // the shake ends on the first update past 500 ms.
            scoreChanged += deltaTime;
            if (scoreChanged > 500) {
                xFlag = false;
            }
        }

        // While an overlay is up, blink the tutorial highlights and run the overlay timer.
        if (mainState == 1) {
            // Blink the tutorial button highlights
            switch (gameState) {
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    // The highlight flips after more than 300 ms have built up; e.g. with 50 ms
                    // frames it flips on the 7th frame, at 350 ms.
                    shotStanceTimer += deltaTime;
                    if (shotStanceTimer > 300) {
                        shotStanceTimer = 0;
                        shotStanceToggle = !shotStanceToggle;
                    }
                    break;
                default:
                    break;
            }

            // The timer has run out once the time left is less than this frame's delta.
            if (stateTimer < deltaTime) {
                stateTimer = 0;
                // Pages 12 to 18, 8 and 9 never leave on their own and need a key; speed setting 0
                // turns auto-advance off for every page.
                if (gameState != 12 && (gameState < 13 || gameState > 18) && gameState != 8 && gameState != 9 && game.recordBook.speed != 0) {
                    // While hints are on and a hint is pending in frameCounter, the page also
                    // waits for a key so the hint can be read.
                    if (game.recordBook.hintsOn && game.frameCounter != 0) {
                    } else {
                        // stateDone is set first because advanceState's default branch only
                        // returns to play when it is true.
                        stateDone = true;
                        advanceState();
                    }
                }
            } else {
                stateTimer -= deltaTime;
            }
        }

        // Team 0's queue is read only in live play, while dPressed still lets team 0 act and the
        // play isn't stopped; at most one event is handled per update.
        if (mainState == 0 && keyEvents.size() > 0 && dPressed && !game.playStopped) {
            int key = keyEvents.first();
            int name = keyDescriptions.first();
            // allTeamsFlag is fixed at resetPlay, so it tells which side started the play on
            // offense.
            if (allTeamsFlag) {
                // Team 0 is on offense
                Unit player = ball.getGrabbed();
                if (player != null) {
                    // Key 1 throws an alley-oop to the teammate picked by choosePassTarget and
                    // ends team 0's turn; keys 2, 5 and 6 pass to slots 1, 2 and 0.
                    if (key == 0) {
                        switch (name) {
                            case 1: // shoot towards the best teammate
                            {
                                Unit t = choosePassTarget(player);

                                // The target's startAlleyOopRun result is passed to throwAlleyOop, so the
                                // target must be set up before the carrier starts.
                                player.throwAlleyOop(t, t.startAlleyOopRun());
                                dPressed = false;
                            }
                            break;
                            // When the key names the holder's own slot there is no one to pass to,
                            // so passTo decides whether he waits or moves.
                            case 2:
                                if (player.getSlot() == 1) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[1]);
                                }
                                break;
                            case 5:
                                if (player.getSlot() == 2) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[2]);
                                }
                                break;
                            case 6:
                                if (player.getSlot() == 0) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[0]);
                                }
                                break;
                            // Key 8 dunks when isShotClear allows it, which ends the side's turn
                            // at once; otherwise it starts a jump shot, and the turn ends only
                            // when the later release lets the ball go.
                            case 8:
                                if (isShotClear(player)) {
                                    player.startDunk();
                                    dPressed = false;
                                } else {
                                    player.startJumpShot();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (name) {
                            case 8:
                                // A release lets the shot go only when the holder is in state 10;
                                // otherwise the release is dequeued with no effect.
                                if (player.getState() == 10) {
                                    player.releaseShot();
                                    dPressed = false;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Both parallel lists drop their head together so events and keys stay
                    // aligned.
                    keyEvents.removeAt(0);
                    keyDescriptions.removeAt(0);
                }

            } else {
                // Team 0 is on defense
                if (key == 0) {
                    switch (name) {
                        case 1:
                            scheduler.fireEvent(26);
                            break;
                        case 2:
                            scheduler.fireEvent(23);
                            break;
                        case 5:
                            scheduler.fireEvent(24);
                            break;
                        case 6:
                            scheduler.fireEvent(25);
                            break;
                        case 8:
                            pickDefender();
                            break;
                        default:
                            break;
                    }
                }
                // Unlike offense, a defensive event is always dequeued, whether or not anyone
                // holds the ball.
                keyEvents.removeAt(0);
                keyDescriptions.removeAt(0);
            }
        }
        // Team 1's queue follows the same rules as team 0's, but is gated by yFlag and reads
        // allTeamsFlag the other way around.
        if (mainState == 0 && fKeyEvents.size() > 0 && yFlag && !game.playStopped) {
            int key = fKeyEvents.first();
            int name = fKeyDescriptions.first();
            if (!allTeamsFlag) {
                // Team 1 is on offense
                Unit player = ball.getGrabbed();
                if (player != null) {
                    if (key == 0) {
                        switch (name) {
                            case 1:
                            {
                                Unit chasPlayer = choosePassTarget(player);
                                player.throwAlleyOop(chasPlayer, chasPlayer.startAlleyOopRun());
                                yFlag = false;
                            }
                            break;
                            case 2:
                                if (player.getSlot() == 1) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[1]);
                                }
                                break;
                            case 5:
                                if (player.getSlot() == 2) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[2]);
                                }
                                break;
                            case 6:
                                if (player.getSlot() == 0) {
                                    passTo(player);
                                } else {
                                    player.startPassTo(game.players[player.getTeamIndex()].slots[0]);
                                }
                                break;
                            case 8:
                                // Team 1 dunks only when the shot is clear, and on difficulty 0
                                // also only when randomInt(8) returns 0; otherwise it takes a jump
                                // shot.
                                if (isShotClear(player) && (game.recordBook.difficulty != 0 || game.randomInt(8) == 0)) {
                                    player.startDunk();
                                    yFlag = false;
                                } else {
                                    player.startJumpShot();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (name) {
                            case 8:
                                if (player.getState() == 10) {
                                    player.releaseShot();
                                    yFlag = false;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    fKeyEvents.removeAt(0);
                    fKeyDescriptions.removeAt(0);
                }
            } else {
                // Team 1 is on defense
                if (key == 0) {
                    switch (name) {
                        case 1:
                            scheduler.fireEvent(26);
                            break;
                        case 2:
                            scheduler.fireEvent(23);
                            break;
                        case 5:
                            scheduler.fireEvent(24);
                            break;
                        case 6:
                            scheduler.fireEvent(25);
                            break;
                        case 8:
                            pickDefender();
                            break;
                        default:
                            break;
                    }
                }
                fKeyEvents.removeAt(0);
                fKeyDescriptions.removeAt(0);
            }
        }
        // The status bar only advances during live play, so it holds still behind an overlay.
        if (mainState == 0) {
            statusBar.tick(deltaTime);
        }
        // The AI, net, players and ball keep updating during overlays as well as during play.
        game.aiState.tick(deltaTime);
        net.update(deltaTime);

        // Update all players
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // Each player and the ball move against the first unitCount players in court7.
                game.players[i].slots[j].update(deltaTime, court7, unitCount);
            }
        }
        ball.update(deltaTime, court7, unitCount);

        // Play the message sound on the second frame of the message
        if (mainState == 1) {
            // startMessage resets this to 0, so the count restarts with each new overlay.
            messageTicks++;
            // The sound plays on the second tick of the message, so the overlay is already shown;
            // skipSound suppresses it.
            if (messageTicks == 2 && outcomeSound != -1 && !skipSound) {
                soundManager.play(outcomeSound, 1);
            }
        }

        // Track control changes
        if (ball.getLastGrabbed() != lastControlledPlayer) {
            lastControlledPlayer = ball.getLastGrabbed();
            needsRedraw = true;
        }
    }

    // ========== paint (called from game loop) ==========

    /**
     * Renders the game screen. Called each frame.
     */
    public final void paint(Graphics g, boolean needsDoubleBuffer) {
        // Goes through the synchronized wrapper so drawing never overlaps an update or a key
        // handler.
        paintLocked(g, needsDoubleBuffer);
    }

    /**
     * Synchronized wrapper for painting.
     */
    public final synchronized void paintLocked(Graphics g, boolean needsDoubleBuffer) {
        drawGame(g, needsDoubleBuffer);
    }

    /**
     * Draws the game screen.
     */
    public final void drawGame(Graphics g, boolean needsDoubleBuffer) {
        // Any Throwable during drawing is printed and the rest of the frame is skipped, but
        // needsClear is still reset below.
        try {
            // A full status bar repaint happens when the caller needs a double-buffer redraw or a
            // clear was requested.
            statusBar.paint(g, needsDoubleBuffer | needsClear);

            // Set clipping for the court area
            g.setClip(0, courtView.getOffset(), GameMIDlet.screenWidth, courtView.getImageHeight());

            // While the shake flag is set, the court is drawn with a small random offset,
            // randomInt(3) - 1, on each axis.
            int hudOffsetX = 0;
            int hudOffsetY = 0;

            if (xFlag) {
                hudOffsetX = game.randomInt(3) - 1;
                hudOffsetY = game.randomInt(3) - 1;
            }

            courtView.draw(g, hudOffsetX, hudOffsetY, needsDoubleBuffer | needsClear);

            // Sort sprites by Y position for proper occlusion
            for (int i = 1; i < 8; i++) {
                // Exchange sort into ascending y, so sprites higher on the court are painted first
                // and lower ones cover them; the strict < keeps equal y in their current order,
                // and the order carries over to the next frame.
                for (int j = 0; j < i; j++) {
                    if (allUnits[i].getY() < allUnits[j].getY()) {
                        Sprite temp = allUnits[i];
                        allUnits[i] = allUnits[j];
                        allUnits[j] = temp;
                    }
                }
            }

            // First pass draws each sprite's setImage image, such as the ball shadow, so every
            // base image lies under all sprite bodies.
            for (int i = 0; i < 8; i++) {
                allUnits[i].paintImage(g);
            }

            // Marker of the ball carrier
            if (ball.getGrabbed() != null) {
                if (!game.recordBook.shotMeterOn) {
                    ball.getGrabbed().setAltImage(game.fontImage);
                } else {
                    if (game.aiState.evaluate(ball.getGrabbed().getTeamIndex(), ball.getGrabbed().getSlot(), false, false) == 0) {
                        ball.getGrabbed().setAltImage(game.openMarkerImage);
                    } else {
                        ball.getGrabbed().setAltImage(game.coveredMarkerImage);
                    }
                }
                ball.getGrabbed().paintAltImage(g);
            }

            // Second pass draws the sprite bodies in the same y order, above every base image and
            // marker.
            for (int i = 0; i < 8; i++) {
                allUnits[i].paint(g);
            }

            // Reset clipping
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

            // The shot meter only shows when team 0 started the play on offense and the last
            // holder asks for it.
            if (allTeamsFlag && ball.getLastGrabbed().showsShotMeter()) {
                ball.getLastGrabbed().drawShotMeter(g);
            }

            // Mark sprite areas dirty for the next frame
            for (int i = 0; i < 8; i++) {
                // Each sprite's frame rectangle is handed to the status bar as dirty, so it is
                // repainted on the next frame.
                statusBar.invalidateRect(allUnits[i].getFrameLeft(),
                        allUnits[i].getFrameTop(),
                        allUnits[i].getFrameWidth(),
                        allUnits[i].getFrameHeight());
            }

            // Repaint the player stats bar when needed
            if (needsDoubleBuffer || needsRedraw || needsClear) {
                boolean isVisible;
                // During play the bars show while the last holder's team has the ball; on defense,
                // and under any overlay, the panel is only cleared.
                if (mainState != 1) {
                    if (game.players[lastControlledPlayer.getTeamIndex()].hasBall) {
                        isVisible = false;
                    } else {
                        isVisible = true;
                    }
                } else {
                    isVisible = true;
                }

                // The team passed is the holder's team's selected index into teamData, and 0 picks
                // the normal layout.
                drawPlayerStatBar(g,
                        lastControlledPlayer.getSlot(),
                        isVisible,
                        game.players[lastControlledPlayer.getTeamIndex()].selected,
                        0);
                needsRedraw = false;
            }

            // Draw overlay
            if (mainState == 1) {
                drawOverlay(g);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reset even after an exception, so a failed frame doesn't force full repaints forever.
        needsClear = false;
    }

    // ========== input ==========

    /**
     * Receives a key press event.
     */
    public final void keyPressed(int key) {
        // Goes through the synchronized wrapper so key handling never overlaps an update or a
        // paint.
        keyPressedLocked(key);
    }

    /**
     * Synchronized wrapper for key presses.
     */
    public final synchronized void keyPressedLocked(int key) {
        handleKeyPress(key);
    }

    /**
     * Handles a key press.
     */
    public final void handleKeyPress(int key) {
        // Only one key acts at a time: presses are ignored until the key held in lastInputKey is
        // released.
        if (isTransitioning) {
            return;
        }

        isTransitioning = true;
        lastInputKey = key;

        switch (mainState) {
            case 1:
                // During an overlay a press only marks the page done; the page actually changes on
                // the matching release.
                stateDone = true;
                break;
            case 0:
                // Only keys 1, 2, 5, 6 and 8 are queued, and only while team 0 may act; any other
                // key is dropped but still blocks further presses until it is released.
                switch (key) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 8:
                        if (dPressed && !game.playStopped) {
                            keyEvents.add(0);
                            keyDescriptions.add(key);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives a key release event.
     */
    public final void keyReleased(int key) {
        keyReleasedLocked(key);
    }

    /**
     * Synchronized wrapper for key releases.
     */
    public final synchronized void keyReleasedLocked(int key) {
        handleKeyRelease(key);
    }

    /**
     * Handles a key release.
     */
    public final void handleKeyRelease(int key) {
        // Releases of keys other than the one being held are ignored, so isTransitioning stays set
        // until that key comes up.
        if (key != lastInputKey) {
            return;
        }

        isTransitioning = false;

        switch (mainState) {
            case 1:
                // On the matchup page this swap cancels the swap setPhase(0) makes when returning
                // to play, given that the matching press set stateDone, so the random starting
                // side keeps the ball.
                if (gameState == 12) {
                    swapPossession();
                }
                // Pages 8 and 9 act here whatever stateDone is, so only a key release moves past
                // the end-of-period and statistics pages.
                advanceState();
                break;
            case 0:
                switch (key) {
                    // Only key 8 queues a release, because only shots use release timing.
                    case 8:
                        if (dPressed && !game.playStopped) {
                            keyEvents.add(1);
                            keyDescriptions.add(8);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // ========== play state machine ==========

    /**
     * Advances the message/overlay state.
     */
    public void advanceState() {
        switch (gameState) {
            // Tutorial pages advance one step when marked done, restarting the blink so each new
            // page opens highlighted: 13 to 14 through 17 to 18.
            case 14:
            case 15:
            case 17:
                if (stateDone) {
                    shotStanceTimer = 0;
                    shotStanceToggle = true;
                    stateDone = false;
                    gameState++;
                }
                break;
            case 18:
                if (stateDone) {
                    shotStanceTimer = 0;
                    shotStanceToggle = true;
                    stateDone = false;
                    gameState = 12; // tutorial done, show the matchup
                }
                break;
            case 13:
            case 16:
                if (stateDone) {
                    shotStanceTimer = 0;
                    shotStanceToggle = true;
                    stateDone = false;
                    gameState++;
                }
                break;
            case 9: // statistics shown, leave the game
                // gameOver makes this run only once, even if advanceState is called again on the
                // statistics page.
                if (!gameOver) {
                    gameOver = true;
                    if (midlet.userControlsGame) {
                        System.err.println("Finished a season game!");
                        // Up to 10 games played counts as regular season and goes to state 22;
                        // above 10 it is tournament play.
                        if (game.recordBook.gamesPlayed <= 10) {
                            System.err.println("Finished a regular season game!");
                            midlet.goToStateNow(22);
                        } else {
                            System.err.println("Finished a tournament game!");
                            // A tournament loss goes to state 28; a win may first go to 27, then
                            // gamesPlayed 11 to 15 goes to 23.
                            if (game.userTeam.score < game.cpuTeam.score) {
                                midlet.goToStateNow(28);
                            } else {
                                if (game.recordBook.seasonOver) {
                                    midlet.goToStateNow(27);
                                }

                                // This runs after the possible move to state 27, so a win with 11
                                // to 15 games played also asks for state 23.
                                switch (game.recordBook.gamesPlayed) {
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        midlet.goToStateNow(23);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        // Games the user doesn't control return to state 21.
                        midlet.goToStateNow(21);
                    }
                }
                break;
            case 8: // end of period
                // A tie starts overtime: startOvertime picks a random side and resets the play,
                // then setPhase(0) swaps possession and resets again, so the other side gets the
                // ball.
                if (game.players[0].score == game.players[1].score) {
                    gameState = -1;
                    startOvertime();
                    setPhase(0);
                } else {
                    // A decided game moves to the statistics page, still under the overlay, after
                    // the season, chips and records are updated.
                    gameState = 9;

                    if (midlet.userControlsGame) {
                        midlet.advanceSeason();
                    }
                    awardChips();
                    saveStats();

                    // Win or loss jingle for the human team
                    if ((game.players[0].score > game.players[1].score && game.players[0].active)
                            || (game.players[1].score > game.players[0].score && game.players[1].active)) {
                        soundManager.play(-2147483556, 1);
                    } else {
                        soundManager.play(-2147483560, 1);
                    }
                }
                break;
            default:
                if (stateDone) {
                    // Ordinary outcome pages go back to live play, which swaps possession and
                    // resets the court through onStateChange.
                    stateDone = false;
                    setPhase(0);
                }
                break;
        }
    }

    /**
     * Called when an in-game play event happens (shot, turnover, etc.).
     *
     * @param playState the event
     * @param amount    event argument (key or points)
     */
    public void onPlayEvent(int playState, int amount) {
        // The human-controlled team has the ball
        boolean isFirst = game.players[0].active && game.players[0].hasBall
                || game.players[1].active && game.players[1].hasBall;
        boolean muted = false;
        // True when the home side holds the ball, whichever side is human-controlled.
        boolean isControlPossession = game.players[0].atHome && game.players[0].hasBall
                || game.players[1].atHome && game.players[1].hasBall;
        boolean isHumanGame = midlet.userControlsGame;

        // Time left message
        int secondsLeft = game.gameClock / 1000;
        if (secondsLeft < 30) {
            if (secondsLeft < 2) {
                clockImage = "1 second left";
            } else {
                clockImage = Integer.toString(secondsLeft) + " seconds left";
            }
        } else {
            clockImage = "";
        }
        // Message wording is picked by comparing variant with 3, 4 and 5; adding 2 when the clock
        // is strictly between 45 and 195 s shifts the pick toward the later wordings.
        int variant = game.randomInt(4);
        if (game.gameClock > 45000 && game.gameClock < 195000) {
            variant += 2;
        }

        // When the game clock has run out, these events end the period
        switch (playState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 31:
            case 32:
            case 36:
            case 37:
            case 38:
            case 51:
                // Only when the clock is exactly 0 do these events become end of period; input,
                // scoring, shake and simulated-key events still run as usual.
                if (game.gameClock == 0) {
                    playState = 7;
                }
                break;
            default:
                break;
        }

        switch (playState) {
            case 0: // travelling
            {
                // gameState picks the overlay page; 1 shows the headline, whose ball it is and the
                // clock line.
                gameState = 1;
                int sound;
                if (muted) {
                    sound = -1;
                } else {
                    sound = -2147483557;
                }

                // Clears a pending hint 2, 3, 4 or 7 (texts in drawOverlay), so those hints don't
                // show over this outcome.
                if (game.frameCounter == 2
                        || game.frameCounter == 3
                        || game.frameCounter == 4
                        || game.frameCounter == 7) {
                    game.frameCounter = 0;
                }

                String msg;
                if (variant < 3) {
                    msg = "Travelling!";
                } else if (variant == 3) {
                    msg = "Walking!";
                } else if (variant == 4) {
                    msg = "Steps!";
                } else {
                    msg = "Up and down!";
                }

                startMessage(msg, sound, muted);

                // Each outcome that stops play blocks both sides' input and sets playStopped, so
                // later presses are refused until resetPlay.
                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 1:  // two points
            case 36: // slam dunk
            case 37: // alley-oop
            {
                // When the side that isn't human-controlled scores an alley-oop, hint 6 is set if
                // none of the defenders is within toFixed(5) by aiState.rangeOf.
                if (!isFirst && playState == 37) {
                    // Hint when no defender stayed near the basket
                    int validShot = 1;
                    int defendingTeam;

                    // The defenders are the side without the ball.
                    if (game.players[0].hasBall) {
                        defendingTeam = 1;
                    } else {
                        defendingTeam = 0;
                    }

                    for (int i = 0; i < 3; i++) {
                        if (game.aiState.rangeOf(game.players[defendingTeam].slots[i].getX(), game.players[defendingTeam].slots[i].getY()) < MathUtil.toFixed(5)) {
                            validShot = 0;
                            break;
                        }
                    }

                    if (validShot != 0) {
                        game.frameCounter = 6;
                    }
                }

                // Page 2 adds both scores under the headline.
                gameState = 2;

                // Phase 2 is the points of the basket; when the chosen id is not one of the game's
                // sound ids, for example -1, isSilentSound returns true and the sound is skipped.
                int sound = chooseOutcomeSound(muted, isFirst, 2);
                boolean madeBasket = isSilentSound(sound);

                if (playState == 1) {
                    if (madeBasket) {
                        if (sound == -1) {
                            sound = -1;
                        } else if (sound == -1) {
                            sound = -1;
                        }
                    }

                    String msg;
                    // A two reads "Shot is good!" for variants below 3 or equal to 5, and "Two
                    // points!" for 3 and 4.
                    if (variant < 3 || variant == 5) {
                        msg = "Shot is good!";
                    } else {
                        msg = "Two points!";
                    }

                    startMessage(msg, sound, madeBasket);
                } else if (playState == 36) {
                    if (canBlock() && (!isHumanGame && isFirst || isHumanGame && isControlPossession)) {
                        if (game.randomInt(2) == 0) {
                            sound = -1;
                            madeBasket = true;
                        } else {
                            sound = -1;
                            madeBasket = true;
                        }
                    }

                    String msg;
                    // Variants below 3 give the plain wording; 3, 4 and 5 each have their own.
                    if (variant < 3) {
                        msg = "Slam Dunk!";
                    } else if (variant == 3) {
                        msg = "Jam!";
                    } else if (variant == 4) {
                        msg = "Monster Jam!";
                    } else {
                        msg = "Thrown Down!";
                    }

                    startMessage(msg, sound, madeBasket);
                } else {
                    if (canBlock() && (!isHumanGame && isFirst || isHumanGame && isControlPossession)) {
                        if (game.randomInt(2) == 0) {
                            sound = -1;
                            madeBasket = true;
                        } else {
                            sound = -1;
                            madeBasket = true;
                        }
                    }

                    String msg;
                    if (variant < 3) {
                        msg = "Alley-oop!";
                    } else if (variant == 3) {
                        msg = "Showtime!";
                    } else if (variant == 4) {
                        msg = "Special Delivery!";
                    } else {
                        msg = "Rock the House!";
                    }

                    startMessage(msg, sound, madeBasket);
                }

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 2:  // three points
            {
                // Page 3 shows scores like page 2, and phase 3 sets the late-game lead limit in
                // chooseOutcomeSound.
                gameState = 3;

                int sound = chooseOutcomeSound(muted, isFirst, 3);
                boolean madeBasket = isSilentSound(sound);

                if (canBlock() && (!isHumanGame && isFirst || isHumanGame && isControlPossession)) {
                    if (game.randomInt(2) == 0) {
                        sound = -1;
                        madeBasket = true;
                    } else {
                        sound = -1;
                        madeBasket = true;
                    }
                }

                String msg;
                if (variant < 3) {
                    msg = "Three points!";
                } else if (variant == 3) {
                    msg = "Three pointer!";
                } else if (variant == 4) {
                    msg = "From Downtown!";
                } else {
                    msg = "Trifecta!";
                }

                startMessage(msg, sound, madeBasket);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 3:  // missed shot
            {
                // Page 4 shows the headline, whose ball it is and the clock, with no score block.
                gameState = 4;

                String msg;
                if (variant < 3) {
                    msg = "Shot is no good";
                } else if (variant == 3) {
                    msg = "Off the rim";
                } else if (variant == 4) {
                    msg = "Brick!";
                } else {
                    msg = "Clang!";
                }

                if (muted) {
                    int margin = game.userTeam.score - game.cpuTeam.score;

                    if (margin > -7 && margin < 7 && game.gameClock > 30000 && game.randomInt(10) == 0
                            || margin > -4 && margin < 4 && game.gameClock < 30000) {
                        if (!isHumanGame && isFirst || isHumanGame && isControlPossession) {
                            int sound = -1;

                            if (margin < 1 && game.gameClock < 12000) {
                                sound = -1;
                            }

                            startMessage(msg, sound, true);
                        } else if (margin > -1 && game.gameClock < 15000) {
                            startMessage(msg, -1, false);
                        } else {
                            startMessage(msg, -1, false);
                        }
                    } else {
                        startMessage(msg, -1, false);
                    }
                } else {
                    startMessage(msg, -1, false);
                }

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 4:  // out of bounds
            {
                // Page 5; an out-of-bounds shows the same layout as a travel.
                gameState = 5;

                int sound;
                if (muted) {
                    sound = -1;
                } else {
                    sound = -2147483557;
                }

                String msg;
                if (variant < 3) {
                    msg = "Out of bounds";
                } else if (variant == 3) {
                    msg = "Missed pass";
                } else if (variant == 4) {
                    msg = "Lost the ball";
                } else {
                    msg = "Into the crowd";
                }

                startMessage(msg, sound, muted);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 5:  // pass stolen
            {
                int sound = chooseOutcomeSound(muted, isFirst, 0);

                boolean gxValue = isSilentSound(sound);
                if (!gxValue) {
                    sound = -1;
                }

                // Page 6, shown with the outcome-only layout.
                gameState = 6;

                String msg;
                if (variant < 3) {
                    msg = "Pass Stolen";
                } else {
                    msg = "Steal!";
                }

                startMessage(msg, sound, gxValue);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 6:  // shot clock
            {
                // Page 7, always with the fixed shot-clock sound.
                gameState = 7;

                if (variant < 3) {
                    startMessage("Shot clock violation!", -2147483564, false);
                } else {
                    startMessage("Shot Clock Expired", -2147483564, false);
                }

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 7:  // end of period
            {
                // Page 8 shows the final score or the overtime notice, and advanceState only
                // leaves it on a key release.
                gameState = 8;

                // A tie reads as the end of regulation or of overtime, depending on inRegulation;
                // anything else is the end of the game.
                if (game.userTeam.score == game.cpuTeam.score) {
                    if (game.inRegulation) {
                        startMessage("END OF REGULATION!", -2147483561, false);
                    } else {
                        startMessage("END OF OVERTIME!", -2147483561, false);
                    }
                } else {
                    startMessage("END OF GAME!", -2147483561, false);
                }

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 27: // queued press for team 1
                // Accepted under the same conditions as device presses for team 0; amount carries
                // the key number.
                if (yFlag && !game.playStopped) {
                    fKeyEvents.add(0);
                    fKeyDescriptions.add(amount);
                }
                break;

            case 28: // queued release for team 1
                if (yFlag && !game.playStopped) {
                    fKeyEvents.add(1);
                    fKeyDescriptions.add(amount);
                }
                break;

            case 29: // points for the team with the ball
                // Points go to whichever team holds possession (hasBall) when the event fires.
                if (game.players[0].hasBall) {
                    // The break inside the if makes exactly one side score per event.
                    game.players[0].score += amount;
                    break;
                }
                game.players[1].score += amount;
                break;

            case 31: // shot blocked
            {
                int sound = chooseOutcomeSound(muted, isFirst, 0);

                boolean gxValue = isSilentSound(sound);
                if (!gxValue) {
                    sound = -1;
                }

                // Page 10, outcome-only layout.
                gameState = 10;

                // Drops pending shot hints 2 to 4 and hint 7, as for a travel.
                if (game.frameCounter == 2
                        || game.frameCounter == 3
                        || game.frameCounter == 4
                        || game.frameCounter == 7) {
                    game.frameCounter = 0;
                }

                if (canBlock() && (!isHumanGame && !isFirst || isHumanGame && !isControlPossession)) {
                    if (game.randomInt(2) == 0) {
                        sound = -1;
                        gxValue = true;
                    } else {
                        sound = -1;
                        gxValue = true;
                    }
                }

                String msg;
                if (variant < 3) {
                    msg = "Shot Blocked!";
                } else if (variant == 3) {
                    msg = "Rejected!";
                } else if (variant == 4) {
                    msg = "Swatted!";
                } else {
                    msg = "Denied!";
                }

                startMessage(msg, sound, gxValue);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 32: // goaltending
            {
                // Page 11 shows scores like a made basket, and the sound is chosen with phase 2.
                gameState = 11;

                // Goaltending clears any pending hint from 1 to 4.
                if (game.frameCounter >= 1 && game.frameCounter <= 4) {
                    game.frameCounter = 0;
                }

                int sound = chooseOutcomeSound(muted, isFirst, 2);

                startMessage("Goaltending!", sound, isSilentSound(sound));

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 38: // alley-oop blocked
            {
                // Hint 8 is set when the human-controlled side had the ball.
                if (isFirst) {
                    game.frameCounter = 8;
                }

                // Page 19, outcome-only layout.
                gameState = 19;

                int sound = chooseOutcomeSound(muted, isFirst, 0);

                boolean gxValue = isSilentSound(sound);
                if (!gxValue) {
                    sound = -1;
                }

                if (canBlock() && (!isHumanGame && !isFirst || isHumanGame && !isControlPossession)) {
                    if (game.randomInt(2) == 0) {
                        sound = -1;
                        gxValue = true;
                    } else {
                        sound = -1;
                        gxValue = true;
                    }
                }

                String msg;
                if (variant < 3) {
                    msg = "Alley-oop blocked!";
                } else if (variant == 3) {
                    msg = "Take that!";
                } else if (variant == 4) {
                    msg = "Not in my house!";
                } else {
                    msg = "No easy buckets!";
                }

                startMessage(msg, sound, gxValue);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            case 39: // start screen shake
                // The shake runs until updateGame has counted more than 500 ms, or until the next
                // overlay starts.
                xFlag = true;
                scoreChanged = 0;
                break;

            // Queues a full press and release of key 8 for team 0 at once; unlike real input it
            // ignores dPressed and playStopped.
            case 50: // simulated press and release of key 8
                keyEvents.add(0);
                keyDescriptions.add(8);
                keyEvents.add(1);
                keyDescriptions.add(8);
                break;

            case 51: // closely guarded
            {
                // Page 20, outcome-only layout.
                gameState = 20;

                int sound;
                if (muted) {
                    sound = -1;
                } else {
                    sound = -2147483557;
                }

                startMessage("Closely Guarded!", sound, muted);

                dPressed = false;
                yFlag = false;
                game.playStopped = true;
                break;
            }

            default:
                break;
        }
    }

    // ========== helper methods ==========

    /**
     * Chooses the sound for a play outcome; -1 means none.
     */
    private final int chooseOutcomeSound(boolean isFourth, boolean isHuman, int phase) {
        // True when the home side holds the ball; doneTeam is the home side's index.
        boolean doneTeamHasBall = game.players[0].hasBall && game.players[0].atHome
                || game.players[1].hasBall && game.players[1].atHome;

        int doneTeam;
        if (game.players[0].atHome) {
            doneTeam = 0;
        } else {
            doneTeam = 1;
        }

        int xValue;
        if (isFourth) {
            if (doneTeamHasBall) {
                xValue = -1;
            } else {
                xValue = -1;
            }
        } else if (phase > 0) {
            if (isHuman) {
                xValue = -2147483559;
            } else {
                xValue = -2147483563;
            }
        } else {
            xValue = -1;
        }

        // Late in the game, no sound when the score only gets close
        if (xValue != -1 && game.gameClock < 60000 && phase > 0) {
            // The phase is also the lead limit: with under 60 s left and the home side holding the
            // ball ahead 60-58, a difference of 2 <= phase 2 gives no sound, while at 60-57 the
            // sound stays.
            if (doneTeamHasBall && game.players[doneTeam].score - game.players[1 - doneTeam].score <= phase && game.players[doneTeam].score - game.players[1 - doneTeam].score >= 0) {
                xValue = -1;
            } else if (!doneTeamHasBall && game.players[1 - doneTeam].score - game.players[doneTeam].score <= phase && game.players[1 - doneTeam].score - game.players[doneTeam].score >= 0) {
                xValue = -1;
            }
        }

        if (phase == 0) {
            if (xValue == -1) {
                xValue = -1;
            } else if (xValue == -1) {
                xValue = -1;
            }
        }

        return xValue;
    }

    /**
     * Returns false for the game's own sound ids.
     */
    private final boolean isSilentSound(int xValue) {
        // Callers pass this result as skipSound, so only these ten ids are played and -1 or any
        // other value stays silent.
        switch (xValue) {
            case -2147483565:
            case -2147483564:
            case -2147483563:
            case -2147483562:
            case -2147483561:
            case -2147483560:
            case -2147483559:
            case -2147483558:
            case -2147483557:
            case -2147483556:
                return false;
            default:
                return true;
        }
    }

    public final boolean canBlock() {
        return false;
    }

    /**
     * Called when the state changes.
     */
    private final void onStateChange(int inval, int state) {
        // Runs before mainState changes. Entering play always swaps possession and resets the
        // court, so every return from an overlay gives the ball to the other side.
        switch (state) {
            case 0:
                // New play with the other team on offense
                swapPossession();
                resetPlay();
                break;
            case 1:
                // Entering an overlay stops any screen shake.
                xFlag = false;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the main state.
     */
    private final void setPhase(int state) {
        // onStateChange sees the old mainState, since the new value is stored only afterward.
        onStateChange(mainState, state);
        mainState = state;
        requestRedraw();
    }

    /**
     * Shows a message with an optional sound.
     */
    private final void startMessage(String msg, int jD, boolean RW) {
        // Message duration depends on the speed setting
        if (game.recordBook.speed == 2) {
            // Speed 2 shows a message for 700 ms and speed 1 for 2000 ms; otherwise 5000 ms. Speed
            // 0 also turns auto-advance off in updateGame, so those overlays wait for a key.
            this.stateTimer = 700;
        } else if (game.recordBook.speed == 1) {
            this.stateTimer = 2000;
        } else {
            this.stateTimer = 5000;
        }

        outcomeMessage = msg;
        outcomeSound = jD;
        skipSound = RW;
        // Restarted so that the new sound plays on the second update after this call.
        messageTicks = 0;
        setPhase(1);

        requestRedraw();
    }

    /**
     * Resets the court for a new play.
     */
    private final void resetPlay() {
        // Clear input queues
        keyEvents.clear();
        keyDescriptions.clear();
        fKeyEvents.clear();
        fKeyDescriptions.clear();
        scheduler.clear();
        // Both sides may act again; outcomes and dunks clear these flags.
        dPressed = true;
        yFlag = true;

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                game.players[i].slots[j].resetState();
            }
        }
        ball.reset();

        // Snapshot of who is on offense for the whole play; possession changes later only take
        // effect at the next resetPlay.
        allTeamsFlag = game.players[0].hasBall;

        // Ball goes to the point guard of the team with possession
        ball.setPositionAndVelocity(0, 0, 0);
        int side;
        if (game.players[0].hasBall) {
            ball.setGrabbed(game.players[0].slots[0]);
            side = 0;
        } else {
            ball.setGrabbed(game.players[1].slots[0]);
            side = 1;
        }

        // Shot clock
        if (game.players[side].active) {
            if (game.recordBook.difficulty == 0) {
                game.shotClock = 20000;
            } else if (game.recordBook.difficulty == 1) {
                game.shotClock = 15000;
            } else {
                game.shotClock = 10000;
            }
        } else {
            game.shotClock = 10000;
        }

        // Reopens input for the new play.
        game.playStopped = false;
        game.aiState.reset();
        xFlag = false;

        midlet.resetSpeed();
        // Fired after scheduler.clear(), so the clear above doesn't drop it.
        scheduler.fireEvent(48);
        // Any hint raised by the last outcome was shown on its overlay and is cleared here.
        game.frameCounter = 0;

        ball.playHit(false);
    }

    /**
     * Swaps possession.
     */
    private final void swapPossession() {
        // Exactly one side holds the ball after the swap.
        if (game.players[0].hasBall) {
            game.players[0].hasBall = false;
            game.players[1].hasBall = true;
        } else {
            game.players[0].hasBall = true;
            game.players[1].hasBall = false;
        }
    }

    /**
     * Sends the nearby defenders (or else the closest one) at the ball carrier.
     */
    private final void pickDefender() {
        InventorySlots p;

        // The defenders are the side without the ball.
        if (game.players[0].hasBall) {
            p = game.players[1];
        } else {
            p = game.players[0];
        }

        boolean found = false;
        Unit fc = null;
        int dist = -1;

        for (int i = 0; i < 3; i++) {
            // Uses the last holder, so defenders still react while the ball is in the air;
            // ball.getLastGrabbed must not be null here.
            Unit h = ball.getLastGrabbed();
            Unit c = p.slots[i];
            int ed = GameResources.distance(c.getX(), c.getY(), h.getX(), h.getY());
            // Tracks the nearest defender; dist -1 marks no candidate yet, and ties keep the
            // earlier slot.
            if (ed < dist || dist == -1) {
                dist = ed;
                fc = c;
            }

            // Every defender within toFixed(5) of the holder jumps, not only the nearest one.
            if (ed <= MathUtil.toFixed(5)) {
                found = true;
                c.startBlockJump();
            }
        }

        if (!found) {
            // If none was close enough, the nearest defender jumps anyway, so each call starts at
            // least one block jump.
            fc.startBlockJump();
        }
    }

    /**
     * Whether the unit is close enough to the basket and no defender blocks the line.
     */
    private final boolean isShotClear(Unit unit) {
        // The basket is taken at (0, 1280); beyond OFFSET_LIMIT no shot is allowed, and beyond
        // FRAME_PAD only when the holder is open.
        int dist = GameResources.distance(unit.getX(), unit.getY(), 0, 1280);
        if (dist > GameResources.OFFSET_LIMIT) {
            return false;
        }

        if (dist > GameResources.FRAME_PAD && !game.aiState.isHolderOpen()) {
            return false;
        }

        // Any opponent whose circle, with the summed spreads as radius, meets the line from the
        // shooter to the basket blocks the shot.
        InventorySlots c = game.players[1 - unit.getTeamIndex()];
        for (int i = 0; i < 3; i++) {
            Unit b = c.slots[i];
            if (GameResources.lineHitsCircle(unit.getX(), unit.getY(), 0, 1280, b.getX(), b.getY(), b.getSpread() + unit.getSpread())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Chooses the teammate to shoot or pass to.
     */
    private final Unit choosePassTarget(Unit from) {
        // Teammates farther than toFixed(10) from the basket count as out of range.
        int dist = MathUtil.toFixed(10);
        InventorySlots p = game.players[from.getTeamIndex()];

        // Slot 1 always gets slot 2 and slot 2 gets slot 1; only slot 0 weighs its two options.
        switch (from.getSlot()) {
            case 1:
                return p.slots[2];
            case 2:
                return p.slots[1];
            default:
            {
                Unit a = p.slots[1];
                Unit b = p.slots[2];
                int ad = GameResources.distance(a.getX(), a.getY(), 0, 1280);
                int bd = GameResources.distance(b.getX(), b.getY(), 0, 1280);

                // When both are out of range the nearer one wins; when only one is, the other
                // wins. E.g. ad toFixed(12) and bd toFixed(8) return b.
                if (ad > dist && bd > dist) {
                    return ad < bd ? a : b;
                }
                if (ad > dist) {
                    return b;
                }
                if (bd > dist) {
                    return a;
                }

                int abo = game.aiState.evaluate(a.getTeamIndex(), a.getSlot(), false, false);
                int bbo = game.aiState.evaluate(b.getTeamIndex(), b.getSlot(), false, false);
                if (abo != bbo) {
                    // A lower evaluate() (more open) wins, then a free line to the basket, then
                    // distance; ties go to b.
                    return abo < bbo ? a : b;
                }

                // Prefer the teammate with a free line to the basket
                InventorySlots opponents = game.players[1 - from.getTeamIndex()];
                // ao and bo start at 1 for a free line, and drop to 0 once any opponent's circle
                // meets that teammate's line to the basket.
                int ao = 1;
                int bo = 1;
                for (int i = 0; i < 3; i++) {
                    Unit c1 = opponents.slots[i];
                    if (GameResources.lineHitsCircle(a.getX(), a.getY(), 0, 1280, c1.getX(), c1.getY(), c1.getSpread() + a.getSpread())) {
                        ao = 0;
                    }
                    if (GameResources.lineHitsCircle(b.getX(), b.getY(), 0, 1280, c1.getX(), c1.getY(), c1.getSpread() + b.getSpread())) {
                        bo = 0;
                    }
                }

                if (ao != bo) {
                    return ao != 0 ? a : b;
                }

                // Equal distances return b.
                return ad < bd ? a : b;
            }
        }
    }

    /**
     * Gets the display order index for a position.
     */
    private final int slotOrder(int slot) {
        // Maps slot 0 to 1, 1 to 0 and 2 to 2, so the columns show slots 1, 0, 2 left to right; it
        // is its own inverse, so slotOrder(slot) is also the column of a slot.
        if (slot == 0) {
            return 1;
        } else if (slot == 1) {
            return 0;
        }
        return 2;
    }

    /**
     * Draws the bottom panel for one team: a "name position" label, the legend image, and three
     * player columns of red, green and blue rating bars, or a single red foul bar when ga is 2,
     * with the column of slot drawn bright and framed in white. When forceRedraw is set it only
     * clears the panel. ga 0 is the normal layout; 1 and 2 use a shorter panel that leaves the
     * bottom 20 px alone.
     */
    public final void drawPlayerStatBar(Graphics g, int slot, boolean forceRedraw, int team, int ga) {
        // team indexes teamData; drawGame passes a team's selected value.
        Slot r = game.teamData[team];

        // Fallback top when none is set yet; ga 0 then replaces it with the score image plus
        // status bar height.
        if (barYOffset == 0) {
            barYOffset = GameMIDlet.screenHeight - 21;
        }

        if (ga == 0) {
            barYOffset = game.scoreImage.getHeight() + statusBar.getHeight();
        }

        if (forceRedraw) {
            g.setColor(0xf);
            g.fillRect(0, barYOffset, GameMIDlet.screenWidth, GameMIDlet.screenHeight - barYOffset);
            return;
        }

        if (ga != 1 && ga != 2) {
            g.setColor(0xf);
            g.fillRect(0, barYOffset, GameMIDlet.screenWidth, GameMIDlet.screenHeight - barYOffset);
        } else {
            // Short layouts start 41 px above the bottom and leave the last 20 px untouched.
            barYOffset = GameMIDlet.screenHeight - 21 - 20;
            g.setColor(0xf);
            g.fillRect(0, barYOffset, GameMIDlet.screenWidth, (GameMIDlet.screenHeight - barYOffset) - 20);
        }

        // Draw team name and position
        TextFont fnt = game.font;

        String n = null;
        // A slot outside 0 to 2 leaves n null, which StringBuffer.append writes as "null".
        switch (slot) {
            case 0:
                n = " PG";
                break;
            case 1:
                n = " SF";
                break;
            case 2:
                n = " PF";
                break;
            default:
                break;
        }

        game.nameBuffer.setLength(0);
        game.nameBuffer.append(r.shortName);
        game.nameBuffer.append(n);

        // The label is drawn half a font height below the panel top.
        fnt.draw(g, game.nameBuffer, 2, barYOffset + (game.font.height() >> 1));

        // Bars start right of the 65 px label area and the legend width.
        int ix = 65;
        int iy = barYOffset + 1;
        int px = ix + labelWidth;

        // Draw image
        if (ga == 2) {
            iy--;
            iy += (GameMIDlet.screenHeight - barYOffset - 20 - game.foulImage.getHeight()) >> 1;
            g.drawImage(game.foulImage, ix, iy, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(game.statLegendImage, ix, iy, Graphics.TOP | Graphics.LEFT);
        }

        // Draw the three player stats bars
        for (int i = 0; i < 3; i++) {
            boolean dimmed = true;
            int order = slotOrder(i);
            // Each player has four ratings, at ratings[order*4] to ratings[order*4+3]: three for
            // the bars and the fourth for the foul bar. E.g. column 2 reads ratings[8] to
            // ratings[11].
            int xg = order << 2;
            int bg = r.ratings[xg + 0];
            int by = r.ratings[xg + 1];
            int bb = r.ratings[xg + 2];
            int b2 = r.ratings[xg + 3];

            // The column of the given slot is drawn in the bright colours below rather than the
            // dimmed ones.
            if (order == slot) {
                midlet.shadeBlue = 0xff;
                midlet.shadeGreen = 0xff;
                midlet.pulseShade();
                g.setColor(0xff, 0xff, midlet.shadeBlue);
                dimmed = false;
            }

            int barY = barYOffset + 1;

            if (ga == 2) {
                // The foul bar is centred vertically beside the foul image.
                int yp8 = barY + ((GameMIDlet.screenHeight - barYOffset - 20 - game.foulImage.getHeight()) >> 1);

                if (dimmed) {
                    g.setColor(0x9e, 0x00, 0x00);
                } else {
                    g.setColor(0xff, 0x00, 0x00);
                }
                // Bar length is rating * barInterval / 9, so 9 fills the column; e.g. rating 6
                // with a 27 px column gives 18 px.
                g.fillRect(px + 1, yp8, (b2 * barInterval) / 9, barHeight);
            } else {
                // Red bar
                if (dimmed) {
                    g.setColor(0x9e, 0x00, 0x00);
                } else {
                    g.setColor(0xff, 0x00, 0x00);
                }
                g.fillRect(px + 1, barY, (bg * barInterval) / 9, barHeight);
                // Each bar starts barHeight + 1 below the previous one.
                barY += barHeight + 1;

                // Green bar
                if (dimmed) {
                    g.setColor(0x00, 0x9e, 0x00);
                } else {
                    g.setColor(0x00, 0xff, 0x00);
                }
                g.fillRect(px + 1, barY, (by * barInterval) / 9, barHeight);
                barY += barHeight + 1;

                // Blue bar
                if (dimmed) {
                    g.setColor(0x00, 0x00, 0x9e);
                } else {
                    g.setColor(0x00, 0x00, 0xff);
                }
                g.fillRect(px + 1, barY, (bb * barInterval) / 9, barHeight);
            }

            // Columns are barInterval wide and 4 px apart.
            px += barInterval + 1 + 3;
        }

        // Same x as the loop's px for the selected slot; e.g. slot 0 maps to column 1, at 65 +
        // labelWidth + barInterval + 4.
        int xp = 65 + labelWidth + slotOrder(slot) * (barInterval + 1 + 3);

        // Frame around the selected player's bars
        g.setColor(0xFFFFFF);
        if (ga != 1 && ga != 2) {
            // The frame height leaves 29 px at the bottom in the normal layout and 20 px in the
            // short ones, and the two 1 px fills mark the column's inner edges.
            g.drawRect(xp - 1, barYOffset, barInterval + 2, (GameMIDlet.screenHeight - 1 - barYOffset) - 29);
            g.fillRect(xp, barYOffset, 1, (GameMIDlet.screenHeight - barYOffset) - 29);
            g.fillRect(xp + barInterval, barYOffset, 1, (GameMIDlet.screenHeight - barYOffset) - 29);
        } else {
            g.drawRect(xp - 1, barYOffset, barInterval + 2, (GameMIDlet.screenHeight - 1 - barYOffset) - 20);
            g.fillRect(xp, barYOffset, 1, (GameMIDlet.screenHeight - barYOffset) - 20);
            g.fillRect(xp + barInterval, barYOffset, 1, (GameMIDlet.screenHeight - barYOffset) - 20);
        }
    }

    private final void passTo(Unit c) {
        // Called when the pass key names the holder's own slot; if nobody is contesting him, he
        // simply waits with the ball.
        if (game.aiState.isHolderUncontested()) {
            c.startWait();
        } else {
            // When the holder is contested the aiState picks which teammate slot receives the handoff.
            int si = game.aiState.pickTarget(game);
            c.startChaseTarget(game.players[c.getTeamIndex()].slots[si]);
        }
    }

    // ========== overlay ==========
    private final void drawOverlay(Graphics g) {
        TextFont fnt = game.font;

        // Home and away indexes come from userTeam.atHome; nextId is 1 when userTeam holds the
        // ball and 0 otherwise, and its team is named in the " ball" line.
        int homeId = game.userTeam.atHome ? 0 : 1;
        int awayId = game.userTeam.atHome ? 1 : 0;
        int nextId = game.userTeam.hasBall ? 1 : 0;

        InventorySlots home = game.players[homeId];
        InventorySlots enemy = game.players[awayId];
        InventorySlots humanTeam;
        InventorySlots anyAway;
        // Page 12 lists the active side as "Your Team" and the other side as the opponent.
        if (home.active) {
            humanTeam = home;
            anyAway = enemy;
        } else {
            humanTeam = enemy;
            anyAway = home;
        }

        Slot homeTeam = game.getTeamData(homeId);
        Slot enemyTeam = game.getTeamData(awayId);
        Slot nextTeam = game.getTeamData(nextId);
        Slot humanTeamInfo;
        Slot anyAwayMatchupInfo;
        if (home.active) {
            humanTeamInfo = game.getTeamData(homeId);
            anyAwayMatchupInfo = game.getTeamData(awayId);
        } else {
            humanTeamInfo = game.getTeamData(awayId);
            anyAwayMatchupInfo = game.getTeamData(homeId);
        }

        // The panel is 120 by 72 px, centred and lifted 10 px; - binds tighter than >>, so a
        // 176x208 screen gives left 28 and top 58.
        int left = GameMIDlet.screenWidth - 120 >> 1;
        int top = (GameMIDlet.screenHeight - 72 >> 1) - 10;

        GameResources.drawPanel(g, left, top);

        if (outcomeMessage != null) {
            fnt.width(outcomeMessage);
        }

        int lineHeight = fnt.height();
        top += 3;
        // Vertical gap used after the headline and between score blocks.
        int blockGap = MathUtil.mul(lineHeight, MathUtil.larger(MathUtil.toFixed(3), MathUtil.toFixed(2)));

        // Use the short names when the long ones differ too much in width
        String homeName = homeTeam.name;
        String enemyName = enemyTeam.name;
        int homeNameWidth = fnt.width(homeName);
        int enemyNameWidth = fnt.width(enemyName);
        // When the full names differ by more than 25 px, both switch to short names, so the score
        // rows stay balanced.
        if (homeNameWidth - enemyNameWidth > 25 || enemyNameWidth - homeNameWidth > 25) {
            homeName = homeTeam.shortName;
            enemyName = enemyTeam.shortName;
            homeNameWidth = fnt.width(homeName);
            enemyNameWidth = fnt.width(enemyName);
        }

        game.nameBuffer.setLength(0);
        game.nameBuffer.append(home.score);
        int homeScoreWidth = fnt.width(game.nameBuffer);

        game.nameBuffer.setLength(0);
        game.nameBuffer.append(enemy.score);
        int enemyScoreWidth = fnt.width(game.nameBuffer);

        int offset1;
        int offset2;
        int textX;
        // Layout is based on the wider name: each score is centred in an 18 px cell after it, and
        // the name, offset and score are centred in the 120 px panel. E.g. names 60 and 50 px and
        // a 12 px score give offset (18-12)>>1 = 3 and textX (120-75)>>1 = 22.
        if (enemyNameWidth > homeNameWidth) {
            offset1 = 18 - enemyScoreWidth >> 1;
            offset2 = 18 - homeScoreWidth >> 1;
            textX = 120 - (enemyNameWidth + offset1 + enemyScoreWidth) >> 1;
        } else {
            offset1 = 18 - homeScoreWidth >> 1;
            offset2 = 18 - enemyScoreWidth >> 1;
            textX = 120 - (homeNameWidth + offset1 + homeScoreWidth) >> 1;
        }

        // Outcome-only pages show the headline, whose ball it is and the clock; scoring pages add
        // both scores between them.
        switch (gameState) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 19:
            case 20:
            {
                drawCenteredText(g, outcomeMessage, top);
                top += blockGap;
                game.nameBuffer.setLength(0);
                game.nameBuffer.append(nextTeam.name);
                game.nameBuffer.append(" ball");
                drawCenteredBuffer(g, game.nameBuffer, top);
                // The clock line is empty when 30 s or more remain, so nothing shows.
                drawCenteredText(g, clockImage, top + lineHeight);
                break;
            }

            case 2:
            case 3:
            case 11:
            {
                drawCenteredText(g, outcomeMessage, top);
                top += blockGap;

                // Scores
                if (enemyNameWidth > homeNameWidth) {
                    fnt.draw(g, enemyName, left + textX, top);
                    game.nameBuffer.setLength(0);
                    game.nameBuffer.append(enemy.score);
                    fnt.draw(g, game.nameBuffer, left + textX + enemyNameWidth + offset1, top);
                    top += lineHeight;
                    // The shorter name is moved right by the width difference, so both names end
                    // at the same x and the scores line up.
                    fnt.draw(g, homeName, left + textX + enemyNameWidth - homeNameWidth, top);
                    game.nameBuffer.setLength(0);
                    game.nameBuffer.append(home.score);
                    fnt.draw(g, game.nameBuffer, left + textX + enemyNameWidth + offset2, top);
                } else {
                    fnt.draw(g, enemyName, left + textX + homeNameWidth - enemyNameWidth, top);
                    game.nameBuffer.setLength(0);
                    game.nameBuffer.append(enemy.score);
                    fnt.draw(g, game.nameBuffer, left + textX + homeNameWidth + offset2, top);
                    top += lineHeight;
                    fnt.draw(g, homeName, left + textX, top);
                    game.nameBuffer.setLength(0);
                    game.nameBuffer.append(home.score);
                    fnt.draw(g, game.nameBuffer, left + textX + homeNameWidth + offset1, top);
                }

                top += blockGap;
                game.nameBuffer.setLength(0);
                game.nameBuffer.append(nextTeam.name);
                game.nameBuffer.append(" ball");
                drawCenteredBuffer(g, game.nameBuffer, top);
                drawCenteredText(g, clockImage, top + lineHeight);
                break;
            }

            case 8:
            {
                // Unequal scores mean the game is over; the command swap runs on every paint while
                // this page is shown.
                if (enemy.score != home.score) {
                    // Game over
                    midlet.display.removeCommand(midlet.primaryCommand);
                    midlet.display.addCommand(midlet.helpCommand, null);
                    drawCenteredText(g, outcomeMessage, top);
                    top += blockGap;
                    drawCenteredText(g, "Final Score:", top);
                    top += lineHeight;

                    if (enemyNameWidth > homeNameWidth) {
                        fnt.draw(g, enemyName, left + textX, top);
                        game.nameBuffer.setLength(0);
                        game.nameBuffer.append(enemy.score);
                        fnt.draw(g, game.nameBuffer, left + textX + enemyNameWidth + offset1, top);
                        top += lineHeight;
                        fnt.draw(g, homeName, left + textX + enemyNameWidth - homeNameWidth, top);
                        game.nameBuffer.setLength(0);
                        game.nameBuffer.append(home.score);
                        fnt.draw(g, game.nameBuffer, left + textX + enemyNameWidth + offset2, top);
                    } else {
                        fnt.draw(g, enemyName, left + textX + homeNameWidth - enemyNameWidth, top);
                        game.nameBuffer.setLength(0);
                        game.nameBuffer.append(enemy.score);
                        fnt.draw(g, game.nameBuffer, left + textX + homeNameWidth + offset2, top);
                        top += lineHeight;
                        fnt.draw(g, homeName, left + textX, top);
                        game.nameBuffer.setLength(0);
                        game.nameBuffer.append(home.score);
                        fnt.draw(g, game.nameBuffer, left + textX + homeNameWidth + offset1, top);
                    }

                    top += blockGap;
                    game.nameBuffer.setLength(0);
                    // The winner is the side with more points; equal scores never reach this
                    // branch.
                    if (enemy.score > home.score) {
                        game.nameBuffer.append(enemyTeam.name);
                    } else {
                        game.nameBuffer.append(homeTeam.name);
                    }
                    game.nameBuffer.append(" WINS!");
                    drawCenteredBuffer(g, game.nameBuffer, top);
                    break;
                }

                // A tie shows the score and the overtime notice; advanceState then starts overtime
                // on the next release.
                drawCenteredText(g, "END OF PERIOD", top);
                top += blockGap;
                drawCenteredText(g, "Score:", top);
                top += lineHeight;

                if (enemyNameWidth > homeNameWidth) {
                    fnt.draw(g, enemyName, left + textX, top);
                    fnt.draw(g, "" + enemy.score, left + textX + enemyNameWidth + offset1, top);
                    top += lineHeight;
                    fnt.draw(g, homeName, left + textX + enemyNameWidth - homeNameWidth, top);
                    fnt.draw(g, "" + home.score, left + textX + enemyNameWidth + offset2, top);
                } else {
                    fnt.draw(g, enemyName, left + textX + homeNameWidth - enemyNameWidth, top);
                    fnt.draw(g, "" + enemy.score, left + textX + homeNameWidth + offset2, top);
                    top += lineHeight;
                    fnt.draw(g, homeName, left + textX, top);
                    fnt.draw(g, "" + home.score, left + textX + homeNameWidth + offset1, top);
                }

                drawCenteredText(g, "Starting Overtime!", top + blockGap);
                break;
            }

            case 9: // game statistics
            {
                // The statistics table sits 1 px lower than the other pages' text.
                top = (GameMIDlet.screenHeight - 72 >> 1) + 1 - 10;
                // Each team has an 18 px column, values centred in it, and row labels end at left
                // + 37.
                int enemyColumn = left + 48;
                int homeColumn = left + 91;

                fnt.draw(g, enemyTeam.shortName, enemyColumn + (18 - fnt.width(enemyTeam.shortName) >> 1), top);
                fnt.draw(g, homeTeam.shortName, homeColumn + (18 - fnt.width(homeTeam.shortName) >> 1), top);

                top += lineHeight;
                fnt.draw(g, "Points", left + (37 - fnt.width("Points")), top);
                fnt.draw(g, "" + enemy.score, enemyColumn + (18 - fnt.width("" + enemy.score) >> 1), top);
                fnt.draw(g, "" + home.score, homeColumn + (18 - fnt.width("" + home.score) >> 1), top);

                top += lineHeight;
                fnt.draw(g, "Blocks", left + (37 - fnt.width("Blocks")), top);
                fnt.draw(g, "" + enemy.blocks, enemyColumn + (18 - fnt.width("" + enemy.blocks) >> 1), top);
                fnt.draw(g, "" + home.blocks, homeColumn + (18 - fnt.width("" + home.blocks) >> 1), top);

                top += lineHeight;
                fnt.draw(g, "Assists", left + (37 - fnt.width("Assists")), top);
                fnt.draw(g, "" + enemy.assists, enemyColumn + (18 - fnt.width("" + enemy.assists) >> 1), top);
                fnt.draw(g, "" + home.assists, homeColumn + (18 - fnt.width("" + home.assists) >> 1), top);

                top += lineHeight;
                fnt.draw(g, "TOs", left + (37 - fnt.width("TOs")), top);
                fnt.draw(g, "" + enemy.turnovers, enemyColumn + (18 - fnt.width("" + enemy.turnovers) >> 1), top);
                fnt.draw(g, "" + home.turnovers, homeColumn + (18 - fnt.width("" + home.turnovers) >> 1), top);

                // An extra half line sets the chips row apart from the game stats.
                top += lineHeight + (lineHeight >> 1);
                fnt.draw(g, "Chips", left + (37 - fnt.width("Chips")), top);
                fnt.draw(g, "" + enemy.chips, enemyColumn + (18 - fnt.width("" + enemy.chips) >> 1), top);
                fnt.draw(g, "" + home.chips, homeColumn + (18 - fnt.width("" + home.chips) >> 1), top);
                break;
            }

            case 12: {
                drawCenteredText(g, "Your Team", top);
                top = top + fnt.height();

                game.nameBuffer.setLength(0);
                game.nameBuffer.append(humanTeamInfo.shortName);
                game.nameBuffer.append(": ");
                // Each side's colour is its home kit when it plays at home and its away kit
                // otherwise.
                if (humanTeam.atHome) {
                    game.nameBuffer.append(GameResources.colorName(humanTeamInfo.homeKitPrimary));
                } else {
                    game.nameBuffer.append(GameResources.colorName(humanTeamInfo.awayKitPrimary));
                }
                drawCenteredBuffer(g, game.nameBuffer, top);
                top = top + fnt.height() + fnt.height() / 2;
                drawCenteredText(g, "vs.", top);
                top = top + fnt.height() + fnt.height() / 2;
                drawCenteredText(g, "Opponent", top);
                top = top + fnt.height();

                game.nameBuffer.setLength(0);
                game.nameBuffer.append(anyAwayMatchupInfo.shortName);
                game.nameBuffer.append(": ");
                if (anyAway.atHome) {
                    game.nameBuffer.append(GameResources.colorName(anyAwayMatchupInfo.homeKitPrimary));
                } else {
                    game.nameBuffer.append(GameResources.colorName(anyAwayMatchupInfo.awayKitPrimary));
                }
                drawCenteredBuffer(g, game.nameBuffer, top);
                break;
            }

            case 13: {
                drawCenteredText(g, "Offense", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                // Tutorial text starts 2 px inside the panel's left edge.
                int x1 = (GameMIDlet.screenWidth - 120) / 2 + 2;
                fnt.draw(g, "* Players battle for", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     position", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "* Pass to the open", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     man", x1, y1);
                fnt.draw(g, "* Take a good shot", x1, y1 + fnt.height());
                break;
            }

            case 14: {
                drawCenteredText(g, "Shooting", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                fnt.draw(g, "* Press and hold OK", left, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     to jump", left, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "* Release it to shoot", left, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     ball", left, y1);

                // The logo picture is centred at y 130, and the highlight images are drawn over it
                // at fixed offsets on the blink's on phase.
                int imageX = (GameMIDlet.screenWidth - game.teamLogo.getWidth()) / 2;
                int imageY = 130;
                g.drawImage(game.teamLogo, imageX, imageY, Graphics.TOP | Graphics.LEFT);

                // Blinking button highlight
                if (shotStanceToggle) {
                    g.drawImage(game.paddleImage, imageX + 10, imageY + 9, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case 15: {
                drawCenteredText(g, "Passing", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                int x1 = (GameMIDlet.screenWidth - 120) / 2 + 2;
                fnt.draw(g, "* Press Left, Right, or", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     Down to pass to", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     your Left Forward,", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     Right Forward, or", x1, y1);
                fnt.draw(g, "     Guard", x1, y1 + fnt.height());

                int imageX = (GameMIDlet.screenWidth - game.teamLogo.getWidth()) / 2;
                int imageY = 130;
                g.drawImage(game.teamLogo, imageX, imageY, Graphics.TOP | Graphics.LEFT);

                // Blinking button highlights
                if (shotStanceToggle) {
                    g.drawImage(game.netImage, imageX + 2, imageY + 12, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.scoreboardImage, imageX + 24, imageY + 12, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.hoopImage, imageX + 12, imageY + 23, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case 16: {
                drawCenteredText(g, "Defense", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                int x1 = (GameMIDlet.screenWidth - 120) / 2 + 2;
                fnt.draw(g, "* Prevent the open", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     shot", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "* Try to block shots", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "* Watch the passing", x1, y1);
                fnt.draw(g, "     lanes", x1, y1 + fnt.height());
                break;
            }

            case 17: {
                drawCenteredText(g, "Blocking", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                int x1 = (GameMIDlet.screenWidth - 120) / 2 + 2;
                fnt.draw(g, "* Press OK to jump", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     and block a", x1, y1);
                fnt.draw(g, "     shot", x1, y1 + fnt.height());

                int imageX = (GameMIDlet.screenWidth - game.teamLogo.getWidth()) / 2;
                int imageY = 130;
                g.drawImage(game.teamLogo, imageX, imageY, Graphics.TOP | Graphics.LEFT);

                // Blinking button highlight
                if (shotStanceToggle) {
                    g.drawImage(game.paddleImage, imageX + 10, imageY + 9, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case 18: {
                drawCenteredText(g, "Defending", top);
                int y1 = top + fnt.height() + (fnt.height() >> 2);
                int x1 = (GameMIDlet.screenWidth - 120) / 2 + 2;
                fnt.draw(g, "* Press Left, Right, or", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     Down to defend", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     the Left Forward,", x1, y1);
                y1 = y1 + fnt.height();
                fnt.draw(g, "     Right Forward, or", x1, y1);
                fnt.draw(g, "     Guard", x1, y1 + fnt.height());

                int imageX = (GameMIDlet.screenWidth - game.teamLogo.getWidth()) / 2;
                int imageY = 130;
                g.drawImage(game.teamLogo, imageX, imageY, Graphics.TOP | Graphics.LEFT);

                // Blinking button highlights
                if (shotStanceToggle) {
                    g.drawImage(game.netImage, imageX + 2, imageY + 12, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.scoreboardImage, imageX + 24, imageY + 12, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.hoopImage, imageX + 12, imageY + 23, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            default:
                break;
        }

        // Hint box below the panel
        if (game.recordBook.hintsOn && game.frameCounter != 0 && game.gameClock < 240000 && game.gameClock > 0) {
            g.setColor(0x802020);
            left = GameMIDlet.screenWidth - 120 >> 1;
            // A 120 by 27 px strip right under the panel, which ends at its top plus 72.
            top = (GameMIDlet.screenHeight - 72 >> 1) + 72 - 10;
            g.fillRect(left, top, 120, 27);
            top += 2;
            // frameCounter picks the hint text from 1 to 8; other values leave the box empty.
            switch (game.frameCounter) {
                case 1:
                    drawCenteredText(g, "HINT: Get open before", top);
                    drawCenteredText(g, "shooting!", top + fnt.height());
                    break;
                case 2:
                    drawCenteredText(g, "HINT: Release shot at", top);
                    drawCenteredText(g, "peak of jump!", top + fnt.height());
                    break;
                case 3:
                    drawCenteredText(g, "HINT: Use shooters", top);
                    drawCenteredText(g, "with high ratings!", top + fnt.height());
                    break;
                case 4:
                    drawCenteredText(g, "HINT: Don't shoot with", top);
                    drawCenteredText(g, "only one player!", top + fnt.height());
                    break;
                case 5:
                    drawCenteredText(g, "HINT: Look for open", top);
                    drawCenteredText(g, "passing lanes!", top + fnt.height());
                    break;
                case 6:
                    drawCenteredText(g, "HINT: Press UP to", top);
                    drawCenteredText(g, "defend near basket!", top + fnt.height());
                    break;
                case 7:
                    drawCenteredText(g, "HINT: Use arrows to", top);
                    drawCenteredText(g, "defend shooter!", top + fnt.height());
                    break;
                case 8:
                    drawCenteredText(g, "HINT: Alley-oop when", top);
                    drawCenteredText(g, "player is wide open!", top + fnt.height());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts an overtime period.
     */
    private final void startOvertime() {
        // The random side set here is flipped again when advanceState calls setPhase(0) right
        // after.
        int side = game.randomInt(2);

        game.players[side].hasBall = true;
        game.players[1 - side].hasBall = false;
        game.inRegulation = false;
        // Overtime lasts one minute and inRegulation false makes the next tie read "END OF OVERTIME!".
        game.gameClock = 60000; // 1 minute

        // Resets the court here, and again through setPhase(0) in advanceState.
        resetPlay();
    }

    /**
     * Awards chips to the home team at the end of a game.
     */
    private final void awardChips() {
        // Both tables are indexed by gameDifficulty, so it must be 0 to 3 or this throws
        // ArrayIndexOutOfBoundsException.
        int[] bB = {50, 100, 150, 200};
        int[] bW = {50, 75, 100, 125};
        // userTeam gets the chips; the base table gives 50 to 200 by difficulty.
        game.userTeam.chips = bB[game.gameDifficulty];

        // Bonus for winning
        if (game.userTeam.score > game.cpuTeam.score) {
            // A win adds 50 to 125 more by difficulty; e.g. difficulty 2 with a win gives 150 +
            // 100 = 250.
            game.userTeam.chips += bW[game.gameDifficulty];
        }

        // Bonus based on rating difference
        int b = midlet.ratingTier(game.cpuTeam.selected) - midlet.ratingTier(game.userTeam.selected);

        b += 11;
        // Difficulty 1 keeps b, 2 doubles it, 3 triples it, and 0 quarters it; e.g. a tier
        // difference of 2 gives 13, which is 26 on difficulty 2 and 13 >> 2 = 3 on difficulty 0.
        switch (game.gameDifficulty) {
            case 1:
                break;
            case 2:
                b = b << 1;
                break;
            case 3:
                b = (b << 1) + b;
                break;
            default:
                b = b >> 2;
                break;
        }

        if (game.userTeam.score > game.cpuTeam.score) {
            // A win doubles this bonus, so 26 becomes 52.
            b = b << 1;
        }

        game.userTeam.chips += b;

        // Bonus for player statistics
        b = (game.userTeam.blocks << 2)
                + (game.userTeam.assists << 1)
                + game.userTeam.score
                - (game.userTeam.turnovers << 3);

        // Removing a quarter rounds down: 50 - 12 = 38.
        b = b - (b >> 2); // b * 0.75

        // Limited to 0-50
        if (b < 0) {
            b = 0;
        } else if (b > 50) {
            b = 50;
        }

        game.userTeam.chips += b;

        // The total chips are added to the rank points of the user's selected team.
        game.rankPoints.addPoints(game.userTeam.selected, game.userTeam.chips);

        int[] teamBonus = new int[2];
        teamBonus[0] = game.userTeam.selected;
        teamBonus[1] = game.userTeam.chips;
        // Record 0 gets the team index and its chips, and record -1 gets the chips alone.
        statsScreen.record(0, teamBonus, null);
        int[] bonus = new int[1];
        bonus[0] = game.userTeam.chips;
        statsScreen.record(-1, bonus, null);
    }

    /**
     * Saves game statistics.
     */
    private final void saveStats() {
        // One array is reused for each record, and each record call receives its current value.
        int[] stats = new int[1];

        // Records must be updated before reading personalBests for the stats entries.
        game.updateRecords();

        stats[0] = game.personalBests.recordPoints;
        statsScreen.record(2, stats, null);

        stats[0] = game.personalBests.recordTurnovers;
        statsScreen.record(3, stats, null);

        stats[0] = game.personalBests.recordAssists;
        statsScreen.record(4, stats, null);

        stats[0] = game.personalBests.recordBlocks;
        statsScreen.record(5, stats, null);

        // Tells the board that a game has finished, as action 3, once all records are sent.
        midlet.board.onGameAction(3);
    }

    private final void drawCenteredText(Graphics g, String text, int y) {
        TextFont fnt = game.font;
        // Centres on the full screen width, which matches the panel centre because the panel is
        // also centred; odd leftovers round down to the left.
        fnt.draw(g, text, (GameMIDlet.screenWidth - fnt.width(text)) / 2, y);
    }

    private final void drawCenteredBuffer(Graphics g, StringBuffer buffer, int y) {
        TextFont fnt = game.font;
        fnt.draw(g, buffer, (GameMIDlet.screenWidth - fnt.width(buffer)) / 2, y);
    }

    /**
     * Requests a full screen redraw.
     */
    private final void requestRedraw() {
        // Only sets the flag; the next drawGame repaints the whole status bar and court.
        needsClear = true;
    }
}
