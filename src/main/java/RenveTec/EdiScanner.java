package RenveTec;

/**
 * Parses EDI streams.
 *
 * processChar() is called for each incoming character of EDI data.
 * Characters are collected into segments, which are dispatched to the
 * delegate listener and validated through the error listener.
 *
 * It does appropriate header/group/trailer handling as well. It also has a
 * schema and moves a loop cursor through it as segments arrive.
 **/
class EdiScanner implements EdiListener {
    /**
     * segmentBuf holds the header segment being collected in state 0. rawBuf holds every character
     * fed since the last dispatch finished, and is read when a message header has to be
     * synthesized.
     */
    private StringBuffer segmentBuf = new StringBuffer();
    private StringBuffer rawBuf = new StringBuffer();
    /**
     * State 0 collects characters in handleChar; state 1 passes each character to stateHandler.
     * Interchange trailers and some onSegmentTag tags set it back to 0.
     */
    private int state;               // Current internal state
    private int segmentIndex;       // Current running count of segments
    private boolean unaRead;
    private boolean inInterchange;
    private boolean inMessage;
    private int[] counts = new int[3]; // 0: segments in message, 1: messages in group, 2: groups in interchange
    private String interchangeControl;   // Interchange control number
    private String groupControl;         // Functional group control number
    private String messageControl;       // Message control number
    private boolean crossFieldValidation;
    private boolean allowShortIsa;
    private boolean allowTrailingSeparator;
    private EdiFormatBase syntax;
    private TransactionSet schema;
    /**
     * Replaced whenever setFormat runs, so any state built up in the old handler is dropped.
     */
    private SegmentParser stateHandler = new SegmentParser();
    private SchemaCursor loopCursor;
    private ErrorHandler errorListener;
    private EdiListener delegate = null;
    private CursorFactory loopBuilder = new CursorFactory();
    /**
     * Scratch segment reused by resolveSchema and onSegmentTag for cursor probes; its id and schema
     * are overwritten on each use.
     */
    private Segment tempSegment = new Segment();
    /**
     * The constructor leaves this at 0, which turns validation off; reset() sets it to 1.
     */
    private int validationLevel;

    public EdiScanner( EdiListener del ) {
        delegate = del;
        stateHandler.setListener( this );
        // syntax is dereferenced without a null check in beginParse, endParse, processChar and
        // dispatchSegment, so setFormat must run before any of them.
        syntax = null;
        errorListener = null;
        schema = null;
        state = 0;
        segmentIndex = 0;
        unaRead = false;
        inInterchange = false;
        inMessage = false;
        crossFieldValidation = false;
        allowShortIsa = false;
        allowTrailingSeparator = true;
        loopCursor = null;
        resetCount( 0 );
        resetCount( 1 );
        resetCount( 2 );
    }


    public boolean isUnaRead() {
        return unaRead;
    }

    public void setUnaRead( boolean val ) {
        unaRead = val;
    }

    public void setFormat( EdiFormatBase s ) {
        syntax = s;

        if ( usesFixedLengthRecords() ) {
            stateHandler = new FieldScanner( syntax );
        }
        else {
            stateHandler = new SegmentParser();
        }

        // A new handler starts without a listener. It must point back at this scanner, or parsed
        // segments would not reach onSegment.
        stateHandler.setListener( this );
    }

    public void setTransactionSet( TransactionSet sch ) {
        schema = sch;
    }

    public void setListener( ErrorHandler reporter ) {
        errorListener = reporter;
    }

    public boolean isCrossFieldValidation() {
        return crossFieldValidation;
    }

    public void setCrossFieldValidation( boolean v ) {
        crossFieldValidation = v;
    }

    public boolean isAllowShortIsa() {
        return allowShortIsa;
    }

    public void setAllowShortIsa( boolean v ) {
        allowShortIsa = v;
    }

    public boolean isAllowTrailingSeparator() {
        return allowTrailingSeparator;
    }

    public void setAllowTrailingSeparator( boolean v ) {
        allowTrailingSeparator = v;
    }

    public String getPendingText() {
        if ( rawBuf.length() > 0 ) {
            return rawBuf.toString();
        }
    
        return "";
    }

