/** Three unit slots with counters and flags. */
public class InventorySlots
{
    /** Unit slots. */
    public Unit[] slots;

    public int score;

    public int assists;

    public int turnovers;

    public int frames;

    public int chips;

    public int blocks;

    public boolean hasBall;

    public boolean active;

    public boolean atHome;

    /** Selected slot index, -1 when none. */
    public int selected;

    /** Instantiate with empty state. */
    public InventorySlots()
    {
        this.slots = new Unit[3];
        this.reset();
        this.hasBall = false;
        this.active = false;
        this.atHome = false;
        this.selected = -1;
        // Every slot starts null, so containsBlockingItem throws until all three slots hold a
        // unit.
        for (int i = 0; i < 3; i++) this.slots[i] = null;
    }

    /** Reset counters to zero. */
    public void reset()
    {
        this.score = 0;
        this.assists = 0;
        this.turnovers = 0;
        this.frames = 0;
        this.chips = 0;
        this.blocks = 0;
    }

    /** Check if any slot holds a unit whose state is one of the listed values. */
    public final boolean containsBlockingItem()
    {
        for (int i = 0; i < 3; i++)
        {
            Unit item = this.slots[i];
            // A null slot throws here, because getState is called on it without a check.
            switch (item.getState())
            {
                case 14:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 26:
                case 27:
                    return true;
            }
        }
        return false;
    }
}
