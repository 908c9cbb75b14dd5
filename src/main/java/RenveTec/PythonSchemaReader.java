package RenveTec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a BOTS grammar (schema format 4), a Python file with the literals
 * <pre>
 * structure = [{ID:'ST',MIN:1,MAX:1,LEVEL:[{ID:'BEG',MIN:1,MAX:1}, ...]}]
 * recorddefs = {'BEG':[['BOTSID','M',3,'AN'],['BEG01','M',2,'AN'], ...], ...}
 * </pre>
 * The recorddefs may come from a sibling file through "from records004010 import recorddefs".
 * A record with a LEVEL makes a loop whose first segment is the record itself; the LEVEL of the
 * top record belongs to the set. A field whose third item is a list is a composite; a length is
 * a maximum (3), a (minimum,maximum) pair or a maximum with decimals (8.2). The file name gives
 * the document type and version: "850004010.py" is "850" of "00401".
 */
class PythonSchemaReader extends NodeBase {
    /**
     * Matches "from records004010 import recorddefs" and relative forms such as "from .records
     * import recorddefs". Group 1 is the dotted module path without the leading dots.
     */
    private static final Pattern IMPORT   = Pattern.compile("(?m)^\\s*from\\s+\\.*([\\w.]+)\\s+import\\s+.*\\brecorddefs\\b");
    private static final Pattern SET_NAME = Pattern.compile("^(\\d{3})(\\d{5})");

    /**
     * The parse cursor is shared by parseFile, parseValue and skip, so one instance reads one file
     * at a time.
     */
    private String          text            = null;
    private int             pos             = 0;
    private Hashtable       recorddefs      = null;


    public PythonSchemaReader() {}


    public TransactionSet read(String theFilename) throws EdiException {
        File file = new File(theFilename);
        Hashtable vars = parseFile(file);
        Vector structure = (Vector)vars.get("structure");
        // A file without a structure assignment is refused with error 1044.
        if (structure == null)
            throw new EdiException(1044,"No structure in BOTS grammar " + theFilename + ".");
        // With no recorddefs, every segment is built with no elements.
        recorddefs = (Hashtable)vars.get("recorddefs");
        if (recorddefs == null)
            recorddefs = new Hashtable();

        TransactionSet ts = new TransactionSet();
        ts.setSpecName("BOTS");
        Matcher m = SET_NAME.matcher(file.getName());
        // When the file name does not start with 3 plus 5 digits, docType and version are not set
        // from it.
        if (m.find()) {
            ts.setDocType(m.group(1));
            ts.setVersion(m.group(2));
            }
        ts.setName(ts.getSpecName() + "_" + ts.getVersion() + "_" + ts.getDocType());
        // theTop is true here: the top record's LEVEL goes straight into the set and is not
        // wrapped in a loop.
        addRecords(ts,structure,true);
        return ts;
        }   // read


    /* ------------------------------------------ PRIVATE METHODS */


    /**
     * The top-level assignments "name = literal" of a Python file, with the recorddefs of an
     * imported sibling file.
     */
    private Hashtable parseFile(File theFile) {
        Hashtable vars = new Hashtable();

        try {
            text = new String(Files.readAllBytes(theFile.toPath()),StandardCharsets.UTF_8);
            }
        catch (IOException e) {
            throw new EdiException(e);
            }

        Matcher m = IMPORT.matcher(text);
        if (m.find()) {
            // Only the last part of a dotted path names the file: "bots.records004010" reads
            // records004010.py in the same directory.
            String module = m.group(1).substring(m.group(1).lastIndexOf('.') + 1);
            // The recursive parse overwrites text, so text is saved here and restored after the
            // call.
            String s = text;
            Object defs = parseFile(new File(theFile.getAbsoluteFile().getParentFile(),module + ".py")).get("recorddefs");
            // The key is stored before this file's own assignments are read, so a recorddefs
            // literal here replaces the imported one.
            if (defs != null)
                vars.put("recorddefs",defs);
            text = s;
            }

        // pos is reset after the import, since the recursive call left it at the end of the other
        // file.
        pos = 0;
        try {
            while (skip()) {
                char c = text.charAt(pos);
                // A name may start an assignment; parseValue reads it as a bare name.
                if (Character.isLetter(c) || c == '_') {
                    String name = (String)parseValue();
                    // An assignment, not a comparison.
                    if (skip() && text.charAt(pos) == '=' && !text.startsWith("==",pos)) {
                        pos++;
                        vars.put(name,parseValue());
                        }
                    }
                else
                if ("[({'\"".indexOf(c) >= 0)
                    parseValue();
                else
                    pos++;
                }
            }
        catch (RuntimeException e) {
            // Any runtime error becomes EdiException 1000 naming the file. This includes charAt
            // past the end on an unclosed bracket or string.
            throw new EdiException(e,1000,"Error while parsing BOTS file " + theFile + ": " + EdiException.describe(e));
            }

        return vars;
        }   // parseFile


