package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores a named, versioned list of items and a lookup table of codes
 **/
class Schema extends NodeBase {
    private String name;  // Code name
    private String version; // Code version
    private Vector items;
    /**
     * The constructor does not create lookup; it stays null until setSegments is called.
     */
    private Hashtable lookup; // Data codes

    public Schema() {
        name = "";
        version = "";
        items = new Vector();
    }

    /**
     * @return java.lang.String
     */
    public String getDocType() {
        return name;
    }

    /**
     * @param val
     */
    public void setDocType( String val ) {
        name = val;
    }

    /**
     * @return java.lang.String
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param val
     */
    public void setVersion( String val ) {
        version = val;
    }

    /**
     * @param index
     * @return Loop
     */
    public Loop getLoop( int index ) {
        // Throws ArrayIndexOutOfBoundsException for a bad index and ClassCastException if the item
        // is not a Loop.
        return ( Loop ) items.get( index ) ;
    }

    /**
     * Returns the number of contained items
     **/
    public int getLoopCount() {
        return items.size();
    }

    /**
     * Assigns the contained items
     **/
    public void setLoops( Vector val ) {
        // The given vector is kept, not copied, so later changes to it show here.
        items = val;
    }

    public void setSegments( Hashtable table ) {
        lookup = table;
    }

    public JsonSegment getSegment( String key ) {
        return ( JsonSegment )MapUtils.get(lookup,key);
    }

}
