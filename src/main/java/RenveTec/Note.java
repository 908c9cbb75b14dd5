package RenveTec;

/**
 * A line of a .TEXT section: the text given for a set, segment, composite or element.
 */
class Note extends NodeBase {
    /**
     * 0 sets, 1 segments, 2 composites, 3 elements.
     */
    private int         section;
    private String      name;
    private String      text;


    /**
     * theSection is stored as given; only 0 to 3 have a meaning.
     */
    public Note(int theSection,String theName,String theText) {
        section = theSection;
        name = theName;
        text = theText;
        }
}
