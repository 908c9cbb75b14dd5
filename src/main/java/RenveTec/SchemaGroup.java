/*
 * Schema node with a name, a terminator char, occurrence bounds that default to 1..1, an info text
 * and child groups. The child Vector is created on the first addChild, so getChildren returns null
 * until then, while hasChildren covers both the null and the empty case.
 */
package RenveTec;

import java.util.Vector;

class SchemaGroup extends NodeBase {

  private String name;
  private char terminator;
  private int minOccurs;
  private int maxOccurs;
  private String info;
  private Vector children;

  public SchemaGroup() {
    terminator = '\0';
    minOccurs = 1;
    maxOccurs = 1;
    children = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name = newName;
  }

  public char getTerminator() {
    return terminator;
  }

  public void setTerminator(char newTerminator) {
    terminator = newTerminator;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int min) {
    minOccurs = min;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int max) {
    maxOccurs = max;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String data) {
    info = data;
  }

  public boolean hasChildren() {
    return children != null && children.size() > 0;
  }

  public Vector getChildren() {
    return children;
  }

  public void addChild(SchemaGroup child) {
    if (children == null)
      children = new Vector();
    children.add(child);
    // Each added child resets info to "", so info set earlier is lost once the group has children.
    info = "";
  }
}
