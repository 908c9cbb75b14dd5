package RenveTec;

import java.util.Vector;

/**
 * Node of a JsonParser tree: object members are children named by their key, array items are
 * children with a null name, and the text of a scalar is the value.
 */
class JsonNode extends XmlElement {
  JsonNode(String name) {
    // The name is passed twice to the XmlElement constructor; array items pass null.
    super(null, "", name, "", name, new Vector(), new Vector(), 0, 0);
  }

  public JsonNode getFirstChild() { return (JsonNode)super.getFirstChild(); }

  public JsonNode getNextSibling() { return (JsonNode)super.getNextSibling(); }

  public JsonNode getChild(String name) { return (JsonNode)super.getChild(name); }
}
