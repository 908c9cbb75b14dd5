package RenveTec;

/** Steps through a sequence of values. */
interface Cursor {
    /**
     * Moves to the next value; current is meaningful only after a true result.
     */
    boolean advance();
    Object current();
}
