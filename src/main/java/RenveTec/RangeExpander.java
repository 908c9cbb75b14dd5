package RenveTec;

import java.util.Vector;

/**
 * Expands a range of names, "first~last", into the single names. Both ends share the text
 * before their trailing digits, and the numbers keep the width of the first one:
 * "04~07" gives 04, 05, 06 and 07; "A8~A10" gives A8, A9 and A10.
 */
class RangeExpander {
    static boolean isRange(String theName) {
        int i = theName.indexOf('~');
        // The '~' needs text on both sides: "~5" and "5~" are not ranges.
        return (i > 0 && i < theName.length() - 1);
        }   // isRange


    static void expand(String theRange,Vector theDest) {
        int i = theRange.indexOf('~');
        String first = theRange.substring(0,i).trim();
        String last = theRange.substring(i + 1).trim();

        // The prefix is the text before the trailing digits of the first name.
        int d = first.length();
        while (d > 0 && Character.isDigit(first.charAt(d - 1)))
            d--;
        String prefix = first.substring(0,d);
        int width = first.length() - d;
        // The last name's prefix is not compared, only cut off by length: "A8~B10" gives A8, A9
        // and A10.
        int to = Integer.parseInt(last.substring(prefix.length()));

        // If the last number is below the first, nothing is added. A first name without trailing
        // digits makes parseInt throw.
        for (int n = Integer.parseInt(first.substring(d)); n <= to; n++)
            theDest.add(prefix + EdiUtil.padLeftNumber(n,'0',width));
        }   // expand
}
