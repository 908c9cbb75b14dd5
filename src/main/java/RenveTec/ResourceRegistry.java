/*
 * Node holding a name, category, version and ServiceHandler, plus a Hashtable supplied from
 * outside through setLookup. findEntry looks a key up through MapUtils.get and casts the result to
 * LookupEntry, so the table's values must be LookupEntry objects for that cast to succeed.
 */
package RenveTec;

import java.util.Hashtable;

class ResourceRegistry extends NodeBase {

  private String name;
  private String category;
  private int version;
  private ServiceHandler handler; 
  private Hashtable lookup;

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public String getCategory() {
    return category;
  }
  public void setCategory(String category) {
    this.category = category;
  }

  public int getVersion() {
    return version;
  }
  public void setVersion(int version) {
    this.version = version;
  }

  public ServiceHandler getHandler() {
    return handler;
  }
  public void setHandler(ServiceHandler handler) {
    this.handler = handler;
  }

  public void setLookup(Hashtable table) {
    lookup = table;
  }

  public LookupEntry findEntry(String key) {
    return (LookupEntry)MapUtils.get(lookup, key);
  }

}
