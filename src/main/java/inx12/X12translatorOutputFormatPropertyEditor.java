/*
 * Converts the integer outputFormat code to and from its constant name for a bean builder.
 * tagNames and tagValues are paired by index, so getTags supplies the choices and setAsText stores
 * the code that matches the selected name.
 */
package inx12;

import java.beans.PropertyEditorSupport;

public class X12translatorOutputFormatPropertyEditor extends PropertyEditorSupport
{
  /**
   * Must keep the same length and order as tagValues, since entry i names tagValues[i].
   */
  private static String[] tagNames = {"ofX12","ofXML","ofJSON",};
  private static int[] tagValues = {X12translator.ofX12,X12translator.ofXML,X12translator.ofJSON,};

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
    // The value is cast directly, so it must be an Integer. An unlisted code shows as an empty
    // string.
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

    // Matching is exact and case-sensitive: "ofXML" stops at index 1 and stores tagValues[1],
    // while any other spelling throws.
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
