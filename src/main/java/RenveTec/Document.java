package RenveTec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML document. parse builds the XmlElement tree under root and calls the startElement,
 * endElement and appendText hooks that subclasses override; while a hook runs, attributes holds
 * the XmlAttributes of the element it is called for.
 * loadFile/loadStream/save read and write the compiled schema form: the header bytes 7,2, then
 * the tree, each node as name, value, attributes and children, strings as length-prefixed UTF-8.
 */
public class Document {
  /**
   * Set by parse to the first element or by loadStream; null after reset.
   */
  public XmlElement root;
  /**
   * Each element gets a new list and the element keeps it, so this is replaced, never cleared.
   */
  protected Vector attributes = new Vector();
  private boolean validating;
  private XmlElement current;

  public Document(Object owner, Object lock) {}

  /** Drops the tree, so the same document can parse again. */
  public void reset() {
    root = null;
    current = null;
    // A new vector rather than clear(), since the old one may belong to an element of the dropped
    // tree.
    attributes = new Vector();
  }

  public void setValidating(boolean validating) { this.validating = validating; }

  public void setInitialized(boolean initialized) {}

  /** The value of the named attribute of the current element, or null. */
  public String getAttribute(String name) {
    // The first matching attribute wins.
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute att = (XmlAttribute)attributes.get(i);
      if (att.isNamed(name))
        return att.getValue();
    }
    return null;
  }

  public void startElement(String ns, String localName, String qName, boolean hasAttributes) {}

  public void endElement(String ns, String localName, String qName, boolean hasAttributes) {}

  public void appendText(String text) {}

  /** Parses the XML file at path. */
  public void parse(String path) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Without namespace awareness SAX passes an empty local name, and elements are built and
      // reported by local name.
      factory.setNamespaceAware(true);
      factory.setValidating(validating);
      factory.newSAXParser().parse(new File(path), new DefaultHandler() {
        public void startElement(String uri, String local, String qName, Attributes atts) {
          Vector list = new Vector();
          // The attribute is stored under its qualified name, e.g. "xmlns:xs".
          for (int i = 0; i < atts.getLength(); i++)
            list.add(new XmlAttribute(atts.getQName(i), "", atts.getURI(i), atts.getValue(i)));
          XmlElement element = new XmlElement(current, "", local, uri, qName, list, new Vector(), 0, 0);
          // The first element becomes root; each later one is attached under the element still
          // open.
          if (current == null)
            root = element;
          else
            current.addChild(element);
          current = element;
          // Set before the hook, so getAttribute inside it sees this element's attributes.
          attributes = list;
          Document.this.startElement(uri, local, qName, list.size() > 0);
        }

        public void endElement(String uri, String local, String qName) {
          // A child's startElement replaced attributes, so the closing element's own list is
          // restored before its hook.
          attributes = current.attributes;
          Document.this.endElement(uri, local, qName, attributes.size() > 0);
          // Moved up only after the hook, so the hook still sees the closing element.
          current = current.parent;
        }

        public void characters(char[] ch, int start, int length) {
          String text = new String(ch, start, length);
          // SAX may deliver text in several calls, so it is appended. Text outside any element
          // reaches appendText but not the tree.
          if (current != null)
            current.value += text;
          Document.this.appendText(text);
        }
      });
    } catch (EdiException e) {
      // An EdiException from a hook passes unchanged; any other failure, including a SAX error,
      // becomes code 1000.
      throw e;
    } catch (Exception e) {
      throw new EdiException(e, 1000, "Could not parse " + path + ": " + e.getMessage());
    }
  }

  /** Loads the compiled schema file of the given name. */
  public void loadFile(String fileName) {
    InputStream in = null;
    try {
      in = new FileInputStream(fileName);
      loadStream(in);
    } catch (IOException e) {
      throw new EdiException(e);
    } finally {
      // A failure on close is ignored, so it cannot replace the exception from loadStream.
      if (in != null)
        try { in.close(); } catch (IOException e) {}
    }
  }

  /** Loads a compiled schema from the stream, which is left open. */
  public void loadStream(InputStream in) {
    try {
      DataInputStream data = new DataInputStream(new BufferedInputStream(in));
      // Both header bytes must match. An empty stream reads -1 and fails here.
      if (data.read() != 7 || data.read() != 2)
        throw new EdiException(1044, "Invalid binary schema format.");
      // Only one tree is read; bytes after it are ignored.
      root = readNode(data);
    } catch (IOException e) {
      throw new EdiException(e);
    }
  }

  /** Writes the tree under root to the file in the compiled form. */
  public void save(String fileName) {
    DataOutputStream data = null;
    try {
      data = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
      data.write(7);
      data.write(2);
      writeNode(data, root);
      // Closed inside the try so a failed flush is reported. Then nulled so finally does not close
      // twice.
      data.close();
      data = null;
    } catch (IOException e) {
      throw new EdiException(e);
    } finally {
      if (data != null)
        try { data.close(); } catch (IOException e) {}
    }
  }

  private static void writeNode(DataOutputStream data, XmlElement node) throws IOException {
    writeString(data, node.getName());
    // A null value is written as an empty string and reads back as "".
    writeString(data, node.value);
    // Each count precedes its items. readNode reads the same fields in the same order, so the two
    // must change together.
    data.writeInt(node.attributes.size());
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute att = (XmlAttribute)node.attributes.get(i);
      writeString(data, att.getName());
      writeString(data, att.getValue());
    }
    data.writeInt(node.getChildCount());
    for (int i = 0; i < node.getChildCount(); i++)
      writeNode(data, node.getChild(i));
  }

  private static XmlElement readNode(DataInputStream data) throws IOException {
    String name = readString(data);
    XmlElement node = NodeFactory.createNode(name, new Vector(), readString(data));
    // Name before value, since Java evaluates arguments left to right.
    for (int n = data.readInt(); n > 0; n--)
      node.attributes.add(NodeFactory.createAttribute(readString(data), readString(data)));
    for (int n = data.readInt(); n > 0; n--)
      node.addChild(readNode(data));
    return node;
  }

  private static void writeString(DataOutputStream data, String s) throws IOException {
    // The length counts UTF-8 bytes, not characters: "é" is written with length 2.
    byte[] bytes = (s == null ? "" : s).getBytes("UTF-8");
    data.writeInt(bytes.length);
    data.write(bytes);
  }

  private static String readString(DataInputStream data) throws IOException {
    // readFully throws EOFException if the stream ends before the given length.
    byte[] bytes = new byte[data.readInt()];
    data.readFully(bytes);
    return new String(bytes, "UTF-8");
  }
}
