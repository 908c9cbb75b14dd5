package RenveTec;

import java.util.Vector;

/**
 * Lenient parser for the XML fragments that X12XmlConverter reads. It builds an XmlElement tree
 * that keeps character offsets into the loaded text: start is the offset of '&lt;', end and
 * contentEnd the offset of the closing tag's '&lt;/' (end equals start while an element is
 * self-closing or still open), and contentStart the offset after the start tag's '&gt;'. The
 * XML declaration, comments and DOCTYPE are skipped, xmlns attributes are left out, and attribute
 * values are kept as written; element text is unescaped.
 */
class XmlParser
{
	private String text = "";
	private Vector roots = new Vector();	// top-level elements
	private Vector open = new Vector();		// elements still open, innermost last
	private XmlElement current;
	private boolean lenient = false;
	private boolean preserveWhitespace = false;

	/**
	 * True tolerates elements still open at the end of the text, as fragments have them.
	 */
	public void setLenient(boolean value)
	{
		lenient = value;
	}

	/**
	 * True keeps element text as written; false trims it (the PreserveWhitespace setting).
	 */
	public void setPreserveWhitespace(boolean value)
	{
		preserveWhitespace = value;
	}

	public void reset()
	{
		text = "";
		roots.clear();
		open.clear();
		current = null;
	}

	/**
	 * Builds the tree. A closing tag that matches no open element throws 201; elements opened
	 * after the matching one are left open.
	 */
	public void load(String xml) throws EdiException
	{
		reset();
		text = xml;
		int pos = 0, lt, gt;
		// Each pass handles the text up to the next '<' and then one tag.
		while (pos < xml.length()) {
			lt = xml.indexOf('<', pos);
			if (lt < 0)
				lt = xml.length();
			// Text goes to the innermost open element; text outside any element is dropped.
			if (lt > pos && open.size() > 0)
				((XmlElement)open.lastElement()).value += xml.substring(pos, lt);
			// A comment is skipped whole; one without "-->" ends the parse.
			if (xml.startsWith("<!--", lt)) {
				gt = xml.indexOf("-->", lt + 4);
				pos = gt < 0 ? xml.length() : gt + 3;
				continue;
			}
			gt = xml.indexOf('>', lt);
			if (gt < 0)
				break;		// no tag, or a tag cut off at the end of the fragment
			pos = gt + 1;
			// Declarations and DOCTYPE are skipped up to the first '>'.
			if (xml.charAt(lt + 1) == '?' || xml.charAt(lt + 1) == '!')
				continue;
			if (xml.charAt(lt + 1) == '/') {
				String name = xml.substring(lt + 2, gt).trim();
				// Searches from the innermost open element outwards for the matching name.
				int k = open.size() - 1;
				while (k >= 0 && !((XmlElement)open.get(k)).getName().equals(name))
					k--;
				if (k < 0)
					throw new EdiException(201, "Unmatched end tag </" + name + ">.");
				XmlElement e = (XmlElement)open.get(k);
				// Elements opened inside the matched one have their text finished but keep end
				// equal to start, marking them as not closed.
				for (int j = k + 1; j < open.size(); j++)
					finish((XmlElement)open.get(j));
				// Removes the matched element and everything opened after it from the open stack.
				open.setSize(k);
				// Example: for "<a>x</a>" at offset 0, start is 0, contentStart 3, end and
				// contentEnd 4.
				e.end = e.contentEnd = lt;
				finish(e);
				continue;
			}
			// A '/' just before '>' makes the tag self-closing and is cut off before the name and
			// attributes are read.
			boolean empty = xml.charAt(gt - 1) == '/';
			String tag = xml.substring(lt + 1, empty ? gt - 1 : gt);
			int n = 0;
			// The name runs to the first whitespace; the rest of the tag holds the attributes.
			while (n < tag.length() && !Character.isWhitespace(tag.charAt(n)))
				n++;
			String name = tag.substring(0, n);
			int colon = name.indexOf(':');
			XmlElement parent = open.size() > 0 ? (XmlElement)open.lastElement() : null;
			// A prefix is split off only when the colon is not the first character; the full name
			// stays the element's name.
			XmlElement e = new XmlElement(parent, colon > 0 ? name.substring(0, colon) : "", colon > 0 ? name.substring(colon + 1) : name, "", name,
					parseAttributes(tag.substring(n)), new Vector(), lt, lt);
			// contentEnd starts at contentStart, so a self-closing or still open element has an
			// empty content range.
			e.contentStart = e.contentEnd = gt + 1;
			if (parent != null)
				parent.addChild(e);
			else
				roots.add(e);
			if (empty)
				finish(e);
			else
				open.add(e);
		}
		// Without lenient mode an unclosed element throws 201, naming the innermost one.
		if (!lenient && open.size() > 0)
			throw new EdiException(201, "Element <" + ((XmlElement)open.lastElement()).getName() + "> is not closed.");
		// In lenient mode the open elements stay on the stack for parseRoot, but their text is
		// still finished.
		for (int i = 0; i < open.size(); i++)
			finish((XmlElement)open.get(i));
	}

