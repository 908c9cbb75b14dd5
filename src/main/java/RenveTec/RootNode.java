/*
 * Top node of the parse tree: kind 6, empty name and value, no segment, matched only by the path
 * step "root".
 */
package RenveTec;

class RootNode extends ElementNode {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public String getValue() {
    return "";
  }
  @Override
  public int getKind() {
    return 6;
  }

  @Override
  public Segment getAttributeMap() {
    return null;
  }
  @Override
  public boolean matchesName(String aName) {
    return "root".equals(aName);
  }
}
