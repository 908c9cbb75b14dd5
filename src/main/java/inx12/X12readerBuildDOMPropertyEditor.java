/*
 * Lets bean tools show and edit buildDOM by name, mapping each bd constant to its identifier
 * through two parallel arrays.
 */
package inx12;

import java.beans.PropertyEditorSupport;

public class X12readerBuildDOMPropertyEditor extends PropertyEditorSupport {
  
  /**
   * tags[i] names tagValues[i], so both arrays must keep the same order and length.
   */
  private static java.lang.String[] tags = new String []
    { "bdEntireDocument", "bdInterchange", "bdTransaction", "bdNone"
  };

  private static int[] tagValues = new int []
    { X12reader.bdEntireDocument, X12reader.bdInterchange, X12reader.bdTransaction, X12reader.bdNone
  };

  public X12readerBuildDOMPropertyEditor() {
    super();
  }

  public String[] getTags() {
    return tags;
  }

  public java.lang.String getJavaInitializationString() {
    // Emits the numeric value, for example "2" for bdTransaction.
    return getValue().toString();
  }

  public String getAsText() {
    int v = ((Integer)getValue()).intValue();
      for (int i = 0; i < tagValues.length; i++) {
        if (v == tagValues[i]) {
          return tags[i];
        }
      }
    
    // A value outside the four constants displays as empty text.
    return "";
  }

  /**
   * Matching is exact and case-sensitive, so "bdtransaction" is rejected.
   */
  public void setAsText(String s) throws IllegalArgumentException {
      for (int i = 0; i < tags.length; i++) {
        if (s.equals(tags[i])) {
          setValue(new Integer(tagValues[i]));
          return;
        }
      }
    
    throw new IllegalArgumentException("bad property value");
  }
}
