package RenveTec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads an SEF file (schema format 3) through SefParser and builds one TransactionSet for each
 * set of its .SETS section. The version is the one of the .INI line cut to 5 characters
 * ("004 010" gives "00401"), the document type is the set id, so the keys are e.g. "00401-850".
 */
class SefSchemaReader extends NodeBase {
    /**
     * The conversion state is shared by convert and the create methods, so one instance converts
     * one file at a time.
     */
    private Interchange     interchange     = null;
    private String          text            = null;     // structure of the set being built
    private int             pos             = 0;


    public SefSchemaReader() {}


    public TransactionSet[] read(String theFilename) throws EdiException {
        try {
            return convert(new SefParser().parseFile(theFilename));
            }
        catch (IOException e) {
            throw new EdiException(e);
            }
        }   // read


    /**
     * The stream is not closed.
     */
    public TransactionSet[] read(InputStream theStream) throws EdiException {
        try {
            return convert(new SefParser().parseStream(theStream));
            }
        catch (IOException e) {
            throw new EdiException(e);
            }
        }   // read


    /* ------------------------------------------ PRIVATE METHODS */


    private TransactionSet[] convert(Interchange theInterchange) {
        Vector sets = new Vector();
        // Kept in a field so the create methods can look up .SEGS, .COMS, .ELMS and .CODES without
        // passing it along.
        interchange = theInterchange;

        for (Enumeration e = interchange.getMessages().elements(); e.hasMoreElements(); ) {
            MessageDef m = (MessageDef)e.nextElement();
            TransactionSet ts = new TransactionSet();
            ts.setSpecName("SEF");
            ts.setDocType(m.getName());
            // Every set takes the one version of the .INI line.
            ts.setVersion(interchange.getVersion());
            ts.setName(ts.getSpecName() + "_" + ts.getVersion() + "_" + ts.getDocType());

            text = m.getText();
            // Each set starts at the beginning of its own text. The top level has no closing '}',
            // so addItems reads to the end.
            pos = 0;
            addItems(ts);
            sets.add(ts);
            }

        return (TransactionSet[])sets.toArray(new TransactionSet[0]);
        }   // convert


    /**
     * Adds the segments "[id,req,max]" and loops "{id:max ...}" of the structure text to the
     * parent, up to the '}' that closes it. Table markers '^' are skipped. A loop is required
     * when its first segment is.
     */
    private void addItems(ContainerNode theParent) {
        while (pos < text.length()) {
            // pos moves past the character before the tests, so it points just after a '[' or '{'
            // when they run.
            char c = text.charAt(pos++);

            if (c == '[') {
                // A '[' without a closing ']' makes indexOf return -1, and substring then throws.
                int end = text.indexOf(']',pos);
                theParent.addChild(createSegment(text.substring(pos,end)));
                pos = end + 1;
                }
            else
            if (c == '{') {
                int start = pos;
                // The loop header runs up to the first segment or nested loop.
                while (pos < text.length() && text.charAt(pos) != '[' && text.charAt(pos) != '{')
                    pos++;
                // The loop id may be left out: "{200[N1]...}" or "{:200[N1]...}".
                String header = text.substring(start,pos);
                // With no ':', i is -1: the name is empty and the whole header is the maximum, so
                // "{200[N1]" gives 200.
                int i = header.indexOf(':');

                LoopNode loop = new LoopNode();
                // The loop is added before its contents are read; the recursion fills it in place.
                theParent.addChild(loop);
                loop.setName(header.substring(0,Math.max(i,0)).trim());
                loop.setMaxOccurs(toMax(header.substring(i + 1)));
                addItems(loop);

                // An empty loop keeps its own minimum and, when it has no id, an empty name.
                if (loop.getChildCount() > 0) {
                    // A loop is required exactly when its first child is. An unnamed loop takes
                    // the first child's name, so "{:200[N1]...}" becomes N1.
                    loop.setMinOccurs(loop.getChild(0).getMinOccurs());
                    if (loop.getName().length() == 0)
                        loop.setName(loop.getChild(0).getName());
                    }
                }
            else
            if (c == '}')
                return;
            }
        }   // addItems


    /**
     * A segment of a set, with the elements and rules of its .SEGS line. A '.' before the id
     * marks it as not used.
     */
    private SegmentDef createSegment(String theRef) {
        String[] ref = splitRef(theRef);
        SegmentDef seg = new SegmentDef();
        seg.setName(ref[0]);
        // splitRef has upper-cased the requirement, so "m" counts too; only M is required.
        seg.setMinOccurs(ref[1].equals("M") ? 1 : 0);
        seg.setMaxOccurs(toMax(ref[2]));
        // The raw reference is tested here, because splitRef strips the '.' from the id.
        seg.setSkipped(theRef.trim().startsWith("."));

        // A segment missing from .SEGS is kept with no elements and no rules.
        SefSegment def = interchange.getSegment(ref[0]);
        if (def != null) {
            Vector rules = new Vector();
            Vector fields = createFields(def,ref[0],rules);
            for (int i = 0; i < fields.size(); i++)
                seg.addField((SchemaComponent)fields.get(i));
            for (int i = 0; i < rules.size(); i++)
                seg.addConstraint((RelationRule)rules.get(i));
            }

        return seg;
        }   // createSegment


