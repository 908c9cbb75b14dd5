/*
 * Reads a JSON schema file and its segment table into a Schema object. loadSchema sets up a parser
 * and passes it to parseSchemaFile, which reads the whole file and takes the Release and
 * DocumentType values. It then loads a segment table, either from the given path or from a file
 * beside the schema named after the release. Last, it turns the children of TransactionSet into a
 * tree of Loop objects. loadSegmentTable first collects named qualifiers so element definitions
 * can refer to them by name, then builds one JsonSegment per segment node. When useCache is set,
 * parsed segment tables are kept in a static table keyed by path and reused across calls.
 */
package RenveTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

class JsonSchemaLoader extends NodeBase
{
    /**
     * When true, segment tables are read through loadSegmentTableCached, so a path already in the
     * cache is not parsed again until clearCache empties it.
     */
    public static boolean useCache=false;

    //segment table cache, keyed by file path
    private final static Hashtable schemaCache = new Hashtable();

    /**
     * A new parser is built on every call, so no parser state carries over between loads. An
     * IOException from parsing is rethrown wrapped in EdiException. If releaseTable is null or
     * empty, the segment table is looked up in the schema file's own directory.
     */
    public static Schema loadSchema(String schemaPath,String releaseTable) {

        File schemaFile = new File(schemaPath);
        JsonParser parser = new JsonParser(null, new Object());
        parser.setStrict(true);
        parser.setIgnoreComments(true);
        parser.setResolveEntities(true);
        parser.setIgnoreNamespaces(false);
        try {
            return parseSchemaFile(parser, schemaFile,releaseTable);
        } catch (IOException e) {
            throw new EdiException(e);
        }
    }

    /**
     * Locks the same monitor that cache insertions use; after clearing, cached loads read from
     * disk again.
     */
    public static void clearCache () {
        synchronized(schemaCache) {
    	    schemaCache.clear();
        }
    }

    /* file parsing */

    private static Schema parseSchemaFile (JsonParser parser, File file,String releaseTable) throws IOException {
        Schema schema=new Schema();


        //read schema json into memory
        readFileIntoParser(parser, file.getAbsolutePath());

        // Starts empty but is always overwritten before use, because a missing Release node throws
        // before the segment-file lookup below is reached.
        String schemaVersion="";
        //get version:
        if(parser.selectNode("/json/Release")) {
            // Release and DocumentType are both required; if either node is missing, the load
            // fails with error 1044.
            schemaVersion = parser.getText();
            schema.setVersion(schemaVersion);
        } else throw new EdiException(1044, "Invalid schema.");

        //get doctype:
        if(parser.selectNode("/json/DocumentType")) {
            String doctype = parser.getText();
            schema.setDocType(doctype);
        } else throw new EdiException(1044, "Invalid schema.");

        // An explicit releaseTable path takes priority over looking for a table next to the
        // schema.
        Hashtable segments;
        //get segment table:
        if(releaseTable!=null && releaseTable.length()>0) {
            if(useCache) {
                segments=loadSegmentTableCached(releaseTable);
            } else {
                segments=loadSegmentTable(releaseTable);
            }
            schema.setSegments(segments);
        } else {
            //search for JSON segment table:
            String releaseDir=file.getParent()+'/';
            // Prefers RSSBus_<release>.json and falls back to <release>.json. For example, release
            // 4010 with the schema in /schemas tries /schemas/RSSBus_4010.json, then
            // /schemas/4010.json. The fallback is not checked, so if it is missing the load fails
            // as a read error 1000 from readFileIntoParser.
            String segmentFile=releaseDir+"RSSBus_"+schemaVersion+".json";
            if(!EdiUtil.fileExists(segmentFile)) {
                segmentFile=releaseDir+schemaVersion+".json";
            }
            if(useCache) {
                segments=loadSegmentTableCached(segmentFile);
            } else {
                segments=loadSegmentTable(segmentFile);
            }
            schema.setSegments(segments);
        }


        //get loops:
        JsonNode txsetNode = parser.getNode("/json/TransactionSet");

        // the loops start at the first child of /json/TransactionSet
        JsonNode firstLoop=txsetNode.getFirstChild();

        //read all child nodes into loops:
        Vector loops=parseLoops(firstLoop);
        schema.setLoops(loops);

        return schema;
    }

