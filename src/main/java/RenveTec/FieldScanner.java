package RenveTec;

/**
 * The FieldScanner class is used to scan the contents of a fixed-length record
 * during streaming input processing.
 */
public class FieldScanner extends SegmentParser {
    private int tagLength;
    private int recordLength;
    private EdiFormatBase owner;

    public FieldScanner(EdiFormatBase aOwner) {
        super();
        owner = aOwner;
        // Once the buffer holds as many characters as the owner's tag length, a new token is
        // started.
        tagLength = owner.getTagLength();
        recordLength = -1;
    }

    @Override
    public void setCurrentSegment(SegmentDef value) {
        super.setCurrentSegment(value);
        if (value != null) {
            // A segment's total length becomes the fixed token length that isTerminator checks.
            recordLength = value.getTotalLength();
        }
    }

    // Parses pending field text (in state 1) before the token is flushed.
    @Override
    public void flushToken() throws EdiException {
        if (getState() == 1 && getBufferLength() > 0) {
            // A newline is passed as the terminator so that a pending field is parsed before the
            // base class flushes the token.
            parseField('\n');
        }
        super.flushToken();
    }

    // While the current segment has a total length, the token ends once the
    // buffer reaches that length; otherwise the base terminator check applies.
    @Override
    protected boolean isTerminator(char c) {
        if (recordLength > 0)
            return (getBufferLength() == recordLength);

        else
            return super.isTerminator(c);
    }

    // No character is a separator; the argument is ignored.
    @Override
    protected boolean isSeparator(char c1) {
        return false;
    }

    /**
     * Adds the character to the buffer and starts a new token once the
     * buffer reaches the owner's tag length.
     */
    @Override
    protected void parseInitial(char c1) {
        super.parseInitial(c1);

        if (getBufferLength() == tagLength) startToken();
    }

    @Override
    protected void startToken() {
        // Every new token falls back to the base terminator check until a segment is set again.
        recordLength = -1;
        super.startToken();
    }


    /**
     * While no segment schema is set, a two-character buffer is passed to the
     * owner as its version and the owner is then handed to notifyListener.
     */
    @Override
    protected void parseField(char c) {
        super.parseField(c);

        if (owner != null && getCurrentSegment() == null) {
            int length = getBufferLength();
            // Only a buffer of exactly two characters is taken as the version.
            if (length == 2) {
                owner.setVersion(getBufferText());
                notifyListener(owner);
            }
        }
    }
}
