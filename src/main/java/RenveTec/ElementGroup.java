package RenveTec;

import java.util.Vector;

/**
 * Represents a composite element in the EDI message structure.
 * This element can be used as a parent for a series of child
 * sub-elements.
 */
class ElementGroup extends FieldDefinition {
    private int                             repeatCount = 1;
    private Vector                          repeats     = new Vector();

    // Constructor
    public ElementGroup() {
        super.setFieldType(1);
        }

    /**
     * Gets the number of times this group can repeat.
     * The default is 1.
     *
     * @return A maximum occurrance count.
     */
    public int getRepeatCount() { return repeatCount; }


    /**
     * Sets the number of times this group can repeat.
     *
     * @param theCount  The repetition count for this composite element.
     */
    public void setRepeatCount(int theCount) { repeatCount = theCount; }


    /**
     * Returns the list of repeat forms of this element group.
     *
     * @return List of repeat forms.
     */
    public Vector getRepeats() { return repeats; }


    // If there is more than one repeat variant, the first one is flagged,
    // and its name is taken over when this group has no name yet.
    public void adoptFirstRepeatName() {
        Object o;
        Element e;

        if (repeats.size() > 1) {
            o = repeats.get(0);
            if (o instanceof Element) {
                e = (Element)o;
                e.setRepeating(true);
                if (getName().length() == 0)
                    setName(e.getName());
                }
            }
        }   // adoptFirstRepeatName
}
