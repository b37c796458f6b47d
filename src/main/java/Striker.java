/*
 * Moves the ball each frame and turns its contacts into game outcomes. While the ball is free,
 * update integrates its ground position and height, bounces it off the floor and the backboard,
 * settles a shot at the hoop, and lets units on court block, touch or catch it. While a unit holds
 * it, update runs the clock and trapped-holder checks instead, and both paths then apply the
 * out-of-court test. Outcomes are raised as scheduler events and written into the shared
 * GameResources, and the first one sets canvas.playStopped, so the later checks guarded by that
 * flag are skipped for the rest of the play. The shot is configured from outside through setState,
 * setShotPoints, setWillScore, setPending and setBounceEnabled.
 */
import javax.microedition.lcdui.Graphics;

public class Striker extends Sprite
{
    /**
     * Unit holding the ball, or null while it is free; update takes a different branch for each
     * case.
     */
    private Unit grabbed;
    /**
     * Unit that last let go of the ball. The collision test skips it, so the ball is not caught
     * straight back, and the next catch clears it.
     */
    private Unit releasedFrom;
    /**
     * Value of lastGrabbed just before the latest catch.
     */
    private Unit assister;
    private Unit lastGrabbed;
    /**
     * gameClock at the latest catch; reset sets it to -1.
     */
    private int grabTime;
    /**
     * Value 2 scores 2 on a make at the hoop and any other value scores 3, while a touch on a
     * falling ball awards this value unchanged.
     */
    private int shotPoints;
    /**
     * Time left before a trapped holder loses the ball. It counts down by elapsed and goes back to
     * 2500 whenever the holder is not trapped.
     */
    public int holdTimer;
    private boolean willScore;
    /**
     * Forces the hoop outcome on the next falling pass at rim height, whatever the distance to the
     * hoop.
     */
    private boolean pending;
    private boolean bounceEnabled;
    private int markTime;
    private Hero net;
    private GameResources canvas;
    /**
     * When false, only units of the team that has the ball can touch or catch the free ball.
     */
    private boolean canTake;
    /**
     * The hoop check acts only while this is 1. A value of 0 quarters every unit's reach and turns
     * the state-13 touch into a plain catch.
     */
    private int state;
    private static final int BOARD_LEFT;
    private static final int BOARD_Y;
    private static final int BOARD_BOTTOM;
    private static final int BOARD_WIDTH;
    private static final int BOARD_HEIGHT;
    private static final int HOOP_X;
    private static final int HOOP_Y;
    private static final int HOOP_HEIGHT;
    private static final int HOOP_RADIUS;
    
    // Fixed-point geometry of the backboard and the hoop
    static {
        // In toFixed units the board spans x from -3 to 3 along the line y = 4, one unit behind
        // the hoop centre at y = 5.
        BOARD_LEFT = -MathUtil.toFixed(3);
        BOARD_Y = MathUtil.toFixed(4);
        BOARD_BOTTOM = MathUtil.fixed(9, 50);
        BOARD_WIDTH = MathUtil.toFixed(6);
        BOARD_HEIGHT = MathUtil.fixed(3, 50);
        HOOP_X = MathUtil.toFixed(0);
        HOOP_Y = MathUtil.toFixed(5);
        HOOP_HEIGHT = MathUtil.toFixed(10);
        HOOP_RADIUS = MathUtil.toFixed(2);
    }
    
    public Striker(final GameResources gameResources, final Hero hero) {
        super(gameResources);
        this.canvas = gameResources;
        this.net = hero;
        this.grabbed = null;
        this.lastGrabbed = null;
        this.releasedFrom = null;
        this.assister = null;
        this.grabTime = -1;
        this.markTime = 0;
        this.willScore = false;
        this.pending = false;
        this.shotPoints = 0;
        this.canTake = true;
        this.state = -1;
    }
    
