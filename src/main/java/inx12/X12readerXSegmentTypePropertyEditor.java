/*
 * Converts an X12reader segment type between its int constant and its name for a JavaBeans
 * property editor. It uses two parallel arrays, where tags[i] names values[i], so both lists must
 * keep the same order and length. getAsText searches by value and setAsText searches by name.
 */
package inx12;

public class X12readerXSegmentTypePropertyEditor extends java.beans.PropertyEditorSupport
{
  /**
    * This is the tag list for X12reader XSegmentType properties
    */
  private static String[ ] tags = {
    "stNone",
    "stInterchange",
    "stFunctionalGroup",
    "stTransaction",
    "stInterchangeHeader",
    "stFunctionalGroupHeader",
    "stTransactionHeader",
    "stTransactionSegment",
    "stTransactionLoop",
    "stTransactionFooter",
    "stFunctionalGroupFooter",
    "stInterchangeFooter"
  };
  /**
    * This is the value list for X12reader XSegmentType properties.
    */
  private static int[ ] values = {
    X12reader.stNone,
    X12reader.stInterchange,
    X12reader.stFunctionalGroup,
    X12reader.stTransaction,
    X12reader.stInterchangeHeader,
    X12reader.stFunctionalGroupHeader,
    X12reader.stTransactionHeader,
    X12reader.stTransactionSegment,
    X12reader.stTransactionLoop,
    X12reader.stTransactionFooter,
    X12reader.stFunctionalGroupFooter,
    X12reader.stInterchangeFooter
  };
  public String [] getTags() 
  {
    // Hands out the static array itself, shared by every editor instance.
    return tags;
  }
  public java.lang.String getJavaInitializationString() {
    // Emits the held Integer's decimal text as the initialization code, not the symbolic constant
    // name.
    return getValue().toString();
  }
  public String getAsText()
  {
    // A null value fails on unboxing and a non-Integer value fails on the cast. Otherwise, for
    // example, X12reader.stTransactionLoop maps to "stTransactionLoop".
    int index = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (index == values[i]) return tags[i];
    }
    // Unknown ints show as an empty string.
    return "";
  }
  public void setAsText(String s) throws java.lang.IllegalArgumentException
  {
    // Only exact, case-sensitive names from tags are accepted, and any other text throws
    // IllegalArgumentException.
    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new java.lang.IllegalArgumentException("bad property value");
  }
}
