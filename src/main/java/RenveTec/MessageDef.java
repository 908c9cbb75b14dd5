package RenveTec;

/**
 * A message (transaction set) of the .SETS section: its name and the text of its structure,
 * e.g. "^[ST,M][BEG,M]{N1:200[N1][N3,,2]}[SE,M]".
 */
class MessageDef extends NodeBase {
    private String      name;
    private String      text;


    /**
     * The text is kept unparsed; SefSchemaReader walks it when it builds the set.
     */
    public MessageDef(String theName,String theText) {
        name = theName;
        text = theText;
        }


    public String getName() { return name; }


    public String getText() { return text; }
}
