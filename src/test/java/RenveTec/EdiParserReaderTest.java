/*
 * Tests the reader engine EdiParser wrapped around an X12reader bean, whose listener Recorder
 * turns each event into a short string in log so a test can compare whole event sequences.
 * Recorder also reads failOnSegment, schemaOnResolve and schemaLevel, so a test can make the
 * segment handler throw or load a schema from inside resolveSchema, before that transaction's
 * segments arrive. Input reaches the engine as chunks, a stream or a file. After parse, the tests
 * query the built document with XPath calls and element lists, and check the codes carried by
 * EdiException.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.*;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The X12reader's engine, driven as the bean drives it, with the bean as its event sink.
 */
public class EdiParserReaderTest {
  /**
   * Event strings in arrival order, written by every Recorder callback and read by the assertions
   * directly or through events.
   */
  private final List<String> log = new ArrayList<String>();
  private boolean failOnSegment;
  private String schemaOnResolve;
  /**
   * Passed to setSchemaFormat inside resolveSchema, and read only when schemaOnResolve is
   * non-null.
   */
  private int schemaLevel = X12reader.schemaSEF;
  private final EdiParser engine;

  /**
   * JUnit builds a new instance for each test, so log, the flags and the engine start fresh every
   * time.
   */
  public EdiParserReaderTest() throws Exception {
    X12reader reader = new X12reader();
    reader.addX12readerEventListener(new Recorder());
    engine = new EdiParser(reader, new Object());
  }

  private static String path(String name) {
    // Uses getPath of a classpath URL, so the resources under /reader must be plain files on disk.
    return EdiParserReaderTest.class.getResource("/reader/" + name).getPath();
  }

  private static String text(String name) throws Exception {
    // Decodes the resource as ASCII, so one character is one byte and the indexOf offsets used for
    // cutting chunks line up with the input.
    return new String(Files.readAllBytes(Paths.get(path(name))), "ASCII");
  }

  /**
   * Each chunk is set and parsed at once; the engine keeps its position between calls, which is
   * what lets one document arrive in pieces.
   */
  private void feed(String chunk) {
    engine.setInputString(chunk);
    engine.parse();
  }

  /**
   * Keeps the log entries that start with any given prefix, in log order; an entry matching two
   * prefixes is added twice, and no prefixes gives an empty list.
   */
  private List<String> events(String... prefixes) {
    List<String> out = new ArrayList<String>();
    for (String e : log)
      for (String p : prefixes)
        if (e.startsWith(p))
          out.add(e);
    return out;
  }

  @Test
  public void parsesChunkedInputIntoEnvelopeEvents() throws Exception {
    String doc = text("850.x12");
    // st is where the transaction header begins; cut is three characters past the start of
    // "N1*ST", just after "N1*", so the second chunk ends in the middle of a segment.
    int st = doc.indexOf("ST*"), cut = doc.indexOf("N1*ST") + 3;
    engine.setMode(X12reader.bdNone);
    feed(doc.substring(0, st));
    // After the first chunk only ISA and GS have been read, so the current node is still the group
    // header.
    assertEquals(X12reader.stFunctionalGroupHeader, engine.getCurrentType());
    feed(doc.substring(st, cut));
    feed(doc.substring(cut));
    // The mid-segment cut leaves no trace: the sequence is that of a single parse, and SE reports
    // its count of 6.
    assertEquals(Arrays.asList("startInterchange ISA 000000001", "startFunctionalGroup GS 1",
        "resolveSchema 850 004010", "startTransaction ST 0001 850", "segment BEG", "segment N1", "segment N3",
        "segment N1", "endTransaction SE 0001 6", "endFunctionalGroup GE 1 1", "endInterchange IEA 000000001"), log);
    // IEA has been read, so checkComplete returns without throwing here.
    engine.checkComplete();
  }

