/*
 * Checks that the SEF and BOTS schema readers build TransactionSet trees with the expected keys,
 * names, loop and segment occurrence limits, element types, lengths, code lists and composites.
 * The SEF schema is read both from a path and from a stream. A separate test loads the same SEF
 * schema into a full EdiParser over an X12 resource and collects the warnings that reach the
 * bean's listener. A malformed SEF text must fail with code 1000 and a message naming the bad
 * line, and the BOTS grammar is checked against the same 850 layout.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.*;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** The SEF reader (schema format 3) and the BOTS reader (format 4), as EdiDocument calls them. */
public class SefBotsReaderTest {
	/**
	 * Turns a classpath resource into a file-system path through URL.getPath; if the resource is
	 * missing, getResource returns null and the call throws NullPointerException.
	 */
	private static String path(String resource) { return SefBotsReaderTest.class.getResource(resource).getPath(); }

	@Test
	public void sefFileAndStream() throws Exception {
		TransactionSet[] sets = new SefSchemaReader().read(path("/sef/850.sef"));
		TransactionSet[] fromStream;
		// Reads the same resource as a stream, closed by try-with-resources, so the two results
		// can be compared by count.
		try (InputStream in = getClass().getResourceAsStream("/sef/850.sef")) { fromStream = new SefSchemaReader().read(in); }
		assertEquals(2, sets.length);
		assertEquals(2, fromStream.length);
		// The order of the two returned sets is not assumed; the one whose doc type is 850 is
		// picked.
		TransactionSet ts = sets[0].getDocType().equals("850") ? sets[0] : sets[1];
		// The key joins version and doc type with a hyphen, and the name prefixes SEF_ and joins
		// the same parts with underscores.
		assertEquals("00401-850", ts.getKey());
		assertEquals("SEF_00401_850", ts.getName());
		assertEquals(6, ts.getChildCount());                      // ST BEG REF {N1} {PO1} SE

		// Child indices count segments and loops together in schema order: 0 ST, 1 BEG, 2 REF, 3
		// the N1 loop, 4 the PO1 loop, 5 SE.
		SegmentDef ref = ts.getSegment(2);
		assertEquals(0, ref.getMinOccurs());
		assertEquals(-1, ref.getMaxOccurs());
		LoopNode n1 = ts.getLoop(3);
		assertEquals("N1", n1.getName());
		assertEquals(0, n1.getMinOccurs());
		assertEquals(200, n1.getMaxOccurs());
		// Index 1 within the loop is its second segment, which is expected to repeat at most
		// twice.
		assertEquals(2, n1.getSegment(1).getMaxOccurs());
		LoopNode po1 = ts.getLoop(4);                             // no loop id: named after its first segment, required as it is
		assertEquals("PO1", po1.getName());
		assertEquals(1, po1.getMinOccurs());

		// Field indices are zero-based, so field 0 is BEG01 and field 4 is BEG05.
		SimpleDataType beg01 = (SimpleDataType)ts.getSegment("BEG").getField(0);
		assertEquals("BEG01", beg01.getName());
		assertEquals("353", beg01.getId());
		assertEquals(1, beg01.getType());
		assertEquals(2, beg01.getMinLength());
		assertEquals(2, beg01.getMaxLength());
		assertEquals(1, beg01.getMinOccurs());
		// joinEnumValues puts the separator after every value, the last one included, so the
		// string ends with a comma.
		assertEquals("00,01,04,05,06,07,", beg01.joinEnumValues(','));
		// Field 3 is BEG04, which the schema makes optional.
		assertEquals(0, ts.getSegment("BEG").getField(3).getMinOccurs());
		assertEquals(5, ((SimpleDataType)ts.getSegment("BEG").getField(4)).getType());

		// REF04 sits at field index 3 and is a composite of four components; component 1 (REF0402)
		// is required inside it and component 2 is not.
		CompositeElement ref04 = (CompositeElement)ref.getField(3);
		assertEquals("C040", ref04.getId());
		assertEquals(4, ref04.getComponentCount());
		assertEquals("REF0402", ref04.getComponent(1).getName());
		assertEquals(1, ref04.getComponent(1).getMinOccurs());
		assertEquals(0, ref04.getComponent(2).getMinOccurs());
	}

