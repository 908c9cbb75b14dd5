package inx12;

import RenveTec.LicenseValidator;

/**
 * Design-time editor for the read-only About property.
 */
public class X12readerAboutPropertyEditor extends AboutPropertyEditor {  
  public X12readerAboutPropertyEditor() {
    super();
  }

  // licence check against the machine key for this component

  @Override
  protected void checkLicense(int[] daysLeft, String[] name) {
    try {
      // Failures are ignored, so daysLeft and name keep whatever values the caller put in them.
      LicenseValidator.checkMachineKey(11, X12reader.class, daysLeft, name, false);
    } catch (Exception e) {
    }
  }
}
