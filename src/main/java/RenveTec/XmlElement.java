package RenveTec;

import java.util.Vector;

/**
 * Element of a Document tree (also the node of a JsonParser tree). The value holds the
 * element's text; attributes is a Vector of XmlAttribute.
 */
public class XmlElement {
  public XmlElement parent;
  public String name;
  public Vector attributes;
  public Vector children;
  public int start;
  public int end;
  public int contentStart;
  public int contentEnd;
  /**
   * Starts empty so the parser can append text to it piece by piece.
   */
  public String value = "";
  /**
   * Link to the next sibling, set by addChild on the child that was last before it.
   */
  private XmlElement next;

  public XmlElement(XmlElement parent, String prefix, String localName, String namespace, String qName,
                    Vector attributes, Vector children, int start, int end) {
    this.parent = parent;
    this.name = qName;
    this.attributes = attributes;
    this.children = children;
    this.start = start;
    this.end = end;
  }

  public String getName() { return name; }

  public String getValue() { return value; }

  public String getText() { return value; }

  public int getChildCount() { return children.size(); }

  /** An index out of range gives null. */
  public XmlElement getChild(int i) {
    return (i >= 0 && i < children.size()) ? (XmlElement)children.get(i) : null;
  }

  /** The first child with the given name, or null. */
  public XmlElement getChild(String name) {
    // Follows the next links that addChild sets, starting from the first child.
    for (XmlElement child = getFirstChild(); child != null; child = child.next)
      if (name.equals(child.name))
        return child;
    return null;
  }

  public XmlElement getFirstChild() { return getChild(0); }

  public XmlElement getNextSibling() { return next; }

  public void addChild(XmlElement child) {
    // The current last child is linked to the new one before the new one is appended.
    if (children.size() > 0)
      ((XmlElement)children.lastElement()).next = child;
    // The parent is set here as well, so a child built with another parent ends up under this
    // element.
    child.parent = this;
    children.add(child);
  }
}