    public int getValidationLevel() {
        return validationLevel;
    }


    public void setValidationLevel( int val ) {
        validationLevel = val;
    }


    public void reset() {
        schema = null;
        state = 0;
        segmentIndex = 0;
        unaRead = false;
        inInterchange = false;
        inMessage = false;
        crossFieldValidation = false;
        allowShortIsa = false;
        loopCursor = null;
    
        // Syntax and errorListener are left alone.
        // They are set with setFormat and setListener, respectively.

        validationLevel = 1;
        // The handler is reset, not rebuilt, so the one chosen by the last setFormat call stays in
        // use.
        stateHandler.reset();
        segmentBuf.setLength( 0 );
        rawBuf.setLength( 0 );
        resetCount( 0 );
        resetCount( 1 );
        resetCount( 2 );
        interchangeControl = "";
        groupControl = "";
        messageControl = "";
    }

    public void beginParse() throws EdiException {
        // Formats without an interchange header get a synthesized one here. Moving to
        // state 1 bypasses handleChar, which would otherwise wait for a header in the input.
        if ( state == 0 && !syntax.hasInterchangeHeader() ) {
            emitHeaderSegment();
            state = 1; 
        }
    }

    public void endParse() throws EdiException {
        // Flush first so the last buffered token is dispatched before any closing segments are
        // synthesized.
        stateHandler.flushToken();
    
        // Closing the interchange also closes an open message, because the trailer branch of
        // dispatchSegment emits the message trailer first. The else-if only covers a message left
        // open outside an interchange.
        if ( inInterchange && !syntax.hasInterchangeTrailer() ) {
            emitCloseSegment();
        }
        else if ( inMessage && !syntax.hasMessageTrailer() ) {
            emitTrailerSegment();
        }
    }

    public void processChar( char ch ) throws EdiException {
        // Appended before dispatch so the raw text of the current segment is still present if a
        // message header must be synthesized from it.
        rawBuf.append( ch );
    
        switch ( state ) {
            case 0: // We don't have a segment yet
                if ( handleChar( ch ) ) {
                    // We have a segment, so we can queue it up
                    state = 1;
                }
                break; 
            case 1: // Parsing the segment with the state handler
                // Syntax level 2 must be backed by X12XmlConverter, or this cast throws
                // ClassCastException.
                if ( syntax.getSyntaxLevel() == 2 ) {
                    stateHandler.closeTag( ch, (X12XmlConverter)syntax );
                }
                else {
                    stateHandler.parseChar( ch );
                }
                break;
        }
    }

