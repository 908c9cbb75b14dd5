/*
 * Static helpers that build XmlAttribute and XmlElement objects with empty namespace parts.
 * createNode uses the name as both its local and qualified name, gives the element a new empty
 * child Vector, and sets its value directly.
 */
package RenveTec;

import java.util.Vector;

public class NodeFactory {

  public static XmlAttribute createAttribute(String name, String value) {
    return new XmlAttribute(name, "", "", value);
  }

  public static XmlAttribute createIntAttribute(String name, int value) {
    return new XmlAttribute(name, "", "", "" + value);
  }

  public static XmlElement createNode(String name, Vector attributes, String value) {
    XmlElement element = new XmlElement(null, "", name, "", name,
                                        attributes, new Vector(), 0, 0); 
    element.value = value;
    return element;
  }

}
