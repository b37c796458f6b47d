/** Grow-as-needed int list. */
public class IntList
{
    private int capacity;
    private int growth;
    private int[] data;
    private int size;

    /** Construct list. */
    public IntList()
    {
        this.size = 0;
        this.capacity = 16;
        this.growth = 16;
        this.data = new int[this.capacity];
    }

    /** Add integer to list. @param val integer to add. */
    public final void add(int val)
    {
        // The array grows in steps of 16. For example, adding a 17th element raises capacity from
        // 16 to 32.
        ensureCapacity(this.size + 1);
        this.data[this.size++] = val;
    }

    /** Read integer from list. @param index integer index. @return integer. */
    public final int get(int index) { return this.data[index]; }

    /** Grow the underlying array when needed. @param size expected list size */
    public final void ensureCapacity(int size)
    {
        if (size > this.capacity)
        {
            this.capacity += this.growth;
            // If the caller asks for more than one step of growth, the capacity jumps straight to
            // the requested size.
            if (size > this.capacity)
            {
                this.capacity = size;
            }
            int[] data = new int[this.capacity];
            for (int i = 0; i < this.size; ++i)
            {
                data[i] = this.data[i];
            }
            this.data = data;
        }
    }

    /** Get the first integer in the list. @return first element. */
    public final int first() { return this.data[0]; }

    /** Clear the list contents. */
    public final void clear() { this.size = 0; }

    /** Remove a value at the specified position. */
    public final void removeAt(int pos)
    {
        // Elements after pos shift left by one, so this costs O(size). pos is not range-checked,
        // and an empty list ends up with size -1.
        for (int i = pos + 1; i < this.size; ++i)
        {
            this.data[i - 1] = this.data[i];
        }
        --this.size;
    }

    /** Replace the value at an index. */
    public final void set(int val, int index)
    {
        this.data[index] = val;
    }

    /** Return the number of elements in the list. */
    public final int size()
    {
        return this.size;
    }
}
