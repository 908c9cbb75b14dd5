package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON schema: document type, version, its loops and the segment table they refer to
 **/
class Schema extends NodeBase {
    private String docType;
    private String version;
    private Vector loops;
    /**
     * The constructor does not create segments; it stays null until setSegments is called.
     */
    private Hashtable segments;

    public Schema() {
        docType = "";
        version = "";
        // docType and version start empty, not null, and the loops start as an empty Vector.
        loops = new Vector();
    }

    /**
     * @return java.lang.String
     */
    public String getDocType() {
        return docType;
    }

    /**
     * @param val
     */
    public void setDocType( String val ) {
        docType = val;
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
        return ( Loop ) loops.get( index ) ;
    }

    /**
     * Returns the number of loops
     **/
    public int getLoopCount() {
        return loops.size();
    }

    /**
     * Assigns the loops
     **/
    public void setLoops( Vector val ) {
        // The given vector is kept, not copied, so later changes to it show here.
        loops = val;
    }

    /**
     * The table is kept as given. Until this is called, getSegment gives null for every key, since
     * MapUtils.get reads a null table as empty.
     */
    public void setSegments( Hashtable table ) {
        segments = table;
    }

    public JsonSegment getSegment( String key ) {
        // A missing key gives null; a value that is not a JsonSegment throws ClassCastException.
        return ( JsonSegment )MapUtils.get(segments,key);
    }

}
