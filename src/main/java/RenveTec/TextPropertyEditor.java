package RenveTec;

import java.beans.PropertyEditorSupport;

/**
 * Editor for a String property: the text is the value, and generated code gets it as a quoted
 * Java string literal.
 */
public class TextPropertyEditor extends PropertyEditorSupport {
  public void setAsText(String text) {
    setValue(text);
  }

  public String getJavaInitializationString() {
    String s = getAsText();
    // Backslashes are escaped first, so the backslashes added for quotes are not doubled again;
    // a"b becomes "a\"b".
    return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
