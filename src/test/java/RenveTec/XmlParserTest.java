/*
 * Tests the lenient XML fragment parser. An unfinished document yields the innermost element that
 * is still open as its root, with offsets into the loaded text. Text is trimmed and has its
 * entities decoded unless whitespace is preserved. Elements are reached by 1-based positional
 * paths, and an end tag with no matching start gives error 201 in both modes.
 */
package RenveTec;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Rules of the lenient fragment parser that X12XmlConverter builds on.
 */
public class XmlParserTest
{
	@Test
	public void fragmentGivesInnermostOpenElementWithOffsets()
	{
		String xml = "<?xml version=\"1.0\"?><!-- x --><TransactionSet>\n<TX-00401-850 type=\"TransactionSet\" xmlns=\"urn:x\">"
				+ "<Meta><ST01> 850 </ST01><ST02>A&amp;&#66;&lt;</ST02><ST03/></Meta>";
		XmlParser ps = new XmlParser();
		ps.setLenient(true);
		ps.load(xml);
		XmlElement root = ps.parseRoot();
		assertEquals("TX-00401-850", root.getName());
		// The xmlns declaration is not counted, so only the type attribute remains.
		assertEquals(1, root.attributes.size());	// xmlns left out
		XmlElement meta = root.getChild(0);
		// start and end point at the opening and closing tags, while contentStart and contentEnd
		// bound the raw inner text with its entities undecoded.
		assertEquals(xml.indexOf("<Meta>"), meta.start);
		assertEquals(xml.indexOf("</Meta>"), meta.end);
		assertEquals("<ST01> 850 </ST01><ST02>A&amp;&#66;&lt;</ST02><ST03/>", ps.getText(meta.contentStart, meta.contentEnd));
		assertEquals("850", meta.getChild(0).getText());
		assertEquals("A&B<", meta.getChild(1).getText());
		// A self-closing element has start equal to end, the same as the root that is still open
		// below.
		assertEquals(meta.getChild(2).start, meta.getChild(2).end);
		assertNull(meta.getChild(3));
		assertEquals(root.start, root.end);	// still open
		// Positions are 1-based: /[1] is TransactionSet and /[1]/[1] the TX element that parseRoot
		// returned.
		assertSame(root, ps.selectNode("/[1]/[1]"));

		ps.setPreserveWhitespace(true);
		// The text is loaded again after the switch, and ST01's text then keeps its spaces.
		ps.load(xml);
		assertEquals(" 850 ", ps.selectNode("/[1]/[1]/[1]/[1]").getText());
	}

	@Test
	public void completeSegmentIsTheRoot()
	{
		XmlParser ps = new XmlParser();
		ps.setLenient(true);
		ps.load("<BEG type='Segment' SegmentName=\"B&amp;\"><BEG01>00</BEG01><BEG02>SA</BEG02></BEG>");
		assertEquals("BEG", ps.parseRoot().getName());
		// moveTo selects the element that getAttribute reads from.
		ps.moveTo("/[1]");
		assertEquals("B&amp;", ps.getAttribute("SegmentName"));	// attribute values as written
	}

	@Test
	public void unmatchedEndTagGives201()
	{
		XmlParser ps = new XmlParser();
		ps.setLenient(true);
		try {
			// Stray end tags with no open element are rejected even in lenient mode.
			ps.load("\n</TX-00401-850>\n</TransactionSet>");
			fail();
		} catch (EdiException e) {
			assertEquals(201, e.getCode());
		}
		ps.setLenient(false);
		try {
			// In strict mode an Interchange that is never closed also gives 201.
			ps.load("<Interchange><Meta></Meta>");
			fail();
		} catch (EdiException e) {
			assertEquals(201, e.getCode());
		}
	}
}
