/*
 * Lets a JavaBeans property editor show and set the X12reader schema format as a name instead of
 * an int. It matches positions in two parallel arrays, where tags[i] is the name for values[i].
 */
package inx12;

public class X12readerSchemaFormatPropertyEditor extends java.beans.PropertyEditorSupport
{
  /**
    * This is the list of all X12reader.schemaFormat properties in text format.
    */
  private static String [] tags = {
    "schemaAutomatic",
    "schemaBinary",
    "schemaBizTalk",
    "schemaSEF",
    "schemaBOTS",
    "schemaAltova",
    "schemaJSON"
  };
  /**
    * This is the list of all X12reader.schemaFormat properties.
    */
  private static int [] values = {
    X12reader.schemaAutomatic,
    X12reader.schemaBinary,
    X12reader.schemaBizTalk,
    X12reader.schemaSEF,
    X12reader.schemaBOTS,
    X12reader.schemaAltova,
    X12reader.schemaJSON
  };
  public String[] getTags() 
  {
    return tags;
  }
  public java.lang.String getJavaInitializationString() {
    return getValue().toString();
  }
  public String getAsText()
  {
    // Casts the held value to Integer, so a value of another type throws ClassCastException. The
    // loop returns the tag at the matching index, for example X12reader.schemaSEF gives
    // "schemaSEF".
    int index = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (index == values[i]) return tags[i];
    }
    // An int found in no entry shows as an empty name instead of failing.
    return "";
  }
  public void setAsText(String s) throws java.lang.IllegalArgumentException
  {
    // Matching is exact and case-sensitive, so "SchemaSEF" is rejected.
    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new java.lang.IllegalArgumentException("bad property value");
  }
}
