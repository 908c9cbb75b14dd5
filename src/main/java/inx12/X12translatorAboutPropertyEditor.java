package inx12;

import RenveTec.LicenseChecker;

public class X12translatorAboutPropertyEditor extends AboutPropertyEditor {

  @Override
  protected void readLicenseInfo(int[] selected, String[] info) {
    try {
      // Fills selected and info in place. Lookup failures are ignored; selected still receives
      // the status code.
      LicenseChecker.checkMachineKey(15, X12translator.class, selected, info, false);
    }
    catch (Exception x) {
    }
  }
}
