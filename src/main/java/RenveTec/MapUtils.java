/*
 * Gives a missing Hashtable the behaviour of an empty one for get and size, and wraps a stream in
 * a buffered reader for a named charset.
 */
package RenveTec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Hashtable and reader helpers. A table that was never created reads as empty.
 */
class MapUtils {
	static Object get(Hashtable t, Object key) { return t == null ? null : t.get(key); }
	/**
	 * Unlike get and size, put needs a real table: a null one, key or value throws
	 * NullPointerException.
	 */
	static void put(Hashtable t, Object key, Object value) { t.put(key, value); }
	static int size(Hashtable t) { return t == null ? 0 : t.size(); }
	static long seed() { return 0; }
	static BufferedReader openReader(InputStream in, String encoding) throws UnsupportedEncodingException {
		return new BufferedReader(new InputStreamReader(in, encoding));
	}
}
