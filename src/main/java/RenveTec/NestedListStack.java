/*
 * Keeps a stack of item lists, with add appending to the innermost one and findByName searching
 * from the innermost list outward. beginPending opens a level without creating a list; the list is
 * made on the first add. For example, two beginPending calls then an add give groups [null, list]:
 * one null placeholder per extra pending level. endGroup closes a level. If it is called while
 * levels are still pending, it only counts one down and removes nothing.
 */
package RenveTec;

import java.util.ArrayList;
import java.util.List;

// Stack of item lists, searched by name from the innermost list outward.

class NestedListStack {

  private List<List<ParsedItem>> groups;
  private List<ParsedItem> currentGroup;
  /**
   * Levels opened by beginPending that have no list yet.
   */
  private int pendingCount;

  public NestedListStack() {
    groups = new ArrayList<List<ParsedItem>>();
    pendingCount = 0;
  }

  public List<ParsedItem> getCurrentGroup() {
    return currentGroup;
  }

  public void clear() {
    groups.clear();
    currentGroup = null;
    pendingCount = 0;
  }

  public void add(ParsedItem parseditem) {
    if (currentGroup == null) {
      if (pendingCount > 0) {
        for (int i = 0; i < pendingCount - 1; i++)
          groups.add(null);
        pendingCount = 0;
      }
      currentGroup = new ArrayList<ParsedItem>();
      groups.add(currentGroup);
    }
    currentGroup.add(parseditem);
  }

  public void beginPending() {
    currentGroup = null;
    pendingCount++;
  }

  public void endGroup() {
    boolean flag = false;
    if (pendingCount > 0) {
      pendingCount--;
      if (pendingCount != 0)
        return;
      flag = true;
    }
    int i = groups.size();
    if (!flag && i > 0) {
      i--;
      groups.remove(i);
    }
    // The level below becomes current, or null when nothing is left.
    currentGroup = i > 0 ? groups.get(i - 1) : null;
  }

  public ParsedItem findByName(String s) {
    if (s == null)
      s = "";
    // A null name is searched as "", and null placeholders are skipped; the first exact match
    // wins.
    for (int i = groups.size() - 1; i >= 0; i--) {
      List<ParsedItem> list = groups.get(i);
      if (list == null)
        continue;
      for (int j = 0; j < list.size(); j++) {
        ParsedItem parseditem = list.get(j);
        if (s.equals(parseditem.getName()))
          return parseditem;
      }
    }

    return null;
  }
}
