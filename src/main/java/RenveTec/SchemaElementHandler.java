/*
 * Turns document callbacks into NameNode objects handed to a FieldListener. A segment tag at the
 * top level starts a new node, and data and composite tags open nested nodes. When a nested node
 * closes, a named node goes to builder.addElement and an unnamed one is attached to its parent.
 * When the segment closes, its node goes to addSegment. parentStack and depthStack mirror the open
 * tags, so load must be used to clear them before each parse.
 */
package RenveTec;

import java.util.Vector;

class SchemaElementHandler extends Document {

  private FieldListener builder;
  /**
   * Kind of each open tag: 1 data, 2 composite, 3 segment, above the base 0 pushed by load.
   */
  private Vector depthStack;
  private NameNode current;
  private NameNode parent;
  // The parent of each open data or composite node, restored when it closes.
  private Vector parentStack = new Vector();

  public SchemaElementHandler(FieldListener fieldlistener) {
    super(null, new Object());
    depthStack = new Vector();
    current = null;
    parent = null;
    builder = fieldlistener;
    current = null;
    parent = null;
  }

  /**
   * Clears all nesting state and pushes the base depth so currentDepth reads 0 for the first tag;
   * validation is turned off before parsing.
   */
  public void load(String fileName) {
    depthStack.clear();
    parentStack.clear();
    pushDepth(0);
    current = null;
    parent = null;
    reset();
    setValidating(false);
    parse(fileName);
  }

  /**
   * Returns the kind on top of depthStack, or 0 when the stack is empty.
   */
  public int currentDepth() {
    if (depthStack.size() == 0)
      return 0;
    else
      return ((Integer)depthStack.get(depthStack.size() - 1)).intValue();
  }

  public void pushDepth(int i) {
    depthStack.add(new Integer(i));
  }

  public void popDepth() {
    if (depthStack.size() > 0)
      depthStack.setSize(depthStack.size() - 1);
  }

  /**
   * Reads the attributes of the tag just opened into current; names not listed here are ignored,
   * and numeric values go through EdiUtil.parseInt.
   */
  private void applyAttributes() {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute xmlattribute = (XmlAttribute)attributes.get(i);
      if (xmlattribute.isNamed("name"))
        current.setPrimaryName(xmlattribute.getAttributeValue());
      else if (xmlattribute.isNamed("info"))
        current.setLabel(xmlattribute.getAttributeValue());
      else if (xmlattribute.isNamed("type"))
        current.setDataType(xmlattribute.getAttributeValue());
      else if (xmlattribute.isNamed("minLength"))
        current.setMinLength(EdiUtil.parseInt(xmlattribute.getAttributeValue()));
      else if (xmlattribute.isNamed("maxLength"))
        current.setMaxLength(EdiUtil.parseInt(xmlattribute.getAttributeValue()));
      else if (xmlattribute.isNamed("ref"))
        current.setSecondaryName(xmlattribute.getAttributeValue());
      else if (xmlattribute.isNamed("nodeName"))
        current.setTertiaryName(xmlattribute.getAttributeValue());
      else if (xmlattribute.isNamed("mergedEntries"))
        current.setKind(EdiUtil.parseInt(xmlattribute.getAttributeValue()));
      else if (xmlattribute.isNamed("minOccurs"))
        current.setMinOccurs(EdiUtil.parseInt(xmlattribute.getAttributeValue()));
      else if (xmlattribute.isNamed("maxOccurs")) {
        // "unbounded" in any case becomes -1, so maxOccurs="UNBOUNDED" gives -1 while "5" gives 5.
        String s = xmlattribute.getAttributeValue();
        if (s.equalsIgnoreCase("unbounded"))
          current.setMaxOccurs(-1);
        else
          current.setMaxOccurs(EdiUtil.parseInt(s));
      }
    }
  }

  // Callback for document processing
  @Override
  public void startElement(String namespace, String localName, String qName, boolean isLeaf) {

    // depth is read before any push, so a segment is recognised only when no data, composite or
    // segment tag is open.
    int depth = currentDepth();
    String nameLower = localName.toLowerCase();
    if (nameLower.equals("data")) {
      parentStack.add(parent);
      parent = current;
      current = new NameNode();
      pushDepth(1);
      applyAttributes();
    } else if (nameLower.equals("composite")) {
      parentStack.add(parent);
      parent = current;
      current = new NameNode();
      pushDepth(2);
      applyAttributes();
    } else if (nameLower.equals("segment") && depth == 0) {
      // A segment starts a fresh tree, so no parent is saved for it.
      parent = null;
      current = new NameNode();
      pushDepth(3);
      applyAttributes();
    }
  }

  @Override
  public void endElement(String namespace, String localName, String qName, boolean isLeaf) {
    // End tags are matched by local name, as start tags are.
    String nameLower = localName.toLowerCase();
    if (nameLower.equals("data")) {
      if (current != null) {
        // Trace: segment S contains unnamed composite C, which holds named data D. D goes to
        // addElement, then current becomes C and parent becomes S. C then becomes a child of S,
        // and current returns to S.
        if (!EdiUtil.isEmpty(current.getPrimaryName()))
          builder.addElement(current);
        else
          parent.addChild(current);
        current = parent;
        // Restores the parent that was saved when this tag opened.
        parent = (NameNode)parentStack.remove(parentStack.size() - 1);
        popDepth();
      }
    } else if (nameLower.equals("composite")) {
      if (current != null) {
        if (!EdiUtil.isEmpty(current.getPrimaryName()))
          builder.addElement(current);
        else
          parent.addChild(current);
        current = parent;
        parent = (NameNode)parentStack.remove(parentStack.size() - 1);
        popDepth();
      }
    } else if (nameLower.equals("segment")) {
      // The segment node, with the unnamed children attached to it, is passed on; the fields are
      // then cleared for the next segment.
      builder.addSegment(current);
      popDepth();
      parent = null;
      current = null;
    }
  }
}
