import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Generic game entity with position, speed, height and animation frames. */
public abstract class Sprite
{
    /** Shared resource bucket. */
    protected GameResources gameResources;

    /** Event scheduler reference. */
    protected EventScheduler scheduler;

    /** Camera used for world-to-screen projection. */
    protected WaveBar camera;

    /** World-space x position. */
    protected int x;

    /** World-space y position. */
    protected int y;

    /** Height above the ground, never below zero. */
    protected int velocity;

    /** Current horizontal speed. */
    protected int speedX;

    /** Current vertical speed. */
    protected int speedY;

    /** Rate of change of the height. */
    protected int acceleration;

    /** Gravity force in scaled units. */
    protected int gravity;

    /** Frame animation state for this sprite. */
    protected FramePlayer frames;

    /** Main sprite image. */
    protected Image image;

    /** Alternate sprite image. */
    protected Image altImage;

    /** Target world-space x position. */
    protected int targetX;

    /** Target world-space y position. */
    protected int targetY;

    /** True when sprite should move toward target. */
    protected boolean moving;

    /** Cached projected x. */
    protected int screenX2;

    /** Cached projected y. */
    protected int screenY2;

    /** Speed used when moving toward the target. */
    protected int maxSpeed;

    /** Construct sprite with shared resources. */
    public Sprite(GameResources resources)
    {
        this.gameResources = resources;
        // The scheduler is taken from the scheduler field of the shared resources, so that field
        // must be set before any sprite is built.
        this.scheduler = this.gameResources.scheduler;
        this.camera = null;
        this.frames = null;
        this.image = null;
        this.x = 0;
        this.y = 0;
        this.velocity = 0;
        this.speedX = 0;
        this.speedY = 0;
        this.acceleration = 0;
        this.gravity = GameResources.GRAVITY;
        this.moving = false;
        this.targetX = 0;
        this.targetY = 0;
        this.screenX2 = 0;
        this.screenY2 = 0;
        this.maxSpeed = 15;
    }

    /** Update sprite movement and animation. */
    public void update(int dt)
    {
        // dt is converted by toFixed and then divided by 1000, which turns it into a
        // per-second step in scaled units.
        int step = MathUtil.toFixed(dt) / 1000;
        if (this.moving)
        {
            // The deltas are magnitudes, because GameResources.moveToward sets the direction
            // itself; dist is the Euclidean length of the remaining path.
            int dx = MathUtil.abs(this.targetX - this.x);
            int dy = MathUtil.abs(this.targetY - this.y);
            int dist = MathUtil.sqrt(MathUtil.square(dx) + MathUtil.square(dy));
            // A zero dist means the sprite is already on target, and this check prevents a
            // division by zero.
            if (dist > 0)
            {
                this.speedX = MathUtil.div(dx * this.maxSpeed, dist);
                this.speedY = MathUtil.div(dy * this.maxSpeed, dist);
                // The position is stepped through GameResources.moveToward with the target as well
                // as the speed, so each axis moves from x and y toward targetX and targetY.
                this.x = GameResources.moveToward(this.x, this.targetX, this.speedX, step);
                this.y = GameResources.moveToward(this.y, this.targetY, this.speedY, step);
            }
        }
        else
        {
            this.x += MathUtil.mul(this.speedX, step);
            this.y += MathUtil.mul(this.speedY, step);
        }
        // This applies half of gravity times the squared step plus the current vertical rate times
        // the step to the height, which is stored in the field named velocity.
        this.velocity += MathUtil.mul(this.gravity / 2, MathUtil.square(step)) + MathUtil.mul(this.acceleration, step);
        // The rate is updated after the height, so each step uses the rate from the start of that
        // step.
        this.acceleration += MathUtil.mul(this.gravity, step);
        // Clamp at zero and stop vertical motion
        if (this.velocity < 0) { this.velocity = 0; this.acceleration = 0; }
        // frames must be set before the first update, or this line throws.
        this.frames.advance(dt);
    }