    /**
     * Builds an Element from the key/value children of one element definition. Keys are matched
     * case-insensitively and unknown keys are ignored. Each Qualifiers or QualifierRef entry adds
     * another qualifier, while other keys set a single value. qualifiers is the named table from
     * the segment file and is used only to resolve QualifierRef.
     */
    private static Element parseElement(JsonNode node,Hashtable qualifiers) {
        Element e=new Element();

        for(JsonNode n=node.getFirstChild();n!=null;n=n.getNextSibling()) {
            String key=n.getName().toLowerCase();
            String value=n.getValue();

            if(key.equals("id")) {
                e.setId(value);
            } else if(key.equals("name")) {
                e.setName(value);
            } else if(key.equals("desc")) {
                e.setDescription(value);
            } else if(key.equals("required")) {
                e.setRequired(value);
            } else if(key.equals("repeat")) {
                e.setRepeat(EdiUtil.parseInt(n.getValue()));
            } else if(key.equals("datatype")) {
                e.setDatatype(value);
            } else if(key.equals("length")) {
                e.setMinLength(EdiUtil.parseInt(value));
                e.setMaxLength(e.getLength());
            } else if(key.equals("minlength")) {
                e.setMinLength(EdiUtil.parseInt(value));
            } else if(key.equals("maxlength")) {
                e.setMaxLength(EdiUtil.parseInt(value));
            } else if(key.equals("qualifiers")) {
                // An inline Qualifiers node becomes a Qualifier named after the node itself.
                e.addQualifier(parseQualifier(n));
            } else if(key.equals("count")) {
                e.setCount(EdiUtil.parseInt(value));
            } else if(key.equals("components")) {
                // Components go through parseElement with the same qualifier table, so nested
                // components can also use QualifierRef.
                parseComponents(e,n,qualifiers); //read all sub-elements
            } else if(key.equals("qualifierref")) {
                //qualifier reference: a qualifier specified in the outer Qualifiers block
                String ref=value.trim();
                // The reference is trimmed first, so whitespace around the name is ignored; a name
                // not in the table is a schema error.
                Qualifier q=(Qualifier)MapUtils.get(qualifiers,ref);
                if(q==null) {
                    throw new EdiException(1044,"Invalid schema: Cannot find Qualifier \""+ref+"\".");
                } else {
                    e.addQualifier(q); //attach the referenced qualifier
                }
            }
        }
        return e;
    }

    /**
     * Each child of a Components node becomes one sub-element of parentElement, added in document
     * order.
     */
    private static void parseComponents(Element parentElement,JsonNode parentNode,Hashtable qualifiers) {
        Element e;
        //each child node is one sub-element:
        for(JsonNode node = parentNode.getFirstChild(); node!=null; node=node.getNextSibling()) {
            e = parseElement(node,qualifiers);
            if(e==null) break;
            parentElement.addComponent(e);
        }
    }

    /**
     * Streams the file into the parser in chunks of up to 10000 bytes, each decoded by
     * StringSplitter.decode before it is fed. A failure to open or read the file becomes
     * EdiException 1000. The stream is closed in every case, and an error while closing is
     * ignored.
     */
    private static void readFileIntoParser(JsonParser parser,String filepath) {
        InputStream in=null;
        try {
            in=new FileInputStream(filepath);

            //feed the file to the parser in chunks:
            byte[] buff = new byte[10000];
            int recordLen;
            // read returns -1 at end of file, which ends the loop.
            while((recordLen=in.read(buff))>0) {
                parser.feed(StringSplitter.decode(buff, 0, recordLen));
            }
        } catch(IOException ex) {
            throw new EdiException(1000,"Could not parse file: "+EdiException.describe(ex));
        } finally {
            if(in!=null) {
                try { in.close(); } catch(IOException ex) {}
            }
        }
    }

    /**
     * Parses a segment-table file into a table from segment name to JsonSegment. Qualifiers are
     * read before segments because element definitions may refer to them by name through
     * QualifierRef. The Qualifiers block is optional, but a missing Segments block fails with
     * error 1044.
     */
    private static Hashtable loadSegmentTable(String path) throws IOException {
        Hashtable segments=new Hashtable(); //loaded segment defs

        JsonParser parser = new JsonParser(null, new Object());
        parser.setStrict(true);
        parser.setIgnoreComments(true);
        parser.setResolveEntities(true);
        parser.setIgnoreNamespaces(false);

        readFileIntoParser(parser, path);

        Qualifier q;
        Hashtable qualifiers=new Hashtable();

        //read in all qualifiers:
        JsonNode qualifiersNode=parser.getNode("/json/Qualifiers");
        // Without a Qualifiers block the table stays empty, and any QualifierRef in the segments
        // will then fail.
        if(qualifiersNode!=null) {
            for(JsonNode n=qualifiersNode.getFirstChild();n!=null;n=n.getNextSibling()) {
                q=parseQualifier(n);
                MapUtils.put(qualifiers,q.getName(), q);
            }
        }

        //parse segments to an accumulated segment buffer:
        JsonNode segmentsNode = parser.getNode("/json/Segments");
        if(segmentsNode==null) {
            throw new EdiException(1044,"Invalid schema.");
        }
        JsonSegment segdef=null;
        // Each child of Segments is one segment definition, stored under its node name.
        for(JsonNode n=segmentsNode.getFirstChild();n!=null;n=n.getNextSibling()) {
            segdef=parseSegment(n,qualifiers);
            if(segdef==null) break;
            MapUtils.put(segments,segdef.getName(), segdef); //save segment def to table
        }
        return segments;
    }

