package RenveTec;

import java.util.Vector;

/**
 * 
 * A TransactionSet is a container node with a document type, a spec name and a version.
 * 
 */
public class TransactionSet
    extends ContainerNode {

  /** The spec name of the transaction set */
  private String specName;

  /** The version of the tran set */
  private String version;

  /** The document type of the tran set */
  private String docType;

  /**
   * The node is reset with 0 before the three strings are set to empty.
   */
  public TransactionSet() {
    super.reset(0);

    specName = "";
    version = "";
    docType = "";
  }

  /**
   * For "/HDR/REF", the leading slash is stripped, "HDR" is matched among the children, and "REF"
   * is resolved recursively under it. All children are tried by name before any are tried by id,
   * so a name match wins over an earlier child's id; among duplicates, the first wins.
   */
  private static ContainerNode findNode(ContainerNode parent,
                                        String path) {
    String node = stripSlash(path);

    // Get first moniker in the path
    String child = node;
    String rem = null;
    int pos = child.indexOf('/');
    // pos must be above 0, so a remaining path that starts with a slash is treated as one whole
    // name.
    if (pos > 0) {
      child = child.substring(0, pos);
      rem = node.substring(pos + 1);
    }

    // Find matching name
    ContainerNode foundNode = null;
    for (int i = 0; i < parent.getChildCount(); i++) {
      foundNode = parent.getChild(i);
      if (child.equals(foundNode.getName())) {
        break;
      }
      foundNode = null;
    }

    // Try for matching Id
    if (foundNode == null) {
      for (int i = 0; i < parent.getChildCount(); i++) {
        foundNode = parent.getChild(i);
        if (child.equals(foundNode.getId())) {
          break;
        }
        foundNode = null;
      }
    }

    if (foundNode == null) {
      return null;
    }

    if (rem == null) {
      return foundNode;
    }

    return findNode(foundNode, rem);
  }

  private static String stripSlash(String str) {
    // Only one leading slash is removed.
    if (str.startsWith("/")) {
      return str.substring(1);
    }

    return str;
  }

  public String getKey() {
    // A version of "V1" and a document type of "ORD" give the key "V1-ORD".
    return version + '-' + docType;
  }

  public String getDocType() {
    return docType;
  }

  public void setDocType(String docType) {
    this.docType = docType;
  }

  public String getSpecName() {
    return specName;
  }

  public void setSpecName(String specName) {
    this.specName = specName;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String ver) {
    version = ver;
  }

  public SegmentDef getSegment(String path) {
    ContainerNode node = TransactionSet.findNode(this, path);

    // An unresolved path returns null.
    if (node == null) {
      return null;
    }

    // Node type 1 is a segment
    if ( (node != null) && (node.getType() == 1)) {
      return (SegmentDef) node;
    }

    return null;
  }

  public Document toDocument()
  {
	  Document document = new Document(null, new Object()); 
	  document.setInitialized(true);
	  XmlElement child = toXml();
	  // The root is assigned directly from toXml, so the document holds this set's current XML
	  // tree.
	  document.root = child;
	  return document;  
  }
  @Override
  public XmlElement toXml() {
    // The attributes are added in the order name, docType, specName, version.
    Vector attribs = new Vector();
    attribs.add(NodeFactory.createAttribute("name", getName()));
    attribs.add(NodeFactory.createAttribute("docType", getDocType()));
    attribs.add(NodeFactory.createAttribute("specName", getSpecName()));
    attribs.add(NodeFactory.createAttribute("version", this.getVersion()));

    XmlElement root = NodeFactory.createNode("ts", attribs, "");
    // The child nodes are written under root by addXml before it is returned.
    addXml(root);

    return root;
  }

  
}
