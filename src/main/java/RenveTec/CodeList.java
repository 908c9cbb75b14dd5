package RenveTec;

import java.util.Vector;

/**
 * Holds the codes of one SEF .CODES line.
 */
class CodeList extends NodeBase {
    /**
     * A CodeList built with the default constructor has an empty name.
     */
    private String      name            = "";
    /**
     * The getters return these vectors themselves, so what a caller adds or removes changes this
     * list.
     */
    private Vector      fields          = new Vector();
    private Vector      components      = new Vector();
    private Vector      codes           = new Vector();


    // Constructor
    public CodeList() {}


    /**
     * The name is stored as given; a null name makes getName return null.
     */
    public CodeList(String theName) { name = theName; }


    public String getName() { return name; }


    /**
     * There is no adder for fields; callers fill the returned vector directly.
     */
    public Vector getFields() { return fields; }


    public Vector getComponents() { return components; }


    public Vector getCodes() { return codes; }


    public void addComponent(Reference r) { components.add(r); }


    /**
     * Duplicate codes are kept, in the order they were added.
     */
    public void addCode(String theCode) { codes.add(theCode); }
}
