/*
 * Checks a relation between named subjects against one message node and reports any breach to an
 * ErrorHandler. addSubject fills an ordered subject list. validate picks one private check by
 * valType, and that check asks isPresent about each subject name and builds a comma-separated list
 * of the offending names for the message. Checks 5, 6 and 7 treat the first subject as a trigger
 * and look no further when it is absent. A breach shows up only as a single report call with a
 * code from 40 to 46. toNode writes the rule as a relVal element.
 */
package RenveTec;

import java.util.Vector;

public class RelationRule extends NodeBase {
    /**
     * The constructor sets 2, so a new rule runs the paired check. Values outside 1 to 7 make
     * validate do nothing.
     */
    private int                      valType      = 0;
    /**
     * Order matters: for the conditional, list conditional and first-then-none checks, index 0 is
     * the trigger and the rest are the dependents.
     */
    private Vector                   subjects     = new Vector();


    public RelationRule() { valType = 2; }


    public int getValType() { return valType; }


    public void setValType(int theValType) { valType = theValType; }


    /**
     * Vector.get throws ArrayIndexOutOfBoundsException when no subject was added, so checks 5, 6
     * and 7 need at least one subject.
     */
    public String getFirstSubject() { return (String)subjects.get(0); }


    public void addSubject(String theSubject) {
        // Values that EdiUtil.isEmpty accepts are dropped, so they never take an index in the
        // list.
        if (!EdiUtil.isEmpty(theSubject))
            subjects.add(theSubject);
        }


