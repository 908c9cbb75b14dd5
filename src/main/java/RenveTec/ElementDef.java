package RenveTec;

/**
 * A data element of the .ELMS section, e.g. "353=ID,2,2": type, minimum and maximum length.
 */
class ElementDef extends NodeBase {
    private String      name;
    private String      type;
    private int         minLength;
    private int         maxLength;


    /**
     * The values are stored as given, with no check between the minimum and maximum length.
     */
    public ElementDef(String theName,String theType,int theMinLength,int theMaxLength) {
        name = theName;
        type = theType;
        minLength = theMinLength;
        maxLength = theMaxLength;
        }


    public String getName() { return name; }


    public String getType() { return type; }


    public int getMinLength() { return minLength; }


    public int getMaxLength() { return maxLength; }
}
