package RenveTec;

/**
 * Reads JSON text, fed in chunks, into a tree of JsonNodes whose root is named "json"; members
 * keep their order. Nodes are selected by paths such as "/json/Segments". A null value reads as
 * "". The text is parsed when the first node is selected.
 */
class JsonParser {
  private StringBuffer text = new StringBuffer();
  private JsonNode root;
  private JsonNode selected;
  private boolean ignoreComments;
  private int pos;

  public JsonParser(Object owner, Object lock) {}

  public void setStrict(boolean strict) {}

  /** Lets // and block comments stand wherever white space may. */
  public void setIgnoreComments(boolean ignoreComments) { this.ignoreComments = ignoreComments; }

  public void setResolveEntities(boolean resolveEntities) {}

  public void setIgnoreNamespaces(boolean ignoreNamespaces) {}

  public void feed(String chunk) {
    text.append(chunk);
    // New text drops the parsed tree, so the next lookup reparses everything fed so far from
    // offset 0.
    root = null;
  }

  /** Selects the node at path for getText; false if there is none. */
  public boolean selectNode(String path) {
    selected = getNode(path);
    return selected != null;
  }

  public String getText() { return selected == null ? "" : selected.getValue(); }

  /** The node at path, or null. */
  public JsonNode getNode(String path) {
    if (root == null) {
      pos = 0;
      root = new JsonNode("json");
      parseValue(root);
    }
    // "/json/Segments" splits into "", "json" and "Segments"; step 1 must be the root name and
    // later steps are child names.
    String[] steps = path.split("/");
    if (steps.length < 2 || !steps[1].equals(root.getName()))
      return null;
    JsonNode node = root;
    for (int i = 2; i < steps.length && node != null; i++)
      node = node.getChild(steps[i]);
    return node;
  }

  private void parseValue(JsonNode node) {
    char c = peek();
    if (c == '{' || c == '[') {
      char close = c == '{' ? '}' : ']';
      pos++;
      // An empty object or array ends at once, and a trailing comma before the close is accepted.
      while (peek() != close) {
        JsonNode child = new JsonNode(null);
        if (c == '{') {
          child.name = parseString();
          expect(':');
        }
        node.addChild(child);
        parseValue(child);
        if (peek() == ',')
          pos++;
        else if (peek() != close)
          expect(close);
      }
      pos++;
    } else if (c == '"') {
      node.value = parseString();
    } else {
      int start = pos;
      // Unquoted scalars run up to a delimiter or white space; '/' also ends them so a comment can
      // follow directly.
      while (pos < text.length() && ",:{}[] \t\r\n/".indexOf(text.charAt(pos)) < 0)
        pos++;
      node.value = text.substring(start, pos);
      // An empty token means no value starts here, reported as a missing quote.
      if (node.value.length() == 0)
        expect('"');
      if (node.value.equals("null"))
        node.value = "";
    }
  }

  private String parseString() {
    expect('"');
    StringBuffer buf = new StringBuffer();
    for (char c = next(); c != '"'; c = next()) {
      if (c == '\\') {
        c = next();
        // Any other escaped character, such as a quote, backslash or '/', stands for itself.
        if (c == 'n') c = '\n';
        else if (c == 't') c = '\t';
        else if (c == 'r') c = '\r';
        else if (c == 'b') c = '\b';
        else if (c == 'f') c = '\f';
        else if (c == 'u') {
          if (pos + 4 > text.length())
            throw error("unexpected end");
          c = (char)Integer.parseInt(text.substring(pos, pos + 4), 16);
          pos += 4;
        }
      }
      buf.append(c);
    }
    return buf.toString();
  }

  private char next() {
    if (pos >= text.length())
      throw error("unexpected end");
    return text.charAt(pos++);
  }

  private void expect(char c) {
    if (peek() != c)
      throw error("'" + c + "' expected at offset " + pos);
    pos++;
  }

  private EdiException error(String message) {
    return new EdiException(1044, "Invalid schema: " + message + ".");
  }

  /** Skips white space and, if enabled, comments; returns the next character. */
  private char peek() {
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c))
        pos++;
      else if (ignoreComments && c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')
        while (pos < text.length() && text.charAt(pos) != '\n')
          pos++;
      else if (ignoreComments && c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '*') {
        int end = text.indexOf("*/", pos + 2);
        pos = end < 0 ? text.length() : end + 2;
      } else
        return c;
    }
    // Also reached when only white space or skipped comments remain.
    throw error("unexpected end");
  }
}
