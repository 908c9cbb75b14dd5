package RenveTec;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Converts a BizTalk XSD schema (schema format 2) into a TransactionSet. The root element, the one
 * named by the root element setting or else the first global element, names the set: "X12_00401_850"
 * gives version "00401" and document type "850". Below it, complex elements whose name contains the
 * loop identifier are loops, other complex elements are segments, xs:choice is a group; in a segment,
 * simple elements are data elements and complex ones composites.
 */
public class DocumentConverter extends NodeBase {

  /**
   * Any element name containing this text, anywhere, becomes a loop.
   */
  private String loopIdentifier = "Loop";
  /**
   * Empty selects the first global element.
   */
  private String rootElement = "";
  private TransactionSet result;
  private Hashtable elements = new Hashtable();   // global xs:element by name
  private Hashtable types = new Hashtable();      // global xs:simpleType and xs:complexType by name

  public void setLoopIdentifier(String loopIdentifier) {
    this.loopIdentifier = loopIdentifier;
  }

  public void setRootElement(String rootElement) {
    this.rootElement = rootElement;
  }

  public TransactionSet convertFile(String fileName) throws EdiException {
    try {
      return convert(newBuilder().newDocumentBuilder().parse(new File(fileName)));
    } catch (EdiException e) {
      throw e;
    } catch (Exception e) {
      throw new EdiException(e, 1000, "Could not parse " + fileName + ": " + e.getMessage());
    }
  }

  /** The stream is not closed. */
  public TransactionSet convertStream(InputStream in) throws EdiException {
    try {
      return convert(newBuilder().newDocumentBuilder().parse(in));
    } catch (EdiException e) {
      throw e;
    } catch (Exception e) {
      throw new EdiException(e, 1000, "Could not parse schema stream: " + e.getMessage());
    }
  }

  /** Converts the XSD file, for getResult. */
  public DocumentConverter load(String fileName) throws EdiException {
    result = convertFile(fileName);
    return this;
  }

  /** The converted schema as a document, which save writes in the compiled form. */
  public Document getResult() {
    // load must run first; result is null until then.
    return result.toDocument();
  }

