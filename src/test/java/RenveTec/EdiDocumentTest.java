/*
 * Checks that schema files load into TransactionSet trees through EdiDocument, with format codes 1
 * to 6 for compiled, XSD, SEF, .py, .Config and JSON schema files and 0 for detection. Trees are
 * compared as the one-line text that dump makes from toXml, so two loads agree only when names,
 * attribute values and child order all match. Inputs come from test resources on the classpath,
 * and compiled or altered copies are written to temporary files and directories. Rejected loads
 * are checked by EdiException code 1044.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.X12reader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;

public class EdiDocumentTest {

  /**
   * The resource must exist on the classpath; otherwise getResource gives null and the call
   * throws.
   */
  private static String path(String name) throws Exception {
    return new File(EdiDocumentTest.class.getResource("/" + name).toURI()).getPath();
  }

  /** name, attributes and children of a schema tree, as one line. */
  private static String dump(XmlElement node) {
    StringBuffer buf = new StringBuffer("<" + node.getName());
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute att = (XmlAttribute)node.attributes.get(i);
      // Each NUL in an attribute value is shown as '|' so the dumped line stays readable in an
      // assertion message.
      buf.append(' ').append(att.getName()).append('=').append(att.getValue().replace('\0', '|'));
    }
    buf.append('>');
    // Children are walked through the sibling links that addChild sets.
    for (XmlElement child = node.getFirstChild(); child != null; child = child.getNextSibling())
      buf.append(dump(child));
    // Each element is closed by "</>", which keeps the nesting without repeating the name.
    return buf.append("</>").toString();
  }

  /**
   * Fails the test unless the file holds exactly one transaction set.
   */
  private static TransactionSet load(String file, int format) {
    EdiDocument doc = new EdiDocument();
    doc.loadFile(file, format);
    assertEquals(1, doc.getTransactionSets().size());
    return (TransactionSet)doc.getTransactionSets().get(0);
  }

  /**
   * A load that succeeds fails the test, and the message names the format that got through.
   */
  private static void assert1044(EdiDocument doc, InputStream in, int format) {
    try {
      doc.loadStream(in, format);
      fail("format " + format);
    } catch (EdiException e) {
      assertEquals(1044, e.getCode());
    }
  }

  @Test
  public void xsdLoadsAndItsCompiledFormLoadsBackWithTheSameTree() throws Exception {
    String xsd = path("xsd/X12_00401_850.xsd");
    EdiDocument doc = new EdiDocument();
    doc.loadFile(xsd, 2);
    TransactionSet ts = (TransactionSet)doc.getTransactionSets().get(0);
    // The key is the version and the transaction type joined by a hyphen.
    assertEquals("00401-850", ts.getKey());
    assertTrue(((SimpleDataType)ts.getSegment(0).getField(0)).isValidValue("850"));   // ST by ref
    assertFalse(((SimpleDataType)ts.getSegment(0).getField(0)).isValidValue("810"));
    SimpleDataType beg01 = (SimpleDataType)ts.getSegment(1).getField(0);               // named type
    assertEquals(1, beg01.getType());
    assertEquals(2, beg01.getMaxLength());
    assertTrue(beg01.isValidValue("05"));
    SimpleDataType beg05 = (SimpleDataType)ts.getSegment(1).getField(1);               // inline, xs:date
    assertEquals(5, beg05.getType());
    assertEquals(8, beg05.getMinLength());
    assertTrue(beg05.isOptional());
    SegmentDef mea = ts.getSegment(2);
    assertEquals(-1, mea.getMaxOccurs());
    assertEquals(7, ((SimpleDataType)mea.getField(0)).getType());
    CompositeElement c001 = (CompositeElement)mea.getField(1);
    assertTrue(c001.isOptional());
    assertEquals(4, ((SimpleDataType)c001.getComponent(1)).getType());
    // Index 3 holds a group rather than a segment; its first member is the N1 loop and its second
    // the REF segment.
    assertTrue(ts.isGroupAt(3));                                                       // xs:choice
    GroupNode choice = ts.getGroup(3);
    assertEquals(0, choice.getMinOccurs());
    assertEquals("N1", choice.getLoop(0).getTag());
    assertEquals(200, choice.getLoop(0).getMaxOccurs());
    assertEquals("REF", choice.getSegment(1).getTag());
    assertEquals(3, ((SimpleDataType)choice.getSegment(1).getField(0)).getMaxLength());

    X12Format format = new X12Format();
    format.setVersion("00401");
    // The same instance that was loaded is returned, not a copy.
    assertSame(ts, doc.findTransactionSet(format, "850"));

    // compileSchema, as the bean runs it
    File compiled = File.createTempFile("850", ".bin");
    compiled.deleteOnExit();
    // The XSD is compiled into the temporary file; loading that file with format 1 must give the
    // same dump as the XSD tree.
    new EdiParser(new X12reader(), new Object()).convert(xsd, compiled.getPath());
    assertEquals(dump(ts.toXml()), dump(load(compiled.getPath(), 1).toXml()));
    doc = new EdiDocument();
    // One document takes several loads: the compiled stream and then the XSD stream give two
    // transaction sets, and both must match the first tree.
    doc.loadStream(new FileInputStream(compiled), 1);
    doc.loadStream(new FileInputStream(xsd), 2);
    assertEquals(dump(ts.toXml()), dump(((TransactionSet)doc.getTransactionSets().get(0)).toXml()));
    assertEquals(dump(ts.toXml()), dump(((TransactionSet)doc.getTransactionSets().get(1)).toXml()));
  }

  @Test
  public void altovaConfigLoadsWithSegmentsAndCodelist() throws Exception {
    TransactionSet ts = load(path("altova/850.Config"), 5);
    assertEquals("00401-850", ts.getKey());
    SimpleDataType beg01 = (SimpleDataType)ts.getSegment(0).getField(0);
    assertEquals("BEG01", beg01.getName());
    assertEquals("F353", beg01.getId());
    assertEquals(3, beg01.getType());
    assertTrue(beg01.isValidValue("05"));
    assertFalse(beg01.isValidValue("07"));
    SimpleDataType beg02 = (SimpleDataType)ts.getSegment(0).getField(1);
    assertEquals(5, beg02.getType());
    assertEquals(8, beg02.getMinLength());
    assertTrue(beg02.isOptional());
    LoopNode n1 = ts.getLoop(1);
    assertEquals("N1", n1.getTag());
    assertEquals(0, n1.getMinOccurs());
    assertEquals(200, n1.getMaxOccurs());
    assertEquals(3, ((SimpleDataType)n1.getSegment(0).getField(0)).getMaxLength());
    assertEquals(-1, n1.getSegment(1).getMaxOccurs());
    CompositeElement c001 = (CompositeElement)n1.getSegment(1).getField(1);
    assertEquals("MEA02", c001.getName());
    assertTrue(c001.isOptional());
    // A component's name is the composite's name followed by a two-digit position, so MEA02 gives
    // MEA0201.
    assertEquals("MEA0201", c001.getComponent(0).getName());
    assertEquals(7, ((SimpleDataType)c001.getComponent(1)).getType());
    assertTrue(c001.getComponent(1).isOptional());
  }

  @Test
  public void automaticDetectionPicksTheLoaderOfEachFileKind() throws Exception {
    // A compiled file is known by its header, whatever its name.
    File compiled = File.createTempFile("compiled", ".xsd");
    compiled.deleteOnExit();
    new EdiParser(new X12reader(), new Object()).convert(path("xsd/X12_00401_850.xsd"), compiled.getPath());
    String[] files = { compiled.getPath(), path("xsd/X12_00401_850.xsd"), path("sef/850.sef"),
        path("bots/850004010.py"), path("altova/850.Config"), path("schema/850.json") };
    // Each file is loaded once with its own format and once with 0; both documents must hold the
    // same number of sets, with equal dumps.
    for (int format = 1; format <= 6; format++) {
      EdiDocument doc = new EdiDocument(), auto = new EdiDocument();
      doc.loadFile(files[format - 1], format);
      auto.loadFile(files[format - 1], 0);
      assertEquals(doc.getTransactionSets().size(), auto.getTransactionSets().size());
      for (int i = 0; i < doc.getTransactionSets().size(); i++)
        assertEquals(dump(((TransactionSet)doc.getTransactionSets().get(i)).toXml()),
            dump(((TransactionSet)auto.getTransactionSets().get(i)).toXml()));
    }

    File old = File.createTempFile("old", ".bin");
    old.deleteOnExit();
    FileOutputStream out = new FileOutputStream(old);
    out.write(new byte[] {7, 1, 0, 0});
    out.close();
    // Detection must reject this four-byte file with 1044 rather than load it.
    try {
      new EdiDocument().loadFile(old.getPath(), 0);
      fail();
    } catch (EdiException e) {
      assertEquals(1044, e.getCode());
    }
  }

  @Test
  public void streamsOfOtherFormatsAndUnknownRootsAreRejected() throws Exception {
    EdiDocument doc = new EdiDocument();
    // An empty stream is enough to get 1044 for detection and for formats 4 to 7, while formats 1
    // to 3 load from streams elsewhere in these tests.
    for (int format : new int[] {0, 4, 5, 6, 7})
      assert1044(doc, new ByteArrayInputStream(new byte[0]), format);
    doc.setRootElement("X12_00401_810");
    // The 850 XSD has no root named for an 810, so the load fails and adds no transaction set.
    assert1044(doc, new FileInputStream(path("xsd/X12_00401_850.xsd")), 2);
    assertEquals(0, doc.getTransactionSets().size());

    // A root whose name gives no version and type is keyed by the schema settings.
    doc.setRootElement("ST");
    doc.setSchemaVersion("004010");
    doc.setSchemaType("850");
    doc.loadFile(path("xsd/X12_00401_850.xsd"), 2);
    X12Format format = new X12Format();
    format.setVersion("00401");
    // The lookup by version 00401 and type 850 finds the set rooted at ST, so the six-digit
    // setting 004010 is matched by the five-digit version.
    assertEquals("ST", doc.findTransactionSet(format, "850").getName());
  }

  /** copies the Altova resource into dir with every tag written as x:Tag. */
  private static void prefixed(String name, File dir) throws Exception {
    String xml = new String(java.nio.file.Files.readAllBytes(new File(path("altova/" + name)).toPath()), "UTF-8");
    // A tag such as <Segment becomes <x:Segment and </Data becomes </x:Data, while <? and <! are
    // left alone; only the first prefixed tag gets the xmlns:x declaration, which covers the whole
    // file.
    xml = xml.replaceAll("<(/?)(\\w)", "<$1x:$2").replaceFirst("(<x:\\w+)", "$1 xmlns:x=\"urn:x\"");
    java.nio.file.Files.write(new File(dir, name).toPath(), xml.getBytes("UTF-8"));
  }

  @Test
  public void jsonFieldsKeepTheirDescription() throws Exception {
    File dict = File.createTempFile("00401", ".json");
    dict.deleteOnExit();
    String json = new String(java.nio.file.Files.readAllBytes(new File(path("schema/00401.json")).toPath()), "UTF-8");
    // Desc entries are inserted right after the ids 143 and C001, so this relies on that exact
    // spacing and key order in the resource.
    json = json.replace("{ \"Id\": \"143\",", "{ \"Id\": \"143\", \"Desc\": \"Transaction Set Identifier Code\",")
        .replace("{ \"Id\": \"C001\",", "{ \"Id\": \"C001\", \"Desc\": \"Composite Unit of Measure\",");
    java.nio.file.Files.write(dict.toPath(), json.getBytes("UTF-8"));
    // The transaction file and the dictionary file together give one TransactionSet.
    TransactionSet ts = new SchemaConverter().convert(path("schema/850.json"), dict.getPath());
    SchemaComponent st01 = ts.getSegment(0).getField(0);
    assertEquals("Transaction Set Identifier Code", st01.getDescription());
    assertEquals("143", st01.getId());
    SchemaComponent c001 = ts.getLoop(3).getSegment(1).getField(1);
    assertEquals("Composite Unit of Measure", c001.getDescription());
    assertEquals("C001", c001.getId());
  }

  @Test
  public void fileNameLookupFindsTheSchemaOfThatFile() throws Exception {
    EdiDocument doc = new EdiDocument();
    doc.loadFile(path("sef/850.sef"), 3);                      // two transaction sets
    // Loading the same file again through a stream adds its sets a second time, before a third
    // file adds the ORD set.
    doc.loadStream(new FileInputStream(path("sef/850.sef")), 3);
    doc.loadFile(path("standards/01_ord.sef"), 3);
    FixedLengthFormat format = new FixedLengthFormat();
    format.setVersion("01");
    // Version 01 and type ORD must find the set from 01_ord.sef among those of the other two
    // loads.
    assertEquals("ORD", doc.findTransactionSet(format, "ORD").getDocType());
  }

  @Test
  public void unnamedCompositeInASegmentKeepsItsParent() throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("altova").toFile();
    for (String name : new String[] {"850.Config", "850.Codelist"})
      java.nio.file.Files.copy(new File(path("altova/" + name)).toPath(), new File(dir, name).toPath());
    String seg = new String(java.nio.file.Files.readAllBytes(new File(path("altova/850.Segment")).toPath()), "UTF-8");
    // The C001 reference gets an inline Data child and is followed by a new F98 element.
    seg = seg.replace("<Composite ref=\"C001\" minOccurs=\"0\"/>",
        "<Composite ref=\"C001\" minOccurs=\"0\"><Data ref=\"F353\"/></Composite><Data ref=\"F98\" minOccurs=\"0\"/>");
    java.nio.file.Files.write(new File(dir, "850.Segment").toPath(), seg.getBytes("UTF-8"));
    SegmentDef mea = load(new File(dir, "850.Config").getPath(), 5).getLoop(1).getSegment(1);
    // The inline F353 must stay inside the composite, so MEA ends with three fields: C001 second
    // and F98 third.
    assertEquals(3, mea.getFieldCount());
    assertEquals("C001", mea.getField(1).getId());
    assertEquals("F98", mea.getField(2).getId());
  }

  @Test
  public void altovaFilesWithNamespacePrefixesLoad() throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("altova").toFile();
    // The Config file is loaded together with the Segment and Codelist files in its directory, so
    // all three are copied as prefixed versions.
    for (String name : new String[] {"850.Config", "850.Segment", "850.Codelist"})
      prefixed(name, dir);
    // The prefixed copies must give the same tree as the originals, so the loader has to treat
    // x:Segment the same as Segment.
    assertEquals(dump(load(path("altova/850.Config"), 5).toXml()),
        dump(load(new File(dir, "850.Config").getPath(), 5).toXml()));
  }
}
