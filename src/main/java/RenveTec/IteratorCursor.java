package RenveTec;

import java.util.Iterator;

/** Cursor over the elements of an Iterator. */
class IteratorCursor implements Cursor {
    private Iterator source = null;
    private Object value = null;

    /** Constructs an IteratorCursor object. */
    IteratorCursor(Iterator aSource) {
        source = aSource;
    }

    /** 
     * Advances this Cursor to the next value. <br>
     * @return Whether the cursor advanced.
     */
    public boolean advance() {
        if (!source.hasNext()) {
            return false;
        } else {
            // The value is kept until the next successful advance, so a failed advance leaves the
            // last element in place.
            value = source.next();
            return true;
        }
    }

    /** 
     * Returns the current Cursor value. <br>
     * @return The current element.
     */
    public Object current() {
        // Null until the first successful advance.
        return value;
    }
}
