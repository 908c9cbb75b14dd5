package RenveTec;

/**
 * Text collected piece by piece; bytes are taken one byte a character.
 */
class TextBuffer {
	private final StringBuffer text = new StringBuffer();

	void append(String s) { text.append(s); }
	void append(byte[] data) { text.append(StringSplitter.fromBytes(data)); }
	void clear() { text.setLength(0); }
	String getText() { return text.toString(); }
	void setText(String s) { clear(); text.append(s == null ? "" : s); }
}