    public boolean handleChar( char ch ) throws EdiException {
        // Leading whitespace and the U+FEFF byte order mark are skipped only while the buffer is
        // empty. Once a segment has started they are kept.
        if ( segmentBuf.length() == 0 && ( Character.isWhitespace( ch ) || ch == (char)0xFEFF ) 
        ) {
            return false; // Eat up prefixed whitespace
        }
    
        segmentBuf.append( ch );
    
        if ( syntax.getSyntaxLevel() == 0 ) {
            // At level 0 the header counts as complete once 106 characters are buffered, whatever
            // they contain.
            if ( segmentBuf.length() >= 106 ) {
                emitPendingSegment();
                segmentBuf.setLength( 0 );
                return true;
            }
            else if ( isAllowShortIsa() && (ch == '\r' || ch == '\n') ) {
                // A line break ends a shortened segment
                if ( syntax.getSyntaxLevel() == 0 ) {
                    ( (X12Format)syntax ).setAllowShortValues(true);
                }
    
                // The trailing line break is removed before parsing. Short values were allowed
                // just above so the shortened header still parses.
                segmentBuf.setLength( segmentBuf.length() - 1 );
                emitPendingSegment();
                segmentBuf.setLength( 0 );
                return true;
            }
        }
        else if ( syntax.getSyntaxLevel() == 1 ) {
            // Look for the 'UNA' string
            if ( !unaRead ) {
                // Enforce the UNA reading before anything else can happen
                if ( segmentBuf.length() == 9 ) {
                    // Level 1 first buffers exactly nine characters. If they begin with UNA they
                    // are parsed and discarded; otherwise they stay as the start of the first
                    // segment. unaRead turns true either way, and false is returned throughout.
                    if ( segmentBuf.indexOf("UNA") == 0 )
                    {
                        syntax.parseInterchange( segmentBuf.toString() );
                        segmentBuf.setLength( 0 );
                    }
    
                    unaRead = true;
                }
    
                return false;
            }
            else if ( syntax.getDelimiters().isSegmentTerminator(ch) )  {
                // We now have a segment to work with
                Segment seg = syntax.parseInterchange( segmentBuf.toString() );
                // The text passed to parseInterchange includes the terminator character appended
                // above.
                dispatchSegment( seg );
                // Delimiters are copied after dispatch because parsing a header may change them.
                stateHandler.setDelimiters( syntax.getDelimiters() );
                segmentBuf.setLength( 0 );
                return true;
            }
        }
        else if ( syntax.getSyntaxLevel() == 3 ) {
            char prevChar = 0;
    
            if ( segmentBuf.length() > 1 ) {
                prevChar = segmentBuf.charAt( segmentBuf.length() - 2 );
            }
    
            Delimiters delimiters = syntax.getDelimiters();
    
            if ( delimiters.isSegmentTerminator(ch) && prevChar != 0 && !delimiters.isReleaseCharacter(prevChar) ) {
                // We have a segment to work with
                Segment seg = syntax.parseInterchange( segmentBuf.toString() );
                dispatchSegment( seg );
                stateHandler.setDelimiters( syntax.getDelimiters() );
                segmentBuf.setLength( 0 );
                return true;
            }
        }
        else if ( syntax.getSyntaxLevel() == 5 ) {
            if ( ch == '\r' ) {
                // Make sure the interchange header has been called out
                Segment seg = syntax.parseInterchange( segmentBuf.toString() );
    
                // If the first segment is not an interchange header, one is synthesized so it is
                // dispatched ahead of this segment.
                if ( !inInterchange && !syntax.isInterchangeHeaderTag(seg.getSegmentId()) )
                { 
                    emitHeaderSegment();
                }
    
                dispatchSegment( seg );
                stateHandler.setDelimiters( syntax.getDelimiters() );
                stateHandler.resetState();
                segmentBuf.setLength( 0 );
                return true;
            }
        }
        else {
            // XML section
            if ( ch == '>' ) {
                // We should have a segment if there isn't already one
                Segment seg = syntax.parseInterchange( segmentBuf.toString() );
    
                // A null result means the tag is not complete yet. The buffer is kept and grows
                // until a later '>' completes it.
                if ( seg != null) {
                    // unaRead mirrors whether the XML converter has parsed its delimiters yet.
                    setUnaRead( ( (X12XmlConverter)syntax ).isDelimitersParsed() );
                    dispatchSegment( seg );
                    segmentBuf.setLength( 0 );
                    return true;
                }
            }
        }
    
        return false;
    }

    private void emitPendingSegment() throws EdiException {
        dispatchSegment( syntax.parseInterchange( segmentBuf.toString() ) );
        stateHandler.setDelimiters( syntax.getDelimiters() );
    }

    private void initSegment(Segment seg) {
        // Cleared so that only a schema assigned while resolveSchema runs builds the loop cursor
        // for this message.
        schema = null;
        String transactionCode = syntax.getTransactionCode( seg );
        resolveSchema( syntax, transactionCode );
    }

