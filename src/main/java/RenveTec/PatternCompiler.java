/*
 * Compiles a regex once, with flags from an option bitmask; createMatcher returns a MatchIterator
 * that has already advanced to the first match.
 */
package RenveTec;

import java.util.regex.Pattern;

class PatternCompiler {
    private int        flags   = 0;
    private Pattern    pattern = null;


    public PatternCompiler(String theRegex) { this(theRegex,0); }


    public PatternCompiler(String theRegex,int theOptions) {
        flags = 0;

        // Bits 0x01 and 0x02 exclude each other here: if both are set, only DOTALL applies.
        if ((theOptions & 0x01) == 0x01)
            flags |= Pattern.DOTALL;
        else
        if ((theOptions & 0x02) == 0x02)
            flags |= Pattern.MULTILINE;

        if ((theOptions & 0x04) == 0x04)
            flags |= Pattern.CASE_INSENSITIVE;

        pattern = Pattern.compile(theRegex,flags);
    }


    public MatchIterator createMatcher(String theInput) {
        return new MatchIterator(theInput,pattern.matcher(theInput));
        }
}