    /**
     * The elements of a segment or composite definition, named after theName and their
     * position ("BEG01", or "REF0401" in composite REF04). Its rules go to theRules.
     */
    private Vector createFields(SefSegment theDef,String theName,Vector theRules) {
        Vector fields = new Vector();
        Vector lines = theDef.getLines();

        for (int i = 0; i < lines.size(); i++) {
            String s = (String)lines.get(i);
            // A '+' line is a rule and takes no position: the next element is numbered by the
            // fields alone.
            if (s.startsWith("+"))
                theRules.add(createRule(s.substring(1),theName));
            else
                fields.add(createField(s,EdiUtil.generateName(theName,fields.size() + 1)));
            }

        return fields;
        }   // createFields


    /**
     * An element reference "[id,req,repeat]": a composite when its id is one of .COMS, otherwise
     * a simple element with the type and lengths of .ELMS and the codes of .CODES.
     */
    private SchemaComponent createField(String theRef,String theName) {
        String[] ref = splitRef(theRef);
        SchemaComponent field;
        CompositeDef comp = interchange.getCompositeElement(ref[0]);

        if (comp != null) {
            CompositeElement ce = new CompositeElement();
            Vector rules = new Vector();
            Vector components = createFields(comp,theName,rules);
            for (int i = 0; i < components.size(); i++)
                ce.addComponent((SchemaComponent)components.get(i));
            for (int i = 0; i < rules.size(); i++)
                ce.addRelation((RelationRule)rules.get(i));
            field = ce;
            }
        else
            {
            SimpleDataType sd = new SimpleDataType();
            // For an element missing from .ELMS, the type and lengths keep the SimpleDataType
            // defaults.
            ElementDef e = (ElementDef)MapUtils.get(interchange.getDataElements(),ref[0]);
            if (e != null) {
                sd.setType(EdiUtil.parseDataType(e.getType()));
                sd.setMinLength(e.getMinLength());
                sd.setMaxLength(e.getMaxLength());
                }
            CodeList codes = interchange.getCodeList(ref[0]);
            if (codes != null)
                sd.setEnumValues(new Vector(codes.getCodes()));
            field = sd;
            }

        field.setName(theName);
        // The id keeps the .ELMS or .COMS id, while the name is the positional one.
        field.setId(ref[0]);
        field.setMinOccurs(ref[1].equals("M") ? 1 : 0);
        field.setMaxOccurs(toMax(ref[2]));
        return field;
        }   // createField


    /**
     * A relation rule such as "P0304": the letter gives the type (E exclusion, P paired,
     * R required, C conditional, L list conditional), each two digits the position of a subject.
     */
    private RelationRule createRule(String theRule,String theName) {
        RelationRule rule = new RelationRule();
        // The type is the position of the upper-cased letter plus one: E 1, P 2, R 3, C 5, L 6.
        // The '?' takes place 4, and an unknown letter gives 0.
        rule.setValType("EPR?CL".indexOf(Character.toUpperCase(theRule.charAt(0))) + 1);

        // The digits after the letter are read in pairs: "P0304" gives subjects theName+"03" and
        // theName+"04". A single digit left at the end is dropped.
        for (int i = 1; i + 2 <= theRule.length(); i += 2)
            rule.addSubject(theName + theRule.substring(i,i + 2));

        return rule;
        }   // createRule


    /**
     * Splits a reference "id,req,max" into id, requirement and maximum. Marks before the id
     * (".!$-&") and an ordinal or position after it ("*n", "@n") are dropped.
     */
    private static String[] splitRef(String theRef) {
        // Two commas are appended so the requirement and maximum slots exist even when the
        // reference gives only the id.
        String[] sa = StringSplitter.split(theRef + ",,",",",true,true);
        // ".N1*2" gives "N1", and "BEG@3" gives "BEG".
        String id = sa[0].replaceFirst("^[.!$&-]+","").replaceFirst("[*@].*$","");
        return new String[] { id,sa[1].toUpperCase(),sa[2] };
        }   // splitRef


    /**
     * An empty maximum is 1; ">1" is unbounded (-1).
     */
    private static int toMax(String theMax) {
        theMax = theMax.trim();
        if (theMax.length() == 0)
            return 1;
        // ">1" gives -1, which getMaxRepeats reads as unbounded; any other text that is not a
        // number throws NumberFormatException.
        return theMax.startsWith(">") ? -1 : Integer.parseInt(theMax);
        }   // toMax
}
