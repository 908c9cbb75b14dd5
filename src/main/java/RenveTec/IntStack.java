/*
 * Array-backed int stack that starts at 16 slots and doubles when full; top counts the stored
 * values.
 */
package RenveTec;

class IntStack {
    private int[] values;
    private int capacity;
    private int top;

    public IntStack() {
        capacity = 16;
        values = new int[capacity];
        top = 0;
    }

    public void clear() {
        top = 0;
    }

    /**
     * @param value
     */
    public void push( int value ) {
        values[top++] = value;

        // Growing as soon as the last slot fills keeps a free slot for the next push; the 16th
        // push doubles capacity to 32.
        if ( top == capacity )
        {
            capacity *= 2;
            int[] newValues = new int[capacity];
            System.arraycopy( values, 0, newValues, 0, top );
            values = newValues;
        }
    }

    /**
     * @return int
     */
    public int pop() {
        return values[--top];
    }

    /**
     * @return int
     */
    public int peek() {
        return values[top-1];
    }

    /**
     * @return int
     */
    public int size() {
        return top;
    }

}
