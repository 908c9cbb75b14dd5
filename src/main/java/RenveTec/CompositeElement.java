package RenveTec;

import java.util.Vector;

/**
 * Composite data element: its component schemas in order, and the relation rules between them.
 */
public class CompositeElement extends SchemaComponent {
  private Vector components = new Vector();
  private Vector relations = new Vector();

  public int getKind() { return 2; }

  public int getComponentCount() { return components.size(); }

  /** An index past the end gives null. */
  public SchemaComponent getComponent(int i) {
    // A negative index also gives null.
    return (i >= 0 && i < components.size()) ? (SchemaComponent)components.get(i) : null;
  }

  public void addComponent(SchemaComponent component) { components.add(component); }

  public void addComponent(int type, int minLength, int maxLength, boolean optional) {
    addComponent(type, minLength, maxLength, optional, "");
  }

  /** Adds a simple component named after the composite and its position, e.g. "C00101". */
  public void addComponent(int type, int minLength, int maxLength, boolean optional, String comments) {
    SimpleDataType component = new SimpleDataType();
    // The position is counted from 1 and taken before the add, so the first component gets 1.
    component.setName(EdiUtil.generateName(getName(), components.size() + 1));
    component.setType(type);
    component.setMinLength(minLength);
    component.setMaxLength(maxLength);
    component.setComments(comments);
    // Only optional components get minOccurs 0; the others keep the default of SimpleDataType.
    if (optional)
      component.setMinOccurs(0);
    components.add(component);
  }

  /**
   * Same as addComponent, under the name SegmentDef callers use; the flag is the optional flag.
   */
  public void addField(int type, int minLength, int maxLength, boolean optional, String comments) {
    addComponent(type, minLength, maxLength, optional, comments);
  }

  public void addRelation(RelationRule relation) { relations.add(relation); }

  /** Runs every relation rule in the order added; each reports through the handler. */
  public void validate(Node element, int index, String id, int type, ErrorHandler handler) {
    for (int i = 0; i < relations.size(); i++)
      ((RelationRule)relations.get(i)).validate(element, index, id, type, handler);
  }

  /** The sum of the component lengths. */
  public int getMaxLength() {
    // Each component adds its getLength(), e.g. 35 and 4 give 39. With no components the result is
    // 0.
    int length = 0;
    for (int i = 0; i < components.size(); i++)
      length += ((SchemaComponent)components.get(i)).getLength();
    return length;
  }

  /**
   * Components are written before relation rules, so in the "cde" node the rules always follow the
   * last component.
   */
  public XmlElement toNode() {
    Vector attrs = new Vector();
    attrs.add(NodeFactory.createAttribute("name", getName()));
    attrs.add(NodeFactory.createIntAttribute("minOccurs", getMinOccurs()));
    attrs.add(NodeFactory.createIntAttribute("maxOccurs", getMaxOccurs()));
    XmlElement node = NodeFactory.createNode("cde", attrs, "");
    for (int i = 0; i < components.size(); i++)
      node.addChild(((SchemaComponent)components.get(i)).toNode());
    for (int i = 0; i < relations.size(); i++)
      node.addChild(((RelationRule)relations.get(i)).toNode());
    return node;
  }
}
