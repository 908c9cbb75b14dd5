package RenveTec;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String slices and splits, and strings to bytes and back. Without an encoding, one byte is one
 * character (ISO-8859-1), so chunks decode separately.
 */
class StringSplitter {
	static String slice(String s, int start) { return s.substring(start); }
	static String slice(String s, int start, int end) { return s.substring(start, end); }

	/**
	 * Splits at any of the delimiters; keepEmpty keeps the empty fields between two delimiters,
	 * trim trims each field.
	 */
	static String[] split(String s, String delimiters, boolean keepEmpty, boolean trim) {
		ArrayList<String> fields = new ArrayList<String>();
		// With returnDelims set, each delimiter is a token of its own, which is how an empty field
		// between two delimiters is seen.
		StringTokenizer st = new StringTokenizer(s, delimiters, true);
		String field = "";
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// Delimiter tokens are one character long, so a token whose first character is a
			// delimiter is a delimiter.
			if (delimiters.indexOf(token.charAt(0)) < 0) { field = token; continue; }
			// The keep check runs before trimming, so a field of spaces is kept without keepEmpty
			// and trimmed to "".
			if (keepEmpty || field.length() > 0) fields.add(trim ? field.trim() : field);
			field = "";
		}
		// The field after the last delimiter. Example: "a,,b," with "," gives a, "", b, "" when
		// keepEmpty is set, else a, b.
		if (keepEmpty || field.length() > 0) fields.add(trim ? field.trim() : field);
		return fields.toArray(new String[0]);
	}
	static byte[] toBytes(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }
	static byte[] toBytes(String s, String encoding) {
		try { return s.getBytes(encoding); }
		catch (UnsupportedEncodingException e) { throw new EdiException(e, 1000, "Unsupported encoding: " + encoding); }
	}
	static byte[] toUtf8Bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
	/**
	 * ISO-8859-1 maps each byte to one character, so characters above 0xFF do not survive toBytes
	 * and fromBytes.
	 */
	static String fromBytes(byte[] data) { return new String(data, StandardCharsets.ISO_8859_1); }
	static String decode(byte[] data, int offset, int length) { return new String(data, offset, length, StandardCharsets.ISO_8859_1); }
}