  @Test
  public void aSchemaLoadedOnResolveDrivesLoopsAndValidation() throws Exception {
    schemaOnResolve = path("850.sef");
    // The lengthened BEG01 and the N1 stripped of its name are the two faults behind the warnings
    // expected below.
    byte[] doc = text("850.x12").replace("BEG*00*", "BEG*000*").replace("BILL TO", "").getBytes("ASCII");
    engine.config("AllowTrailingSeparator=false");
    engine.setInputStream(new ByteArrayInputStream(doc));
    engine.parse();
    // Loop events exist only because a schema was loaded in resolveSchema; a segment inside a loop
    // is logged with the loop name after a slash.
    assertEquals(Arrays.asList("resolveSchema 850 004010", "startLoop N1", "segment N1/N1", "segment N3/N1",
        "endLoop", "startLoop N1", "segment N1/N1", "endLoop"), events("resolveSchema", "startLoop", "endLoop", "segment N"));
    assertEquals(Arrays.asList("warning 11 BEG", "warning 14 N1"), events("warning"));
    // The stream was used up by the first parse, so the same bytes are set again before the strict
    // run, which now fails with 1099 instead of only warning.
    engine.config("StrictSchemaValidation=Fail");
    engine.setInputStream(new ByteArrayInputStream(doc));
    try {
      engine.parse();
      fail();
    } catch (EdiException e) {
      assertEquals(1099, e.getCode());
    }
  }

  @Test
  public void aLoopInsideAnXsdChoiceIsEnteredToo() throws Exception {
    schemaOnResolve = EdiParserReaderTest.class.getResource("/xsd/X12_00401_850.xsd").getPath();
    schemaLevel = X12reader.schemaBizTalk;
    engine.setInputFile(path("850.x12"));
    engine.parse();
    // The XSD puts N1Loop1 inside a choice that is reported as a loop with an empty name; only the
    // first N1 is entered, and the later N3 and N1 carry no loop name.
    assertEquals(Arrays.asList("startLoop ", "startLoop N1Loop1", "segment N1/N1Loop1", "endLoop", "endLoop", "segment N3",
        "segment N1"), events("startLoop", "endLoop", "segment N"));
  }

  @Test
  public void navigatesTheDomByXPath() throws Exception {
    engine.setInputFile(path("850.x12"));
    engine.parse();
    // last() selects the second of the two N1 segments in the transaction.
    engine.setXPath("/IX/FG/TX/N1[last()]");
    assertEquals("N1", engine.getCurrentValue());
    assertEquals(X12reader.stTransactionSegment, engine.getCurrentType());
    // For a transaction segment the current data is the transaction code.
    assertEquals("850", engine.getCurrentData());
    EDIElementList elements = new EDIElementList(engine.getCurrentNodes(), true);
    assertEquals("BT", elements.get(0).getValue());
    assertEquals("BILL TO", elements.get(1).getValue());
    // A relative path is resolved from the N1 just selected.
    engine.setXPath("../N1[1]");
    assertEquals("ST", new EDIElementList(engine.getCurrentNodes(), true).get(0).getValue());
    engine.setXPath("/IX/FG/TX");
    assertEquals("TX", engine.getCurrentElementName());
    assertEquals(X12reader.stTransaction, engine.getCurrentType());
    assertEquals(4, engine.getCurrentChildCount());
    // isValidPath accepts the segment tags as well as the IX/FG/TX names.
    assertTrue(engine.isValidPath("/ISA/GS/ST/BEG"));
    // A path to an absent segment returns false here, while setXPath to the same path throws 1012.
    assertFalse(engine.isValidPath("/IX/FG/TX/REF"));
    EdiParser other = new EdiParser(new X12reader(), new Object());
    // ISA11 becomes ^ with version 00501, making ^ the repetition separator; with > as component
    // separator, the N3 element gets components 1 and A in its first repeat and "2 MAIN ST" as its
    // second.
    other.setInputString(text("850.x12").replace("*U*00401*", "*^*00501*").replace("N3*1 MAIN ST", "N3*1>A^2 MAIN ST"));
    other.parse();
    other.setXPath("/IX/FG/TX/N3");
    EDIElement street = new EDIElementList(other.getCurrentNodes(), true).get(0);
    // Component index 1 is the second component of the first repeat, "A".
    street.setComponentIndex(1);
    assertEquals("A", street.getComponentValue());
    street.setRepeatIndex(1);
    assertEquals("2 MAIN ST", street.getValue());
  }

