package RenveTec;

import java.util.Vector;

/**
 * Group node (type 3): SchemaCursor lets only one of its children match, as a choice.
 */
public class GroupNode extends ContainerNode {
  public GroupNode() { reset(3); }

  @Override
  public XmlElement toXml() {
    Vector attrs = new Vector();
    attrs.add(NodeFactory.createAttribute("name", getName()));
    attrs.add(NodeFactory.createIntAttribute("minOccurs", getMinOccurs()));
    attrs.add(NodeFactory.createIntAttribute("maxOccurs", getMaxOccurs()));
    XmlElement node = NodeFactory.createNode("group", attrs, "");
    // Children are appended after the attributes, so they nest inside the group element.
    addXml(node);
    return node;
  }
}
