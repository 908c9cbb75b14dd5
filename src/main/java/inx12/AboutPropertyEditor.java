package inx12;

import RenveTec.LicenseChecker;
import RenveTec.TextPropertyEditor;

/**
 * Read-only editor for the About property: shows the product text and the licence state that
 * readLicenseInfo reports for the subclass's bean.
 */
public abstract class AboutPropertyEditor extends TextPropertyEditor {
  public static String getAboutText() {
    return LicenseChecker.PROD_VER_STR + " (build " + LicenseChecker.PROD_VER_INT + ")";
  }

  /**
   * Fills code[0] with the licence status (0 = valid) and info[0] with the licence string.
   */
  protected abstract void readLicenseInfo(int[] code, String[] info);

  public String getAsText() {
    // The status starts at -1, so if readLicenseInfo leaves it unset the text shows code '@', the
    // character before 'A'; status 2 shows C.
    int[] code = { -1 };
    String[] info = { null };
    readLicenseInfo(code, info);
    if (code[0] == 0) {
      return getAboutText() + " - licensed: " + info[0];
    }
    // The status code is shown as a letter, as in the licence messages.
    return getAboutText() + " - no valid license [code: " + (char)('A' + code[0]) + "]";
  }

  public void setAsText(String text) {
    // this property is read-only
  }
}
