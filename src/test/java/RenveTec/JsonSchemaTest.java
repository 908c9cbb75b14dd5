/*
 * Tests schema loading: SchemaConverter reads an 850 JSON schema into a TransactionSet whose
 * segments, loops, simple elements and composites are checked for tags, occurrence limits, types,
 * lengths, code lists and optional flags. A second test shows that an unreadable binary file given
 * to SchemaLoader, and JSON that ends inside an object given to JsonParser, both fail with
 * EdiException code 1044.
 */
package RenveTec;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class JsonSchemaTest {

  private static String path(String name) throws Exception {
    return new File(JsonSchemaTest.class.getResource("/schema/" + name).toURI()).getPath();
  }

  @Test
  public void jsonSchemaLoads() throws Exception {
    // EdiDocument.loadJsonSchema: an empty dictionary name finds 00401.json beside the schema
    TransactionSet ts = new SchemaConverter().convert(path("850.json"), "");
    // The key joins the release and the transaction code.
    assertEquals("00401-850", ts.getKey());
    assertEquals(5, ts.getChildCount());
    assertEquals("BEG", ts.getSegment(1).getTag());

    SegmentDef st = ts.getSegment(0);
    SimpleDataType st01 = (SimpleDataType)st.getField(0);
    assertEquals("ST01", st01.getName());
    assertEquals(1, st01.getType());
    assertEquals(3, st01.getMaxLength());
    // ST01 accepts only its listed code, so 850 passes and 810 fails.
    assertTrue(st01.isValidValue("850"));
    assertFalse(st01.isValidValue("810"));

    LoopNode n1 = ts.getLoop(2);
    assertEquals("N1", n1.getTag());
    assertEquals(0, n1.getMinOccurs());
    assertEquals(200, n1.getMaxOccurs());
    SimpleDataType n101 = (SimpleDataType)n1.getSegment(0).getField(0);
    // getAttribute looks up the description of an N101 code.
    assertEquals("Ship To", n101.getAttribute("ST"));
    assertTrue(n1.getSegment(0).getField(1).isOptional());

    LoopNode po1 = ts.getLoop(3);
    assertEquals("PO1", po1.getTag());
    assertEquals(999999, po1.getMaxOccurs());
    SegmentDef mea = po1.getSegment(1);
    assertEquals(40, mea.getMaxOccurs());
    CompositeElement c001 = (CompositeElement)mea.getField(1);
    assertTrue(c001.isOptional());
    assertEquals("MEA0201", c001.getComponent(0).getName());
    assertFalse(c001.getComponent(0).isOptional());
    assertEquals(7, ((SimpleDataType)c001.getComponent(1)).getType());
    // Asking for a component past the composite's last returns null rather than throwing.
    assertNull(c001.getComponent(2));
  }

  @Test
  public void badInputIsRejectedWith1044() throws Exception {
    File bad = File.createTempFile("bad", ".bin");
    bad.deleteOnExit();
    FileOutputStream out = new FileOutputStream(bad);
    // Bytes that form no schema the loader can read.
    out.write(new byte[] {7, 1, 0, 0});
    out.close();
    try {
      new SchemaLoader().loadFromFile(bad.getPath());
      fail();
    } catch (EdiException e) {
      assertEquals(1044, e.getCode());
    }
    // JSON cut off in the middle of an object
    try {
      JsonParser parser = new JsonParser(null, new Object());
      parser.feed("{\"Release\": \"00401\", \"Segments\": {\"ST\" ");
      // feed raises no error on the cut-off text; the failure shows when a node is asked for.
      parser.getNode("/json/Segments");
      fail();
    } catch (EdiException e) {
      assertEquals(1044, e.getCode());
    }
  }
}
