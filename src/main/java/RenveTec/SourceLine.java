package RenveTec;

/**
 * One line of an SEF file with its line number.
 */
class SourceLine extends NodeBase {
    private String      text;
    private int         lineNumber;


    public SourceLine(String theText,int theLineNumber) {
        text = theText;
        lineNumber = theLineNumber;
        }


    public String getText() { return text; }
}
