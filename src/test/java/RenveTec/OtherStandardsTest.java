/*
 * Runs the X12reader engine in its other modes, chosen with config("EDIStandard=N"): EDIFACT (1),
 * TRADACOMS (3), fixed-length records (4) and HL7 (5). A Recorder logs each event as a string, and
 * when schemaOnResolve is set it loads that schema inside resolveSchema. Each test compares the
 * event sequence, with the warning about the synthesized TXE trailer left out, and then reads
 * element values through setXPath, using the generic IX/FG/TX names or the standard's own segment
 * tags.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.*;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The reader's engine switched by config("EDIStandard=N") to its other formats, each parsing a tiny
 * document of its kind with the bean as its event sink.
 */
public class OtherStandardsTest {
  private final List<String> log = new ArrayList<String>();
  /**
   * File name under /standards loaded in resolveSchema; null means no schema.
   */
  private String schemaOnResolve;
  private final EdiParser engine;

  public OtherStandardsTest() throws Exception {
    X12reader reader = new X12reader();
    reader.addX12readerEventListener(new Recorder());
    engine = new EdiParser(reader, new Object());
  }

  /**
   * The standard is set before the input, and a new stream is built from the ASCII bytes of each
   * document.
   */
  private void parse(int standard, String doc) throws Exception {
    engine.config("EDIStandard=" + standard);
    engine.setInputStream(new ByteArrayInputStream(doc.getBytes("ASCII")));
    engine.parse();
  }

  /**
   * Two-character header records and four-digit item records, each ended by CRLF, with no envelope
   * segments of their own.
   */
  private static final String ORDER = "ORD01SENDER     RECEIVER    00042\r\nLIN0001WIDGET\r\nLIN0002GADGET\r\n";

  /**
   * Moves to the path and returns the value of the element at the zero-based index.
   */
  private String element(String path, int index) {
    engine.setXPath(path);
    return new EDIElementList(engine.getCurrentNodes(), true).get(index).getValue();
  }

  @Test
  public void edifactUnaUnbUngUnh() throws Exception {
    // The release character ? in "INV?+1" escapes the plus sign, so BGM's second element reads
    // "INV+1".
    parse(1, "UNA:+.? '\nUNB+UNOA:1+SENDER+RECEIVER+200101:1200+REF1'\n"
        + "UNG+INVOIC+SENDER+RECEIVER+200101:1200+GRP1+UN+D:96A'\nUNH+MSG1+INVOIC:D:96A:UN'\n"
        + "BGM+380+INV?+1'\nUNT+3+MSG1'\nUNE+1+GRP1'\nUNZ+1+REF1'\n");
    assertEquals(Arrays.asList("startInterchange UNB REF1", "startFunctionalGroup UNG GRP1",
        "resolveSchema INVOIC D96A", "startTransaction UNH MSG1 INVOIC", "segment BGM", "endTransaction UNT MSG1 3",
        "endFunctionalGroup UNE GRP1 1", "endInterchange UNZ REF1"), log);
    assertEquals("INV+1", element("/IX/FG/TX/BGM", 1));
    assertEquals("INVOIC", engine.getCurrentData());
    // UNB's fifth element, index 4, is the interchange reference REF1.
    assertEquals("REF1", element("/UNB", 4));
  }

  @Test
  public void tradacomsStxBatMhd() throws Exception {
    // "O?'NEILL" escapes an apostrophe, the segment terminator, so that sender name does not end
    // STX.
    parse(3, "STX=ANA:1+5000000000000:O?'NEILL+5010000000000:RECEIVER+200101:120000+REF1++ORDHDR'\n"
        + "BAT=1'\nMHD=1+ORDERS:9'\nTYP=0430+NEW-ORDERS'\nMTR=3'\nEOB=1'\nEND=1'\n");
    // STX and BAT carry no control number, so their entries end with a space, as do those of the
    // trailers.
    assertEquals(Arrays.asList("startInterchange STX ", "startFunctionalGroup BAT ", "resolveSchema ORDERS 9",
        "startTransaction MHD 1 ORDERS", "segment TYP", "endTransaction MTR  3", "endFunctionalGroup EOB  1",
        "endInterchange END "), log);
    assertEquals("NEW-ORDERS", element("/STX/BAT/MHD/TYP", 1));
    // The transaction's second element keeps ORDERS:9 whole, components and all.
    assertEquals("ORDERS:9", element("/IX/FG/TX", 1));
    assertEquals("ORDHDR", element("/IX", 6));
  }

  @Test
  public void fixedLengthRecordsGetSynthesizedEnvelopes() throws Exception {
    parse(4, ORDER);
    // Without a schema the mode wraps the records in synthesized IXS, TXS, TXE and IXE segments
    // and fires resolveSchema for every record, twice for ORD; the code is taken from the first
    // three characters and the version from the next two.
    assertEquals(Arrays.asList("startInterchange IXS ", "resolveSchema ORD 01", "resolveSchema ORD 01",
        "startTransaction TXS 00042 ORD", "segment ORD", "resolveSchema LIN 00", "segment LIN",
        "resolveSchema LIN 00", "segment LIN", "endTransaction TXE  0", "endInterchange IXE "), events());
    assertEquals("01", element("/IXS/TXS", 1));
    assertEquals("ORD", engine.getCurrentData());
    // Without a schema the whole rest of the record is one element, "0002GADGET".
    assertEquals("0002GADGET", element("/IX/TX/LIN[2]", 0));
  }

