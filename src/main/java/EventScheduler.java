import java.util.Vector;

/** Dispatches events to listeners, either immediately or after a delay. */
public class EventScheduler
{
    private Vector listeners;
    private IntList events;
    private IntList delays;
    private IntList eventValues;
    private boolean paused;

    public EventScheduler()
    {
        this.listeners = new Vector();
        this.events = new IntList();
        this.delays = new IntList();
        this.eventValues = new IntList();
        this.paused = false;
    }

    /** Add the specified updatable listener for processing. */
    public final void addListener(Updatable listener)
    {
        this.listeners.addElement(listener);
    }

    /** Remove the specified updatable listener. */
    public final void removeListener(Updatable listener)
    {
        this.listeners.removeElement(listener);
    }

    /**
     * Tick off time for scheduled events and notify listeners of those that are due.
     *
     * @param dt time to subtract from each pending delay.
     */
    public final void tick(int dt)
    {
        if (!this.paused)
        {
            int size = this.delays.size();
            // Due entries are removed while iterating; size and i are both decremented so the
            // entry that shifts into slot i is still processed.
            for (int i = 0; i < size; ++i)
            {
                // Every pending delay drops by the full dt. An entry scheduled with zero or a
                // negative delay fires on the next unpaused tick.
                int offset = this.delays.get(i) - dt;
                if (offset <= 0)
                {
                    int first = this.events.get(i);
                    int second = this.eventValues.get(i);
                    this.fireEvent(first, second);
                    this.delays.removeAt(i);
                    this.events.removeAt(i);
                    this.eventValues.removeAt(i);
                    --size;
                    --i;
                }
                else
                {
                    this.delays.set(offset, i);
                }
            }
        }
    }

    /** Send an event to all listeners at once with no additional data. @param first first value. */
    public final void fireEvent(int first)
    {
        this.fireEvent(first, 0);
    }

    /** Send an event to all listeners at once with an extra integer value. @param first first value. @param second second value. */
    public final void fireEvent(int first, int second)
    {
        // The listeners are copied once, so listeners added or removed during dispatch change who
        // is notified from the next event on.
        Object[] attentive = new Object[this.listeners.size()];
        this.listeners.copyInto(attentive);
        for (int i = 0; i < attentive.length; ++i)
        {
            ((Updatable) attentive[i]).update(first, second);
        }
    }

    /**
     * Schedule the specified event after a delay.
     *
     * @param first first value.
     * @param interval delay before the event is sent.
     */
    public final void schedule(int first, int interval)
    {
        // The three lists grow together and must stay the same length, because tick reads all
        // three by the same index.
        this.delays.add(interval);
        this.events.add(first);
        // Scheduled events always carry zero as the second value.
        this.eventValues.add(0);
    }

    /** Remove all scheduled events */
    public final void clear()
    {
        this.delays.clear();
        this.events.clear();
        this.eventValues.clear();
    }
}
