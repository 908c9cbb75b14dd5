package RenveTec;

/**
 * One line of an SEF file.
 */
class SourceLine extends NodeBase {
    /**
     * The line's text as given; getText returns it unchanged.
     */
    private String      text;


    public SourceLine(String theText,int theLineNumber) {
        text = theText;
        }


    public String getText() { return text; }
}
