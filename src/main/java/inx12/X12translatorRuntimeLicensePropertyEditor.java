/*
 * Text editor that replaces its value with the result of LicenseChecker each time getAsText runs.
 * If that call throws, the previous value is shown.
 */
package inx12;

import RenveTec.TextPropertyEditor;
import RenveTec.LicenseChecker;

public class X12translatorRuntimeLicensePropertyEditor extends TextPropertyEditor
{
  public String getAsText()
  {
    try
    {
      setValue(LicenseChecker.checkMachineKey(15, X12translator.class, new int[1]));
    }
    catch (Exception e) {}

    return super.getAsText();
  }
}
