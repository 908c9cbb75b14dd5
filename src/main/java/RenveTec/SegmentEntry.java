package RenveTec;

import java.util.Vector;

/**
 * This class represents one entry in a segment definition area within
 * the schema. A segment entry describes a member of a segment.
 */
class SegmentEntry extends NodeBase {
    private SefSegment    segment          = null; // parent segment
    private int         id               = 0;    // structure ID
    private int         refIndex         = 0;    // ID of a referenced entry
    private boolean     required         = false;
    private Vector      optionalNames     = new Vector();
    private Vector      requiredNames     = new Vector();
    private Vector      baseNames         = new Vector();
    private Vector      rules            = new Vector();
    /**
     * Computed once; later changes to names, the required flag or the reference are not reflected.
     */
    private Vector      resolvedNames     = null;    // cache the results


    // Constructor.
    public SegmentEntry() {}


    /**
     * Returns the ID of the segment entry.
     *
     * @return  integer ID value
     */
    public int getId() { return id; }


    /** Sets the parent segment of this segment entry.
     *
     * @param theSegment   segment to which the entry belongs
     */
    public void setSegment(SefSegment theSegment) { segment = theSegment; }


    /**
     * Sets the ID of the segment entry.
     *
     * @param theId id number
     */
    public void setId(int theId) { id = theId; }


    /**
     * Sets the reference ID of the segment entry.
     *
     * @param theRefIndex id of the entry to which this one is linked
     */
    public void setRefIndex(int theRefIndex) { refIndex = theRefIndex; }


    /**
     * Sets the required status of the segment entry.
     *
     * @param theRequired required flag
     */
    public void setRequired(boolean theRequired) { required = theRequired; }


    /**
     * Adds a name or range of names to the vector.
     */
    public void addName(String theName,boolean theRequired) {
        if (theRequired)
            requiredNames.add(theName);
        else
            optionalNames.add(theName);
        }   // addName


    public void addBaseName(String theName) { baseNames.add(theName); }


    public void addRule(RuleRef theRule) { rules.add(theRule); }


    /**
     * Returns an expanded list of names based on the
     * definitions in the segment.
     *
     * @return a vector of element names
     */
    public Vector getResolvedNames() {
        if (resolvedNames == null) {
            resolvedNames = new Vector();

            // The segment's lines go into baseNames, not the result, so they are taken out again
            // by removeAll below.
            if (required && segment != null)
                addAll(baseNames,segment.getLines(),false);

            if (refIndex > 0 && segment != null) {
                SegmentEntry entry = segment.getElementByNumber(refIndex);
                // The referenced entry resolves recursively; an entry that refers back to itself
                // through the chain would recurse without end.
                if (entry != null)
                    addAll(resolvedNames,entry.getResolvedNames(),false);
                }

            // Optional names count only when the entry is not required; required names are always
            // added.
            if (!required)
                addAll(resolvedNames,optionalNames,true);

            addAll(resolvedNames,requiredNames,true);
            removeAll(resolvedNames,baseNames);
            }

        return resolvedNames;
        }   // getResolvedNames


    /**  Returns true if one of the rules of this definition matches the given criteria.
     Rules of type 0 are matched by interchange, message, loop level and container;
     all others by group, loop level and container.
     */
    public boolean hasRule(String theInterchange,String theGroup,int theMessage,
            int theLooplevel,int theContainer) {
        RuleRef r;

        if (rules.size() == 0)
            return false;

        for (int i = 0; i < rules.size(); i++) {
            r = (RuleRef)rules.get(i);

            // Type 0 rules compare interchange and message; all other types compare group instead.
            if (r.refType == 0) {
                if (r.interchange.equals(theInterchange) && r.message == theMessage &&
                        r.loopLevel == theLooplevel && r.container == theContainer)
                    return true;
                }
            else
            if (r.group.equals(theGroup) && r.loopLevel == theLooplevel &&
                    r.container == theContainer)
                return true;
            }   // for

        return false;
        }   // hasRule


    /* ------------------------------------------ PRIVATE METHODS */


    /**
     * Adds one vector list of names to another. If the third parameter is
     * true, then the input list may contain named ranges, which are expanded
     * appropriately by this method.
     */
    private void addAll(Vector theDest,Vector theSource,boolean expand) {
        int i;
        String s;

        if (expand) {
            for (i = 0; i < theSource.size(); i++) {
                s = (String)theSource.get(i);

                if (RangeExpander.isRange(s))
                    RangeExpander.expand(s,theDest);
                else
                    theDest.add(s);
                }   // for
            }
        else
            {
            for (i = 0; i < theSource.size(); i++)
                theDest.add(theSource.get(i));
            }
        }


    /**
     * Removes items from the first vector that are present in
     * the second vector.
     */
    private void removeAll(Vector theDest,Vector theRemove) {
        int i,j;
        String s1,s2;

        for (i = 0; i < theRemove.size(); i++) {
            s1 = (String)theRemove.get(i);
            // Only the first equal occurrence is removed for each name, so duplicates in the
            // result survive.
            for (j = 0; j < theDest.size(); j++) {
                s2 = (String)theDest.get(j);
                if (s1.equals(s2)) {
                    theDest.removeElementAt(j);
                    break;
                    }
                }
            }
        }

}