    /**
     * A Python literal: a list or tuple gives a Vector, a dict a Hashtable, a string its text,
     * a number or a name (ID, MIN, None...) its text.
     */
    private Object parseValue() {
        // When skip reaches the end, charAt throws; parseFile reports that as error 1000.
        skip();
        char c = text.charAt(pos);

        if (c == '[' || c == '(' || c == '{') {
            // A tuple gives a Vector just as a list does.
            char close = (c == '[' ? ']' : c == '(' ? ')' : '}');
            Vector list = new Vector();
            // Both are created, but only dict is returned for '{' and only list otherwise.
            Hashtable dict = new Hashtable();
            pos++;
            // Items are read up to the matching close, so a trailing comma before it is accepted.
            while (skip() && text.charAt(pos) != close) {
                Object value = parseValue();
                if (c == '{') {
                    skip();
                    // The character after a key is taken as ':' without a check.
                    pos++;                          // ':'
                    // A repeated key keeps its last value.
                    dict.put(value,parseValue());
                    }
                else
                    list.add(value);
                if (skip() && text.charAt(pos) == ',')
                    pos++;
                }
            pos++;
            return (c == '{' ? (Object)dict : list);
            }

        if (c == '\'' || c == '"') {
            // Triple quotes are tried first, so a '''...''' string may hold single quotes.
            String quote = text.startsWith("" + c + c + c,pos) ? "" + c + c + c : "" + c;
            StringBuffer sb = new StringBuffer();
            pos += quote.length();
            while (!text.startsWith(quote,pos)) {
                // A backslash keeps the next character literally: "\n" gives 'n' and "\'" gives a
                // quote.
                if (text.charAt(pos) == '\\')
                    pos++;
                sb.append(text.charAt(pos++));
                }
            pos += quote.length();
            return sb.toString();
            }

        // Numbers such as 8.2 or -1 and names such as None are returned as text; conversion is
        // left to the caller.
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.-+".indexOf(text.charAt(pos)) >= 0))
            pos++;
        // If nothing is readable at pos, this throws; otherwise the item loops above would repeat
        // without advancing.
        if (pos == start)
            throw new EdiException(1000,"Unexpected '" + c + "' at offset " + pos + ".");
        return text.substring(start,pos);
        }   // parseValue


    /**
     * Skips blanks, line continuations and comments; false at the end of the text.
     */
    private boolean skip() {
        // A '#' inside a string never reaches here, because parseValue reads strings whole.
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '#')
                while (pos < text.length() && text.charAt(pos) != '\n')
                    pos++;
            else
            if (Character.isWhitespace(c) || c == '\\')
                pos++;
            else
                return true;
            }
        return false;
        }   // skip


    /**
     * Adds the records of a structure list to the parent; a record with a LEVEL becomes a loop
     * that repeats as the record did and holds the record's segment once, then its LEVEL. At the
     * top (theTop) the set itself is that loop.
     */
    private void addRecords(ContainerNode theParent,Vector theRecords,boolean theTop) {
        for (int i = 0; i < theRecords.size(); i++) {
            Hashtable record = (Hashtable)theRecords.get(i);
            Vector level = (Vector)record.get("LEVEL");
            SegmentDef seg = createSegment(record);
            ContainerNode owner = theParent;

            // At the top, the set plays the loop, so the record's segment goes straight into
            // theParent.
            if (level != null && !theTop) {
                owner = new LoopNode();
                owner.setName(seg.getName());
                // The loop takes the record's occurrences, and the segment then occurs exactly
                // once per pass of the loop.
                owner.setMinOccurs(seg.getMinOccurs());
                owner.setMaxOccurs(seg.getMaxOccurs());
                theParent.addChild(owner);
                seg.setMinOccurs(1);
                seg.setMaxOccurs(1);
                }

            // The segment is added before its LEVEL, so it is the loop's first child.
            owner.addChild(seg);
            if (level != null)
                addRecords(owner,level,false);
            }
        }   // addRecords


    private SegmentDef createSegment(Hashtable theRecord) {
        SegmentDef seg = new SegmentDef();
        String id = (String)theRecord.get("ID");
        seg.setName(id);
        // MIN and MAX are parsed as given; a missing key or a non-number throws
        // NumberFormatException.
        seg.setMinOccurs(Integer.parseInt((String)theRecord.get("MIN")));
        seg.setMaxOccurs(Integer.parseInt((String)theRecord.get("MAX")));

        // The first field, BOTSID, holds the record id and is no element.
        Vector fields = (Vector)recorddefs.get(id);
        // i starts at 1, both to skip BOTSID and to number the first element 1.
        for (int i = 1; fields != null && i < fields.size(); i++)
            seg.addField(createField((Vector)fields.get(i),EdiUtil.generateName(id,i)));

        return seg;
        }   // createSegment


    /**
     * A field [name, req, length, type] or a composite [name, req, [fields]], named after its
     * position. The requirement may be a pair (req, maximum repeat).
     */
    private SchemaComponent createField(Vector theField,String theName) {
        SchemaComponent field;
        Object req = theField.get(1);

        // A composite has no type: [name, req, [fields]].
        if (theField.size() < 4) {
            CompositeElement ce = new CompositeElement();
            Vector components = (Vector)theField.get(2);
            for (int i = 0; i < components.size(); i++)
                ce.addComponent(createField((Vector)components.get(i),EdiUtil.generateName(theName,i + 1)));
            field = ce;
            }
        else
            {
            SimpleDataType sd = new SimpleDataType();
            Object length = theField.get(2);
            if (length instanceof Vector) {
                // A pair (2,60) gives lengths 2 to 60.
                sd.setMinLength(Integer.parseInt((String)((Vector)length).get(0)));
                sd.setMaxLength(Integer.parseInt((String)((Vector)length).get(1)));
                }
            else
                sd.setMaxLength(Integer.parseInt(((String)length).replaceFirst("\\..*$","")));
            sd.setType(EdiUtil.parseDataType((String)theField.get(3)));
            field = sd;
            }

        // A pair ('C',99) gives maxOccurs 99 and requirement C.
        if (req instanceof Vector) {
            field.setMaxOccurs(Integer.parseInt((String)((Vector)req).get(1)));
            req = ((Vector)req).get(0);
            }
        field.setName(theName);
        // Only M, in any case, is required; C or any other value gives 0.
        field.setMinOccurs(((String)req).equalsIgnoreCase("M") ? 1 : 0);
        return field;
        }   // createField
}
