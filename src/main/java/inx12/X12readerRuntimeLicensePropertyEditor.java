package inx12;

import RenveTec.LicenseChecker;

/**
  * Runtime license property editor for the X12reader component.
  */
public class X12readerRuntimeLicensePropertyEditor extends RenveTec.TextPropertyEditor
{
  public String getAsText() { 
    try {
      // Any failure of the machine-key lookup is ignored, and the editor shows whatever value it
      // already held.
      setValue(LicenseChecker.checkMachineKey(11, X12reader.class, new int[1]));
    }
    catch (Exception e) {}
    return super.getAsText();
  }
}
