/*
 * Holds a name with a label, folder and alias, each set to "" by the no-argument constructor; the
 * one-argument constructor also uses the name as the alias. getFullPath adds a slash only when the
 * folder needs one: folder "a" with name "b" gives "a/b", folder "a/" also gives "a/b", and an
 * empty folder gives "b".
 */
package RenveTec;

// Name with a folder and an alias; matchesName accepts any of them.

class PathEntry {

  public String localName;
  public String label;
  public String folder;
  public String alias;

  public PathEntry() {
    localName = "";
    label = "";
    folder = "";
    alias = "";
  }

  public PathEntry(String name) {
    localName = name;
    label = "";
    folder = "";
    alias = name;
  }

  public PathEntry(String type, String name, String path, String ref) {
    localName = name;
    label = type;
    folder = path;
    alias = ref;
  }

  public String getFullPath() {
    String name = localName;
    if (folder.length() > 0 && !folder.endsWith("/"))
      name = "/" + name;
    return folder + name;
  }

  /**
   * Every comparison ignores case.
   */
  public boolean matchesName(String name) {
    return alias.equalsIgnoreCase(name) ||
           localName.equalsIgnoreCase(name) ||
           name.equalsIgnoreCase(getFullPath());
  }
}
