package RenveTec;

/**
 * Schema of one element of a segment: SimpleDataType (kind 1) or CompositeElement (kind 2).
 * A maxOccurs of 0 or less means unbounded.
 */
public abstract class SchemaComponent extends NodeBase {
  private String name = "";
  private String id = "";
  private String description = "";
  /**
   * With these defaults, a new component is required and occurs once.
   */
  private int minOccurs = 1;
  private int maxOccurs = 1;

  public abstract int getKind();

  public abstract XmlElement toNode();

  public XmlElement toXml() { return toNode(); }

  /**
   * Kind 2 is CompositeElement, as the class doc gives it.
   */
  public boolean isComposite() { return getKind() == 2; }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public String getId() { return id; }

  public void setId(String id) { this.id = id; }

  public String getDescription() { return description; }

  public void setDescription(String description) { this.description = description; }

  public void setComments(String comments) { this.description = comments; }

  /** The code a data element shows; getAlternateCode is the one used with UseSchemaId. */
  public String getCode() { return name; }

  public String getAlternateCode() { return id; }

  public int getMinOccurs() { return minOccurs; }

  public void setMinOccurs(int minOccurs) { this.minOccurs = minOccurs; }

  public int getMaxOccurs() { return maxOccurs; }

  public void setMaxOccurs(int maxOccurs) { this.maxOccurs = maxOccurs; }

  /**
   * A maximum of 0 or less is unbounded: -1 gives Integer.MAX_VALUE, so a count can be compared
   * without a special case.
   */
  public int getMaxRepeats() { return maxOccurs <= 0 ? Integer.MAX_VALUE : maxOccurs; }

  /**
   * A minimum of 0 or a negative one counts as optional.
   */
  public boolean isOptional() { return minOccurs <= 0; }

  public boolean allowsEmpty() { return isOptional(); }

  /**
   * Always the opposite of isOptional, so every required component is nillable.
   */
  public boolean isNillable() { return !isOptional(); }

  /**
   * Returns 0 unless a subclass overrides it; getLength follows the override.
   */
  public int getMaxLength() { return 0; }

  public int getLength() { return getMaxLength(); }

  /** Same kind, name and occurrences. */
  public boolean isEquivalent(SchemaComponent other) {
    // The name is compared case-sensitively. The id, the description and any subclass state such
    // as lengths are not compared.
    return other != null && getKind() == other.getKind() && name.equals(other.name)
        && minOccurs == other.minOccurs && maxOccurs == other.maxOccurs;
  }
}