	/**
	 * Returns the innermost element still open at the end of the text; else the first top-level
	 * element; null if there is none.
	 */
	public XmlElement parseRoot()
	{
		if (open.size() > 0)
			return (XmlElement)open.lastElement();
		return roots.size() > 0 ? (XmlElement)roots.get(0) : null;
	}

	/**
	 * "/[1]" is the first top-level element, "/[1]/[i]" its i-th child element (1-based); null
	 * if there is none.
	 */
	public XmlElement selectNode(String path)
	{
		XmlElement node = null;
		// Each "/[n]" step goes one level down; an n below 1 or past the end gives null.
		for (int i = path.indexOf("/["); i >= 0; i = path.indexOf("/[", i + 2)) {
			int n = Integer.parseInt(path.substring(i + 2, path.indexOf(']', i))) - 1;
			node = node != null ? node.getChild(n) : n >= 0 && n < roots.size() ? (XmlElement)roots.get(n) : null;
			if (node == null)
				return null;
		}
		return node;
	}

	public void moveTo(String path)
	{
		current = selectNode(path);
	}

	public String getCurrentName()
	{
		// Requires moveTo to have found an element; current is null otherwise.
		return current.getName();
	}

	/**
	 * Returns the value of the current element's attribute, or "" if it has none of that name.
	 */
	public String getAttribute(String name)
	{
		for (int i = 0; i < current.attributes.size(); i++) {
			XmlAttribute att = (XmlAttribute)current.attributes.get(i);
			// The first attribute with that name wins; names compare case-sensitively.
			if (att.getName().equals(name))
				return att.getValue();
		}
		return "";
	}

	public int getChildCount()
	{
		return current.getChildCount();
	}

	/**
	 * Returns the loaded text between two offsets, as written.
	 */
	public String getText(int start, int end)
	{
		return text.substring(start, end);
	}

	private Vector parseAttributes(String s)
	{
		Vector list = new Vector();
		int eq, q, close = -1;
		// Each pass reads one name="value" pair; the name is the text between the previous closing
		// quote and '='. Parsing stops at the first unquoted value or unclosed quote.
		while ((eq = s.indexOf('=', close + 1)) > 0) {
			q = eq + 1;
			while (q < s.length() && Character.isWhitespace(s.charAt(q)))
				q++;
			if (q >= s.length() || (s.charAt(q) != '"' && s.charAt(q) != '\''))
				break;
			String name = s.substring(close + 1, eq).trim();
			// The value ends at the next quote of the same kind, so the other kind may appear
			// inside it.
			close = s.indexOf(s.charAt(q), q + 1);
			if (close < 0)
				break;
			// Namespace declarations are left out; other values are kept as written, entities
			// included.
			if (!name.equals("xmlns") && !name.startsWith("xmlns:"))
				list.add(new XmlAttribute(name, "", "", s.substring(q + 1, close)));
		}
		return list;
	}

	private void finish(XmlElement e)
	{
		// Trimming comes before unescaping, so whitespace written as a character reference is
		// kept.
		e.value = unescape(preserveWhitespace ? e.value : e.value.trim());
	}

	/**
	 * Replaces the five XML entities and numeric character references; anything else is kept.
	 */
	private static String unescape(String s)
	{
		StringBuffer b = new StringBuffer();
		int i = 0, amp;
		while ((amp = s.indexOf('&', i)) >= 0) {
			int semi = s.indexOf(';', amp);
			// An '&' with no ';' after it gets an empty name, which matches nothing and is kept as
			// a literal '&'.
			String e = semi > amp ? s.substring(amp + 1, semi) : "";
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&"
					: e.equals("apos") ? "'" : e.equals("quot") ? "\"" : null;
			// A bad or out-of-range number leaves r null, so the '&' is kept;
			// NumberFormatException is an IllegalArgumentException. Example: "&#65;" and "&#x41;"
			// both give A.
			try {
				if (r == null && e.startsWith("#"))
					r = new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			} catch (IllegalArgumentException x) {
			}
			b.append(s, i, amp).append(r != null ? r : "&");
			// After an unmatched '&', scanning resumes right after it and the rest of the entity
			// text is copied as it stands.
			i = r != null ? semi + 1 : amp + 1;
		}
		return b.append(s.substring(i)).toString();
	}
}