    /**
     * Moves the loop cursor to the schema position of the segment.
     * Cursors each use a linear search within themselves, but
     * each child cursor is narrowing down the search field like
     * a tree search
     **/
    private void matchLoops( Segment seg ) {
        SchemaCursor childCursor = null;
    
        // Without a schema there is no cursor, and the segment is left unbound.
        if ( loopCursor == null ) {
            return;
        }
    
        while ( !loopCursor.matchToken(seg) ) {
    
            // A group is probed only while it is unbounded or still below its maximum repeat count.
            // Its children are searched linearly; a match keeps childCursor and ends the outer
            // search.
            if ( loopCursor.isCurrentGroup() &&
                 ( loopCursor.getMaxOccurs() <= 0 || loopCursor.getRepeatCount() < loopCursor.getMaxOccurs() )
            )
            {
                childCursor = loopCursor.enterChildren();
    
                while ( !childCursor.matchToken(seg) ) {
                    if (!childCursor.advanceSibling() ) {
                        childCursor = null;
                        break;
                    }
                }
    
                if ( childCursor != null ) {
                    break; // Enter the child loop
                }
            }
    
            // Non-group positions are validated as they are left, so checks on a skipped position
            // are reported against the arriving segment.
            if ( !loopCursor.isGroup() && getValidationLevel() != 0 ) {
                // Validate the position being left
                loopCursor.validateCurrent( errorListener, segmentIndex+1, seg );
            }
    
            // When no sibling is left, a loop or group being exited is closed with endLoop before
            // moving to the parent. Reaching the root leaves loopCursor null, so later calls do
            // nothing until resolveSchema builds a new cursor.
            if ( !loopCursor.advanceSibling() ) {
                if ( loopCursor.isLoop() || loopCursor.isGroup() ) {
                    endLoop(); // Close loops
                }
                // Move up a level
                loopCursor = loopCursor.getParent();
    
                if ( loopCursor == null ) {
                    return;
                }
            }
        }
    
        // Descend in the collection if we've hit the start of a loop or group
        while ( loopCursor.isCurrentLoop() || loopCursor.isCurrentGroup() )
        {
            // Found the beginning of a loop
            beginLoop( loopCursor.isCurrentLoop() ? loopCursor.getLoopName() : loopCursor.getGroupName() );
            // The loop itself is counted here; the child position it descends to is counted
            // separately at the end of the method.
            loopCursor.incrementRepeat();
    
            if ( getValidationLevel() != 0 ) {
                loopCursor.validateCurrent(
                    errorListener, segmentIndex+1, seg
                );
            }
    
            // Find a child that matches
            if ( childCursor == null ) {
                // The child cursor found by the probe is reused, so the search is not repeated.
                loopCursor = loopCursor.enterChildren();
            } 
            else {
                loopCursor = childCursor;
                childCursor = null;
            }   
        }
    
        SegmentDef schemaSeg = loopCursor.getCurrentSegment();
    
        // The count is set temporarily to segmentIndex+1, the number the next dispatched segment
        // receives, so validation reports that position. The old count is restored afterwards.
        int oldCount = seg.getCount();
        seg.setCount( segmentIndex+1 );
    
        // With fixed-length records the schema check happens in dispatchSegment instead, without
        // binding.
        if ( !usesFixedLengthRecords() && getValidationLevel() != 0 ) {
            // Validate against the schema
            seg.validateAgainstSchema( schemaSeg, errorListener );
        }
    
        // Bind the schema to the segment
        seg.linkSchema( schemaSeg );
    
        // Reset the segment count
        seg.setCount( oldCount );
    
        // Also keep a count of how often each thing repeats
        loopCursor.incrementRepeat();
    }

