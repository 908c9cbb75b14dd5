package RenveTec;

/**
 * Defines a set of delimiters together with position,
 * multiplicity and length settings.
 */
class DelimiterSet extends NodeBase {
    /**
     * NUL and an empty terminator mean no delimiter has been set.
     */
    private char    fieldSeparator          = '\0';
    private char    componentSeparator      = '\0';
    private String  segmentTerminator       = "";

    private int     position                = 0;
    /**
     * Multiplicity defaults to 1; -1 for both lengths means no limit has been set.
     */
    private int     multiplicity            = 1;
    private int     maxLength               = -1;
    private int     minLength               = -1;


    // Constructor
    public DelimiterSet() {}


    /**
     * Returns the configured field separator character.
     *
     * @return field separator delimiter
     */
    public char getFieldSeparator() { return fieldSeparator; }


    /**
     * Sets the field separator character for this set.
     *
     * @param theChar new field separator delimiter
     */
    public void setFieldSeparator(char theChar) { fieldSeparator = theChar; }


    /**
     * Returns the configured component separator character.
     *
     * @return component separator delimiter
     */
    public char getComponentSeparator() { return componentSeparator; }


    /**
     * Sets the component separator character for this set.
     *
     * @param theChar   new component separator delimiter
     */
    public void setComponentSeparator(char theChar) { componentSeparator = theChar; }


    /**
     * Returns the configured segment terminator.
     *
     * @return segment terminator delimiter
     */
    public String getSegmentTerminator() { return segmentTerminator; }


    /**
     * Sets the segment terminator for this set.
     *
     * @param theSeg    new segment terminator delimier
     */
    public void setSegmentTerminator(String theSeg) { segmentTerminator = theSeg; }


    /**
     * Returns the position index.
     *
     * @return position index
     */
    public int getPosition() { return position; }


    /**
     * Sets the position index.
     *
     * @param thePosition   new position index
     */
    public void setPosition(int thePosition) { position = thePosition; }


    /**
     * Gets the maximum length validation.
     *
     * @return maximum size
     */
    public int getMaxLength() { return maxLength; }

    /**
     * Sets the maximum length validation.
     *
     * @param theMaxLength  A maximum length validation.
     */
    public void setMaxLength(int theMaxLength) { maxLength = theMaxLength; }

    /**
     * Gets the minimum length validation.
     *
     * @return A minimum length validation.
     */
    public int getMinLength() { return minLength; }


    /**
     * Sets the minimum length validation.
     *
     * @param theMinLength  A minimum length validation.
     */
    public void setMinLength(int theMinLength) { minLength = theMinLength; }


    /**
     * Gets the multiplicity for this element.
     *
     * @return The multiplicity for this element.
     */
    public int getMultiplicity() { return multiplicity; }


    /**
     * Sets the multiplicity for this element.
     *
     * @param theMult   A new value for the multiplicity of this element.
     */
    public void setMultiplicity(int theMult) { multiplicity = theMult; }
}
