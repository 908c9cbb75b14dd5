package RenveTec;

/**
 * The context in which a segment entry applies. Type 0 is matched by interchange and message,
 * every other type by group (see SegmentEntry.hasRule).
 */
class RuleRef extends NodeBase {
    /**
     * Unset fields are null or 0, so a new RuleRef has type 0.
     */
    public int          refType;
    public String       interchange;
    public String       group;
    public int          message;
    public int          loopLevel;
    public int          container;
}