  @Test
  public void theResolvedSchemaCutsFixedLengthFieldsAndFollowsTheFirstRecord() throws Exception {
    schemaOnResolve = "01_ord.sef";
    parse(4, ORDER);
    // With a schema resolveSchema fires once, and each LIN record becomes a loop of its own.
    assertEquals(Arrays.asList("startInterchange IXS ", "resolveSchema ORD 01", "startTransaction TXS 00042 ORD",
        "segment ORD", "startLoop LIN", "segment LIN", "endLoop", "startLoop LIN", "segment LIN", "endLoop",
        "endTransaction TXE  0", "endInterchange IXE "), events());
    // The schema cuts the record into fixed-width fields and keeps each field's padding.
    assertEquals("RECEIVER    ", element("/IX/TX/ORD", 2));
    assertEquals("GADGET", element("/IX/TX/LIN[2]/LIN", 1));
  }

  @Test
  public void hl7FhsBhsMsh() throws Exception {
    // Segments end with \r, and MSH-style headers start FHS and BHS the same way.
    parse(5, "FHS|^~\\&|APP|FAC|RAPP|RFAC|20200101120000||||F001\rBHS|^~\\&|APP|FAC|RAPP|RFAC|20200101120000||||B001\r"
        + "MSH|^~\\&|APP|FAC|RAPP|RFAC|20200101120000||ADT^A01|MSG001|P|2.3\rPID|1||12345||DOE^JOHN\r"
        + "BTS|1|END|1\rFTS|1|END\r");
    // The message code ADT_A01 joins the MSH type's components with an underscore.
    assertEquals(Arrays.asList("startInterchange FHS F001", "startFunctionalGroup BHS B001",
        "resolveSchema ADT_A01 2.3", "startTransaction MSH MSG001 ADT_A01", "segment PID", "endTransaction TXE  0",
        "endFunctionalGroup BTS  1", "endInterchange FTS "), events());
    // With no schema the caret inside DOE^JOHN is not split, so the value comes back whole.
    assertEquals("DOE^JOHN", element("/IX/FG/TX/PID", 4));
    assertEquals("ADT^A01", element("/FHS/BHS/MSH", 8));
  }

  // The synthesized TXE trailer carries no count, so its "required" warning is left out here.
  private List<String> events() {
    List<String> out = new ArrayList<String>();
    for (String e : log)
      if (!e.startsWith("warning 10 TXE"))
        out.add(e);
    return out;
  }

  private class Recorder implements X12readerEventListener {
    public void startInterchange(X12readerStartInterchangeEvent e) { log.add("startInterchange " + e.tag + " " + e.controlNumber); }
    public void startFunctionalGroup(X12readerStartFunctionalGroupEvent e) { log.add("startFunctionalGroup " + e.tag + " " + e.controlNumber); }
    public void startTransaction(X12readerStartTransactionEvent e) { log.add("startTransaction " + e.tag + " " + e.controlNumber + " " + e.code); }
    public void endTransaction(X12readerEndTransactionEvent e) { log.add("endTransaction " + e.tag + " " + e.controlNumber + " " + e.count); }
    public void endFunctionalGroup(X12readerEndFunctionalGroupEvent e) { log.add("endFunctionalGroup " + e.tag + " " + e.controlNumber + " " + e.count); }
    public void endInterchange(X12readerEndInterchangeEvent e) { log.add("endInterchange " + e.tag + " " + e.controlNumber); }
    public void resolveSchema(X12readerResolveSchemaEvent e) {
      log.add("resolveSchema " + e.transactionCode + " " + e.standardVersion);
      if (schemaOnResolve != null)
        engine.loadSchema(OtherStandardsTest.class.getResource("/standards/" + schemaOnResolve).getPath());
    }
    public void warning(X12readerWarningEvent e) { log.add("warning " + e.warnCode + " " + e.segmentTag); }
    public void segment(X12readerSegmentEvent e) { log.add("segment " + e.tag); }
    public void startLoop(X12readerStartLoopEvent e) { log.add("startLoop " + e.name); }
    public void endLoop(X12readerEndLoopEvent e) { log.add("endLoop"); }
    public void error(X12readerErrorEvent e) { log.add("error " + e.errorCode); }
  }

  @Test
  public void edifactUnbSyntaxVersionReadAfterTheUnaComponentSeparator() throws Exception {
    // UNA makes ; the component separator, so UNB's syntax version is split on ; and the colon in
    // "SEND:ER" is ordinary data.
    parse(1, "UNA;+.? '\nUNB+UNOC;4+SEND:ER+RECEIVER+20200101;1200+REF1'\nUNH+MSG1+INVOIC;D;96A;UN'\n"
        + "BGM+380+INV1'\nUNT+3+MSG1'\nUNZ+1+REF1'\n");
    assertEquals(Arrays.asList("startInterchange UNB REF1", "resolveSchema INVOIC D96A",
        "startTransaction UNH MSG1 INVOIC", "segment BGM", "endTransaction UNT MSG1 3", "endInterchange UNZ REF1"), log);
  }
}