    private void dispatchSegment(Segment seg) {
        // parseInterchange can return null, which is ignored here without consuming a count.
        if ( seg == null ) {
            return;
        }
    
        // Numbered first so every warning raised below carries the segment's position.
        seg.setCount( ++segmentIndex );
    
        try {
            // Build schema positions
            if ( seg.getSchema() == null ) {
                seg.linkSchema( syntax.getSegmentSchema(seg.getSegmentId()) );
            }
    
            syntax.parseMessageHeader( seg );
        }
        catch ( EdiException ex ) {
            // Codes 1101, 1103 and 1104 become warnings and parsing continues, but only when an
            // error listener is set. Without one they fall through and are rethrown.
            if ( ex.getErrorCode() == 1101 && errorListener != null ) {
                errorListener.onWarning(    
                    10,
                    EdiException.messageOf(ex),
                    seg.getCount(),
                    seg.getSegmentId(),
                    "024",
                    "8",
                    "1",
                    seg.getElementCount()+1
                );
            }
            else if ( ex.getErrorCode() == 1103 && errorListener != null ) {
                errorListener.onWarning(    
                    12,
                    EdiException.messageOf(ex),
                    seg.getCount(),
                    seg.getSegmentId(),
                    "014",
                    "8",
                    "8",
                    seg.getElementCount()+1
                );        
            }
            else if ( ex.getErrorCode() == 1104 && errorListener != null ) {
                errorListener.onWarning(    
                    12,
                    EdiException.messageOf(ex),
                    seg.getCount(),
                    seg.getSegmentId(),
                    "015",
                    "8",
                    "9",
                    seg.getElementCount()+1
                );        
            }
            else {
                // For 1102 the warning and beginInterchange are attempted, any exception from them is
                // swallowed, and the original exception is rethrown. When it propagates, rawBuf is
                // not cleared.
                if ( ex.getErrorCode() == 1102 ) {
                    try
                    {
                        if ( errorListener != null ) {
                            errorListener.onWarning(    
                                10,
                                EdiException.messageOf(ex),
                                seg.getCount(),
                                seg.getSegmentId(),
                                "022",
                                "8",
                                "1",
                                seg.getElementCount()+1
                            );
                        }
    
                        beginInterchange( seg );
                    }
                    catch ( Exception e ) {}
                }
    
                // This method declares no throws clause, so EdiException is unchecked.
                throw ex;
            }
        }
    
        String segmentId = seg.getSegmentId();
    
        if ( syntax.isInterchangeHeaderTag(segmentId) ) {
            // Close the current interchange
            if ( inInterchange && !syntax.hasInterchangeTrailer() ) {
                // A new header first closes the previous interchange, so its trailer is dispatched
                // before the new header.
                emitCloseSegment();
            }
    
            // Open up an interchange
            inInterchange = true; 
            beginInterchange( seg );
            // Group and message counts restart for each interchange.
            resetCount( 2 );
            resetCount( 1 );
    
            // Save the control number
            interchangeControl = syntax.getInterchangeControlNumber( seg );
        }
        else if ( syntax.isInterchangeTrailerTag(segmentId) ) {
            // An open message is closed first so its trailer is dispatched before the interchange
            // trailer.
            if ( inMessage && !syntax.hasMessageTrailer() ) {
                emitTrailerSegment();
            }
    
            inInterchange = false;
            endInterchange( seg );
    
            if ( getValidationLevel() != 0 ) {
                // The first element must equal the number of groups, counts[2]. The control number
                // must equal the one saved from the header.
                checkTotalCount( 3, seg, 2 );
                checkControlNumber( 4, seg, interchangeControl );
            }
            interchangeControl = "";
            groupControl = "";
            messageControl = "";
            // Back to state 0 so the next interchange header is collected by handleChar.
            state = 0;
        }
        else if ( syntax.isGroupHeaderTag(segmentId) ) {
            beginGroup( seg );  
            resetCount( 1 );
            incrementCount( 2 );
    
            // Save the control number
            groupControl = "";
    
            try {
                // groupControl stays "" when code 1011 occurs, and the trailer check then compares
                // against "". Code 1011 is swallowed even without an error listener; other codes
                // propagate.
                groupControl = syntax.getGroupControlNumber( seg );
            }
            catch ( EdiException ex ) {
                if ( ex.getErrorCode() == 1011 ) {
                    if ( errorListener != null ) {
                        errorListener.onWarning(    
                            10,
                            EdiException.messageOf(ex),
                            seg.getCount(),
                            seg.getSegmentId(),
                            "024",
                            "8",
                            "1",
                            seg.getElementCount()+1
                        );
                    }
                }
                else {
                    throw ex;
                }
            }
        }
        else if ( syntax.isGroupTrailerTag(segmentId) ) {
            if ( inMessage && !syntax.hasMessageTrailer() ) {
                emitTrailerSegment();
            }
    
            endGroup( seg );  
    
            if ( getValidationLevel() != 0 ) {
                // The group trailer's count is checked against messages in the group, counts[1].
                checkTotalCount( 2, seg, 1 );
                checkControlNumber( 5, seg, groupControl );
            }
        }
        else if ( syntax.isMessageHeaderTag(segmentId) ) {
            // A message still open is closed before the next one begins.
            if ( inMessage && !syntax.hasMessageTrailer() ) {
                emitTrailerSegment();
            }            
    
            inMessage = true; 
            initSegment( seg );
    
            // If parsing bound no schema, the header takes the cursor's current segment definition
            // and the cursor moves past it.
            if ( loopCursor != null && seg.getSchema() == null ) {
                seg.linkSchema( loopCursor.getCurrentSegment() );
                loopCursor.advance();
            }
    
            beginMessage( seg );
            resetCount( 0 );
            incrementCount( 1 );
    
            EdiFormatBase nestedStandard = syntax.getNestedStandard();
    
            if ( nestedStandard == null ) {
                nestedStandard = syntax;
            }
    
            // When the nested standard, or the syntax itself, has a message header, the
            // header counts toward the segment total.
            if ( nestedStandard.hasMessageHeader() ) {
                incrementCount( 0 );  
            }
            messageControl = syntax.getMessageControlNumber( seg );
    
            // A message without a group header counts as one group.
            if ( getCount(2) == 0 ) {
                incrementCount( 2 );
            }
        }
        else if ( syntax.isMessageTrailerTag(segmentId) ) {
            // Also close off any unresolved loops
            while ( loopCursor != null && ( loopCursor.isLoop() || loopCursor.isGroup() ) ) {
                // Close as many as possible
                endLoop(); // Close loops
                // Each open loop or group gets its own endLoop before the cursor moves up.
                loopCursor = loopCursor.getParent(); 
            }
    
            inMessage = false;
            endMessage( seg );
    
            if ( syntax.hasMessageTrailer() ) {
                // Make sure the trailer is counted
                incrementCount( 0 );
            }
    
            if ( getValidationLevel() != 0 ) {
                // The first element is checked against counts[0], the segments in this message.
                checkTotalCount( 1, seg, 0 );
                checkControlNumber( 6, seg, messageControl );
            }
        }
        else {
            // Insert the header
            if ( !inMessage && !syntax.hasMessageHeader() ) {
                // Outside a message, when the syntax has no message header in the input, one is
                // synthesized from the raw text. It is dispatched recursively, so it takes the
                // next segment count after seg and clears rawBuf.
                Segment st = new Segment();
                st.setValue( 0, rawBuf.toString() );
                syntax.buildMessageHeader( null, seg.getSegmentId(), st );
                st.setSegmentId( syntax.getMessageHeaderTag() );
                dispatchSegment( st );
    
                // The cursor built for the synthesized header is then moved to seg, and the header
                // fields of seg are parsed again.
                if ( loopCursor != null ) {
                    matchLoops( seg );
                    syntax.parseMessageHeader( seg );
                }
            }
    
            incrementCount( 0 );
    
            // Emit the segment to event consumers
            forwardSegment( seg );
    
            // Validate custom segments
            if ( loopCursor != null && getValidationLevel() != 0 ) {
                if ( usesFixedLengthRecords() ) {
                    SegmentDef schemaSeg = seg.getSchema();
    
                    if ( schemaSeg != null ) {
                        // Validate against the schema, but do not bind
                        seg.validateAgainstSchema( schemaSeg, errorListener );
                    }
                }
    
                loopCursor.reportOccurrence( errorListener, seg.getCount(), seg.getSegmentId() );
            }
    
            // A trailer is emitted automatically when the schema has more than two children and
            // its last child has type 1, no children and a tag equal to this segment id.
            if ( inMessage && !syntax.hasMessageTrailer() && schema != null && schema.getChildCount() > 2 ) {
                // Check whether the last node of the schema is this segment
                ContainerNode subSchema = schema.getChild( schema.getChildCount() - 1 );
    
                if ( subSchema.getType() == 1 && subSchema.getChildCount() <= 0 ) {
                    if ( EdiUtil.isEqualOrBothNull(subSchema.getTag(),segmentId) ) {
                        // This is the trailer segment
                        emitTrailerSegment();
                    }
                }
            }
        }
    
        if ( getValidationLevel() != 0 ) {
            // A segment bound at the cursor position was checked against its schema as it was
            // matched (matchLoops, or above with fixed-length records), so only the trailing
            // delimiter warning (14) of this check is passed on for it.
            boolean checked = errorListener != null && loopCursor != null && !loopCursor.isCurrentLoop()
                && !loopCursor.isCurrentGroup() && seg.getSchema() == loopCursor.getCurrentSegment();
            seg.validateSegment( !checked ? errorListener : ( code, message, number, tag, technicalCode, segmentCode, elementCode, position ) -> {
                if ( code == 14 ) {
                    errorListener.report( code, message, number, tag, technicalCode, segmentCode, elementCode, position );
                }
            }, allowTrailingSeparator );
    
            if ( crossFieldValidation ) {
                seg.validate( errorListener );
            }
        }
    
        rawBuf.setLength( 0 );
    }

