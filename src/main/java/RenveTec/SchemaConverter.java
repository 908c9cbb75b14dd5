/*
 * Turns a JSON schema file into a TransactionSet tree. convert loads the Schema through
 * JsonSchemaLoader, sets the spec name, version and doc type, then walks the loop tree. A loop
 * with no children becomes a SegmentDef whose fields come from the matching JsonSegment. A loop
 * with children becomes a LoopNode, or a GroupNode for a choice, and its children are converted
 * recursively. segmentTable is passed to EdiUtil.findSegmentValue for every segment and lasts as
 * long as the converter, so whatever it records carries over between convert calls on one
 * instance.
 */
package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Used to convert JSON schema files into a TransactionSet.
 */
class SchemaConverter extends NodeBase {
    /**
     * Counts each segment id as findSegmentValue hands it out, so repeats get "_2", "_3" and so on.
     */
    private Hashtable segmentTable = new Hashtable();

    public SchemaConverter() {
    }

    /**
     * releaseTable is passed straight to the loader; null or empty means the segment table is
     * found next to the schema file.
     */
    public TransactionSet convert(String fullPathToSchema, String releaseTable) throws EdiException {
        Schema schema = JsonSchemaLoader.loadSchema(fullPathToSchema,releaseTable);
        TransactionSet transet = new TransactionSet();
        transet.setSpecName("JSON");
        transet.setDocType(schema.getDocType());
        transet.setVersion(schema.getVersion());
        // The name has the form "JSON_<version>_<doctype>", for example "JSON_4010_850".
        transet.setName(transet.getSpecName() + "_" +
                       transet.getVersion() + "_" +
                       transet.getDocType());
        convertLoops(transet, schema);
        return transet;
    }

    /**
     * This method is used to convert the top-level loops. All of the top-level loops are
     * added to the input <code>Container</code> object; nested loops are converted
     * recursively by <code>convertLoop</code>.
     *
     * @param parent the <code>Container</code> object to add converted loops to
     * @param schema the schema whose loops are converted
     */
    private void convertLoops(ContainerNode parent, Schema schema) {
        // Top-level loops are converted in schema order and appended to parent in that same order.
        for(int i=0;i<schema.getLoopCount();i++){
            Loop loop=schema.getLoop(i);
            if(loop==null) throw new EdiException(1044,"Cannot find schema.");
            convertLoop(parent,schema,loop);
        }
    }

    /**
     * Child order in the schema becomes child order in the output. Each node is attached to parent
     * before it is filled in. A childless loop must name a segment in the schema's segment table,
     * or the whole conversion fails.
     */
    private void convertLoop(ContainerNode parent, Schema schema, Loop sloop) {
        ContainerNode node;

        if(!sloop.hasChildren()) {
            //single segment:
            SegmentDef segdef=new SegmentDef();
            parent.addChild(segdef);

            segdef.setName(sloop.getId());
            segdef.setMinOccurs(sloop.getMin());
            segdef.setMaxOccurs(sloop.getMax());
            segdef.setValue( EdiUtil.findSegmentValue(segmentTable,sloop.getId(),
                                                     false));

            JsonSegment segment=schema.getSegment(sloop.getId());
            if(segment==null) throw EdiUtil.error("Could not find segment "+sloop.getId());
            convertSegment(segdef,segment);
        } else {
            // first figure out if this is a Loop or a ChoiceGroup
            if(!sloop.isChoice()) {
                node = new LoopNode();
            } else {
            	node = new GroupNode();
            }
            parent.addChild(node);
            String loopName=sloop.getId();
            // An empty id leaves the node's name unset instead of setting an empty string.
            if(!EdiUtil.isEmpty(loopName)) {
                node.setName(loopName);
            }
            node.setMaxOccurs(sloop.getMax());
            node.setMinOccurs(sloop.getMin());

            Loop l;

            Vector children=sloop.getChildren();

            for(int i=0;i<children.size();i++) {
                l=(Loop)children.get(i);
                convertLoop(node,schema,l);
            }
        }
    }

