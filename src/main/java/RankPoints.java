import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Rank points per category; the number of categories is set with setSize. */
public class RankPoints
{
    /** Points for each category. */
    private int[] points = null;

    /** Number of categories. */
    private int count = 0;

    /** Set the number of rank categories. A new zeroed array is allocated when none exists yet or the number changes. @param size category count */
    public final void setSize(int size)
    {
        // Calling setSize again with the same count keeps the existing points, while any other
        // size discards them.
        if (this.points == null || this.count != size)
        {
            this.count = size;
            this.points = new int[this.count];
            for (int i = 0; i < this.count; ++i)
            {
                this.points[i] = 0;
            }
        }
    }

    /** Add or remove rank points. @param index category index @param offset change in points */
    public final void addPoints(int index, int offset)
    {
        // setSize must be called first; otherwise points is null and this throws.
        this.points[index] += offset;
    }

    /** Get the points for the specified index. @param index point index @return current points */
    public final int getPoints(int index)
    {
        return this.points[index];
    }

    /** Write rank points to the output stream. Returns false if there was an error; otherwise true. @param out data output stream */
    public final boolean save(DataOutputStream out)
    {
        try
        {
            // The number of ints written depends on count, so load only lines up with save when
            // both sides use the same size.
            for (int i = 0; i < this.count; ++i)
            {
                out.writeInt(this.points[i]);
            }
            return true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /** Read rank points from the input stream. Returns false if there was an error; otherwise true. @param in data input stream */
    public final boolean load(DataInputStream in)
    {
        try
        {
            for (int i = 0; i < this.count; ++i)
            {
                // Points read before a failure stay in place, so a false result can leave the
                // array partly overwritten.
                this.points[i] = in.readInt();
            }
            return true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /** Convert the rank points to a string. @return a string representation of the rank points. */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer("*** RANK POINTS ***\n");
        for (int i = 0; i < this.count; ++i)
        {
            buffer.append("Index: ");
            buffer.append(i);
            buffer.append("; Points: ");
            buffer.append(this.points[i]);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /** Reset all rank points to zero */
    public final void reset()
    {
        // The array stays allocated and only its values become zero; count does not change.
        System.err.println("Resetting all rank points to 0!");
        for (int i = 0; i < this.count; ++i)
        {
            this.points[i] = 0;
        }
    }
}
