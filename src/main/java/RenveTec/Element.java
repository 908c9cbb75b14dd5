package RenveTec;

import java.util.Vector;

/**
 * Stores an element within a segment or code structure
 **/
class Element extends NodeBase {
    private String name;
    private String id;
    private String description;
    private String datatype;
    /**
     * Holds Qualifier objects; getQualifier casts each entry on read.
     */
    private Vector qualifiers;
    /**
     * Holds Element objects; getComponent casts each entry, so a wrong type fails only when it is
     * read.
     */
    private Vector children;       // List of subelements
    private boolean mandatory;     // Required value flag
    private int maxRepeat;
    private int minRepeat;
    private int maxLength;         // Length for string-based elements
    private int minLength;         // Length for string-based elements


    public Element() {
        // Initialize the cached values.
        name = "";
        id = "";
        description = "";
        datatype = "";
        mandatory = false;
        // maxRepeat defaults to 1 and minRepeat to 0; minLength is 1 and maxLength -1 until set.
        maxRepeat = 1;
        minRepeat = 0;
        minLength = 1;
        maxLength = -1;
        // Create new empty lists
        qualifiers = new Vector();
        children = new Vector();
    }

    /**
     * @return java.lang.String
     */
    public String getDatatype() {
        return datatype;
    }

    /**
     * @param datatype
     */
    public void setDatatype( String datatype ) {
        this.datatype = datatype;
    }

    /**
     * @return java.lang.String
     */
    public String getName() {
        return name;
    }

    /**
     * @param val
     */
    public void setName( String val ) {
        name = val;
    }

    /**
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * @param val
     */
    public void setId( String val ) {
        id = val;
    }

    /**
     * @return java.lang.String
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param val
     */
    public void setDescription( String val ) {
        description = val;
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
    public void setRequired( String val ) {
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
    public int getRepeat() {
        return maxRepeat;
    }

    /**
     * @param val
     */
    public void setRepeat( int val ) {
        // Sets the maximum repeat; the minimum is set by setMinRepeat or setCount.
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
    public boolean isComposite() {
        // Depends only on the children, not on the datatype field.
        return children.size() > 0;
    }

    /**
     * Returns the number of child elements
     **/
    public int getComponentCount() {
        return children.size();
    }

    /**
     * @param index
     */
    public Element getComponent( int index ) {
        // Only return non-null values
        if ( index >= 0 && index < children.size() ) {
            return ( Element )children.get( index );
        }
    
        // An index outside 0 to size minus 1 gives null rather than an exception.
        return null;
    }

    /**
     * Adds a child element definition.
     * @param child
     */
    public void addComponent( Element child ) {
        // After the first child is added, isComposite returns true.
        children.add( child );
        // Adding a child clears the field that getDatatype returns.
        datatype = "";
    }

    /**
     * @param code
     */
    public void addQualifier( Qualifier code ) {
        // Add the qualifier to the element
        qualifiers.add( code );
    }

    /**
     * @return int
     */
    public int getQualifierCount() {
        return qualifiers.size();
    }

    /**
     * @param index
     * @return Qualifier
     */
    public Qualifier getQualifier( int index ) {
        // Only return non-null values
        if ( index >= 0 && index < qualifiers.size() ) {
            return ( Qualifier )qualifiers.get( index );
        }
    
        // An index outside 0 to size minus 1 gives null rather than an exception.
        return null;
    }


    /**
     * @return the required flag as "true" or "false"
     */
    public String getRequired() {
        // The result is one of the strings setRequired accepts, so the flag round-trips.
        return mandatory ? "true" : "false";
    }

    /**
     * The "length" key of a schema sets this first, then copies it into the maximum.
     * @return int
     */
    public int getLength() {
        return minLength;
    }

    /**
     * @param val
     */
    public void setCount( int val ) {
        // Writes the same field as setMinRepeat.
        minRepeat = val;
    }

    /**
     * Code values come from the qualifiers, so there is no separate list.
     * @return null
     */
    public Vector getEnumValues() {
        return null;
    }

    /**
     * The flag is not kept; nothing reads it.
     * @param val
     */
    public void setRepeating( boolean val ) {
    }
}