  @Test
  public void rejectsAnInvalidXPathAndAnIncompleteDocument() throws Exception {
    String doc = text("850.x12");
    // The input stops before SE, so the transaction, group and interchange stay open and
    // checkComplete throws 1015.
    feed(doc.substring(0, doc.indexOf("SE*")));
    try {
      engine.checkComplete();
      fail();
    } catch (EdiException e) {
      assertEquals(1015, e.getCode());
    }
    // A successful move to the root first, so the failure below is judged from a valid position.
    engine.setXPath("/");
    try {
      engine.setXPath("/IX/FG/TX/REF");
      fail();
    } catch (EdiException e) {
      assertEquals(1012, e.getCode());
    }
  }

  @Test
  public void aFailingListenerStopsTheParseWithAnError() throws Exception {
    // The exception thrown by the segment handler is turned into an error event with code -1 and
    // then raised from parse.
    failOnSegment = true;
    engine.setInputString(text("850.x12"));
    try {
      engine.parse();
      fail();
    } catch (EdiException e) {
      assertEquals(-1, e.getCode());
    }
    // No segment entry is logged because the handler throws before log.add.
    assertEquals(Arrays.asList("error -1 External application error: boom"), events("error", "segment"));
  }

  private class Recorder implements X12readerEventListener {
    public void startInterchange(X12readerStartInterchangeEvent e) { log.add("startInterchange " + e.tag + " " + e.controlNumber); }
    public void startFunctionalGroup(X12readerStartFunctionalGroupEvent e) { log.add("startFunctionalGroup " + e.tag + " " + e.controlNumber); }
    public void startTransaction(X12readerStartTransactionEvent e) { log.add("startTransaction " + e.tag + " " + e.controlNumber + " " + e.code); }
    public void startLoop(X12readerStartLoopEvent e) { log.add("startLoop " + e.name); }
    public void endLoop(X12readerEndLoopEvent e) { log.add("endLoop"); }
    public void endTransaction(X12readerEndTransactionEvent e) { log.add("endTransaction " + e.tag + " " + e.controlNumber + " " + e.count); }
    public void endFunctionalGroup(X12readerEndFunctionalGroupEvent e) { log.add("endFunctionalGroup " + e.tag + " " + e.controlNumber + " " + e.count); }
    public void endInterchange(X12readerEndInterchangeEvent e) { log.add("endInterchange " + e.tag + " " + e.controlNumber); }
    public void resolveSchema(X12readerResolveSchemaEvent e) {
      log.add("resolveSchema " + e.transactionCode + " " + e.standardVersion);
      if (schemaOnResolve != null) {
        // The format is set before loadSchema, and both run inside the callback so the schema
        // covers the transaction now being resolved.
        engine.setSchemaFormat(schemaLevel);
        engine.loadSchema(schemaOnResolve);
      }
    }
    public void warning(X12readerWarningEvent e) { log.add("warning " + e.warnCode + " " + e.segmentTag); }
    public void error(X12readerErrorEvent e) { log.add("error " + e.errorCode + " " + e.description); }
    public void segment(X12readerSegmentEvent e) {
      if (failOnSegment)
        throw new IllegalStateException("boom");
      // A segment outside any loop has an empty loopName and is logged by its tag alone.
      log.add("segment " + e.tag + (e.loopName.length() > 0 ? "/" + e.loopName : ""));
    }
  }

  @Test
  public void aReadOnlyElementListRefusesAddThroughItsIterator() throws Exception {
    engine.setInputFile(path("850.x12"));
    engine.parse();
    engine.setXPath("/IX/FG/TX/N1");
    EDIElementList elements = new EDIElementList(engine.getCurrentNodes(), true);
    try {
      elements.listIterator().add(elements.get(0));
      fail();
    } catch (UnsupportedOperationException e) {
      // The refused add leaves the list at its two N1 segments.
      assertEquals(2, elements.size());
    }
  }

  @Test
  public void attributePredicatesTestPresenceAndEmptyQuotedValues() throws Exception {
    engine.setInputFile(path("850.x12"));
    engine.parse();
    // A bare name tests presence, and a quoted value must match exactly; GS01 here is PO, so the
    // empty-string tests fail with or without @.
    assertTrue(engine.isValidPath("/IX/FG[GS01]"));
    assertFalse(engine.isValidPath("/IX/FG[GS01='']"));
    assertFalse(engine.isValidPath("/IX/FG[@GS01='']"));
    assertTrue(engine.isValidPath("/IX/FG[@GS01='PO']"));
  }
}