    private void incrementCount( int level ) {
        // Level must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
        counts[level]++;
    }

    private void resetCount( int level ) {
        counts[level] = 0;
    }

    private int getCount( int level ) {
        return counts[level];
    }

    /**
     * Verify the total count in the first element of a trailer
     **/
    private void checkTotalCount( int errorID, Segment seg, int level )
    {
        // Here we want to verify the first element, which
        // exists in all types of control levels
        if ( seg.getElementCount() <= 0 ) {
            // A trailer without elements is not checked.
            return;
        }
    
        RepeatingElement elem = seg.getElement( 0 );
        // Check the total count
        if ( elem.getCurrentInt() != getCount(level) )
        {
            reportError(
                errorID, seg, elem.getValue()
                + " has an invalid total count number. Actual count was "
                + getCount( level ), "000", "8",
                "7"
            );
        }
    }

    /**
     * Verify the control number of a trailer against its header
     **/
    private void checkControlNumber( int errorID, Segment seg, String actualNumber ) {
        EdiFormatBase nestedStandard = syntax.getNestedStandard();
    
        if ( nestedStandard == null ) {
            nestedStandard = syntax;
        }
    
        // Control numbers are compared only when the nested standard, or the syntax itself, writes
        // element values.
        if ( !nestedStandard.writesElementValue() ) {
            return;
        }
    
        String refNumber = "";
        RepeatingElement refElem = null;
    
        // Any failure reading the reference leaves refNumber "", which counts as a mismatch unless
        // the saved number is also "".
        try {
            refNumber = syntax.getReferenceNumber( seg );
            refElem = seg.getElement( 1 );
        }
        catch ( Exception e ) { }
    
        if ( !actualNumber.equals(refNumber) ) {
            // The message names the second element's value when it was read, otherwise the
            // segment's display name. Interchange checks (ID 4) use "001", the others "000".
            reportError(
                errorID, seg, (refElem == null ? seg.getDisplayName() : refElem.getValue() )
                + " has an invalid control number. Expected value was: " + actualNumber,
                errorID == 4
                ? "001"
                : "000",
                "8",
                "7"
            );
        }
    }

