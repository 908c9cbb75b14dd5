/*
 * Holds one node of a name tree: three alternative names, occurrence and length bounds, a data
 * type, a kind and a label. Children are added lazily, and name resolution walks down the first
 * child to a leaf.
 */
package RenveTec;

import java.util.Vector;

class NameNode extends NodeBase{
  private String primaryName;
  private String secondaryName;
  private String tertiaryName;

  /**
   * These defaults hold until a setter is called; no setter checks that a minimum stays at or
   * below its maximum.
   */
  private int minOccurs = 1;
  private int maxOccurs = 1;
  private int minLength = 0;
  private int maxLength = 1;
  private String dataType;

  /**
   * Created on the first addChild and null until then, so getChildren can return null; hasChildren
   * covers both cases. The returned Vector is the live list.
   */
  private Vector children;
  private int kind = 1;
  private String label;

  public NameNode() {
  }

  public String getPrimaryName() {
    return primaryName;
  }

  public void setPrimaryName(String primaryName) {
    this.primaryName = primaryName;
  }

  public String getSecondaryName() {
    return secondaryName;
  }

  public void setSecondaryName(String secondaryName) {
    this.secondaryName = secondaryName;
  }

  public String getTertiaryName() {
    return tertiaryName;
  }

  public void setTertiaryName(String tertiaryName) {
    this.tertiaryName = tertiaryName;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs) {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) {
    this.maxOccurs = maxOccurs;
  }

  public int getMinLength() {
    return minLength;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public int getKind() {
    return kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }
  
  public Vector getChildren() {
    return children;
  }
  
  public String getLabel() {
    return label;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }
  
  public void addChild(NameNode child) {
    if (children == null) {
      children = new Vector();
    }
    children.add(child);
  }
  
  public boolean hasChildren() {
    return (children != null) && (children.size() > 0);
  }
  
  /**
   * Recursively resolves the name of element in the name hierarchy.
   */
  public String resolveName() {
    // Follows only the first child at each level; e.g. root → A → leaf with no primary but
    // secondary "X" gives "X", and a leaf with neither name gives null.
    if (hasChildren()) {
      return ((NameNode)children.get(0)).resolveName();
    } else {
      return (getPrimaryName() != null) ? getPrimaryName() : getSecondaryName();
    }
  }
  
  /**
   * Uses the reverse priority (tertiary, then secondary, then primary) and ignores children.
   */
  public String resolveFallbackName() {
    return getTertiaryName() != null ? getTertiaryName() : getSecondaryName() != null ? getSecondaryName() : getPrimaryName();
  }
}
