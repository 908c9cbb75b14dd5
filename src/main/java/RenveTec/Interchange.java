/*
 * Root object filled while a definition file is read: data elements, composites, code lists,
 * messages and segments each go into their own hashtable keyed by the object's getName, and rules
 * into an ordered vector. Lookups use MapUtils with the same name key. setVersion depends on the
 * current mode, so setMode must run before it.
 */
package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines the interchange structure, which is the top-level
 * component in the EDI structure. It contains the following
 * child elements:<P>
 *   <ul>
 *      <li>Data Elements</li>
 *      <li>Composite Elements</li>
 *      <li>Code lists</li>
 *      <li>Messages</li>
 *      <li>Segments</li>
 *      <li>Rules</li>
 *   </ul>
 */
class Interchange extends NodeBase {
    private String name                 = "";
    /**
     * Starts at 0; only setMode can switch it to 1.
     */
    private int mode                    = 0;
    private String version;
    private Hashtable dataElements      = new Hashtable();
    private Hashtable compositeElements = new Hashtable();
    private Hashtable codeLists         = new Hashtable();
    private Hashtable messages          = new Hashtable();
    private Hashtable segments          = new Hashtable();
    private Vector rules                = new Vector();


    // Constructor
    public Interchange() {
        mode = 0;
        }


    public void setName(String theName) {
        name = theName;
        }


    public int getMode() { return mode; }


    // "X" selects mode 0, "UN" mode 1; other values leave the mode unchanged.
    public void setMode(String theMode) {
        // Matching ignores case, so "un" also selects mode 1; a null argument throws
        // NullPointerException.
        theMode = theMode.toUpperCase();
        if (theMode.equals("X"))
            mode = 0;
        else
        if (theMode.equals("UN"))
            mode = 1;
        }


    public String getVersion() { return version; }


    public void setVersion(String theVersion) {
        String[] s = EdiUtil.split(theVersion,' ');
        // Joins the first two pieces returned by EdiUtil.split for a space separator. In mode 0
        // the second piece is cut to two characters, so pieces "ABC" and "4010" give "ABC40" in
        // mode 0 and "ABC4010" in mode 1. Fewer than two pieces throws on the array index, and in
        // mode 0 a second piece shorter than two characters throws
        // StringIndexOutOfBoundsException.
        version = s[0] + (mode == 0 ? s[1].substring(0,2) : s[1]);
        }


    public Hashtable getDataElements() { return dataElements; }


    public void addDataElement(ElementDef e) {
        MapUtils.put(dataElements,e.getName(),e);
        }


    public void addCompositeElement(CompositeDef e) {
        MapUtils.put(compositeElements,e.getName(),e);
        }


    public CompositeDef getCompositeElement(String theName) {
        return (CompositeDef)MapUtils.get(compositeElements,theName);
        }


    public void addCodeList(CodeList c) {
        MapUtils.put(codeLists,c.getName(),c);
        }


    public CodeList getCodeList(String theName) { return (CodeList)MapUtils.get(codeLists,theName); }


    public void addMessage(MessageDef m) { MapUtils.put(messages,m.getName(),m); }


    public Hashtable getMessages() { return messages; }


    /**  Gets the message with the specified name. */
    public MessageDef getMessage(String theName) {
        return (MessageDef)MapUtils.get(messages,theName);
    }


    public void addSegment(SefSegment s) {
        MapUtils.put(segments,s.getName(),s);
        }


    public SefSegment getSegment(String theName) { return (SefSegment)MapUtils.get(segments,theName); }


    /**
     * Rules keep their insertion order, and the same rule can be added more than once.
     */
    public void addRule(Note theRule) { rules.add(theRule); }
}