  private static DocumentBuilderFactory newBuilder() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness DOM gives getLocalName() as null, and every lookup below
    // compares local names.
    factory.setNamespaceAware(true);
    return factory;
  }

  private TransactionSet convert(org.w3c.dom.Document doc) {
    // Cleared so one converter can convert again without keeping the previous schema's
    // definitions.
    elements.clear();
    types.clear();
    Element root = null;
    // Only direct children of the schema element are global definitions.
    for (Element e = firstChild(doc.getDocumentElement()); e != null; e = nextSibling(e)) {
      String name = e.getAttribute("name");
      if (e.getLocalName().equals("element")) {
        // A later global element with the same name replaces the earlier one.
        elements.put(name, e);
        if (root == null)
          root = e;
      } else if (e.getLocalName().endsWith("Type")) {
        types.put(name, e);
      }
    }
    // The set name is matched against the name attribute, so it is given without a prefix.
    if (!EdiUtil.isEmpty(rootElement))
      root = (Element)elements.get(rootElement);
    if (root == null)
      throw new EdiException(1044, "Cannot find the root element " + rootElement + " in the schema.");

    TransactionSet set = new TransactionSet();
    String name = root.getAttribute("name");
    set.setName(name);
    set.setSpecName("XSD");
    // Other root names leave version and type empty; EdiDocument then keys the set by its settings.
    String[] parts = name.split("_");
    // "X12_00401_850" splits into "X12", "00401", "850". Parts after the third are ignored.
    if (parts.length >= 3) {
      set.setVersion(parts[1]);
      set.setDocType(parts[2]);
    }
    addNodes(set, complexType(root));
    return set;
  }

  /** Adds the loops, segments and groups of a complexType, sequence or choice to the parent. */
  private void addNodes(ContainerNode parent, Element group) {
    for (Element e = firstChild(group); e != null; e = nextSibling(e)) {
      String kind = e.getLocalName();
      // sequence and all add no level; only choice becomes a group node.
      if (kind.equals("sequence") || kind.equals("all")) {
        addNodes(parent, e);
      } else if (kind.equals("choice")) {
        GroupNode node = new GroupNode();
        setOccurs(node, e);
        parent.addChild(node);
        addNodes(node, e);
      } else if (kind.equals("element")) {
        Element def = resolve(e);
        Element type = complexType(def);
        // Simple elements at this level are skipped; only complex ones become loops or segments.
        if (type == null)
          continue;
        // The name comes from the resolved definition, but occurrence from e, the place where it
        // is used.
        String name = def.getAttribute("name");
        if (name.indexOf(loopIdentifier) >= 0) {
          LoopNode loop = new LoopNode();
          loop.setName(name);
          setOccurs(loop, e);
          parent.addChild(loop);
          addNodes(loop, type);
        } else {
          SegmentDef segment = new SegmentDef();
          // A name without '_', or one that starts with it, is used whole as the tag.
          segment.setName(name);
          // Names such as "HL_BillingProvider" carry the segment tag before the first underscore.
          segment.setTag(name.indexOf('_') > 0 ? name.substring(0, name.indexOf('_')) : name);
          setOccurs(segment, e);
          Vector fields = new Vector();
          addFields(fields, type);
          for (int i = 0; i < fields.size(); i++)
            segment.addField((SchemaComponent)fields.get(i));
          parent.addChild(segment);
        }
      }
    }
  }

  /** Collects the data elements and composites of a segment or composite, in order. */
  private void addFields(Vector fields, Element group) {
    for (Element e = firstChild(group); e != null; e = nextSibling(e)) {
      String kind = e.getLocalName();
      // In a segment, choice adds no level either, so every alternative becomes a field in order.
      if (kind.equals("sequence") || kind.equals("choice") || kind.equals("all")) {
        addFields(fields, e);
      } else if (kind.equals("element")) {
        Element def = resolve(e);
        Element type = complexType(def);
        SchemaComponent field;
        if (type != null) {
          CompositeElement composite = new CompositeElement();
          Vector components = new Vector();
          addFields(components, type);
          for (int i = 0; i < components.size(); i++)
            composite.addComponent((SchemaComponent)components.get(i));
          field = composite;
        } else {
          field = simpleElement(def);
        }
        field.setName(def.getAttribute("name"));
        // As with segments, occurrence is taken from the referencing element.
        field.setMinOccurs(occurs(e, "minOccurs"));
        field.setMaxOccurs(occurs(e, "maxOccurs"));
        fields.add(field);
      }
    }
  }

  /**
   * Lengths and enumeration come from the restriction of the inline or named simple type; the type
   * from the type name ("X12_ID_353" gives ID) or else from the base.
   */
  private SimpleDataType simpleElement(Element def) {
    SimpleDataType field = new SimpleDataType();
    String typeName = def.getAttribute("type");
    Element type = firstChild(def, "simpleType");
    // Named types are looked up without their prefix; a built-in such as "xs:string" is not in the
    // table and gives null.
    if (type == null)
      type = (Element)types.get(localName(typeName));
    Element restriction = type == null ? null : firstChild(type, "restriction");
    // A type name with an underscore, e.g. "X12_ID_353", is kept. An inline type or a name like
    // "MyCode" takes the base, e.g. "xs:string".
    if (restriction != null && (typeName.length() == 0 || typeName.indexOf('_') < 0))
      typeName = restriction.getAttribute("base");
    field.setType(typeCode(typeName));
    // Without a restriction the lengths and enumeration are left unset.
    if (restriction == null)
      return field;
    for (Element facet = firstChild(restriction); facet != null; facet = nextSibling(facet)) {
      String kind = facet.getLocalName();
      String value = facet.getAttribute("value");
      if (kind.equals("minLength")) {
        field.setMinLength(EdiUtil.toInt(value));
      } else if (kind.equals("maxLength")) {
        field.setMaxLength(EdiUtil.toInt(value));
      } else if (kind.equals("length")) {
        // length sets both bounds to the same value.
        field.setMinLength(EdiUtil.toInt(value));
        field.setMaxLength(EdiUtil.toInt(value));
      } else if (kind.equals("enumeration")) {
        // Enumeration values are added in document order.
        field.addEnumValue(value);
      }
    }
    return field;
  }

  /** X12 type code of an XSD type name: "X12_AN_ST01" gives AN (3), "xs:decimal" R (7). */
  private static int typeCode(String typeName) {
    String name = localName(typeName);
    int pos = name.indexOf('_');
    // Names with an underscore never fall back to the XSD names below: "X12_ID" gives ID, as does
    // "X12_ID_353".
    if (pos >= 0) {
      name = name.substring(pos + 1);
      pos = name.indexOf('_');
      return EdiUtil.parseDataType(pos >= 0 ? name.substring(0, pos) : name);
    }
    if (name.equals("decimal") || name.equals("double") || name.equals("float"))
      return 7;
    if (name.equals("integer") || name.equals("int") || name.equals("long") || name.equals("short"))
      return 4;
    if (name.equals("date"))
      return 5;
    if (name.equals("time"))
      return 6;
    // string and any unknown name give 3.
    return 3;
  }

  /** The complex type of an element, inline or named, or null for a simple element. */
  private Element complexType(Element def) {
    Element type = firstChild(def, "complexType");
    if (type == null) {
      type = (Element)types.get(localName(def.getAttribute("type")));
      // A named simple type makes the element simple.
      if (type != null && !type.getLocalName().equals("complexType"))
        type = null;
    }
    return type;
  }

  /** An element given by ref is the global element of that name. */
  private Element resolve(Element e) {
    String ref = e.getAttribute("ref");
    // DOM's getAttribute returns "" for an absent attribute, so no ref means a local definition.
    if (ref.length() == 0)
      return e;
    Element def = (Element)elements.get(localName(ref));
    if (def == null)
      throw new EdiException(1044, "Cannot find the element " + ref + " in the schema.");
    return def;
  }

  private static void setOccurs(ContainerNode node, Element e) {
    node.setMinOccurs(occurs(e, "minOccurs"));
    node.setMaxOccurs(occurs(e, "maxOccurs"));
  }

  /** 1 when absent, -1 for "unbounded". */
  private static int occurs(Element e, String name) {
    String value = e.getAttribute(name);
    // Absent is "" from getAttribute and counts as 1, the XSD default.
    if (value.length() == 0)
      return 1;
    if (value.equals("unbounded"))
      return -1;
    // e.g. "0" gives 0, "5" gives 5.
    return EdiUtil.toInt(value);
  }

  private static String localName(String name) {
    // With no colon indexOf is -1 and the whole name is kept; "xs:string" gives "string".
    return name.substring(name.indexOf(':') + 1);
  }

  private static Element firstChild(Node node) {
    Node child = node.getFirstChild();
    // Text and comment nodes between elements are skipped.
    while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
      child = child.getNextSibling();
    return (Element)child;
  }

  private static Element nextSibling(Node node) {
    Node next = node.getNextSibling();
    while (next != null && next.getNodeType() != Node.ELEMENT_NODE)
      next = next.getNextSibling();
    return (Element)next;
  }

  private static Element firstChild(Node node, String localName) {
    for (Element e = firstChild(node); e != null; e = nextSibling(e))
      if (e.getLocalName().equals(localName))
        return e;
    return null;
  }
}