    private void reportError( int errorID, Segment seg, String desc, String technicalErrorCode, String segmentErrorCode, String elementErrorCode ) {
        if ( errorListener != null )  {
            // Trailer errors carry element position 0, unlike dispatch warnings, which use element
            // count plus one.
            errorListener.onWarning(    
                errorID,
                desc,
                seg.getCount(),
                seg.getSegmentId(),
                technicalErrorCode,
                segmentErrorCode,
                elementErrorCode,
                0
            );
        }
    }


    private boolean usesFixedLengthRecords() {
        return syntax != null && syntax.getTagLength() > 0;
    }

    private void emitTrailerSegment() {
        Segment st = new Segment();
        // The count is taken before the trailer is dispatched, so it excludes the trailer itself.
        syntax.writeMessageTrailer( null, st, st, getCount(0) );
        st.setSegmentId( syntax.getMessageTrailerTag() );
        dispatchSegment( st );
    }

    private void emitHeaderSegment() {
        Segment st = new Segment();
        syntax.initInterchangeHeader( st );
        st.setSegmentId( syntax.getInterchangeHeaderTag() );
        dispatchSegment( st );
    }

    private void emitCloseSegment() {
        Segment st = new Segment();
    
        // Falls back to the message count when no group was counted.
        int num = getCount( 2 );
    
        if ( num == 0 ) {
            num = getCount( 1 );
        }
    
        syntax.writeInterchangeTrailer( st, st, num );
        st.setSegmentId( syntax.getInterchangeTrailerTag() );
        dispatchSegment( st );
    }

