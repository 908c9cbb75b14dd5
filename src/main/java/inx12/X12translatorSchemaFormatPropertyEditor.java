/*
 * Converts the integer schemaFormat code to and from one of seven constant names for a bean
 * builder. tagNames and tagValues are parallel arrays paired by index: getTags offers the names,
 * getAsText looks up a code's name, and setAsText stores the code for a selected name.
 */
package inx12;

import java.beans.PropertyEditorSupport;

public class X12translatorSchemaFormatPropertyEditor extends PropertyEditorSupport
{
  /**
   * Must keep the same length and order as tagValues, since entry i names tagValues[i]; adding a
   * format means adding it to both arrays at the same position.
   */
  private static String[] tagNames = {"schemaAutomatic","schemaBinary","schemaBizTalk","schemaSEF","schemaBOTS","schemaAltova","schemaJSON",};
  private static int[] tagValues = {X12translator.schemaAutomatic,X12translator.schemaBinary,X12translator.schemaBizTalk,
                                    X12translator.schemaSEF,X12translator.schemaBOTS,X12translator.schemaAltova,X12translator.schemaJSON,};

  public String[] getTags()
  {
    return tagNames;
  }

  public String getJavaInitializationString()
  {
    // Returns the code's decimal digits, not the constant name.
    return getValue().toString();
  }

  public String getAsText()
  {
    int index;
    // The value is cast directly, so it must be an Integer. A code not in tagValues shows as an
    // empty string.
    int tagnum = ((Integer)getValue()).intValue();

    for (index = 0; index < tagValues.length; index++)
    {
      if (tagnum == tagValues[index])
      {
        break;
      }
    }

    if (index  != tagValues.length)
    {
      return tagNames[index];
    }
    else
    {
      return "";
    }
  }

  public void setAsText(String str) throws IllegalArgumentException
  {
    int index = 0;

    // Matching is exact and case-sensitive: "schemaBOTS" stops at index 4 and stores tagValues[4],
    // while an unknown name runs off the end and throws.
    for (index = 0; index < tagNames.length; index++)
    {
      if ( str.equals(tagNames[index]) )
      {
        break;
      }
    }

    if (index  != tagNames.length)
    {
      setValue(new Integer(tagValues[index]));
    }
    else
    {
      throw new IllegalArgumentException("bad property value");
    }
  }
}
