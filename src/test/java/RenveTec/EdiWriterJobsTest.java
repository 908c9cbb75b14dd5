/*
 * Drives the EdiWriter engine around an X12writer bean whose listener collects error codes,
 * warnings, and the text and count of output events. Each test builds segments with start, element
 * and end calls and checks the bytes against the expected X12 text, whether they come from
 * getOutputBytes, the output events, a file or a caller's stream. Other tests cover the file write
 * modes, segment suffixes, schema warnings, calls made in the wrong state, and the cloning and
 * repeat cursor of RepeatingElement and ElementComponent.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.*;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The X12writer bean's jobs, driven through its engine: the bean is the engine's listener, as
 * the bean's own constructor joins them (the bean's operations need a licence).
 */
public class EdiWriterJobsTest {
    /**
     * The sixteen ISA element values in order, the same fields that ISA_TEXT spells out with * and
     * ~.
     */
    static final String[] ISA = {"00", "          ", "00", "          ", "ZZ", "SENDERID       ", "ZZ",
            "RECEIVERID     ", "240131", "0930", "^", "00501", "000000001", "0", "T", ">"};
    static final String ISA_TEXT = "ISA*00*          *00*          *ZZ*SENDERID       *ZZ*RECEIVERID     "
            + "*240131*0930*^*00501*000000001*0*T*>~";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final StringBuilder output = new StringBuilder();
    final List<Integer> errors = new ArrayList<>();
    final List<X12writerWarningEvent> warnings = new ArrayList<>();
    int outputEvents;
    EdiWriter w;

    @Before
    public void setUp() throws Exception {
        X12writer bean = new X12writer();
        bean.addX12writerEventListener(new X12writerEventListener() {
            public void error(X12writerErrorEvent e) { errors.add(e.errorCode); }
            // Each output event carries one block of bytes; appending them rebuilds the whole
            // output so it can be compared with getOutputBytes.
            public void output(X12writerOutputEvent e) { outputEvents++; output.append(new String(e.outputData)); }
            public void warning(X12writerWarningEvent e) { warnings.add(e); }
        });
        w = new EdiWriter(bean, new Object());
    }

    /**
     * Writes each value as the next simple element of the open segment.
     */
    void elements(String... values) {
        for (String v : values) w.writeElement(v);
    }

    @Test
    public void writes850WithFooters() {
        w.startInterchange("00501");
        elements(ISA);
        w.startGroup();
        elements("PO", "SENDER", "RECEIVER", "20240131", "0930", "1", "X", "005010");
        w.startTransaction("850");
        elements("850", "0001");
        w.startSegment("BEG");
        elements("00", "SA", "PO-1");
        // An empty element still takes its place and shows as two adjacent separators, "PO-1**".
        w.writeEmptyElement();
        elements("20240131");
        w.startSegment("PO1");
        elements("1", "10", "EA");
        // startElement opens a composite; A, then startComponent, then C yields three components
        // A, empty, C, written "A>>C".
        w.startElement();
        w.writeComponent("A");
        w.startComponent();
        w.writeComponent("C");
        w.endElement();
        elements("X");
        // repeatElement starts a second value for the last element, joined with the ISA11
        // separator ^ as "X^Y".
        w.repeatElement();
        elements("Y");
        w.endTransaction();
        w.endGroup();
        w.endInterchange();
        String expected = ISA_TEXT + "GS*PO*SENDER*RECEIVER*20240131*0930*1*X*005010~ST*850*0001~"
                + "BEG*00*SA*PO-1**20240131~PO1*1*10*EA*A>>C*X^Y~SE*4*0001~GE*1*1~IEA*1*000000001~";
        assertEquals(expected, new String(w.getOutputBytes()));
        assertEquals(expected, output.toString());
        // One output event per segment: ISA, GS, ST, BEG, PO1, SE, GE and IEA.
        assertEquals(8, outputEvents);
        assertEquals(List.of(1005), errors); // no schema for 850: reported, writing goes on
    }

    /**
     * An interchange with no groups, so IEA gets a count of 0.
     */
    void interchange() {
        w.startInterchange("00501");
        elements(ISA);
        w.endInterchange();
    }

