/*
 * Builds a TransactionSet tree from an XML schema by recursing over the parsed Document's
 * elements. A seg element becomes a SegmentDef holding relVal constraints and sde/cde fields. Loop
 * and group elements become containers whose children go back through buildNode. Attributes are
 * read by exact name, and a missing attribute yields null, which getIntAttribute hands to
 * EdiUtil.parseInt.
 */
package RenveTec;

import java.io.InputStream;
import java.util.Vector;

// Builds the schema structure directly from XML.

public class SchemaLoader extends NodeBase {

  /**
   * Top-level children become nodes in order; tags other than seg, loop or group add null.
   */
  public TransactionSet loadFromFile(String fileName) throws EdiException {
    Document doc = new Document(null, new Object());
    doc.loadFile(fileName);
    return buildTransactionSet(doc.root);
  }

  /**
   * Same path as loadFromFile, reading the XML from the stream instead.
   */
  public TransactionSet loadFromStream(InputStream inStream) throws EdiException {
    Document doc = new Document(null, new Object());
    doc.loadStream(inStream);
    return buildTransactionSet(doc.root);
  }

  // Builds the transaction set
  private TransactionSet buildTransactionSet(XmlElement node) {
    // The root's name, docType, specName and version are copied first, then each child of the root
    // is built in document order.
    TransactionSet set = new TransactionSet();
    set.setName(getAttribute(node, "name"));
    set.setDocType(getAttribute(node, "docType"));
    set.setSpecName(getAttribute(node, "specName"));
    set.setVersion(getAttribute(node, "version"));
    for (XmlElement child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      set.addChild(buildNode(child));
    }
    return set;
  }

  /**
   * Tag comparison is case-sensitive, so "Seg" falls through to null.
   */
  private ContainerNode buildNode(XmlElement node) {
    String tag = node.getName();
    if ("seg".equals(tag))
      return buildSegment(node);
    if ("loop".equals(tag))
      return buildLoop(node, new LoopNode());
    if ("group".equals(tag))
      return buildLoop(node, new GroupNode());
    // The caller adds this null as a child as well, both at the top level and inside loops.
    return null;
  }

  private ContainerNode buildSegment(XmlElement node) {
    SegmentDef segment = new SegmentDef();
    segment.setName(getAttribute(node, "name"));
    segment.setTag(getAttribute(node, "tag"));
    segment.setMinOccurs(getIntAttribute(node, "minOccurs"));
    segment.setMaxOccurs(getIntAttribute(node, "maxOccurs"));
    for (XmlElement child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      // A child that is not relVal goes through buildElementNode, which returns null for tags
      // other than sde and cde, and that null is added as a field.
      if ("relVal".equals(child.getName()))
        segment.addConstraint(buildRelVal(child));
      else
        segment.addField(buildElementNode(child));
    }
    return segment;
  }

  /**
   * The qualifier, if non-empty, becomes the first subject, followed by each comma-separated
   * token. For example qualifier "A" with subjects "B,C" gives A, B, C.
   */
  private RelationRule buildRelVal(XmlElement node) {
    RelationRule rule = new RelationRule();
    rule.setValType(getIntAttribute(node, "valType"));
    String s = getAttribute(node, "qualifier");
    if (s != null && s.length() > 0)
      rule.addSubject(s);
    s = getAttribute(node, "subjects");
    Tokenizer parser = new Tokenizer(s, ",");
    while (parser.hasMoreTokens()) {
      String subject = parser.readToken();
      rule.addSubject(subject);
    }
    return rule;
  }

  private SchemaComponent buildElementNode(XmlElement node) {
    String tag = node.getName();
    if ("sde".equals(tag))
      return buildSimpleElement(node);
    if ("cde".equals(tag))
      return buildCompositeElement(node);
    return null;
  }

  /**
   * Reads type, occurrence and length bounds as ints; the enum attribute is passed on as one
   * string.
   */
  private SimpleDataType buildSimpleElement(XmlElement node) {
    SimpleDataType element = new SimpleDataType();
    element.setName(getAttribute(node, "name"));
    element.setType(getIntAttribute(node, "type"));
    element.setMinOccurs(getIntAttribute(node, "minOccurs"));
    element.setMaxOccurs(getIntAttribute(node, "maxOccurs"));
    element.setMinLength(getIntAttribute(node, "minLen"));
    element.setMaxLength(getIntAttribute(node, "maxLen"));
    element.addEnumValues(getAttribute(node, "enum"));
    return element;
  }

  private CompositeElement buildCompositeElement(XmlElement node) {
    CompositeElement element = new CompositeElement();
    element.setName(getAttribute(node, "name"));
    element.setMinOccurs(getIntAttribute(node, "minOccurs"));
    element.setMaxOccurs(getIntAttribute(node, "maxOccurs"));
    for (XmlElement child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      // Every child that is not relVal is built as a simple element, whatever its tag.
      if ("relVal".equals(child.getName()))
        element.addRelation(buildRelVal(child));
      else
        element.addComponent(buildSimpleElement(child));
    }
    return element;
  }

  /**
   * Fills the LoopNode or GroupNode passed in, so both share the same attribute handling and
   * recursion.
   */
  private ContainerNode buildLoop(XmlElement node, ContainerNode loop) {
    loop.setName(getAttribute(node, "name"));
    loop.setMinOccurs(getIntAttribute(node, "minOccurs"));
    loop.setMaxOccurs(getIntAttribute(node, "maxOccurs"));
    for (XmlElement child = node.getFirstChild(); child != null;
         child = child.getNextSibling()) {
      loop.addChild(buildNode(child));
    }
    return loop;
  }

  /**
   * The first attribute whose name matches exactly wins; null means the attribute is absent.
   */
  private String getAttribute(XmlElement node, String name) {
    Vector list = node.attributes;
    for (int i = 0; i < list.size(); i++) {
      XmlAttribute att = (XmlAttribute)list.elementAt(i);
      if (att.getName().equals(name))
        return att.getAttributeValue();
    }
    return null;
  }

  private int getIntAttribute(XmlElement node, String name) {
    return EdiUtil.parseInt(getAttribute(node, name));
  }

}