    /** Paint sprite image. */
    public final void paintImage(Graphics g)
    {
        if (this.image != null)
        {
            // screenX takes both world coordinates, while the screen y depends on the world y
            // only.
            int ty = this.camera.screenX(this.x, this.y);
            int ty2 = this.camera.screenY(this.y);
            g.drawImage(this.image, ty, ty2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Paint alternate sprite image. */
    public final void paintAltImage(Graphics g)
    {
        int screenPosX = this.camera.screenX(this.x, this.y);
        int screenPosY = this.camera.screenY(this.y);
        g.drawImage(this.altImage, screenPosX, screenPosY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Paint sprite frame. */
    public void paint(Graphics g)
    {
        this.screenX2 = this.camera.screenX(this.x, this.y);
        // The height is subtracted on screen, so a sprite above the ground is drawn higher than
        // its ground point.
        this.screenY2 = this.camera.screenY(this.y) - this.camera.heightOnScreen(this.y, this.velocity);
        this.frames.draw(g, this.screenX2, this.screenY2);
    }

    /** Get world-space x. */
    public final int getX() { return this.x; }

    /** Get world-space y. */
    public final int getY() { return this.y; }

    /** Get height above the ground. */
    public final int getVelocity() { return this.velocity; }

    /** Get horizontal speed. */
    public final int getSpeedX() { return this.speedX; }

    /** Get vertical speed. */
    public final int getSpeedY() { return this.speedY; }

    /** Get rate of change of the height. */
    public final int getAcceleration() { return this.acceleration; }

    /** Get target x. */
    public final int getTargetX() { return this.targetX; }

    /** Get target y. */
    public final int getTargetY() { return this.targetY; }

    /** Set world-space position and height. */
    public final void setPositionAndVelocity(int x, int y, int velocity)
    {
        this.x = x;
        this.y = y;
        this.velocity = velocity;
    }

    /** Set speeds and rate of change of the height. */
    public final void setSpeed(int speedX, int speedY, int acceleration)
    {
        this.speedX = speedX;
        this.speedY = speedY;
        this.acceleration = acceleration;
    }

    /** Set gravity force. */
    public final void setGravity(int gravity) { this.gravity = gravity; }

    /** Set movement target and enable moving mode. */
    public final void setTarget(int targetX, int targetY)
    {
        this.targetX = targetX;
        this.targetY = targetY;
        this.moving = true;
    }

    /** Assign moving flag directly. */
    public final void setMoving(boolean moving) { this.moving = moving; }

    /** Get frame x offset from projected anchor. */
    public final int getFrameLeft() { return this.frames.relativeX(this.screenX2); }

    /** Get frame y offset from projected anchor. */
    public final int getFrameTop() { return this.frames.relativeY(this.screenY2); }

    /** Get the frame player's current frame. */
    public final int getCurrentFrame() { return this.frames.getFrame(); }

    /** Get current frame height. */
    public final int getFrameHeight() { return this.frames.getHeight(); }

    /** Get current frame width. */
    public final int getFrameWidth() { return this.frames.getWidth(); }

    /** Assign the camera reference used by paint helpers. */
    public final void setCamera(WaveBar wb) { this.camera = wb; }

    /** Get the internal frame player. */
    public final FramePlayer getAnimation() { return this.frames; }

    /** Assign the frame player for this sprite. */
    public final void setFrames(FramePlayer frames) { this.frames = frames; }

    /** Assign the primary image. */
    public final void setImage(Image image) { this.image = image; }

    /** Assign the alternate image. */
    public final void setAltImage(Image altImage) { this.altImage = altImage; }

    /** Set the speed used when moving toward the target. */
    public final void setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; }

    /** Assign projected position for frame draws. */
    public final void setScreenPosition(int x, int y)
    {
        this.screenX2 = x;
        this.screenY2 = y;
    }

    /** Set the speeds that carry the sprite toward (tx, ty), with a vertical
     * speed chosen so that the gravity arc reaches the given height on arrival. */
    public final void moveToward(int tx, int ty, int ticks, int dt)
    {
        int dx = tx - this.getX();
        int dy = ty - this.getY();
        int dist = MathUtil.sqrt(MathUtil.square(dx) + MathUtil.square(dy));
        if (dist != 0)
        {
            int dxScaled = MathUtil.mul(dx, dt);
            int dyScaled = MathUtil.mul(dy, dt);
            int newSpeedX = MathUtil.div(dxScaled, dist);
            int newSpeedY = MathUtil.div(dyScaled, dist);
            int time = MathUtil.div(dist, dt);
            // dist is reused here to hold the vertical rate, chosen so the arc reaches the height
            // given by ticks when the sprite arrives.
            dist = MathUtil.div(ticks - this.getVelocity(), time) - MathUtil.mul(this.gravity, time) / 2;
            this.setSpeed(newSpeedX, newSpeedY, dist);
        }
    }
}
