/** Sprite with a fixed start position and no gravity. */
public class Hero extends Sprite
{
    /** Constructor. @param resources shared resource bucket. */
    public Hero(GameResources resources)
    {
        super(resources);
        this.x = 0;
        // The start y is a fixed world value, and a zero gravity keeps the height given here from
        // changing in update.
        this.y = 1281;
        this.velocity = MathUtil.toFixed(10);
        this.gravity = 0;
    }

    /** Set frame 1 on the frame player. */
    public final void startNetAnimation()
    {
        this.frames.setFrame(1);
    }
}
