package RenveTec;

import java.util.Enumeration;

/**
 * 
 * Tokenizer implements a simplified version of StringTokenizer. 
 * 
 */
class Tokenizer
  implements Enumeration {

  private int position;
  private int length;
  private int tokenStart;

  private String input;
  private String delimiters;
  private boolean returnDelims;
  private char maxDelim;
  private boolean peeked;
  private boolean trimDelims = true;

  Tokenizer() {
    reset();
  }
  
    /**
   * Clears all values in preparation for reuse.
   */
  public void reset() {
    // maxDelim is left as it was here, so a reused instance keeps the previous delimiter bound
    // until computeMaxDelim runs again.
    input = "";
    position = 0;
    tokenStart = -1;
    peeked = false;
    length = 0;
    delimiters = " \t\n\r\f";
    returnDelims = false;
    trimDelims = true;
  }

  /**
   * Returns the next token, skipping over delimiters.
   * 
   * @return String
   */
  public String nextToken() {
    return readToken();
  }

  // Computes the max delimiter, order-independent
  private void computeMaxDelim() {
    if (delimiters == null) {
      maxDelim = (char) 0;
      return;
    }
    char max = 0;
    for (int i = 0; i < delimiters.length(); i++) {
      char c = delimiters.charAt(i);
      if (max < c) {
        max = c;
      }
    }
    maxDelim = max;
  }

  /**
   * Creates an instance for the specified input and list of delimiters.
   * 
   * @param s
   *            The input String to tokenize.
   * @param delim
   *            The delimiter character(s)
   * @param returnDelims
   *            Should delimiters be returned as tokens?
   */
  Tokenizer(String s, String delim, boolean returnDelims) {
    position = 0;
    tokenStart = -1;
    peeked = false;
    input = s;
    // A null input throws here; the string must be non-null.
    length = s.length();
    delimiters = delim;
    this.returnDelims = returnDelims;
    computeMaxDelim();
    trimDelims = true;    
  }

  /**
   * Creates an instance for the specified input and list of delimiters.
   * 
   * @param s
   *            The input String to tokenize.
   * @param delim
   *            The set of delimiter character(s)
   */
  Tokenizer(String s, String delim) {
    this(s, delim, false);
  }

  // Skips consecutive delimiters, starting from pos.
  private int skipDelims(int pos) {
    // A null delimiter set is replaced by an empty one, so no character is ever treated as a
    // delimiter.
    if (delimiters == null) {
      delimiters = "";
    }
    
    int p = pos;
    
    // With trimDelims false, consecutive delimiters are not merged, so each one ends a token and
    // empty tokens come back.
    if (!trimDelims) {
        return p;
    }
    
    // When delimiters are returned as tokens nothing is skipped, so each delimiter stays available
    // to scanToken.
    while (!returnDelims && p < length) {
      char ch = input.charAt(p);
      if (ch <= maxDelim && delimiters.indexOf(ch) >= 0) {
        p++;
      } else {
        break;
      }
    }
    return p;
  }

  // Scans further until the next delimiter is found
  private int scanToken(int pos) {
    int p = pos;

    while (p < length) {
      char ch = input.charAt(p);
      if (ch <= maxDelim && delimiters.indexOf(ch) >= 0) {
        break;
      }
      p++;
    }

    // A scan that stops at once on a delimiter returns that single delimiter as a one-character
    // token instead of an empty one.
    if (returnDelims && pos == p) {
      char ch = input.charAt(p);
      if (ch <= maxDelim && delimiters.indexOf(ch) >= 0) {
        p++;
      }
    }
    return p;
  }

  /**
   * Tests if there are more tokens available from this Tokenizer's input
   */
  public boolean hasMoreTokens() {
    // tokenStart caches the skip so readToken can start there without scanning again.
    tokenStart = skipDelims(position);
    return tokenStart < length;
  }

  /**
   * Returns the next token from this Tokenizer.
   */
  public String readToken() {
    // A negative tokenStart means hasMoreTokens was not called since the last read, so delimiters
    // are skipped here.
    position = (tokenStart < 0 || peeked) ? skipDelims(position) : tokenStart;
    peeked = false;
    tokenStart = -1;
    
    // Past the end an empty string comes back rather than an exception, unlike StringTokenizer.
    if (position >= length) {
      return "";
        }

    int p1 = position;
    position = scanToken(position);
    
    // Account for empty tokens
    if (!trimDelims) {
        // Steps over the delimiter that ended the token; the substring drops it, so "a,,b" yields
        // "a", "", "b".
        position++;
        return input.substring(p1, position - 1);
    } 
    else {
        return input.substring(p1, position);   
    }
  }

  /**
   * Same as hasMoreTokens(). Returns true if there are more tokens
   * available.
   * 
   * @return boolean
   */
  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  /**
   * Returns the next token.
   * 
   * @return Object
   */
  public Object nextElement() {
    return readToken();
  }
}
