package RenveTec;

/**
 * One attribute of an XmlElement.
 */
public class XmlAttribute {
  private String name;
  private String value;

  public XmlAttribute(String name, String prefix, String namespace, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }

  public String getValue() { return value; }

  public String getAttributeValue() { return value; }

  /** The name is matched case-sensitively. */
  public boolean isNamed(String name) { return this.name.equals(name); }
}
