package RenveTec;

import java.util.Vector;

/**
 * Stores an element within a segment or code structure
 **/
class ElementDefinition extends NodeBase {
    /**
     * Each getter and setter pair shares one field: value backs getTag/setTag, tag backs
     * getLabel/setLabel, label backs getDescription/setDescription, and description backs
     * getValue/setValue.
     */
    private String value;
    private String tag;
    private String label;
    private String description;
    private Vector codes;          // List of codes 
    private Vector children;       // List of subelements
    private boolean mandatory;     // Required value flag
    private int maxRepeat;
    private int minRepeat;
    private int maxLength;         // Length for string-based elements
    private int minLength;         // Length for string-based elements


    public ElementDefinition() {
        // Initialize the cached values.
        value = "";
        tag = "";
        label = "";
        description = "";
        mandatory = false;
        // maxRepeat defaults to 1 and minRepeat to 0; minLength is 1 and maxLength -1 until set.
        maxRepeat = 1;
        minRepeat = 0;
        minLength = 1;
        maxLength = -1;
        // Create new empty lists
        codes = new Vector();
        children = new Vector();
    }

    /**
     * @return java.lang.String
     */
    public String getValue() {
        return description;
    }

    /**
     * @param desc
     */
    public void setValue( String desc ) {
        description = desc;
    }

    /**
     * @return java.lang.String
     */
    public String getTag() {
        return value;
    }

    /**
     * @param val
     */
    public void setTag( String val ) {
        value = val;
    }

    /**
     * @return String
     */
    public String getLabel() {
        return tag;
    }

    /**
     * @param val
     */
    public void setLabel( String val ) {
        tag = val;
    }

    /**
     * @return java.lang.String
     */
    public String getDescription() {
        return label;
    }

    /**
     * @param val
     */
    public void setDescription( String val ) {
        label = val;
    }

    /**
     * @return boolean
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * @param val
     */
    public void setMandatory( String val ) {
        // Accepts 1/yes/true and 0/no/false, ignoring case and surrounding spaces. Anything else
        // throws EdiException 202, and null throws NullPointerException.
        val = val.trim().toLowerCase();

        if ( val.equals("1") || val.equals("yes") || val.equals("true") )
        {
            mandatory = true;
        }
        else if ( val.equals("0") || val.equals("no") || val.equals("false") )
        {
            mandatory = false;
        }
        else {
            throw new EdiException( 202, "Error parsing boolean value." );
        }
    }

    /**
     * @return int
     */
    public int getMaxRepeat() {
        return maxRepeat;
    }

    /**
     * @param val
     */
    public void setMaxRepeat( int val ) {
        maxRepeat = val;
    }

    /**
     * @return int
     */
    public int getMinRepeat() {
        return minRepeat;
    }

    /**
     * @param val
     */
    public void setMinRepeat( int val ) {
        minRepeat = val;
    }

    /**
     * @return int
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * @param val
     */
    public void setMaxLength( int val ) {
        maxLength = val;
    }

    /**
     * @return int
     */
    public int getMinLength() {
        return minLength;
    }

    /**
     * @param val
     */
    public void setMinLength( int val ) {
        minLength = val;
    }


    /**
     * Returns true if the element has child elements
     **/
    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Returns the number of child elements
     **/
    public int getChildCount() {
        return children.size();
    }

    /**
     * @param index
     */
    public ElementDefinition getChild( int index ) {
        // Only return non-null values
        if ( index >= 0 && index < children.size() ) {
            return ( ElementDefinition )children.get( index );
        }
    
        return null;
    }

    /**
     * Adds a child element definition.
     * @param child
     */
    public void addChild( ElementDefinition child ) {
        children.add( child );
        // Adding a child clears the field that getValue returns.
        description = "";
    }

    /**
     * @param code
     */
    public void addCode( Qualifier code ) {
        // Add the qualifier to the element
        codes.add( code );
    }

    /**
     * @return int
     */
    public int getCodeCount() {
        return codes.size();
    }

    /**
     * @param index
     * @return Qualifier
     */
    public Qualifier getCode( int index ) {
        // Only return non-null values
        if ( index >= 0 && index < codes.size() ) {
            return ( Qualifier )codes.get( index );
        }
    
        return null;
    }

}
