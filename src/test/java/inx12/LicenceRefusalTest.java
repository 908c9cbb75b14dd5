/*
 * Checks that an X12reader with no licence refuses parse and config with a RuntimeException that
 * names the product, the bean and the node id. It also checks that a reader built with an invalid
 * runtime key is refused the same way.
 */
package inx12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import RenveTec.LicenseBase;
import RenveTec.LicenseChecker;
import org.junit.Test;

public class LicenceRefusalTest {
  private static void assertRefused(org.junit.function.ThrowingRunnable op) {
    // assertThrows returns the caught exception, so its message can be checked at both ends.
    RuntimeException e = assertThrows(RuntimeException.class, op);
    assertTrue(e.getMessage(), e.getMessage().startsWith(
        LicenseChecker.PROD_VER_STR + " (inx12.X12reader bean). Could not find a valid license"));
    assertTrue(e.getMessage(), e.getMessage().endsWith(
        "[code: G, nodeid: " + LicenseBase.LIC_GETNODEID() + "]."));
  }

  @Test
  public void parseIsRefusedWithoutLicenceAndWithBogusRuntimeKey() throws Exception {
    X12reader reader = new X12reader();
    reader.setInputData("ISA*00*");
    assertRefused(reader::parse);
    assertRefused(() -> reader.config("NodeID"));
    // The refusals leave the runtime licence of a default-constructed reader empty.
    assertEquals("", reader.getRuntimeLicense());

    X12reader keyed = new X12reader("BOGUS-RUNTIME-KEY");
    assertRefused(keyed::parse);
  }
}