    @Test
    public void fileModesAndStream() throws Exception {
        File f = tmp.newFile("out.x12");
        Files.write(f.toPath(), "old".getBytes());
        String text = ISA_TEXT + "\r\nIEA*0*000000001~\r\n";
        w.setFileName(f.getPath());
        // Suffix 3 adds "\r\n" after each segment terminator, as the expected text shows.
        w.setSegmentSuffix(3);
        try {
            // In the default mode an existing file is not overwritten: the write fails with 306
            // and the old content stays.
            interchange();
            fail();
        } catch (EdiException e) {
            assertEquals(306, e.getCode());
        }
        assertEquals("old", new String(Files.readAllBytes(f.toPath())));
        // Mode 1 replaces the file and mode 2 appends to it, giving the text twice.
        w.setFileWriteMode(1);
        interchange();
        assertEquals(text, new String(Files.readAllBytes(f.toPath())));
        w.setFileWriteMode(2);
        interchange();
        assertEquals(text + text, new String(Files.readAllBytes(f.toPath())));
        assertEquals(8, outputEvents); // a segment and its suffix are two blocks
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        w.setOutputStream(stream);
        // Suffix 2 adds "\n" instead.
        w.setSegmentSuffix(2);
        interchange();
        assertEquals(ISA_TEXT + "\nIEA*0*000000001~\n", stream.toString());
        // The refused file write is the only error event raised in this test.
        assertEquals(List.of(306), errors);
    }

    @Test
    public void schemaWarning() {
        w.setSchemaFormat(3);
        w.loadStream(getClass().getResourceAsStream("/writer/850.sef"));
        // After loading, getOutputText holds a description of the schema with BEG listed as [1,1].
        assertTrue(w.getOutputText().contains("BEG[1,1]"));
        w.startInterchange("004010"); // the version of the loaded schema
        elements(ISA);
        w.startTransaction("850");
        elements("850", "0001");
        w.startSegment("BEG");
        // BEG01 gets three characters, one more than the schema allows, which gives the one
        // warning at element position 1.
        elements("000", "SA", "PO-1", "", "20240131");
        w.endInterchange();
        assertEquals(List.of(), errors);
        assertEquals(1, warnings.size());
        X12writerWarningEvent e = warnings.get(0);
        assertEquals("BEG", e.segmentTag);
        assertEquals("5", e.elementErrorCode); // data element too long
        assertEquals(1, e.elementPosition);
    }

    @Test
    public void errorPaths() {
        try {
            // Nothing is open yet, so writing an element fails with 1010.
            w.writeElement("x");
            fail();
        } catch (EdiException e) {
            assertEquals(1010, e.getCode());
        }
        // Ending a transaction or interchange that was never started neither throws nor writes,
        // while endGroup does throw.
        w.endTransaction();
        w.endInterchange();
        try {
            w.endGroup();
            fail();
        } catch (EdiException e) {
            assertEquals(1010, e.getCode());
        }
        assertEquals(0, outputEvents);
        assertEquals(0, w.getOutputBytes().length);
        w.startInterchange("00401");
        w.writeElement("00");
        try {
            w.repeatElement(); // repeats need version 00402 or later
            fail();
        } catch (EdiException e) {
            assertEquals(1010, e.getCode());
        }
    }

    @Test
    public void aNewRepeatBecomesCurrentAfterTheCursorWasReset() {
        RepeatingElement element = new RepeatingElement();
        element.setCurrentValue("A");
        element.addRepeat();
        element.setCurrentValue("B");
        element.setCurrentRepeat(0); // where validation leaves it
        // addRepeat makes the new repeat current even though the cursor was moved back to 0, so C
        // lands at index 2 and B is kept at index 1.
        element.addRepeat();
        element.setCurrentValue("C");
        element.setCurrentRepeat(1);
        assertEquals("B", element.getCurrentValue());
        element.setCurrentRepeat(2);
        assertEquals("C", element.getCurrentValue());
    }

    @Test
    public void aClonedCompositeKeepsItsOwnComponents() {
        ElementComponent composite = new ElementComponent();
        composite.setComponentValue(0, "A");
        ((ElementComponent) composite.clone()).setComponentValue(0, "Z");
        assertEquals("A", composite.get(0).getName());
        RepeatingElement element = new RepeatingElement();
        element.setValueAt(0, "A");
        ((RepeatingElement) element.clone()).setValueAt(0, "Z");
        assertEquals("A", element.getValueAt(0));
    }

    @Test
    public void resetLeavesTheCallersStreamOpen() throws Exception {
        File f = tmp.newFile("own.x12");
        // try-with-resources closes the stream here, after reset, and the '!' written after reset
        // still reaches the file.
        try (FileOutputStream stream = new FileOutputStream(f)) {
            w.setOutputStream(stream);
            interchange();
            w.reset();
            stream.write('!'); // the caller still writes to its own stream
        }
        assertEquals(ISA_TEXT + "IEA*0*000000001~!", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void xmlInterchangeWithDelimitersBeforeAnyDialect() {
        // Standard 2 writes XML; the delimiters set by config appear in the Interchange element's
        // Delimiters attribute before any dialect is chosen.
        w.setStandard(2);
        w.config("ElementDelimiter=*");
        w.config("ComponentDelimiter=:");
        w.config("ReleaseChar=?");
        w.startInterchange("");
        w.endInterchange();
        assertTrue(new String(w.getOutputBytes()).startsWith("<Interchange Delimiters=\":*.? \""));
    }
}
