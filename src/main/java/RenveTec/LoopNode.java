package RenveTec;

import java.util.Vector;

public class LoopNode extends ContainerNode {
    public LoopNode() { setNodeType(2); }


    @Override
    public String getText() {
        // The first element's text wins over the first child's; with neither present the text is
        // empty.
        if (hasElement(0))
            return getElement(0).getText();

        if (getChildCount() > 0)
            return getChild(0).getText();

        return "";
    }


    @Override
    public String toString() { return "{ " + getText() + "[" + getMinOccurs() + "," + getMaxOccurs() + "] }"; }


    @Override
    public XmlElement toNode() {
        Vector attrs = new Vector();
        attrs.add(NodeFactory.createAttribute("name", getName()));
        attrs.add(NodeFactory.createIntAttribute("minOccurs", getMinOccurs()));
        attrs.add(NodeFactory.createIntAttribute("maxOccurs", getMaxOccurs()));

        // The loop element carries only attributes and no text; its children are appended after
        // creation.
        XmlElement node = NodeFactory.createNode("loop", attrs, "");
        appendChildren(node);
        return node;
    }
}