	@Test
	public void sefRelationRulesWarnOnTheReadersListener() throws Exception {
		// The anonymous listener appends "warnCode segmentTag" pairs here, and Vector's List
		// equality lets the final assertion compare it with Arrays.asList.
		final Vector<String> warnings = new Vector<String>();
		X12reader reader = new X12reader();
		// Every listener method must be implemented, and only warning records anything.
		reader.addX12readerEventListener(new X12readerEventListener() {
			public void warning(X12readerWarningEvent e) { warnings.add(e.warnCode + " " + e.segmentTag); }
			public void startInterchange(X12readerStartInterchangeEvent e) {}
			public void startFunctionalGroup(X12readerStartFunctionalGroupEvent e) {}
			public void startTransaction(X12readerStartTransactionEvent e) {}
			public void startLoop(X12readerStartLoopEvent e) {}
			public void segment(X12readerSegmentEvent e) {}
			public void endLoop(X12readerEndLoopEvent e) {}
			public void endTransaction(X12readerEndTransactionEvent e) {}
			public void endFunctionalGroup(X12readerEndFunctionalGroupEvent e) {}
			public void endInterchange(X12readerEndInterchangeEvent e) {}
			public void resolveSchema(X12readerResolveSchemaEvent e) {}
			public void error(X12readerErrorEvent e) {}
		});
		// The parser is built over the reader bean, so warnings it raises reach the listener
		// registered above; the schema format is set before loadSchema and the config line before
		// parse.
		EdiParser engine = new EdiParser(reader, new Object());
		engine.setSchemaFormat(X12reader.schemaSEF);
		engine.loadSchema(path("/sef/850.sef"));
		engine.config("CrossFieldValidationEnabled=true");
		engine.setInputFile(path("/sef/rules.x12"));
		engine.parse();
		// REF04 is C040 with P0304 (AB>1>ZZ lacks REF0404); N1*ST breaks R0203
		assertEquals(Arrays.asList("40 REF", "41 N1"), warnings);
	}

	@Test
	public void sefErrorNamesLine() {
		String sef = ".INI\nX12-4010,,004 010,X,X12\n.ELMS\n353=ID,2,2\n92=ID,x,2\n";
		try {
			new SefSchemaReader().read(new ByteArrayInputStream(sef.getBytes()));
			// fail() is reached only if read returns normally; its AssertionError is not an
			// EdiException, so the catch does not swallow it.
			fail();
		} catch (EdiException e) {
			assertEquals(1000, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("line 5"));
		}
	}

	@Test
	public void botsGrammarWithImportedRecords() {
		// Unlike the SEF reader, the Python grammar reader returns a single TransactionSet.
		TransactionSet ts = new PythonSchemaReader().read(path("/bots/850004010.py"));
		assertEquals("00401-850", ts.getKey());
		assertEquals("BOTS_00401_850", ts.getName());
		assertEquals(5, ts.getChildCount());                      // ST's LEVEL is the set: ST BEG REF {N1} SE
		assertEquals("ST", ts.getSegment(0).getName());

		// Index 3 is again the N1 loop: optional, up to 200 repeats, and starting with a required
		// N1 segment.
		LoopNode n1 = ts.getLoop(3);
		assertEquals(0, n1.getMinOccurs());
		assertEquals(200, n1.getMaxOccurs());
		assertEquals("N1", n1.getSegment(0).getName());
		assertEquals(1, n1.getSegment(0).getMinOccurs());
		assertEquals(2, n1.getSegment(1).getMaxOccurs());

		SegmentDef beg = ts.getSegment(1);
		// BEG has five fields; BEG05 uses the same type code as in the SEF schema, with a fixed
		// length of 8.
		assertEquals(5, beg.getFieldCount());
		SimpleDataType beg05 = (SimpleDataType)beg.getField(4);
		assertEquals("BEG05", beg05.getName());
		assertEquals(5, beg05.getType());
		assertEquals(8, beg05.getMinLength());
		assertEquals(8, beg05.getMaxLength());
		SimpleDataType beg04 = (SimpleDataType)beg.getField(3);
		assertEquals(0, beg04.getMinOccurs());
		assertEquals(30, beg04.getMaxLength());

		// Here REF04 has two components, against four in the SEF schema.
		CompositeElement ref04 = (CompositeElement)ts.getSegment(2).getField(3);
		assertEquals(2, ref04.getComponentCount());
		SimpleDataType ref0401 = (SimpleDataType)ref04.getComponent(0);
		assertEquals("REF0401", ref0401.getName());
		assertEquals(1, ref0401.getType());
		assertEquals(3, ref0401.getMaxLength());
	}
}