    public void beginInterchange( Segment seg ) {
        if ( delegate != null ) {
            delegate.beginInterchange( seg );
        }
    }

    public void endInterchange( Segment seg ) {
        if ( delegate != null ) {
            delegate.endInterchange( seg );
        }
    }

    public void beginGroup( Segment seg ) {
        if ( delegate != null ) {
            delegate.beginGroup( seg );
        }
    }

    public void endGroup( Segment seg ) {
        if ( delegate != null ) {
            delegate.endGroup( seg );
        }
    }

    public void beginMessage( Segment seg ) {
        if ( delegate != null ) {
            delegate.beginMessage( seg );
        }
    }

    public void endMessage( Segment seg ) {
        if ( delegate != null ) {
            delegate.endMessage( seg );
        }
    }

    public void beginLoop( String loopName ) {
        if ( delegate != null ) {
            delegate.beginLoop( loopName );
        }
    }

    public void endLoop() {
        if ( delegate != null ) {
            delegate.endLoop();
        }
    }

    public void forwardSegment( Segment seg ) {
        if ( delegate != null ) {
            // Segments reach the delegate through its onSegment, while this class's own onSegment is
            // what stateHandler calls back into.
            delegate.onSegment( seg );
        }
    }

    public void onSegment( Segment seg ) {
        // Entry point for segments completed by stateHandler.
        dispatchSegment( seg );
    }

    public void resolveSchema( EdiFormatBase p, String transactionCode ) {
        // The delegate runs first; the cursor is then rebuilt from whatever schema is set at that
        // point.
        if ( delegate != null ) {
            delegate.resolveSchema( p, transactionCode );
        }
    
        loopCursor = null;
    
        if ( schema != null ) {
            loopCursor = loopBuilder.newCursor( null, schema, 0 );
    
            // Outside a message and without a message header, the cursor is placed on the
            // transaction code taken as a segment id, and the schema found there goes to
            // stateHandler.
            if ( !inMessage && !syntax.hasMessageHeader() ) {
                tempSegment.linkSchema( null );
                tempSegment.setSegmentId( transactionCode );
                matchLoops( tempSegment );
                stateHandler.setCurrentSegment( tempSegment.getSchema() );
            }
        }
    }

    public void onSegmentTag( String tag ) {
        // At level 5 these header tags restart collection in state 0. The buffer is seeded with
        // the tag and element separator so handleChar reads the rest up to the carriage return.
        if ( syntax.getSyntaxLevel() == 5 ) {
            // Get the tag and place at the beginning of the segment buffer
            if ( EdiUtil.isEqualOrBothNull(tag,"FHS") || EdiUtil.isEqualOrBothNull(tag,"BHS") || EdiUtil.isEqualOrBothNull(tag,"MSH") )
            {
                // Grab the delimiters 
                Delimiters delims = syntax.getDelimiters();
    
                rawBuf.setLength( 0 );
                segmentBuf.setLength( 0 );
                segmentBuf.append( tag );
                segmentBuf.append( delims.getElementSeparator() );
                state = 0;
                return;
            }
        }
    
        // stateHandler gets the directly defined segment schema if one exists, else for nested
        // syntaxes the one found by moving the cursor, else none.
        SegmentDef schemaSeg = syntax.getSegmentSchema( tag );
    
        if ( schemaSeg != null ) {
            stateHandler.setCurrentSegment(schemaSeg);
        }
        else if ( loopCursor != null && syntax.getTagLength() > 0 ) {
            tempSegment.linkSchema(null);
            tempSegment.setSegmentId(tag);
            matchLoops( tempSegment );
            stateHandler.setCurrentSegment( tempSegment.getSchema() );
        }
        else {
            stateHandler.setCurrentSegment(null);
        }
    }

    public void prepareSegment( Segment seg ) {
        // Get the cursor ready for use with this segment
        if ( seg.getSchema() == null ) {
            // Only segments without a bound schema move the cursor, so a bound segment is not
            // matched twice.
            matchLoops( seg );
        }
    }
          
}
