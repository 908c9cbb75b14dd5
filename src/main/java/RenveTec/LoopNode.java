package RenveTec;

import java.util.Vector;

public class LoopNode extends ContainerNode {
    public LoopNode() { reset(2); }


    @Override
    public String getTag() {
        // A loop is matched by the tag of its first child; without children the tag is empty.
        if (getChildCount() > 0)
            return getChild(0).getTag();

        return "";
    }


    @Override
    public String toString() { return "{ " + getTag() + "[" + getMinOccurs() + "," + getMaxOccurs() + "] }"; }


    @Override
    public XmlElement toXml() {
        Vector attrs = new Vector();
        attrs.add(NodeFactory.createAttribute("name", getName()));
        attrs.add(NodeFactory.createIntAttribute("minOccurs", getMinOccurs()));
        attrs.add(NodeFactory.createIntAttribute("maxOccurs", getMaxOccurs()));

        // The loop element carries only attributes and no text; its children are appended after
        // creation.
        XmlElement node = NodeFactory.createNode("loop", attrs, "");
        addXml(node);
        return node;
    }
}
