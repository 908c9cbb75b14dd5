package RenveTec;

/**
 * A composite element of the .COMS section. Its lines are those of a segment: the component
 * references, then the relation rules.
 */
class CompositeDef extends SefSegment {
    /**
     * The name goes to SefSegment, as for a segment definition.
     */
    public CompositeDef(String theName) { super(theName); }
}
