/*
 * Tests the scanning layer below the engines: an EdiScanner fed one character at a time, using an
 * X12Format for the separators and reporting to this class as both listener and error handler.
 * onSegment collects the segments and report collects warning messages; the other callbacks are
 * empty. The tests check how elements split into components and repeats, that a bad ISA05
 * qualifier is reported only when the format checks it, and that endParse keeps a segment the
 * input left unfinished.
 */
package RenveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Rules of the layer between the characters and the engines: EdiScanner with X12Format and
 * SegmentParser, as the engines join them. This class is the scanner's delegate and error handler.
 */
public class ScannerRulesTest implements EdiListener, ErrorHandler {
	// Element '|', repetition '!' (ISA11, version 00501), component '}' (ISA16), terminator '#'.
	private static final String ISA = "ISA|00|          |00|          |ZZ|SENDER         |ZZ|RECEIVER       "
			+ "|240131|0930|!|00501|000000001|0|T|}#";
	/**
	 * Segments other than the envelope, in the order onSegment receives them, across every scan of
	 * a test.
	 */
	private final List<Segment> segments = new ArrayList<Segment>();
	private final List<String> warnings = new ArrayList<String>();

	/**
	 * The format and listener are set, and the scanner reset, before any character is fed;
	 * endParse is not called, so only segments ended by # are delivered.
	 */
	private void scan(X12Format format, String text) {
		EdiScanner scanner = new EdiScanner(this);
		scanner.setFormat(format);
		scanner.setListener(this);
		scanner.reset();
		for (int i = 0; i < text.length(); i++)
			scanner.processChar(text.charAt(i));
	}

	@Test
	public void segmentSplitsIntoElementsComponentsAndRepeats() {
		// Element 1 holds two repeats, A}B and C}D, split on ! and then on }; element 2 holds E
		// and F.
		scan(new X12Format(true), ISA + "REF|A}B!C}D|E!F#");
		Segment ref = segments.get(0);
		assertEquals(2, ref.getElementCount());
		RepeatingElement composite = ref.getElement(0);
		assertEquals(2, composite.getRepeatCount());
		composite.setCurrentRepeat(1);
		assertEquals(2, composite.getComponentCount());
		assertEquals("C", composite.getComponent(0).getName());
		assertEquals("D", composite.getComponent(1).getName());
		RepeatingElement repeated = ref.getElement(1);
		assertEquals(2, repeated.getRepeatCount());
		repeated.setCurrentRepeat(1);
		assertEquals("F", repeated.getCurrentValue());
	}

	@Test
	public void badIsaQualifierIsReportedOnlyWhenChecked() {
		String isa = "ISA*00*          *00*          *XX*SENDER         *ZZ*RECEIVER       "
				+ "*240131*0930*U*00401*000000001*0*P*>~";
		// Without setUseDefaultSchema the scanner does not check ISA05, so XX passes without a
		// warning.
		scan(new X12Format(), isa);
		assertEquals(0, warnings.size());
		X12Format checking = new X12Format();
		checking.setUseDefaultSchema(true);
		scan(checking, isa);
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0), warnings.get(0).contains("ISA05 has value (XX)"));
	}

	/**
	 * Only the message is kept, since the test matches its text.
	 */
	public void report(int errorCode, String message, int errorId, String loopName, String segmentName,
			String groupName, String dataValue, int id) {
		warnings.add(message);
	}

	public void onSegment(Segment segment) { segments.add(segment); }
	public void beginInterchange(Segment segment) { }
	public void endInterchange(Segment segment) { }
	public void beginGroup(Segment segment) { }
	public void endGroup(Segment segment) { }
	public void beginMessage(Segment segment) { }
	public void endMessage(Segment segment) { }
	public void beginLoop(String str) { }
	public void endLoop() { }
	public void onSegmentTag(String str) { }
	public void prepareSegment(Segment segment) { }
	public void resolveSchema(EdiFormatBase context, String name) { }

	@Test
	public void inputEndingMidSegmentKeepsItsLastValue() {
		// The first input ends on a simple element, the second on a composite; segments is shared,
		// so index 0 is from the first run and index 1 from the second.
		for (String last : new String[] { "REF|C|D", "REF|C|D}E" }) {
			EdiScanner scanner = new EdiScanner(this);
			scanner.setFormat(new X12Format(true));
			scanner.setListener(this);
			scanner.reset();
			for (char c : (ISA + last).toCharArray())
				scanner.processChar(c);
			// endParse delivers the last segment, which has no terminator.
			scanner.endParse();
		}
		assertEquals("D", segments.get(0).getElement(1).getCurrentValue());
		RepeatingElement composite = segments.get(1).getElement(1);
		assertEquals(2, composite.getComponentCount());
		assertEquals("E", composite.getComponent(1).getName());
	}
}
