package inx12;

import RenveTec.LicenseChecker;

/**
 * Design-time editor for the read-only About property.
 */
public class X12readerAboutPropertyEditor extends AboutPropertyEditor {  
  public X12readerAboutPropertyEditor() {
    super();
  }

  // licence check against the machine key for this component

  @Override
  protected void readLicenseInfo(int[] daysLeft, String[] name) {
    try {
      // Failures are ignored; daysLeft still receives the status code.
      LicenseChecker.checkMachineKey(11, X12reader.class, daysLeft, name, false);
    } catch (Exception e) {
    }
  }
}