    /**
     * Adds one field per element per repeat, so an element with repeat 3 adds three fields and one
     * with repeat 0 adds none. realCompPos counts every field added, giving 1-based positions
     * across the segment. For example, element A with repeat 1 and element B with repeat 2 get
     * positions 1, 2 and 3. A name from seg.getNextName is used only when the element has no name
     * of its own.
     */
    private void convertSegment(SegmentDef seg, JsonSegment sseg) {
    	SchemaComponent child;
    	String segID;
    	int realCompPos = 0;
    	for (int i=0; i<sseg.elementCount(); i++) {
            Element element = sseg.getElement(i);
            for (int xx = 0; xx < element.getRepeat(); xx++) {
                if (element.isComposite()) {
                	segID = seg.getNextName();
                    realCompPos = realCompPos + 1;
                	child = buildCompositeField(element, segID, realCompPos, xx + 1);
                } else {
                    segID = seg.getNextName();
                    realCompPos = realCompPos + 1;
                	child = buildSimpleField(element, segID, realCompPos, xx + 1);
                }
                seg.addField(child);
            }
        }
    }

    /**
     * Components take the composite's resolved name as their prefix and their 1-based index within
     * the composite as offset. An unnamed component is therefore named from its parent, and
     * repeats of one component share the same offset. Composites nest through recursion. MinOccurs
     * is 1 for a mandatory element and 0 otherwise.
     */
    private CompositeElement buildCompositeField(Element element, String name, int offset, int repeatPos) {
        CompositeElement comp = new CompositeElement();
        // The name is resolved before the components are built, because it becomes their naming
        // prefix.
        name = resolveFieldName(element, name, offset);
        String id = resolveFieldId(element, repeatPos);
        for (int i=0; i<element.getComponentCount(); i++) {
            Element child = element.getComponent(i);

            for (int xx = 0; xx < child.getRepeat(); xx++) {
                if (child.isComposite())
                	comp.addComponent( buildCompositeField(child, name, i + 1, xx + 1));
                else
                	comp.addComponent( buildSimpleField(child, name, i + 1, xx + 1));
            }
        }
        comp.setName(name);
        comp.setId(id);
        comp.setDescription(element.getDescription());
        comp.setMinOccurs(toInt(element.isMandatory()));
        return comp;
    }

    /**
     * Min length comes from getLength and max length from getMaxLength. Each key/value pair of the
     * qualifier becomes a schema attribute.
     */
    private SimpleDataType buildSimpleField(Element src, String name, int offset, int repeatPos) {
        SimpleDataType simple = new SimpleDataType();
        simple.setName(resolveFieldName(src, name, offset));
        simple.setId(resolveFieldId(src, repeatPos));
        simple.setDescription(src.getDescription());
        simple.setMinLength(src.getLength());
        simple.setMaxLength(src.getMaxLength());
        simple.setEnumValues(src.getEnumValues());
        simple.setType(EdiUtil.parseDataType(src.getDatatype()));
        simple.setMinOccurs(toInt(src.isMandatory()));

        //qualifiers --> converted to attributes:
        //-take only first qualifier:
        if(src.getQualifierCount()>0) {
            Qualifier e=src.getQualifier(0);
            int qcnt=e.keyCount();
            for(int i=0;i<qcnt;i++) {
                simple.addAttribute(e.getKey(i),e.getValue(i)); //add as schema attribute
            }
        }

        return simple;
    }

    /**
     * An element's own name wins, with '#' turned into '_', so "A#1" gives "A_1". Otherwise
     * EdiUtil.generateName builds a name from the prefix and offset.
     */
    private String resolveFieldName(Element src, String prefix, int offset) {
        String name = null;
        if (!EdiUtil.isEmpty(src.getName())) {
            name = toNormalized(src.getName());
        }
        else {
            name = EdiUtil.generateName(prefix, offset);
        }
        return name;
    }

    /**
     * Returns an empty string, not null, when the element has no id. repeatPos does not change the
     * result.
     */
    private String resolveFieldId(Element src, int repeatPos) {
        String id = "";
        if (!EdiUtil.isEmpty(src.getId())) {
            id = toNormalized(src.getId());
        }
        return id;
    }

    private String toNormalized(String input) {
        // replace every hash (#) character with an underscore
        return input.replace('#', '_');
    }

    /**
     * Turns the mandatory flag into a minimum occurrence count: 1 if mandatory, 0 if optional.
     */
    private int toInt(boolean val) {
    	if (val) {
    		return 1;
    	}
    	return 0;
    }


}
