package RenveTec;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Licence primitives under LicenseChecker. This project holds no signing keys and no licence
 * decoder, so nothing here can be shown to be validly signed: every licence and every runtime key
 * is refused, and the check stays in force. No function returns 5, which the control-subsection
 * lookup would take as acceptance.
 */
public class LicenseBase {
  /** Code for "not validly signed or activated"; the check functions below all return it. */
  static final int NOT_VALID = 8;

  /**
   * A stable id of this machine: 8 hex digits of a hash of the first non-loopback hardware
   * address, or of the host name when there is none.
   */
  public static String LIC_GETNODEID() {
    // Stays null until an interface that is not loopback gives a hardware address; the loop stops
    // at the first one.
    String id = null;
    try {
      Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
      // getNetworkInterfaces can return null when the machine has no interfaces, so e is checked
      // before use.
      while (id == null && e != null && e.hasMoreElements()) {
        NetworkInterface ni = e.nextElement();
        byte[] hw = ni.isLoopback() ? null : ni.getHardwareAddress();
        if (hw != null && hw.length > 0) {
          // Only the text form of the bytes is hashed below, so the same address always gives the
          // same id.
          id = Arrays.toString(hw);
        }
      }
    } catch (Exception e) {
    }
    // The host name is used when no interface gave an address or the enumeration threw.
    try {
      if (id == null) {
        id = InetAddress.getLocalHost().getHostName();
      }
    } catch (Exception e) {
    }
    // String.valueOf turns a null id into "null", so hashing never throws. %08X pads to 8 digits,
    // so 0x1F gives "0000001F", and a negative hash prints as its 32-bit two's complement.
    return String.format("%08X", String.valueOf(id).hashCode());
  }

  /** One byte per char, so a "\0" terminator survives. */
  static byte[] getBytes(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * This is the inverse of getBytes: each byte maps back to the char of the same value, so a round
   * trip keeps every byte.
   */
  static String getString(byte[] b, int off, int len) {
    return new String(b, off, len, StandardCharsets.ISO_8859_1);
  }

  /** Leaves the bytes as they are. */
  static void scrambleKey(byte[] buf, byte a, byte b) {
  }

  /** Leaves the bytes as they are: nothing is decoded. */
  static void decodeLicense(byte[] lic, int off) {
  }

  /** An undecoded licence has no readable class, so no class byte is valid. */
  static boolean LIC_CLASS_VALID(byte cls) {
    return false;
  }

  static boolean LIC_CLASS_NOACTIVATION(byte cls) {
    return false;
  }

  static boolean LIC_CLASS_SINGLECONTROL(byte cls) {
    return false;
  }

  static boolean LIC_CLASS_EXPIRING(byte cls) {
    return false;
  }

  static boolean LIC_CLASS_EMBEDDABLE(byte cls) {
    return false;
  }

  /**
   * Always NOT_VALID, whatever the arguments, so no signature is accepted.
   */
  static int LIC_VERSIG(byte[] lic, byte[] mach, byte[] verSig, byte[] key) {
    return NOT_VALID;
  }

  /**
   * Always NOT_VALID for any key and control, so no runtime key is accepted.
   */
  static int LIC_VERIFY_RTKEY(byte[] rtkey, byte[] key, int ctl) {
    return NOT_VALID;
  }

  static int LIC_CHECK_DTKEY_VERSION(byte[] lic, char maj) {
    return NOT_VALID;
  }

  static int LIC_CHECK_DTKEY_BLDDATE(byte[] lic, int build) {
    return NOT_VALID;
  }

  static int LIC_CHECK_EXPIRATION(byte[] lic) {
    return NOT_VALID;
  }

  static int LIC_CHECK_RTKEY_VERSION(byte[] rtkey, char maj) {
    return NOT_VALID;
  }

  static int LIC_CHECK_RTKEY_BLDDATE(byte[] rtkey, int build) {
    return NOT_VALID;
  }

  /** Used in messages only. */
  static int LIC_DATE_TO_BUILD_NUM(byte[] key) {
    return 0;
  }

  /** Used in messages only. */
  static int LIC_DAYS_TO_EXPIRATION(byte[] lic) {
    return 0;
  }

  /** Writes no key. */
  static void LIC_MAKE_RTKEY(byte[] out, byte[] lic, byte[] key) {
  }
}
