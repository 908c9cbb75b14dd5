package RenveTec;

import java.util.Vector;

/**
 * A segment of the .SEGS section of an SEF file (also the base of a .COMS composite): its
 * element references and relation rules as lines.
 */
class SefSegment extends NodeBase {
    private    String    name;
    /**
     * Lines as added, ranges still unexpanded; getLines rebuilds its cache from these.
     */
    private    Vector    rawLines   = new Vector();
    /**
     * Expanded lines are cached here; null means the cache must be rebuilt.
     */
    private    Vector    cachedLines= null;
    /**
     * Entries in the order they were added; a null entry never reaches this list.
     */
    private    Vector    elements   = new Vector();


    public SefSegment(String theName) { name = theName; }


    public String getName() { return name; }


    /**
     * Adds a string line to the segment.
     *
     * @param theLine A string line that represents a member of the segment.
     */
    public void addLine(String theLine) {
        rawLines.add(theLine);
        // Invalidate the cache so the next getLines expands the new line as well.
        cachedLines = null;
        }   // addLine


    /**
     * Returns a list of the lines in the segment, with ranges expanded.
     *
     * @return A vector of lines in the segment.
     */
    public Vector getLines() {
        int i;
        String s;

        // The cache is built on the first call after any addLine, so repeated calls expand the
        // ranges only once.
        if (cachedLines == null) {
            cachedLines = new Vector();

            for (i = 0; i < rawLines.size(); i++) {
                s = (String)rawLines.get(i);

                // Ranges are expanded into individual names in the cache; plain lines are copied
                // as they are.
                if (RangeExpander.isRange(s))
                    RangeExpander.expand(s,cachedLines);
                else
                    cachedLines.add(s);
                }
            }

        // This is the cache itself, not a copy; a later addLine drops it and the next call builds
        // a new Vector.
        return cachedLines;
        }   // getLines


    /**
     * Adds an entry to the vector of entries in this segment definition.
     *
     * @param e A reference to a complete segment entry structure.
     */
    public void addElement(SegmentEntry e) {
        if (e != null) {
            // The back link lets the entry look up the segment's lines and its sibling entries.
            e.setSegment(this);
            elements.add(e);
            }
        }   // addElement


    /**
     * Returns the vector of segment entry elements.
     *
     * @return A vector of segment entry elements.
     */
    public Vector getElements() { return elements; }


    /**
     * Returns the element referenced with the given ID,
     * or null if the element could not be located.
     *
     * @param theId The ID of the element to search for.
     * @return A reference to the segment entry element, or null if not found.
     */
    public SegmentEntry getElementByNumber(int theId) {
        SegmentEntry e;

        for (int i = 0; i < elements.size(); i++) {
            e = (SegmentEntry)elements.get(i);
            // Linear search; when several entries share an id, the first one wins.
            if (e.getId() == theId)
                return e;
            }

        // No entry has that id; this is also the result for a segment with no entries.
        return null;
        }   // getElementByNumber
}
