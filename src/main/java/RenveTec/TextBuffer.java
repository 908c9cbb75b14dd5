/*
 * Appended strings build up in one StringBuffer; setText replaces the content, and null becomes
 * empty.
 */
package RenveTec;

/**
 * Text collected piece by piece.
 */
class TextBuffer {
	private final StringBuffer text = new StringBuffer();

	void append(String s) { text.append(s); }
	void clear() { text.setLength(0); }
	String getText() { return text.toString(); }
	void setText(String s) { clear(); text.append(s == null ? "" : s); }
}
