package RenveTec;

/**
 * Creates the objects of the SEF sections from their lines. Each line has the form
 * "name=text":
 * <ul>
 *   <li>.SETS   850=^[ST,M][BEG,M]{N1:200[N1][N3,,2]}[SE,M]</li>
 *   <li>.SEGS   N1=[98,M][93][66][67]+R0203+P0304</li>
 *   <li>.COMS   C040=[128,M][127,M][128][127]+P0304</li>
 *   <li>.ELMS   353=ID,2,2</li>
 *   <li>.CODES  353=00,01,04~07</li>
 *   <li>.TEXT   BEG=Beginning Segment for Purchase Order</li>
 * </ul>
 */
class ElementFactory {
    static MessageDef createMessage(SourceLine theLine) {
        return new MessageDef(nameOf(theLine),textOf(theLine));
        }


    static SefSegment createSegment(SourceLine theLine) {
        SefSegment s = new SefSegment(nameOf(theLine));
        addLines(s,textOf(theLine));
        return s;
        }


    static CompositeDef createComposite(SourceLine theLine) {
        CompositeDef c = new CompositeDef(nameOf(theLine));
        addLines(c,textOf(theLine));
        return c;
        }


    static ElementDef createElement(SourceLine theLine) {
        String[] sa = StringSplitter.split(textOf(theLine),",",true,true);
        // For "ID,2,2" this gives type ID and lengths 2 and 2. A non-numeric length throws
        // NumberFormatException.
        return new ElementDef(nameOf(theLine),sa[0],Integer.parseInt(sa[1]),Integer.parseInt(sa[2]));
        }


    /**
     * The code list of an element; ranges of codes are expanded.
     */
    static CodeList createCodeList(SourceLine theLine) {
        CodeList g = new CodeList(nameOf(theLine));
        String[] sa = StringSplitter.split(textOf(theLine),",",false,true);

        for (int i = 0; i < sa.length; i++) {
            if (RangeExpander.isRange(sa[i]))
                RangeExpander.expand(sa[i],g.getCodes());
            else
                g.addCode(sa[i]);
            }
        return g;
        }   // createCodeList


    static Note createNote(SourceLine theLine,int theSection) {
        return new Note(theSection,nameOf(theLine),textOf(theLine));
        }


    /* ------------------------------------------ PRIVATE METHODS */


    private static String nameOf(SourceLine theLine) {
        String s = theLine.getText();
        // A line without '=' makes indexOf return -1, and substring then throws.
        return s.substring(0,s.indexOf('=')).trim();
        }


    private static String textOf(SourceLine theLine) {
        String s = theLine.getText();
        // Without '=' the whole line is returned, because -1 plus 1 is 0.
        return s.substring(s.indexOf('=') + 1).trim();
        }


    /**
     * Adds one line for each "[...]" reference, without the brackets, then one line for each
     * relation rule after the last reference, as "+P0304". The rules may stand with or without
     * a '+' between them.
     */
    private static void addLines(SefSegment theSegment,String theText) {
        int start;
        int end = 0;

        while ((start = theText.indexOf('[',end)) >= 0) {
            // The next search starts at this ']', so each '[' is looked for after the previous
            // reference.
            end = theText.indexOf(']',start);
            theSegment.addLine(theText.substring(start + 1,end));
            }

        // For "[98,M][93]+R0203+P0304" the tail "]+R0203+P0304" becomes "R0203P0304", which splits
        // before each letter into R0203 and P0304.
        String[] rules = theText.substring(end).replace("]","").replace("+","").split("(?=[A-Za-z])");
        for (int i = 0; i < rules.length; i++)
            if (rules[i].trim().length() > 0)
                theSegment.addLine("+" + rules[i].trim());
        }   // addLines
}
