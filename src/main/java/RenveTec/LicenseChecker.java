/*
 * Validates an installed product license and, on request, derives a runtime key from it.
 * checkRuntimeKey first tries a supplied runtime key through verifyRuntimeKey and falls back to
 * checkMachineKey. checkMachineKey calls checkLicenseWithControl, which calls readLicenseEntry,
 * and that reads a license file located by findLicenseFile (or a classpath resource from
 * openLicenseReader) and runs the LIC_* checks from LicenseBase. Results pass between these
 * methods as integer status codes where 0 means success, and checkMachineKey turns any other code
 * into a RuntimeException with a message and a letter code. The static licensePath is shared by
 * all callers and caches the last license file found.
 */
package RenveTec;

import inx12.DefaultX12readerEventListener;
import inx12.DefaultX12translatorEventListener;
import inx12.DefaultX12writerEventListener;
import inx12.EDIElement;
import inx12.EDIElementList;
import inx12.InX12V16LicenseInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class LicenseChecker extends LicenseBase {
  // product/version info is needed for exceptions, license checking:
  public static final String PROD_VER_STR = "X12 Integrator 2016";
  /**
   * Passed to the version checks for both runtime and license keys.
   */
  public static final char PROD_VER_MAJ = 'B';
  /**
   * Passed to the build-date checks and quoted in error messages as the current build.
   */
  public static final int PROD_VER_INT = 7127;

  /**
   * Reused by findLicenseFile only while the file still exists, and reset to null whenever a
   * search fails; there is no synchronization around it.
   */
  private static String licensePath = null;

  private EDIElement element = null;
  private EDIElementList elementList = null;
  private DefaultX12readerEventListener readerListener = null;
  private DefaultX12translatorEventListener translatorListener = null;
  private DefaultX12writerEventListener writerListener = null;

  /**
   * Writes 16 bytes from index 0, so keyBuffer must hold at least 16; scrambleKey runs only when
   * timestampOnly is nonzero.
   */
  static void fillKeyPartA(byte[] keyBuffer, int timestampOnly) {
      int i = 0;
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      if (timestampOnly != 0) {
          scrambleKey(keyBuffer, (byte)0x4A, (byte)0x56);
      }
  }

  /**
   * Passes 1, so the key is always scrambled.
   */
  static void fillKeyPartA(byte[] key) {
      fillKeyPartA(key, 1);
  }


  /**
   * Same fill and scramble rule as fillKeyPartA; verifyRuntimeKey hands it a 17-byte buffer,
   * leaving the last byte zero.
   */
  static void fillKeyPartB(byte[] keyBuffer, int timestampOnly) {
      int i = 0;
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      keyBuffer[i++] = 'X';
      if (timestampOnly != 0) {

          scrambleKey(keyBuffer, (byte)0x4A, (byte)0x56);
      }
  }

  static void fillKeyPartB(byte[] key) {
      fillKeyPartB(key, 1);
  }

  public static void checkRuntimeKey(int timestampOnly, Class who, String runtimeKeyStr) {
    // Appends a NUL terminator for the byte-level checks; a null string stays null so
    // verifyRuntimeKey returns 18.
    checkRuntimeKey(timestampOnly, who, runtimeKeyStr != null ? getBytes(runtimeKeyStr + "\0") : null);
  }

  /**
   * Returns quietly when the runtime key verifies; otherwise the machine license must pass, and
   * any exception from that check is rethrown as a RuntimeException keeping only its message. A
   * build-date mismatch throws from verifyRuntimeKey itself and is not caught here.
   */
  public static void checkRuntimeKey(int timestampOnly, Class who, byte[] runtimeKey) {
    int ret = verifyRuntimeKey(timestampOnly, who, runtimeKey);
    if (ret != 0) {
      try {
        checkMachineKey(timestampOnly, who, new int[1]);
        return;
      }
      catch (Exception e) {
        throw new RuntimeException(e.getMessage());
      }
    }
  }

  static int verifyRuntimeKey(int timestampOnly, Class who, String runtimeKeyStr) {
    return verifyRuntimeKey( timestampOnly, who, 
          runtimeKeyStr != null 
            ? getBytes(runtimeKeyStr + "\0")
            : null 
        );
  }
  /**
   * Each check runs only if the previous one returned 0: signature, major version, then build
   * date. A build-date failure throws instead of returning, with a letter code of 'A' plus the
   * status, e.g. status 3 gives 'D'.
   */
  static int verifyRuntimeKey(int timestampOnly, Class who, byte[] runtimeKeyBytes) {
    if (runtimeKeyBytes == null){
      return 18;
    }

    byte[] key = new byte[17];
    fillKeyPartB(key);


    int ret = LIC_VERIFY_RTKEY( runtimeKeyBytes, key, timestampOnly); 

    if (ret == 0) 
      ret = LIC_CHECK_RTKEY_VERSION(runtimeKeyBytes,PROD_VER_MAJ);
    if (ret == 0) {
      ret = LIC_CHECK_RTKEY_BLDDATE(runtimeKeyBytes,PROD_VER_INT);
      if (ret != 0) {
        int bldnum = LIC_DATE_TO_BUILD_NUM(runtimeKeyBytes);
        char vMaj = (char)(ret+'A');
        String machNode = LIC_GETNODEID();

        String errMsg = PROD_VER_STR;
        if (who!=null) {
          errMsg += " (" + who.getName() + " bean)";
        }
        errMsg += ". The specified runtime license is only valid for use with " + PROD_VER_STR + " builds "+bldnum+
                            " and earlier. To use the current build (" +PROD_VER_INT +"), please generate a " +
                            "new runtime license from a valid license key. For more information, please visit " +
                            "www.vendor.example or email support@vendor.example [code: "+vMaj+" nodeid: "+machNode+"].";
        throw new RuntimeException(errMsg);

      }
    }

    return ret;
  }

  /**
   * Used only when no license file is found; returns null when the installer class has no class
   * loader or the resource is absent, which readLicenseEntry reports as 6.
   */
  private static Reader openLicenseReader() {
    Class cls = new InX12V16LicenseInstaller().getClass();
    ClassLoader loader = cls.getClassLoader();
    
    if (loader == null) {
      return null;
    }
    
    InputStream is = loader.getResourceAsStream("inx12.lic");
    if (is == null) {
      return null;
    }
    
    return new InputStreamReader(is);
  }

  /**
   * Search order: the cached path, a license file in the directory holding the jar or class tree
   * of InX12V16LicenseInstaller, then a folder under user.home; a hit is cached as an absolute
   * path, a miss clears the cache.
   */
  private static String findLicenseFile() {

    if ((licensePath != null) && (new File(licensePath)).exists()) {
      return licensePath;
    }

    // look for license file next to the jar and in the user's ".nsoftware" folder
    Class cls = new InX12V16LicenseInstaller().getClass();
    String clsName = cls.getName();
    // E.g. inx12.InX12V16LicenseInstaller becomes /inx12/InX12V16LicenseInstaller.class, so
    // getResource yields the URL of the class file itself.
    String res = '/' + clsName.replace('.', '/') + ".class";
    URL path = cls.getResource(res);
    if (path == null) {
      licensePath = null;
      return null;
    }

    // For a jar this looks like file:/opt/lib/inx12.jar!/inx12/..., so start skips "file:" and end
    // stops the jar-name search at "!".
    String full_path = path.getFile();

    int start = 0;
    if (full_path.startsWith("file:")) {
      start = 5;
    }

    int end = full_path.indexOf("!");
    if (end < 0) {
      end = full_path.length();
    }

    // Preference: the jar name before "!", then deploy.jar, then the class path, then the whole
    // string; the last '/' before that point ends the directory. E.g. file:/opt/lib/inx12.jar!/...
    // yields /opt/lib/inx12.lic.
    int trimpos = full_path.lastIndexOf("inx12.jar", end);
    if (trimpos < 0) {
      trimpos = full_path.lastIndexOf("deploy.jar", full_path.length());
    }
    if (trimpos < 0) {
      trimpos = full_path.lastIndexOf(res, full_path.length());
    }
    if (trimpos < 0) {
      trimpos = full_path.length();
    }

    trimpos = full_path.lastIndexOf("/", trimpos);
    if (trimpos < 0) {
      licensePath = null;
      return null;
    }

    String str2;
    str2 = full_path.substring(start,trimpos);
    str2 += "/inx12.lic";
    // Decoding turns URL escapes such as %20 back into the characters a File path needs.
    File f = new File(URLDecoder.decode(str2));

    if (f.exists()) {
      licensePath = f.getAbsolutePath();
      return licensePath;
    }

    String userHome;
    userHome = System.getProperty("user.home");
    if (userHome != null) {
      if (!userHome.endsWith(File.separator)) {
        userHome += File.separator;
      }
      str2 = userHome + ".nsoftware" + File.separator + "inx12.lic";
      f = new File(URLDecoder.decode(str2));
      if (f.exists()) {
        licensePath = f.getAbsolutePath();
        return licensePath;
      }
    }

    licensePath = null;
    return null;
  }

  /**
   * Strips any character found in chars from both ends and returns the same instance when nothing
   * was removed; e.g. "\"RTK\"" with a quote set gives RTK, and a string made only of those
   * characters gives "".
   */
  private static String trimChars(String instr, String chars) {
    char[] instr_chars = instr.toCharArray();

    int start = 0; // trim left, index of first char to keep
    int end = instr_chars.length; // trim right, index of first char to exclude

    while (start<end) {
      if (chars.indexOf(instr_chars[start]) > -1) {
        start++;
      }
      else {
        break;
      }
    }

    while (start<end) {
      if (chars.indexOf(instr_chars[end-1]) > -1) {
        end--;
      }
      else {
        break;
      }
    }

    if (start > 0 || end < instr_chars.length) {
      return instr.substring(start,end);
    }
    else {
      return instr;
    }
  }

  /**
   * Reads the license as a registry-export text: a line starting with the HKEY_LOCAL_MACHINE root
   * opens a section that runs to a blank line or EOF, and only entries of the section exactly
   * matching regPath are kept. It then decodes "@", checks the license class, accepts a valid RTK
   * entry, or else matches an activation entry and checks signature, version, build date and
   * expiration, returning 0 or a status code.
   */
  private static int readLicenseEntry(String regPath, byte[] key, int timestampOnly, String[] licStrOut, byte[][] lic, String[] bldStrOut) throws IOException {
    byte[] mach = new byte[20];
    // '*' marks a license bound to no machine; it is replaced by the node id only for licenses
    // that need activation.
    mach[0] = '*'; mach[1] = 0;
    int ret = 0;

    // Read the license file
    String licPath = findLicenseFile();

    Reader reader = null;
    if (licPath == null) {
      reader = openLicenseReader();

    }
    else {
      reader = new FileReader(licPath);
    }
    if (reader == null) {
      return 6; // no license
    }

    Hashtable<String, String> lTable = new Hashtable<String, String>();

    String str;
    String quote = "\"";
    String regroot = "[HKEY_LOCAL_MACHINE\\";
    BufferedReader breader = new BufferedReader(reader);
    try {
      while ((str = breader.readLine()) != null) {
        if (str.startsWith(regroot)){ // found section
          String pathcompare = regroot + regPath +  "]";
          boolean updateThese = str.equals(pathcompare);
          // read until blank
          while (((str = breader.readLine()) != null) && (str.length() != 0)) {
            // Splitting at the first '=' lets values themselves contain '='.
            int valIdx = str.indexOf("=");
            if (valIdx < 0){
              continue;
            }
            String key_label = trimChars(str.substring(0,valIdx),quote);
            String key_value = trimChars(str.substring(valIdx+1),quote);

            if (updateThese) {
              lTable.put(key_label,key_value);
            }

            // Copied from every section, matching or not, so the last BMJBV entry in the file
            // wins.
            if (key_label.equals("BMJBV")) {
              bldStrOut[0] = key_value;
            }
          }
        }
      }
    }
    finally {
      breader.close();
    }

    // A matching section without "@" is reported the same as a missing file.
    if (!lTable.containsKey("@")) {
      return 6;
    }

    licStrOut[0] = lTable.get("@");
    // Get first license key and decode it

    lic[0] = getBytes(licStrOut[0] + "\0");

    // Decoding is in place; a zero first byte afterwards means the license did not decode. Byte 5
    // is the class byte read by every LIC_CLASS_* check.
    decodeLicense(lic[0], 0);

    if (lic[0][0] == 0) {
      return 7;
    }

    if (!LIC_CLASS_VALID(lic[0][5])) {
      return 10;
    }

    // A valid embedded runtime key returns 0 before the activation, version and expiration checks.
    if (lTable!= null && lTable.containsKey("RTK") && 
        0 == verifyRuntimeKey( timestampOnly, null, lTable.get("RTK"))) {
      return 0;
    }

    if (LIC_CLASS_NOACTIVATION(lic[0][5])) {
      mach[0] = '*'; mach[1] = 0;
    }
    else {
      // Get this system's node-specific info
      mach = getBytes(LIC_GETNODEID());
    }

    // See if this node is registered for use with this product
    byte[] ver_sig = null;
    try {
      // Find the correct activation key
      String identifier = getString(mach, 0, 8);
      if (identifier.charAt(0) == '*') {
        identifier = "*";
      }

      String key_value = null;
      if (lTable != null) {
        key_value = lTable.get(identifier);
      }

      if (key_value == null) {
        return 8;
      }
      else {
        ver_sig = getBytes(key_value + "\0");
      }
    } 
    catch (Exception e) {
      return 8;
    }

    // Validate the version portion of the license
    if (mach[0] == '*') {
      ret = LIC_VERSIG(lic[0], null, ver_sig, key);
    }
    else {
      ret = LIC_VERSIG(lic[0], mach, ver_sig, key);
    }

    // Version and build-date failures return their own codes, so only a signature failure reaches
    // the 8 below.
    if (ret == 0) {
      ret = LIC_CHECK_DTKEY_VERSION(lic[0],PROD_VER_MAJ);
      if (ret != 0) return ret;
    }

    if (ret == 0) {
      ret = LIC_CHECK_DTKEY_BLDDATE(lic[0],PROD_VER_INT);
      if (ret != 0) return ret;
    }

    if (ret != 0)
    {
      return 8;
    }

    // Check for the product expiration
    return LIC_CHECK_EXPIRATION(lic[0]);
  }

  /**
   * Runs readLicenseEntry once; for a single-control license whose control number differs from
   * timestampOnly, reads again from the subsection regPath\timestampOnly, overwriting licStrOut
   * and lic. E.g. bytes '0','7' give 7, so timestampOnly 7 passes at once while 12 reads
   * regPath\12. A 5 from that second read returns the first read's 0; otherwise the second entry
   * must be single-control (else 10) and match (else 11).
   */
  private static int checkLicenseWithControl(String regPath, byte[] key, int timestampOnly, String[] licStrOut, byte[][] lic, String[] bldStrOut) throws IOException {
    int ret = readLicenseEntry(regPath, key, timestampOnly, licStrOut, lic, bldStrOut);
    if (ret != 0) {
      return ret;
    }
    if (lic[0] == null) {
      return ret;
    }
    if (!LIC_CLASS_SINGLECONTROL(lic[0][5])) {
      return ret;
    }
    // bytes 6 and 7 of a single-control license hold its two-digit control number
    if (timestampOnly == 10 * (lic[0][6] - 48) + lic[0][7] - 48) {
      return 0;
    }
    int firstRet = ret;
    int controlRet = readLicenseEntry(regPath + "\\" + timestampOnly, key, timestampOnly, licStrOut, lic, bldStrOut);
    if (controlRet != 0) {
      if (controlRet == 5) {
        return firstRet;
      }
      return controlRet;
    }
    if (!LIC_CLASS_SINGLECONTROL(lic[0][5])) {
      return 10;
    }
    if (timestampOnly != 10 * (lic[0][6] - 48) + lic[0][7] - 48) {
      return 11;
    }
    return 0;
  }

  /**
   * Checks the installed license and throws if it is not valid.
   *
   * @param errCode  receives the status code of the license check.
   */
  public static String checkMachineKey(int timestampOnly, Class who, int[] errCode) throws Exception {
      return checkMachineKey(timestampOnly, who, errCode, new String[1], true);
  }  

  /**
   * Maps any nonzero status to a thrown message. On success with want_runtime_key false it returns
   * the license string, or a days-left text for expiring licenses; with true it returns null for
   * expiring or non-embeddable licenses and otherwise a 128-character runtime key.
   */
  public static String checkMachineKey(int timestampOnly, Class who, int[] errCode, 
        String[] licstr, boolean want_runtime_key ) throws Exception {

    String errMsg = "";
    if (who!=null) {
      errMsg = PROD_VER_STR +" (" + who.getName() + " bean)" + ". ";
    }else{
      errMsg = PROD_VER_STR + ". ";
    }

    byte[] key = new byte[16];
    fillKeyPartA(key);

    byte[][] lic = new byte[1][];
    String[] existVarsLogic = new String[1];

    errCode[0] = checkLicenseWithControl(
          "SOFTWARE\\nsoftware\\RT\\BMJBV",
          key, timestampOnly, licstr, lic, existVarsLogic);

    // Status 8 on an expiring license is cleared when the App Engine URLFetchService class loads;
    // Class.forName throws when the class is absent, and the empty catch then leaves the status as
    // it was.
    if (errCode[0] == 8 && 
        LIC_CLASS_EXPIRING(lic[0][5])) {
        try {
            Class appEngineChk = Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
            if (appEngineChk != null) 
                errCode[0] = 0;
        }
        catch (Exception e) {
        }
    }

    if (errCode[0] != 0) {
      switch (errCode[0]) {
        case 8:
          errMsg += "This system contains a license for " + PROD_VER_STR + " that has been installed but not activated.  " 
              +"You must run setup in order to activate the license on this system";
          break;
        case 9:
          errMsg += "This system contains a trial license for " + PROD_VER_STR + " that has expired.  " 
              + "Please visit www.vendor.example or email support@vendor.example for information on purchasing a license " 
              + "or extending your trial";
          break;
        case 14:
          int bldnum = LIC_DATE_TO_BUILD_NUM(lic[0]);
          errMsg += "This system contains a license for " + PROD_VER_STR + " that is only valid for use with builds "+bldnum+
                              " and earlier, but the current build is " +PROD_VER_INT +
                              ". Please visit www.vendor.example or email support@vendor.example for more information";
          break;
        default:
          errMsg += "Could not find a valid license for using " + PROD_VER_STR + " on this system.  " 
              +"To obtain a trial license, please visit www.vendor.example or email support@vendor.example";
          break;
      }
      // E.g. status 6 gives 'G' and status 8 gives 'I'.
      char vMaj = (char)('A'+errCode[0]);

      errMsg += " [code: "+vMaj+", nodeid: "+LIC_GETNODEID()+"].";

      throw new RuntimeException(errMsg);
    }
    else
    {
      if (!want_runtime_key) {
        if (LIC_CLASS_EXPIRING(lic[0][5])) {
            return "EXPIRING TRIAL" + " [" + LIC_DAYS_TO_EXPIRATION(lic[0]) + " DAYS LEFT]";
        }
        else {
            return licstr[0];
        }
      }

      // Only non-expiring, embeddable licenses yield a runtime key

      if (LIC_CLASS_EXPIRING(lic[0][5])) {

        return null;
      }

      if (!LIC_CLASS_EMBEDDABLE(lic[0][5])) {
        
        return null;
      }
      byte[] key2 = new byte[16];
      fillKeyPartB(key2);
      byte[] rtkey = new byte[129];
      // The license text is padded with spaces and NUL-terminated before the key is built; only
      // the first 128 of the 129 output bytes are returned.
      byte[] lb = getBytes(licstr[0] + "                                           \0");
      LIC_MAKE_RTKEY(rtkey, lb, key2);
      return getString(rtkey, 0, 128);
    }

  }


}
