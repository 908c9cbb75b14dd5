package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads an Altova MapForce configuration (schema format 5) into a TransactionSet. The .Config file
 * gives release and message type and lays out the message group; its .Segment include defines the
 * segments and elements, its .Codelist include the code values. Groups become loops, segment
 * references segments. Data elements are named after the segment tag and their position ("BEG01"),
 * composite components after the composite ("MEA0201"); the Altova element name is their id.
 */
class ConfigSchemaReader implements FieldListener {

  private String release = "";
  private String messageType = "";
  private Vector rootNodes = new Vector();
  private Hashtable segments = new Hashtable();
  private Hashtable elements = new Hashtable();
  private Hashtable codes = new Hashtable();

  public TransactionSet read(String file) throws EdiException {
    // The handler calls the setters and adders below while it loads. The tree is built only
    // afterwards, because buildSegment and buildField need every segment and element already
    // stored.
    new SchemaHandler(this).load(file);
    TransactionSet set = new TransactionSet();
    set.setSpecName("Altova");
    set.setVersion(release);
    set.setDocType(messageType);
    // e.g. release "00401" and type "850" give "Altova_00401_850".
    set.setName(set.getSpecName() + "_" + release + "_" + messageType);
    addNodes(set, rootNodes);
    return set;
  }

  public void setSyntaxType(int syntax) {
    // The release already tells X12 ("00401") from other syntaxes ("D96A").
  }

  public void setRelease(String release) {
    this.release = release;
  }

  public void setMessageType(String type) {
    messageType = type;
  }

  public void addRootNode(NameNode node) {
    rootNodes.add(node);
  }

  public void addSegment(NameNode segment) {
    // A later definition with the same primary name replaces the earlier one.
    segments.put(segment.getPrimaryName(), segment);
  }

  public void addElement(NameNode element) {
    elements.put(element.getPrimaryName(), element);
  }

  public void fieldLoaded(String field, Vector values) {
    // Keyed by field name; buildField looks the values up by the element's primary name.
    codes.put(field, values);
  }

  private void addNodes(ContainerNode parent, Vector nodes) {
    for (int i = 0; i < nodes.size(); i++) {
      NameNode node = (NameNode)nodes.get(i);
      ContainerNode child;
      // A node with children is a group and becomes a loop. A leaf is a segment reference, looked
      // up by its secondary name.
      if (node.hasChildren()) {
        child = new LoopNode();
        child.setName(node.getPrimaryName());
        addNodes(child, node.getChildren());
      } else {
        child = buildSegment(node.getSecondaryName());
      }
      // Occurrence comes from the reference in the layout, not from the segment definition.
      child.setMinOccurs(node.getMinOccurs());
      child.setMaxOccurs(node.getMaxOccurs());
      parent.addChild(child);
    }
  }

  private SegmentDef buildSegment(String tag) {
    NameNode def = (NameNode)segments.get(tag);
    // A reference to an undefined segment ends the read with error 1044.
    if (def == null)
      throw new EdiException(1044, "Cannot find the segment " + tag + " in the schema.");
    SegmentDef segment = new SegmentDef();
    segment.setName(tag);
    Vector refs = def.getChildren();
    // A definition without children gives a segment with no fields.
    for (int i = 0; refs != null && i < refs.size(); i++)
      segment.addField(buildField((NameNode)refs.get(i), EdiUtil.generateName(tag, i + 1)));
    return segment;
  }

  /** The element a reference names. */
  private SchemaComponent buildField(NameNode ref, String name) {
    NameNode def = (NameNode)elements.get(ref.getSecondaryName());
    if (def == null)
      throw new EdiException(1044, "Cannot find the element " + ref.getSecondaryName() + " in the schema.");
    SchemaComponent field;
    if (def.hasChildren()) {
      CompositeElement composite = new CompositeElement();
      Vector refs = def.getChildren();
      // Components are named from the composite's name, so the first component of "MEA02" is
      // "MEA0201".
      for (int i = 0; i < refs.size(); i++)
        composite.addComponent(buildField((NameNode)refs.get(i), EdiUtil.generateName(name, i + 1)));
      field = composite;
    } else {
      SimpleDataType simple = new SimpleDataType();
      // Matched without regard to case; a missing type counts as empty.
      String type = def.getDataType() == null ? "" : def.getDataType().toLowerCase();
      // Unlike DocumentConverter.typeCode, an unknown name gives 0 here, not 3.
      simple.setType(type.equals("string") ? 3 : type.equals("integer") ? 4 : type.equals("decimal") ? 7
          : type.equals("date") ? 5 : type.equals("time") ? 6 : 0);
      simple.setMinLength(def.getMinLength());
      simple.setMaxLength(def.getMaxLength());
      // With no code list stored for the element, null is passed.
      simple.setEnumValues((Vector)codes.get(def.getPrimaryName()));
      field = simple;
    }
    field.setName(name);
    // The id keeps the Altova element name, while the name is positional.
    field.setId(def.getPrimaryName());
    field.setMinOccurs(ref.getMinOccurs());
    field.setMaxOccurs(ref.getMaxOccurs());
    return field;
  }
}