    public void validate(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {
        // Checks have no effect except reporting, so with no handler they are skipped entirely.
        if (theHandler == null)
            return;

        // Error codes by type: 1 gives 42, 2 gives 40, 3 gives 41, 4 gives 46, 5 gives 43, 6 gives
        // 44, 7 gives 45.
        switch (valType) {
            case 1:
                checkExclusion(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 2:
                checkPaired(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 3:
                checkRequired(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 4:
                checkOneOrNone(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 5:
                checkConditional(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 6:
                checkListConditional(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            case 7:
                checkFirstThenNone(theMessage,theSegmentId,theSegment,
                    theLoopIndex,theHandler); break;
            default:
                break;
            }
        }   // validate


    public XmlElement toNode() {
        int i;
        Vector attrs = new Vector();

        attrs.add(NodeFactory.createIntAttribute("valType",getValType()));
        String s = "";

        // Separators go only between entries: subjects A, B, C give "A,B,C", and an empty list
        // gives an empty string.
        for (i = 0; i < subjects.size(); i++) {
            s += subjects.get(i);
            if (i < subjects.size() - 1)
                s += ",";
            }

        attrs.add(NodeFactory.createAttribute("subjects",s));

        return NodeFactory.createNode("relVal",attrs,"");
        }


    /* ------------------------------------------ PRIVATE METHODS */


    private void checkOneOrNone(Node theMessage,int theSegmentId,
            String theSegment,int theLoopIndex,ErrorHandler theHandler) {
        int i;
        String s;
        Vector v = new Vector();

        // Collects every present subject first, because the report must name all of them.
        for (i = 0; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            if (isPresent(theMessage,s))
                v.add(s);
            }   // for

        // Zero or one present subject passes. For subjects A, B, C with A and C present, code 46
        // is reported listing "A, C".
        if (v.size() > 1) {
            s = "One or None validation failed. Only one of the elements can be present or none " +
                "should be present, but the following elements are present: ";

            for (i = 0; i < v.size(); i++) {
                if (i > 0)
                    s += ", ";
                s += v.get(i);
                }   //for

            theHandler.report(46,s,theSegmentId,
                theSegment,"000","8","I12",theLoopIndex);
            }
        }   // checkOneOrNone


    private void checkFirstThenNone(Node theMessage,int theSegmentId,
            String theSegment,int theLoopIndex,ErrorHandler theHandler) {
        int i;
        String s;
        StringBuffer sb = null;

        // If the trigger is absent, the rule imposes nothing.
        if (!isPresent(theMessage,getFirstSubject()))
            return;

        // Starts at index 1 to skip the trigger. For A, B, C, D with A and C present, code 45
        // names C.
        for (i = 1; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            if (isPresent(theMessage,s)) {
                // The buffer is created on the first conflict, so a null buffer after the loop
                // means no conflict was found.
                if (sb == null)
                    sb = new StringBuffer();
                else
                    sb.append(", ");
                sb.append(s);
                }
            }   // for

        if (sb != null) {
            theHandler.report(45,
                "First, then None validation failed. Since element " + getFirstSubject() +
                    " is present, none of these elements can be present: " + sb.toString(),
                theSegmentId,theSegment,"000","8","I12",
                theLoopIndex);
            }
        }   // checkFirstThenNone


    private void checkPaired(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {
        boolean allPresent = true;
        boolean anyPresent = false;
        String s;
        StringBuffer sb = new StringBuffer();

        // Records whether any subject is present and collects the names of the missing ones in a
        // single pass.
        for (int i = 0; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            if (isPresent(theMessage,s))
                anyPresent = true;
            else
                {
                allPresent = false;
                sb.append(s);
                if (i < subjects.size() - 1)
                    sb.append(", ");
                }
            }   // for

        // Only a mix is a breach: if A is present and B is absent, code 40 names B. If neither or
        // both are present, nothing is reported.
        if (anyPresent && !allPresent)
            theHandler.report(40,"Paired rule validation failed. "
                + "The following elements are missing from this container: " + sb.toString(),
                theSegmentId,theSegment,"000","8","1",theLoopIndex);
        }   // checkPaired


    private void checkRequired(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {
        boolean present = false;
        String s;
        StringBuffer sb = new StringBuffer();

        // Names are appended before the presence test, and the loop stops at the first present
        // subject. So a report, which happens only when none is present, lists every subject. With
        // no subjects at all, present stays false and code 41 is reported with an empty list.
        for (int i = 0; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            sb.append(s);
            if (i < subjects.size() - 1)
                sb.append(", ");
            if (isPresent(theMessage,s)) {
                present = true;
                break;
                }
            }   // for

        if (!present) {
            theHandler.report(41,
                "Required rule validation failed. At least one of the following " +
                "elements must be present in this container: " + sb.toString(),theSegmentId,
                theSegment,"000","8","I9",theLoopIndex);
            }
        }   // checkRequired


    private void checkExclusion(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {
        boolean first = true;
        boolean toomany = false;
        String s;
        StringBuffer sb = new StringBuffer();

        // The loop stops at the second present subject, so the reported list runs only up to that
        // subject.
        for (int i = 0; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            sb.append(s);
            if (i < subjects.size() - 1)
                sb.append(", ");

            if (isPresent(theMessage,s)) {
                // first turns false at the first present subject; any later present subject counts
                // as one too many.
                if (first)
                    first = false;
                else
                    {
                    toomany = true;
                    break;
                    }
                }
            }   // for

        if (toomany)
            theHandler.report(42,
                "Exclusion rule validation failed. Only one of the of the following " +
                "elements can be present in this container: " + sb.toString(),
                theSegmentId,theSegment,"000","8","I12",theLoopIndex);
        }


    private void checkConditional(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {

        if (!isPresent(theMessage,getFirstSubject()))
            return;

        boolean allfound = true;
        String s;
        StringBuffer sb = new StringBuffer();

        // Every dependent must be present. For A, B, C with A and C present, code 43 names B.
        for (int i = 1; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            if (!isPresent(theMessage,s))
                {
                allfound = false;
                sb.append(s);
                if (i < subjects.size() - 1)
                    sb.append(", ");
                }
            }   // for

        if (!allfound)
            theHandler.report(43,
                "Conditional rule validation failed. " + getFirstSubject() +
                    " is present, but the following elements are missing " +
                    "from this container: " + sb.toString(),theSegmentId,
                theSegment,"000","8","I12",theLoopIndex);
        }   // checkConditional


    private void checkListConditional(Node theMessage,int theSegmentId,String theSegment,
            int theLoopIndex,ErrorHandler theHandler) {
        if (!isPresent(theMessage,getFirstSubject()))
            return;

        int count = 0;
        String s;
        StringBuffer sb = new StringBuffer();

        // At least one dependent must be present. Missing ones are gathered only for the message:
        // A present with B and C absent reports code 44 naming B and C.
        for (int i = 1; i < subjects.size(); i++) {
            s = (String)subjects.get(i);
            if (isPresent(theMessage,s))
                count++;
                else
                {
                sb.append(s);
                if (i < subjects.size() - 1)
                    sb.append(", ");
                }
            }   // for

        if (count < 1)
            theHandler.report(44,
                "List Conditional rule validation failed. " + getFirstSubject() +
                    " is present, but none of the following elements could be " +
                    "found in this container: " + sb.toString(),theSegmentId,
                theSegment,"000","8","I12",theLoopIndex);
        }   // checkListConditional


    /**
     * Every check decides presence only through the message node's matchesValue for the subject
     * name.
     */
    private boolean isPresent(Node theMessage,String theName) {
        return theMessage.matchesValue(theName);
        }   // isPresent
}