    /**
     * Advances the ball by elapsed and tests it against the first unitCount entries of units.
     */
    public final void update(final int elapsed, final Unit[] units, final int unitCount) {
        if (this.grabbed == null) {
            // Ball in flight: integrate position and height
            final int dt = MathUtil.toFixed(elapsed) / 1000;
            final int prevX = super.x;
            final int prevY = super.y;
            super.x += MathUtil.mul(super.speedX, dt);
            super.y += MathUtil.mul(super.speedY, dt);
            // Height moves by acceleration times dt plus half of gravity times dt squared, and
            // acceleration then gains gravity times dt, so acceleration acts as the vertical
            // speed.
            super.velocity += MathUtil.mul(super.gravity / 2, MathUtil.square(dt)) + MathUtil.mul(super.acceleration, dt);
            super.acceleration += MathUtil.mul(super.gravity, dt);
            // At the floor the height is clamped to 0 and the vertical speed reverses at half
            // strength, so -8 becomes 4.
            if (super.velocity < 0) {
                super.velocity = 0;
                super.acceleration = -super.acceleration >> 1;
                // The game clock is tested first and its branch sets playStopped, so when both
                // clocks read 0 only the game-clock events fire and no turnover is charged.
                if (!canvas.playStopped && canvas.gameClock == 0) {
                    scheduler.fireEvent(47);
                    scheduler.fireEvent(7);
                    canvas.playStopped = true;
                }
                if (!canvas.playStopped && canvas.shotClock == 0) {
                    scheduler.fireEvent(47);
                    scheduler.fireEvent(6);
                    if (canvas.players[0].hasBall) {
                        canvas.players[0].turnovers++;
                    }
                    else {
                        canvas.players[1].turnovers++;
                    }
                    canvas.playStopped = true;
                }
            }
            // Bounce off the backboard
            if (super.speedY < 0 && prevY - this.tolerance() > Striker.BOARD_Y && super.y - this.tolerance() <= Striker.BOARD_Y) {
                // Only a crossing of the board line while moving toward smaller y counts. The
                // ball's height plus tolerance must lie within the board's vertical span and x
                // within its width; then y snaps to the line and the y speed reverses.
                final int top = super.velocity + this.tolerance();
                if (top >= Striker.BOARD_BOTTOM && top <= Striker.BOARD_BOTTOM + Striker.BOARD_HEIGHT && super.x >= Striker.BOARD_LEFT && super.x <= Striker.BOARD_LEFT + Striker.BOARD_WIDTH) {
                    super.y = Striker.BOARD_Y;
                    super.speedY = -super.speedY;
                }
            }
            // Falling ball reaching the hoop
            if (super.acceleration < 0 && super.velocity <= Striker.HOOP_HEIGHT && this.state == 1 && (GameResources.distance(prevX, prevY, Striker.HOOP_X, Striker.HOOP_Y) <= Striker.HOOP_RADIUS + this.tolerance() || this.pending)) {
                // Clearing state makes the hoop outcome happen once per shot, unless the rim
                // rescue below sets it again.
                this.state = -1;
                this.pending = false;
                // When willScore is set the ball is dropped through the hoop and stopped; shotPoints 2 awards 2
                // points, any other value awards 3.
                if (this.willScore) {
                    super.x = Striker.HOOP_X;
                    super.y = Striker.HOOP_Y;
                    super.velocity = MathUtil.fixed(9, 25);
                    super.speedX = 0;
                    super.speedY = 0;
                    super.acceleration = 0;
                    if (this.shotPoints == 2) {
                        // The playStopped guard keeps the same shot from being scored twice.
                        if (!canvas.playStopped) {
                            scheduler.fireEvent(29, 2);
                            Unit.addScore(canvas, 2);
                            scheduler.schedule(1, 500);
                            canvas.playStopped = true;
                        }
                    }
                    else if (!canvas.playStopped) {
                        scheduler.fireEvent(29, 3);
                        Unit.addScore(canvas, 3);
                        scheduler.schedule(2, 500);
                        canvas.playStopped = true;
                    }
                    this.net.startNetAnimation();
                    // On a make, frameCounter values 1 to 4 go back to 0. A value of 7 goes back
                    // to 0 when there is no last holder, or when aiState reports a guard state
                    // above 0 for that holder's slot.
                    if (canvas.frameCounter >= 1 && canvas.frameCounter <= 4) {
                        canvas.frameCounter = 0;
                    }
                    if (canvas.frameCounter == 7) {
                        if (canvas.ball.getLastGrabbed() != null) {
                            if (canvas.aiState.getGuardState(canvas.ball.getLastGrabbed().getSlot()) > 0) {
                                canvas.frameCounter = 0;
                            }
                        }
                        else {
                            canvas.frameCounter = 0;
                        }
                    }
                    this.willScore = false;
                }
                else {
                    // Without willScore the ball is a miss: it is set to rim height and bounces up
                    // with half its vertical speed.
                    super.velocity = Striker.HOOP_HEIGHT;
                    super.acceleration = -super.acceleration >> 1;
                    if (this.bounceEnabled) {
                        // Example: a vertical speed of -40 at the rim becomes 20. On a 2-point
                        // shot, when randomInt(4) returns 0, the horizontal speeds shrink
                        // sixteenfold and the vertical speed rises to 30, and willScore, pending
                        // and state 1 are set so the next pass counts as a make. Otherwise the
                        // ball reverses sideways and its vertical speed rises to 25.
                        if (this.shotPoints == 2 && canvas.randomInt(4) == 0) {
                            super.speedX >>= 4;
                            super.speedY >>= 4;
                            super.acceleration += super.acceleration >> 1;
                            this.willScore = true;
                            this.pending = true;
                            this.state = 1;
                        }
                        else {
                            super.speedX = -super.speedX;
                            super.speedY = -super.speedY;
                            super.acceleration += super.acceleration >> 2;
                        }
                    }
                    // A rescued shot leaves play running.
                    if (!canvas.playStopped && !this.willScore) {
                        scheduler.fireEvent(47);
                        scheduler.schedule(3, 500);
                        canvas.playStopped = true;
                    }
                    if (canvas.frameCounter == 7) {
                        canvas.frameCounter = 0;
                    }
                }
            }
            // Collisions with the units on the court
            for (int i = 0; i < unitCount; ++i) {
                // This is checked again for each unit, so once one unit catches the ball or play
                // stops, the remaining units are skipped.
                if (this.grabbed == null && !canvas.playStopped) {
                    final Unit unit = units[i];
                    final int dx = this.getX() - unit.getX();
                    final int dy = this.getY() - unit.getY();
                    final int distSq = MathUtil.square(dx) + MathUtil.square(dy);
                    int spread = unit.getSpread();
                    // A unit's full spread is used only when it is in state 13 and the ball state
                    // is not 0. Otherwise the spread is quartered, and on difficulty 0 it drops to
                    // 0 for a team that has neither the ball nor its active flag.
                    if (this.state == 0 || unit.getState() != 13) {
                        spread >>= 2;
                        if (!canvas.players[unit.getTeamIndex()].hasBall && canvas.recordBook.difficulty == 0 && !canvas.players[unit.getTeamIndex()].active) {
                            spread = 0;
                        }
                    }
                    // The unit that just released the ball, and units in states 24 and 25, cannot
                    // touch it.
                    if (unit != this.releasedFrom && unit.getState() != 24 && unit.getState() != 25) {
                        int reach;
                        if (spread > 0) {
                            reach = spread + this.tolerance();
                        }
                        else {
                            reach = spread;
                        }
                        // A hit needs three things: the segment from the previous to the new
                        // position meets the unit's circle, the ball height lies between the
                        // unit's height and that height plus its reach height, and the unit's team
                        // has the ball or canTake is set.
                        if (GameResources.lineHitsCircle(prevX, prevY, super.x, super.y, unit.getX(), unit.getY(), reach) && super.velocity >= unit.getVelocity() && super.velocity <= unit.getVelocity() + unit.getReachHeight() && (canvas.players[unit.getTeamIndex()].hasBall || this.canTake)) {
                            // A state-13 unit touches the ball instead of catching it. A falling
                            // ball still awards shotPoints and rebounds with no later make or rim
                            // bounce, while a rising ball counts as a block and rebounds.
                            if (unit.getState() == 13 && this.state != 0) {
                                if (!canvas.players[unit.getTeamIndex()].active || canvas.recordBook.difficulty == 0 || unit.getAcceleration() >= 0) {
                                    if (!canvas.playStopped) {
                                        if (super.acceleration < 0) {
                                            scheduler.schedule(32, 750);
                                            scheduler.fireEvent(29, this.shotPoints);
                                            Unit.addScore(canvas, this.shotPoints);
                                            super.speedX = -super.speedX;
                                            super.speedY = -super.speedY;
                                            this.willScore = false;
                                            this.bounceEnabled = false;
                                        }
                                        else {
                                            scheduler.fireEvent(47);
                                            unit.blockCount++;
                                            canvas.players[unit.getTeamIndex()].blocks++;
                                            scheduler.schedule(31, 750);
                                            super.speedX = -super.speedX;
                                            super.speedY = -super.speedY;
                                            this.pending = false;
                                            this.playHit(true);
                                        }
                                        canvas.playStopped = true;
                                    }
                                }
                            }
                            else {
                                // assister and formerHolder are read before setGrabbed overwrites
                                // lastGrabbed.
                                this.assister = this.lastGrabbed;
                                this.grabTime = canvas.gameClock;
                                final Unit formerHolder = this.getLastGrabbed();
                                this.setGrabbed(unit);
                                this.lastGrabbed = unit;
                                super.x = this.grabbed.getX();
                                super.y = this.grabbed.getY() + 1;
                                // A caught ball sits toFixed(3) above its holder's height.
                                super.velocity = this.grabbed.getVelocity() + MathUtil.toFixed(3);
                                if (canvas.players[unit.getTeamIndex()].hasBall && unit.getVelocity() > 0) {
                                    scheduler.fireEvent(35);
                                }
                                else {
                                    scheduler.fireEvent(10);
                                }
                                this.canTake = true;
                                // A catch by the team without the ball is a steal. The catcher's
                                // vertical speed is zeroed and the former holder becomes its
                                // pursuer, and the other team (1 - teamIndex) is charged the
                                // turnover.
                                if (!canvas.playStopped && !canvas.players[unit.getTeamIndex()].hasBall) {
                                    scheduler.schedule(5, 750);
                                    scheduler.fireEvent(49);
                                    unit.stealCount++;
                                    this.playHit(true);
                                    unit.setSpeed(unit.getSpeedX(), unit.getSpeedY(), 0);
                                    unit.setPursuer(formerHolder);
                                    canvas.players[1 - unit.getTeamIndex()].turnovers++;
                                    // frameCounter goes to 5 only on the losing team's first
                                    // turnover, and only when that team is active.
                                    if (canvas.players[1 - unit.getTeamIndex()].active && canvas.players[1 - unit.getTeamIndex()].turnovers == 1) {
                                        canvas.frameCounter = 5;
                                    }
                                    canvas.playStopped = true;
                                }
                                // These checks repeat the held branch's tests so that a clock
                                // reaching 0 is handled on the same frame as the catch.
                                if (!canvas.playStopped && canvas.gameClock == 0) {
                                    scheduler.fireEvent(47);
                                    scheduler.fireEvent(7);
                                    canvas.playStopped = true;
                                }
                                if (!canvas.playStopped && canvas.shotClock == 0) {
                                    scheduler.fireEvent(47);
                                    scheduler.fireEvent(6);
                                    if (canvas.players[0].hasBall) {
                                        canvas.players[0].turnovers++;
                                    }
                                    else {
                                        canvas.players[1].turnovers++;
                                    }
                                    canvas.playStopped = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            if (!canvas.playStopped && canvas.gameClock == 0) {
                scheduler.fireEvent(47);
                scheduler.fireEvent(7);
                canvas.playStopped = true;
            }
            if (!canvas.playStopped && canvas.shotClock == 0) {
                scheduler.fireEvent(47);
                scheduler.fireEvent(6);
                if (canvas.players[0].hasBall) {
                    canvas.players[0].turnovers++;
                }
                else {
                    canvas.players[1].turnovers++;
                }
                canvas.playStopped = true;
            }
            if (!canvas.playStopped) {
                // A trapped holder has 2500 to move the ball. With elapsed 50 the timer is down to
                // 50 after 49 frames, and the 50th frame ends the hold with event 51 and a
                // turnover.
                if (canvas.aiState.isHolderTrapped()) {
                    if (this.holdTimer <= elapsed) {
                        scheduler.fireEvent(47);
                        scheduler.fireEvent(51);
                        if (canvas.players[0].hasBall) {
                            canvas.players[0].turnovers++;
                        }
                        else {
                            canvas.players[1].turnovers++;
                        }
                        canvas.playStopped = true;
                    }
                    else {
                        this.holdTimer -= elapsed;
                    }
                }
                else {
                    this.holdTimer = 2500;
                }
            }
        }
        // Ball left the court
        if (!canvas.playStopped && (super.x < -MathUtil.toFixed(25) || super.x > MathUtil.toFixed(25) || super.y < 0 || super.y > MathUtil.toFixed(35))) {
            // This test covers a held ball and a free ball alike. The bounds are x within plus or
            // minus toFixed(25) and y from 0 to toFixed(35), and the team with the ball is charged
            // the turnover.
            scheduler.fireEvent(47);
            scheduler.schedule(4, 500);
            if (canvas.players[0].hasBall) {
                canvas.players[0].turnovers++;
            }
            else {
                canvas.players[1].turnovers++;
            }
            canvas.playStopped = true;
        }
        // The animation advances even after play has stopped.
        super.frames.advance(elapsed);
    }
    
    /**
     * A held ball's screen position is set by the holder's placeHeldBall. A free ball is raised on
     * screen by its height as the camera projects it.
     */
    public final void paint(final Graphics graphics) {
        if (this.grabbed != null) {
            this.grabbed.placeHeldBall(this);
        }
        else {
            super.screenX2 = super.camera.screenX(super.x, super.y);
            super.screenY2 = super.camera.screenY(super.y) - super.camera.heightOnScreen(super.y, super.velocity);
        }
        super.frames.draw(graphics, super.screenX2, super.screenY2);
    }
    
    /**
     * Margin added to the ball's reach in the board, hoop and unit tests.
     */
    public final int tolerance() {
        return MathUtil.fixed(0, 50);
    }
    
    public final Unit getGrabbed() {
        return this.grabbed;
    }
    
    /**
     * Releasing (null) records the former holder in releasedFrom; a catch clears releasedFrom and
     * updates lastGrabbed.
     */
    public final void setGrabbed(final Unit unit) {
        if (unit == null) {
            this.releasedFrom = this.grabbed;
        }
        else {
            this.releasedFrom = null;
        }
        if (unit != null) {
            this.lastGrabbed = unit;
        }
        this.grabbed = unit;
    }
    
    public final void setWillScore(final boolean charged) {
        this.willScore = charged;
    }
    
    public final void setPending(final boolean pending) {
        this.pending = pending;
    }
    
    public final void setBounceEnabled(final boolean bounceEnabled) {
        this.bounceEnabled = bounceEnabled;
    }
    
    public final void setShotPoints(final int mode) {
        this.shotPoints = mode;
    }
    
    public final Unit getLastGrabbed() {
        return this.lastGrabbed;
    }
    
    public final void setCanTake(final boolean canTake) {
        this.canTake = canTake;
    }
    
    public final Unit getAssister() {
        return this.assister;
    }
    
    /**
     * Returns the shot and timer fields to their starting values; grabbed, lastGrabbed and
     * releasedFrom keep their current values.
     */
    public final void reset() {
        this.assister = null;
        this.grabTime = -1;
        this.markTime = 0;
        this.holdTimer = 2500;
        this.bounceEnabled = false;
        this.willScore = false;
        this.pending = false;
        this.shotPoints = 0;
        this.canTake = true;
        this.state = -1;
    }
    
    /**
     * Records the clock value that isRecent compares with grabTime.
     */
    public final void markShotTime() {
        this.markTime = canvas.gameClock;
    }
    
    /**
     * True when the last catch came less than 1500 before the mark (the shot; the clock counts
     * down); a grabTime of -1 or 0 means there was none.
     */
    public final boolean isRecent() {
        return this.grabTime > 0 && this.grabTime - this.markTime < 1500;
    }
    
    public final void setState(final int state) {
        this.state = state;
    }
    
    public final void playHit(final boolean hit) {
        if (hit) {
            super.frames.setFrame(3);
        }
        else {
            super.frames.setFrame(0);
        }
    }
}
