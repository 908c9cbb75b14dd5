package RenveTec;

import java.util.regex.Matcher;

/**
 * Wraps a Matcher and keeps the bounds of the current match and the end of the match before it.
 */
class MatchIterator {
    private Matcher    matcher      = null;
    private int        start        = 0;
    private int        end          = 0;
    private int        previousEnd  = 0;
    private boolean    matched      = false;
    private String     input        = "";


    public MatchIterator(String theInput,Matcher theMatcher) {
        input = theInput;
        matcher = theMatcher;
        reset();
    }


    public boolean isMatched() { return matched; }


    /**
     * Returns true if the matcher finds the next matched occurrence
     * and false if no more matches can be found or if no matcher is
     * assigned to this iterator.
     */
    public boolean advance() {
        boolean flag = false;

        if (matcher != null) {
            // On a failed find the previous start, end and previousEnd are kept unchanged.
            flag = matcher.find();

            if (flag) {
                // Saved before end is overwritten, so previousEnd always holds the end of the
                // match found before this one.
                previousEnd = end;
                start = matcher.start();
                end = matcher.end();
                }
            }   // if

        return flag;
    }   // advance


    /**
     * Calls the matcher directly, so a null matcher throws here.
     */
    public String group(int index) { return matcher.group(index); }


    public void reset() {
        if (matcher != null)
            matcher.reset();
        start = end = previousEnd = 0;
        // Reset already moves to the first match, so isMatched reports whether the input contains
        // any match at all.
        matched = advance();
        }
}
