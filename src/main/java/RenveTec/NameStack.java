package RenveTec;

/**
 * A stack of strings, each with a count
 **/
class NameStack {
    /**
     * names and counts are parallel arrays indexed by depth and always resized together.
     */
    private String[] names;
    private int[] counts;
    private int capacity;
    private int depth;
    private int baseLevel;

    public NameStack() {
        capacity = 16;
        names = new String[capacity];
        counts = new int[capacity];
        depth = 0;
        baseLevel = 0;
    }

    /**
     * @param val
     */
    public void push( String val ) {
        // When full, capacity doubles (16, 32, 64 and so on) and both arrays are copied up to
        // depth.
        if ( depth == capacity ) {
            capacity *= 2;
            String[] newNames = new String[capacity];
            int[] newCounts = new int[capacity];
            // Copy to the new resized arrays
            System.arraycopy( names, 0, newNames, 0, depth );
            names = newNames;
            System.arraycopy( counts, 0, newCounts, 0, depth );
            counts = newCounts;
        }

        // Add to the stack and then increment the depth
        names[depth] = val;
        // All containers have a count of 0 by default
        counts[depth] = 0;
        depth++;
    }

    public void pop() {
        // The slot is not cleared and depth is not checked, so popping an empty stack makes depth
        // negative.
        depth--;
    }

    /**
     * @param level
     */
    public void setBaseLevel( int level ) {
        baseLevel = level;
    }

    /**
     * @return java.lang.String
     */
    public String peek() {
        // Throws ArrayIndexOutOfBoundsException when the stack is empty.
        return names[depth - 1];
    }

    /**
     * @param index
     * @return java.lang.String
     */
    public String getAt( int index ) {
        return names[index];
    }


    public void setTopCount( int count ) {
        counts[depth-1] = count;
    }
    public void incrementTopCount() {
        counts[depth-1]++;
    }
    /**
     * @return int
     */
    public int size() {
        return depth;
    }

}