    /**
     * The node's own name becomes the qualifier name. Each child adds one key and its value at the
     * same position in the two lists, so getKey(i) pairs with getValue(i).
     */
    private static Qualifier parseQualifier(JsonNode node) {
        Qualifier q = new Qualifier();
        JsonNode n=node;
        q.setName(n.getName());
        for(n=n.getFirstChild();n!=null;n=n.getNextSibling()) {
            q.addKey(n.getName());
            q.addValue(n.getValue());
        }
        return q;
    }

    /**
     * Returns null only for a node without a name, which stops the caller's loop. Elements are
     * read in order from the child named Elements.
     */
    private static JsonSegment parseSegment(JsonNode segnode,Hashtable qualifiers) {
        String segName=segnode.getName();
        if(segName==null) return null;

        JsonSegment seg = new JsonSegment(segName);

        //get @Elements node, containing elements:
        JsonNode elementsNode=segnode.getChild("Elements");
        for(JsonNode n=elementsNode.getFirstChild();n!=null;n=n.getNextSibling()) {
            Element e = parseElement(n,qualifiers);
            if(e==null) break;
            seg.addElement(e);
        }
        return seg;
    }

    /* loop parsing */

    private static Vector parseLoops(JsonNode fromNode) {
        // Turns fromNode and every following sibling into a Loop, keeping document order.
        Vector loops = new Vector();

        Loop l;

        for(JsonNode n=fromNode;n!=null;n=n.getNextSibling()) {
            l=parseLoop(n);
            loops.add(l);
        }
        return loops;
    }

    /**
     * Reads the Id, Min, Max, Loop and Choice keys case-insensitively; a missing Min or Max keeps
     * the Loop default of 1. Max accepts "unbounded", stored as 999999, or a number. A zero or
     * negative number becomes 1, so "0" gives 1 and "5" gives 5.
     */
    private static Loop parseLoop(JsonNode node) {
        Loop l = new Loop();
        JsonNode n=node;

        for(n=n.getFirstChild();n!=null;n=n.getNextSibling()) {
            String key=n.getName().toLowerCase();
            String value=n.getValue();

            if(key.equals("id")) {
                l.setId(value);
            } else if(key.equals("min")) {
                l.setMin(EdiUtil.parseInt(value));
            } else if(key.equals("max")) {
                // A quoted value such as "\"unbounded\"" is unquoted here, so it still matches the
                // unbounded check below.
                value=value.replace("\"", "");//remove double-quotes (if any)
                if(value.equalsIgnoreCase("unbounded")) {
                    l.setMax(999999); //unbounded
                } else {
                    int max=EdiUtil.parseInt(value);
                    if(max<=0) max=1; //use default field value
                    l.setMax(max);
                }
            } else if(key.equals("loop")) {
                // A Loop key holds nested loops, which become children of this one. A Loop left
                // without children is converted by SchemaConverter as a single segment reference.
                parseLoopChildren(n,l); //parse looped structure on "Loop" attribute
            } else if(key.equals("choice")) {
                // Marks the loop as a choice group; its children are parsed the same way as for a
                // Loop key.
                l.setChoice(true);
                parseLoopChildren(n,l); //parse choice on "Choice" attribute
            }
        }
        return l;
    }

    /**
     * Appends one child Loop per child node of startNode, in order. The recursion through
     * parseLoop builds the nested tree.
     */
    private static void parseLoopChildren(JsonNode startNode, Loop loop) {
        JsonNode n;

        Loop l=null;
        for(n = startNode.getFirstChild(); n!=null; n=n.getNextSibling()) {
            l=parseLoop(n);
            if(l==null) break;
            loop.addChild(l);
        }
    }

    /*schema cache:*/

    private static Hashtable loadSegmentTableCached(String path) throws IOException {
        // Parses the file only when path is not already a key, and stores the result for later
        // calls. The key is the path string as given, so two different spellings of the same file
        // are cached separately.
        if(schemaCache.containsKey(path)) {
            return (Hashtable)MapUtils.get(schemaCache,path);
        } else {
            Hashtable x = loadSegmentTable(path);
            synchronized(schemaCache) {
                MapUtils.put(schemaCache, path, x);
            }
            return x;
        }
    }

}
