/*
 * Writes EDI output one segment at a time inside nested levels tracked by nestingLevel: 0 nothing
 * open, 1 interchange, 2 group, 3 transaction. Each start method first ends deeper open levels
 * through closeLevels, opens the output through prepareOutput when nothing is open, and makes a
 * header segment current. Element, component and repeat calls fill currentSegment, and
 * flushSegment validates, formats and writes it. End methods write trailers carrying the
 * transaction, group and segment counts. Bytes go to a caller stream, a file or an in-memory
 * stream read by getOutputBytes, and each written run is also passed to the listener.
 */
package RenveTec;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class EdiWriter extends SchemaSettings
{
    // File/Stream properties
    private String fileName = "";
    /**
     * Receives the bytes of an owned in-memory stream when closeOutput closes it, or a snapshot
     * taken by getOutputBytes, and is emptied by resetState.
     */
    private OutputBuffer outputBuffer = new OutputBuffer();
    /**
     * Set when startInterchange writes the UNA text, so it appears once per output; setFileName,
     * setOutputStream and resetState clear it so a new target gets its own UNA.
     */
    private boolean headerWritten;
    private OutputStream outputStream = null; // takes precedence over filename and suppress if set
    /**
     * Decided in prepareOutput and cleared by setOutputStream. Only an owned stream is closed by
     * closeOutput and reset, so a stream the caller passed in stays open by default.
     */
    private boolean ownsStream = false; //specifies whether the class owns the outputStream
    // state
    private Segment currentSegment;
    /**
     * The three headers are kept after they are written: validateHeaderControlNumber finds them by
     * identity, and the matching end method passes each one to the format to build its trailer.
     */
    private Segment interchangeHeader;
    private Segment groupHeader;
    private Segment transactionHeader;
    /**
     * Replaced with an empty stack by each startTransaction and set to null by resetState; endLoop
     * pops the loop ID that startLoop pushed last.
     */
    private Vector loopStack;//stack used for loops
    /**
     * 0 means no output open, 1 interchange, 2 group, 3 transaction. prepareOutput only opens
     * output at 0, and the delimiter setters and setSegmentSuffix only take effect at 0.
     */
    private int nestingLevel;
    /**
     * The level in force when startTransaction ran, restored by endTransaction; endInterchange
     * checks for 2 to know the open transaction sits inside a group. It is 0 for a transaction
     * started with nothing open.
     */
    private int savedLevel;
    private int transactionCount; // number of transactions in the group being close
    private int groupCount; // number of groups in the interchange being close
    /**
     * Gives each segment made current its running number through setCount; resetCounters zeroes
     * it, so numbering restarts with each new output.
     */
    private int controlCount; // used for the segment count if enabled
    private int segmentCount; // segment count within a transaction
    private int elementPosition; // position of the last element started by writeSegment normally
    private int componentPosition; // position of the last component in the last element normally
    private int subComponentPosition; //position of the last sub in the last component normally
    /**
     * True between startElement and endElement. endElement only advances elementPosition when it
     * is set, so a second endElement changes nothing, and repeatElement uses it to tell whether to
     * step back to the element just ended.
     */
    private boolean elementStarted;
    //config properties
    private int suffixType;
    /**
     * 0 refuses to open an existing file, 1 overwrites it and 2 appends to it; setFileWriteMode
     * turns any other value into 0.
     */
    private int fileWriteMode;
    /**
     * Together with headerWritten decides whether startInterchange writes the format's UNA segment
     * first.
     */
    private boolean includeUNA;
    /**
     * When set, endTransaction drops straight to level 0 and closes the output, so the output is
     * closed after every transaction.
     */
    private boolean transactionOnly;
    private boolean includeEmptyElements;
    private boolean expandQualifierValues;
    private String controllingAgency;
    private String encoding;
    private boolean crossFieldValidation;
    /**
     * Only matters for a stream given through setOutputStream: prepareOutput copies it into
     * ownsStream, so closeOutput and resetState then close that stream too.
     */
    private boolean closeStreamAfterInterchange = false;
    /**
     * When set and neither a stream nor a file name is given, prepareOutput opens no stream, so
     * written bytes reach only the listener through fireOutput and getOutputBytes gets no new
     * data.
     */
    private boolean suppressBuffer;
    //event stuff
    private OutputListener listener = null; //the client/wrapper
    //schema specific properties
    private TransactionSet schema; // uses to validate segments as they are written.
    //objects
    private SegmentFactory segmentFactory = new SegmentFactory();

    public EdiWriter(Object listener, Object props)
    {
        // Properties are handed to SchemaSettings; a listener of any type other than
        // OutputListener is ignored, so no errors, warnings or output notifications are sent.
        super(props);
        if (listener != null) {
            if (listener instanceof OutputListener) {
                this.listener = ((OutputListener) listener);
            }

        }
        // resetState runs before the defaults below; outputStream is still null here, so it closes
        // nothing.
        resetState();
        encoding= "ascii";
        includeUNA = true;
        transactionOnly = false;
        includeEmptyElements = true;
        expandQualifierValues = false;
        controllingAgency = "UN";
        crossFieldValidation = false;
        closeStreamAfterInterchange = false;
        suppressBuffer = false;
    }

    //**********************************************************************************************
    //PUBLIC CONFIGURATION PROPERTIES
    //**********************************************************************************************
    public boolean isCrossFieldValidation() {
        return crossFieldValidation;
    }

    public void setCrossFieldValidation(boolean value) {
        crossFieldValidation = value;
    }

    public int getFileWriteMode() {
        return this.fileWriteMode;
    }

    public void setFileWriteMode(int value) {
        this.fileWriteMode = value;
        // Out-of-range values fall back to 0, the mode that refuses an existing file; for example
        // 5 and -1 both become 0.
        if (this.fileWriteMode < 0 || this.fileWriteMode > 2) {
            this.fileWriteMode = 0;
        }

    }

    public boolean isTransactionOnly() {
        return this.transactionOnly;
    }

    public void setTransactionOnly(boolean value) {
        this.transactionOnly = value;
    }

    public boolean isIncludeEmptyElements() {
        return includeEmptyElements;
    }

    public void setIncludeEmptyElements(boolean value) {
        this.includeEmptyElements = value;
    }

    public boolean isExpandQualifierValues() {
        return expandQualifierValues;
    }

    public void setExpandQualifierValues(boolean value) {
        this.expandQualifierValues = value;
    }

    public String getControllingAgency() {
        return controllingAgency;
    }

    public void setControllingAgency(String value) {
        this.controllingAgency = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
        // A new file name starts a new output, so the UNA is written again at the next
        // interchange.
        this.headerWritten = false;
    }

    public int getSegmentSuffix() {
        return this.suffixType;
    }

    public void setSegmentSuffix(int value) {
        // Ignored while anything is open, so the suffix cannot change in the middle of an
        // interchange. writeLineEnding maps 0 to no suffix, 1 to CR, 2 to LF and any other value
        // to CR LF.
        if (this.nestingLevel == 0) {
            this.suffixType = value;
        }

    }

    public boolean getIncludeUNA() {
        return this.includeUNA;
    }

    public void setIncludeUNA(boolean value) {
        this.includeUNA = value;
    }

    public void setHeaderWritten(boolean value) {
        this.headerWritten = value;
    }

    public void setUseSchemaId(boolean value) {
        // Only standard 2 uses an X12XmlConverter format, so the flag is dropped for other
        // standards or when no format is set.
        if (getStandard() == 2) {
            if (getFormat() != null) {
                ((X12XmlConverter) getFormat()).setUseSchemaId(value);
            }

        }

    }

    public byte[] getOutputBytes() {
        // While an in-memory stream is still open, its current contents are copied first, so bytes
        // written so far are returned even before endInterchange; otherwise the data stored by
        // closeOutput is returned.
        if (outputStream != null) {
            if (outputStream instanceof ByteArrayOutputStream) {
                this.outputBuffer.setData(((ByteArrayOutputStream) outputStream).toByteArray());
            }

        }
        return this.outputBuffer.getData();
    }

    public boolean isCloseStreamAfterInterchange() {
        return this.closeStreamAfterInterchange;
    }

    public void setCloseStreamAfterInterchange(boolean value) {
        this.closeStreamAfterInterchange = value;
    }

    public void setSuppressBuffer(boolean value) {
        this.suppressBuffer = value;
    }

    //*********************************************************************************************************
    //PUBLIC WRITER METHODS
    //*********************************************************************************************************
    //this ensures that when we close the object all closable objects like files and streams
    //get closed correctly
    @Override
    public void dispose(boolean b)
    {
        // Only a true argument closes; closeOutput first ends any open levels, writing their
        // trailers, and any exception from that is dropped so dispose does not throw.
        try {
            if (b) {
                closeOutput();
            }

        } catch (Exception e) {
        }

    }

    public void reset() throws EdiException
    {
        // Also clears the file name, suffix, write mode, header flag and schema format, and closes
        // the stream only if the writer owns it; the other configuration properties keep their
        // values.
        resetState();
    }

    public void flush() throws EdiException
    {
        // A pending segment is written first so that the stream flush includes it.
        if (currentSegment != null) {
            flushSegment();
        }

        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException ex) {
                throw EdiUtil.wrap(ex);
            }

        }

    }

    public void startInterchange(String standard) throws EdiException
    {
        EdiFormatBase f = getFormat();
        EdiException error = null;
        // Ends an interchange still open, writing every pending trailer and closing an owned
        // output, before the new one starts; errors from this step are thrown without reaching
        // fireError.
        closeLevels(0);
        try {
            // With no segment delimiter, segments can only be told apart by a line suffix. So
            // suffixType must supply one, except for standard 2 and formats of fixed-length records
            // (getTagLength() > 0). This is checked before prepareOutput, so no output is opened
            // for a refused interchange.
            if (getStandard() != 2 && getFormatSettings().getSegmentTerminator() == 0 && suffixType == 0 && f.getTagLength() <= 0)
            {
                throw new EdiException(1010, "Suffix is required when segment delimiter is empty.");
            }
            // Opens output because closeLevels left nestingLevel at 0; prepareOutput also restarts
            // counters and headers for the new output.
            prepareOutput();

            f.setVersion(standard);
            // The UNA goes out once per output target, before the interchange header.
            if (includeUNA && !headerWritten) {
                headerWritten = true;
                writeText(f.buildUnaSegment());
            }

            // Level 1 is entered even when the format has no interchange header, so groups and
            // transactions can follow.
            nestingLevel = 1;
            if (f.hasInterchangeHeader()) {
                interchangeHeader = segmentFactory.createSegment();
                f.initInterchangeHeader(interchangeHeader);
                setCurrentSegment(interchangeHeader);
            }
            // Counted per interchange and passed to the interchange trailer by endInterchange.
            groupCount = 0;
        } catch (EdiException ex) {
            error = ex;
        } finally {
            // The error reaches the listener through fireError before it is rethrown to the
            // caller; startGroup and startTransaction use the same pattern.
            if (error != null) {
                fireError(error.getCode(), error.getMessage());
            }
        }
        if (error != null) {
            throw error;
        }
    }

    public void startGroup() throws EdiException
    {
        EdiException error = null;
        EdiFormatBase f = getFormat();
        // Ends any open group and transaction with their trailers; the interchange stays open.
        closeLevels(1);
        try {
            // Only acts when no interchange is open, in which case the group opens the output on
            // its own.
            prepareOutput();
            if (currentSegment != null) {
                // For standard 5 an interchange header with no elements is not written here;
                // setCurrentSegment below replaces it with the group header.
                if (!(nestingLevel == 1 && getStandard() == 5
                        && currentSegment.getElementCount() <= 0)) {
                    flushSegment();
                }

            }

            nestingLevel = 2;
            groupHeader = segmentFactory.createSegment();
            f.initGroupHeader(groupHeader);
            setCurrentSegment(groupHeader);
            transactionCount = 0;
            // Counted when the group starts, for the interchange trailer; transactionCount
            // restarts per group for writeGroupTrailer.
            groupCount++;
        } catch (EdiException ex) {
            error = ex;
        } finally {
            if (error != null) {
                fireError(error.getCode(), error.getMessage());
            }
        }
        if (error != null) {
            throw error;
        }

    }

    public void startTransaction(String typeCode) throws EdiException
    {
        EdiException error = null;
        EdiFormatBase f = getFormat();
        // Ends only an open transaction, keeping its group and interchange.
        closeLevels(2);
        try {
            prepareOutput();
            if (currentSegment != null) {
                if (!(nestingLevel == 1 && getStandard() == 5
                        && currentSegment.getElementCount() <= 0)) {
                    flushSegment();
                }

            }

            // A missing schema is reported through fireError but does not stop the transaction;
            // schema stays null and later segments are made without schema data.
            schema = findTransactionSet(typeCode);

            if (schema == null) {
                fireError(1005, "Could not find schema for transaction set " + typeCode);
            }

            // Remembered so endTransaction can return to the group or interchange level, or to 0
            // when nothing was open.
            savedLevel = nestingLevel;
            nestingLevel = 3;
            if (f.hasMessageHeader()) {
                transactionHeader = segmentFactory.createSegment();
                // The controlling agency goes to the format's own setter: syntax level 1 is taken
                // as EdifactFormat and 2 as X12XmlConverter.
                if (f.getSyntaxLevel() == 1) {
                    ((EdifactFormat) f).setSyntaxId(getControllingAgency());
                } else if (f.getSyntaxLevel() == 2) {
                    ((X12XmlConverter) f).setControllingAgency(getControllingAgency());
                }

                f.buildMessageHeader(schema, typeCode, transactionHeader);
                setCurrentSegment(transactionHeader);
                // The message header counts as the first segment, so with two body segments the
                // trailer receives 4: 1 for the header, 2 from addSegment and 1 for the trailer
                // itself.
                segmentCount = 1;
            } else {
                segmentCount = 0;
            }

            transactionCount++;
            // Each transaction starts with an empty loop stack; loops are not carried across
            // transactions.
            loopStack = new Vector();
        } catch (EdiException ex) {
            error = ex;
        } finally {
            if (error != null) {
                fireError(error.getCode(), error.getMessage());
            }
        }
        if (error != null) {
            throw error;
        }

    }

    public void startSegment(String segmentPath) throws EdiException
    {
        addSegment(segmentPath, null, null, false);
    }

    public void addSegment(String segmentPath, String id, String segLabel, boolean bHeader) throws EdiException
    {
        // TA1 may only be written directly under an interchange; any other segment needs an open
        // transaction unless bHeader is set.
        if (segmentPath.equals("TA1")) {
            if (nestingLevel != 1) {
                throw EdiUtil.invalidState("Cannot create a new TA1 segment before "
                        + "creating a interchange first.");
            }
        } else if (nestingLevel != 3 && !bHeader) {
            throw EdiUtil.invalidState("Cannot create a new segment before creating a transaction first.");
        }
        if (currentSegment != null) {
            // The previous segment is written before a new one is made current.
            flushSegment();
        }

        if (schema != null) {
            // The transaction schema is tried first and the format's own segment schema second, so
            // segments outside the transaction schema can still be written; a path found in
            // neither throws.
            SegmentDef sd = schema.getSegment(segmentPath);
            if (sd == null) {
                sd = getFormat().getSegmentSchema(segmentPath);
            }

            if (sd == null) {
                throw EdiUtil.unknownSegment(segmentPath);
            }

            Segment s = segmentFactory.createSegment();
            s.loadSchema(sd);
            if (!EdiUtil.isEmpty(id)) {
                s.setSegmentId(id);
            }

            if (!EdiUtil.isEmpty(segLabel)) {
                s.setLabel(segLabel);
            }

            setCurrentSegment(s);
        } else {
            Segment s = segmentFactory.createSegment();
            // Without a schema the segment is named by id when given, else by the path itself.
            s.setSegmentId(EdiUtil.isEmpty(id) ? segmentPath : id);
            if (!EdiUtil.isEmpty(segLabel)) {
                s.setLabel(segLabel);
            }

            setCurrentSegment(s);
        }
        // Every added segment counts toward the message trailer, including TA1 and those added
        // with bHeader.
        segmentCount++;
    }

    public void endSegment() throws EdiException
    {
        flushSegment();
    }

    public void endTransaction() throws EdiException
    {
        // Writes the last body segment so the trailer comes after it.
        flushSegment();
        EdiFormatBase f = getFormat();
        if (nestingLevel == 3 && f.hasMessageTrailer()) {
            // The trailer counts itself, hence the increment before it is built.
            segmentCount++;
            currentSegment = segmentFactory.createSegment();
            f.writeMessageTrailer(schema, transactionHeader,
                    currentSegment, segmentCount);
            flushSegment();
        }
        schema = null;
        transactionHeader = null;
        // In transaction-only mode the writer returns to level 0 and closes the output;
        // closeOutput's closeLevels(0) then has nothing left to end.
        if (isTransactionOnly()) {
            nestingLevel = 0;
            closeOutput();
        } else {
            // Returns to the group, interchange or nothing-open level saved by startTransaction.
            nestingLevel = savedLevel;
        }

    }

    public void endGroup() throws EdiException
    {
        flushSegment();
        // An open transaction is ended first; a transaction started directly under the interchange
        // returns to level 1 and then fails the check below.
        if (nestingLevel == 3) {
            endTransaction();
        }

        if (nestingLevel != 2) {
            throw EdiUtil.invalidState("There is no open functional group");
        }

        EdiFormatBase f = getFormat();
        // No group trailer is written for syntax level 5.
        if (f.getSyntaxLevel() != 5) {
            // The trailer gets the number of transactions started in this group, including those
            // written by writeTransactionText.
            currentSegment = segmentFactory.createSegment();
            f.writeGroupTrailer(groupHeader, currentSegment, transactionCount);
            flushSegment();
        }
        // Back to interchange level; groupCount is kept for the interchange trailer.
        nestingLevel = 1;
        groupHeader = null;
    }

    public void endInterchange() throws EdiException
    {
        flushSegment();
        // A group is closed with its transaction; an open transaction is closed through endGroup
        // when it sits inside a group, so its group trailer is written too, or directly otherwise.
        if (nestingLevel == 2) {
            endGroup();
        } else if (nestingLevel == 3) {
            if (savedLevel == 2) {
                endGroup();
            } else {
                endTransaction();
            }

        }
        EdiFormatBase f = getFormat();
        // Only written when the interchange level was reached; a transaction started with nothing
        // open returns to 0 and gets no interchange trailer.
        if (nestingLevel == 1 && f.hasInterchangeTrailer()) {
            currentSegment = segmentFactory.createSegment();
            // The trailer counts groups, or transactions when no group was written; three
            // transactions without groups give 3, two groups give 2.
            f.writeInterchangeTrailer(interchangeHeader, currentSegment, groupCount == 0 ? transactionCount : groupCount);
            flushSegment();
        }
        nestingLevel = 0;
        interchangeHeader = null;
        // closeOutput closes an owned stream and keeps its bytes for getOutputBytes.
        closeOutput();
    }

    // sets the value of the current element, or of the one before it
    public void setElementValue(String value, boolean previousElement)
    {
        // The previous element is the one endElement just finished: after writeElement at position
        // 2, elementPosition is 3 and previousElement targets 2.
        int position = previousElement ? elementPosition - 1 : elementPosition;
        RepeatingElement element = null;
        if (position < currentSegment.getElementCount()) {
            element = currentSegment.getElement(position);
        }
        // A missing element is created by requireElement before the value is stored.
        if (element == null) {
            currentSegment.requireElement(position);
            element = currentSegment.getElement(position);
        }
        element.setValue(value);
    }

    public void startLoop(String loopID) throws EdiException
    {
        // Loops exist only inside transactions.
        if (nestingLevel != 3) {
            throw EdiUtil.invalidState("Cannot start a loop before creating a transaction first.");
        }
        if (currentSegment != null) {
            // Flushing first keeps the previous segment outside the loop's opening tag in XML
            // output.
            flushSegment();
        }

        loopStack.add(loopID);
        // For standard 2 a loop becomes an XML element; '*' is pushed like any ID so endLoop stays
        // paired, but no tag is written for it.
        if (getStandard() == 2 && !"*".equals(loopID)){
            writeText("<" + loopID + " type=\"Loop\">");
        }
    }

    public void endLoop() throws EdiException
    {
        if (loopStack.size() == 0) {
            throw EdiUtil.invalidState("No loop need to end.");
        }
        if (currentSegment != null) {
            flushSegment();
        }

        // Closes the innermost loop: the last ID pushed is popped and, for standard 2 unless it is
        // '*', its closing tag is written.
        String s = (String) loopStack.lastElement();
        loopStack.removeElementAt(loopStack.size() - 1);
        if (getStandard() == 2 && !"*".equals(s)) {
            writeText("</" + s + ">");
        }
    }

    public void writeElement(String value)
    {
        // startElement ends a still-open element first, so the value goes to the next position;
        // endElement then moves past it. Two calls fill positions 0 and 1 and leave
        // elementPosition at 2.
        checkSegmentOpen();
        startElement();
        currentSegment.setValue(elementPosition, value);
        endElement();
    }

    public void writeEmptyElement()
    {
        checkSegmentOpen();
        // Advances past one position without storing a value, keeping later elements at their
        // schema positions.
        startElement();
        endElement();
    }

    public void startComponent()
    {
        checkSegmentOpen();
        // A following writeSubComponent writes into this component: after startElement,
        // startComponent points at component 0 and the first subcomponent goes to 0/0, while
        // writeComponent would increment again and move to 1.
        componentPosition++;
        subComponentPosition = -1;
    }

    public void startElement()
    {
        checkSegmentOpen();
        // Starting an element while another is open ends the open one, advancing elementPosition.
        if (elementStarted) {
            endElement();
        }
        // If we have schema info
        if (currentSegment.getSchemaElement(elementPosition) == null && currentSegment.getSchema() != null) {
            throw new EdiException(1010, "Transaction schema does not include a data element at position " + elementPosition);
        }
        // Components and subcomponents are pre-incremented by their writers, so -1 makes the first
        // one land at 0.
        componentPosition = -1;
        subComponentPosition = -1;
        elementStarted = true;
    }

    public void endElement()
    {
        checkSegmentOpen();
        if (elementStarted) {
            elementPosition++;
            elementStarted = false;
        }
    }

    public void repeatElement()
    {
        checkSegmentOpen();
        // Repeats need both format support and a repetition separator; a zero separator is
        // refused.
        if (!getFormat().supportsRepetition()) {
            throw new EdiException(1010, "The current EDI standard/version does not support repeatable elements.");
        }

        if (getFormatSettings().getRepetitionSeparator() == 0) {
            throw new EdiException(1010, "A RepeatDelimiter must be set before starting a new document if repeated elements are used.");
        }

        // After endElement the position already points past the element, so it steps back one to
        // add the repeat to the element just written; inside a started element it stays put.
        if (!elementStarted) {
            elementPosition--;
        }

        currentSegment.getElement(elementPosition).addRepeat();
        // The new repeat starts its components from 0 again.
        componentPosition = -1;
        subComponentPosition = -1;
    }

    public void writeComponent(String value)
    {
        checkSegmentOpen();
        if (!elementStarted) {
            throw new EdiException(1010, "StartElement must be called before calling WriteComponentString.");
        }
        // Pre-increment: the first component after startElement is 0, the next 1.
        currentSegment.setComponentValue(elementPosition, ++componentPosition, value);
        // Subcomponents restart under the new component.
        subComponentPosition = -1;
    }

    public void writeSubComponent(String value)
    {
        checkSegmentOpen();
        if (!elementStarted) {
            throw new EdiException(1010, "StartElement must be called before calling WriteComponentString.");
        }
        // Subcomponents go under the current component, pre-incremented from -1 to 0 for the
        // first.
        currentSegment.setSubComponentValue(elementPosition, componentPosition, ++subComponentPosition, value);
    }

    public void writeTransactionText(String st) throws EdiException
    {
        // The pending segment is written before the raw text so the order is kept.
        flushSegment();
        if (nestingLevel == 3) {
            throw EdiUtil.invalidState("Cannot write a new transaction until the previous one has been closed.");
        }

        // Schema and header are cleared as if a transaction had just ended.
        schema = null;
        transactionHeader = null;
        writeText(st);
        // The raw transaction counts toward the group or interchange trailer; its segments are not
        // counted in segmentCount or validated.
        transactionCount++;
    }

    /**
     * Writes one transaction from the XML the translator writes for it: the first child of Meta is
     * the transaction code, each element of type Segment becomes a segment (SegmentName gives the
     * tag when present), loops add their name to the segment path, and any other element is only
     * walked through. The trailer in the XML is skipped, because endTransaction builds it with the
     * count of the segments actually written.
     */
    public void writeTransaction(String xml) throws EdiException
    {
        org.w3c.dom.Element root;
        try {
            // Any parse failure, such as malformed XML, becomes an EdiException with code 201.
            root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            throw new EdiException(ex, 201, EdiException.describe(ex));
        }
        // Starts with an empty path; loop names are added as the walk goes deeper.
        writeXmlChildren(root, "");
        // The transaction begun by the Meta element is ended here, writing the trailer.
        endTransaction();
    }

    private void writeXmlChildren(org.w3c.dom.Element parent, String path) throws EdiException
    {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element e = (org.w3c.dom.Element) n;
            String tag = localName(e);
            // A SegmentName attribute overrides the element's tag as the segment name.
            String name = EdiUtil.isEmpty(e.getAttribute("SegmentName")) ? tag : e.getAttribute("SegmentName");
            if (tag.equals("Meta")) {
                // getElementsByTagName("*") lists all descendants in document order, so the first
                // one gives the transaction code; with none the code is empty.
                org.w3c.dom.NodeList meta = e.getElementsByTagName("*");
                startTransaction(meta.getLength() > 0 ? meta.item(0).getTextContent() : "");
                // Meta's child elements are written as elements into the segment startTransaction
                // just made current, which is the message header when the format has one.
                writeXmlElements(e);
            } else if (e.getAttribute("type").equals("Loop")) {
                // A loop extends the path: a segment N1 inside loop L1 is looked up as L1/N1, and
                // nested loops stack further.
                writeXmlChildren(e, path + tag + "/");
            } else if (!e.getAttribute("type").equals("Segment")) {
                // Elements of any other type are containers: their children are walked with the
                // same path.
                writeXmlChildren(e, path);
            } else if (!getFormat().isMessageTrailerTag(name)) {
                // Without a schema the loop path is dropped and only the name is used.
                startSegment(schema == null ? name : path + name);
                writeXmlElements(e);
                endSegment();
            }
        }
    }

    // A tag equal to the one before is a repeat unless marked repeat="false"; an element with
    // child elements is a composite.
    private void writeXmlElements(org.w3c.dom.Element segment) throws EdiException
    {
        // lastTag compares adjacent sibling elements only; any other tag in between ends the run
        // of repeats.
        String lastTag = null;
        for (org.w3c.dom.Node n = segment.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element e = (org.w3c.dom.Element) n;
            String tag = localName(e);
            // A tag repeated directly is a new repeat of the same element; repeatElement steps
            // back from the position the previous write moved to.
            if (tag.equals(lastTag) && !e.getAttribute("repeat").equals("false")) {
                repeatElement();
            }
            lastTag = tag;
            org.w3c.dom.NodeList components = e.getElementsByTagName("*");
            // No child elements and no Composite type means a simple element written from its
            // text.
            if (components.getLength() == 0 && !e.getAttribute("type").equals("Composite")) {
                writeElement(e.getTextContent());
                continue;
            }
            startElement();
            // Each child element becomes one component, using the child's full text content.
            for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof org.w3c.dom.Element) {
                    writeComponent(c.getTextContent());
                }
            }
            endElement();
        }
    }

    private static String localName(org.w3c.dom.Element e)
    {
        // Drops a namespace prefix: x:ISA gives ISA; without a colon indexOf returns -1 and the
        // whole tag is kept.
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }

    //**********************************************************************************************
    //INTERNAL WRITER CLASS PROPERTIES
    //**********************************************************************************************
    public void setOutputStream(OutputStream value)
    {
        // A caller stream is not owned here; prepareOutput decides ownership from
        // closeStreamAfterInterchange when the next interchange opens it.
        this.outputStream = value;
        this.ownsStream = false;
        this.headerWritten = false;
    }

    @Override
    protected String processProperty(PropertyAccess pa) throws EdiException
    {
        // Each known property returns its value as a string on a get; a set stores the value and
        // returns an empty string. Names not listed here go to SchemaSettings.
        if (pa.isProperty("ElementDelimiter")) {
            if (pa.isGet()) {
                return "" + this.getElementDelimiter();
            }
            // Delimiter sets go through setters that ignore the value while an interchange is
            // open.
            this.setElementDelimiter(getCharProperty(pa));
        } else if (pa.isProperty("SegmentDelimiter")) {
            if (pa.isGet()) {
                return "" + this.getSegmentDelimiter();
            }
            this.setSegmentDelimiter(readChar(pa, true));
            return "";
        } else if (pa.isProperty("ComponentDelimiter")) {
            if (pa.isGet()) {
                return "" + this.getComponentDelimiter();
            }
            this.setComponentDelimiter(getCharProperty(pa));
        } else if (pa.isProperty("ReleaseChar")) {
            if (pa.isGet()) {
                return "" + this.getReleaseDelimiter();
            }
            this.setReleaseDelimiter(getCharProperty(pa));
        } else if (pa.isProperty("RepetitionChar")) {
            if (pa.isGet()) {
                return "" + this.getRepetitionDelimiter();
            }
            this.setRepetitionDelimiter(getCharProperty(pa));
        } else if (pa.isProperty("IncludeUNA")) {
            if (pa.isGet()) {
                return "" + this.getIncludeUNA();
            }
            this.setIncludeUNA(pa.getBoolean());
        } else if (pa.isProperty("EdifactSyntaxVersion")) {
            if (pa.isGet()) {
                return "" + this.getEdifactSyntaxVersion();
            }
            this.setEdifactSyntaxVersion(pa.getInt());
        } else if (pa.isProperty("SegmentSuffix")) {
            if (pa.isGet()) {
                return "" + this.getSegmentSuffix();
            }
            // SegmentSuffix is likewise ignored while anything is open.
            this.setSegmentSuffix(pa.getInt());
        } else if (pa.isProperty("encoding")) {
            if (pa.isGet()) {
                return this.getEncoding();
            }
            this.setEncoding(pa.getString());
        } else if (pa.isProperty("CloseStreamAfterInterchange")) {
            if (pa.isGet()) {
                return "" + this.isCloseStreamAfterInterchange();
            }
            this.setCloseStreamAfterInterchange(pa.getBoolean());
        } else if (pa.isProperty("CrossFieldValidationEnabled")) {
            if (pa.isGet()) {
                return "" + this.isCrossFieldValidation();
            }
            this.setCrossFieldValidation(pa.getBoolean());
        } else if (pa.isProperty("TransactionOnly")) {
            if (pa.isGet()) {
                return "" + this.isTransactionOnly();
            }
            this.setTransactionOnly(pa.getBoolean());
        } else if (pa.isProperty("IncludeEmptyElements"))

        {
            if (pa.isGet()) {
                return "" + this.isIncludeEmptyElements();
            }
            this.setIncludeEmptyElements(pa.getBoolean());
        } else if (pa.isProperty("ExpandQualifierValues"))

        {
            if (pa.isGet()) {
                return "" + this.isExpandQualifierValues();
            }
            this.setExpandQualifierValues(pa.getBoolean());

        } else if (pa.isProperty("UNH2ControllingAgency"))

        {
            if (pa.isGet()) {
                return this.getControllingAgency();
            }
            this.setControllingAgency(pa.getString());
        } else {
            return super.processProperty(pa);
        }
        return "";
    }

    // writes the given element into the current segment, then stores value into it
    public void copyElement(RepeatingElement element, String value)
    {
        // Requires an open segment.
        SegmentDef segmentDef = currentSegment.getSchema();
        SchemaComponent elementDef = element.getSchema();
        // When both schemas are known, elementPosition moves forward through the schema positions
        // until one is equivalent to this element; running past the segment's field count throws.
        if (elementDef != null && segmentDef != null) {
            // advance to the schema position that matches the element
            for (SchemaComponent current = currentSegment.getSchemaElement(elementPosition); !current.isEquivalent(elementDef);
                    current = currentSegment.getSchemaElement(elementPosition)) {
                elementPosition++;
                if (elementPosition >= segmentDef.getFieldCount()) {
                    throw EdiUtil.unknownSegment(element.getValue());
                }
            }
        }
        if (element.isComposite()) {
            int repeatCount = element.getRepeatCount();
            // A composite with repeats is written as one element whose repeats follow
            // repeatElement; each repeat writes its components, or its whole current value as a
            // single component when it has none.
            if (repeatCount > 0) {
                startElement();
                for (int repeat = 0; repeat < repeatCount; repeat++) {
                    element.setCurrentRepeat(repeat);
                    if (repeat > 0) {
                        repeatElement();
                    }
                    ComponentList components = element.getCurrentComponents();
                    if (components != null && components.size() > 0) {
                        for (int index = 0; index < components.size(); index++) {
                            ElementComponent component = components.get(index);
                            boolean hasSubComponents = component.isComposite();
                            // A component with subcomponents is written as an empty component
                            // followed by its parts; one marked composite but without children
                            // writes its own name as the only subcomponent.
                            writeComponent(hasSubComponents ? "" : component.getName());
                            if (hasSubComponents) {
                                if (component.getChildCount() <= 0) {
                                    writeSubComponent(component.getName());
                                } else {
                                    for (int sub = 0; sub < component.size(); sub++) {
                                        writeSubComponent(component.get(sub).getName());
                                    }
                                }
                            }
                        }
                    } else {
                        writeComponent(element.getCurrentValue());
                    }
                }
                endElement();
            } else {
                // Without repeats the current components are written once in the same way.
                startElement();
                ComponentList components = element.getCurrentComponents();
                if (components != null && components.size() > 0) {
                    for (int index = 0; index < components.size(); index++) {
                        ElementComponent component = components.get(index);
                        boolean hasSubComponents = component.isComposite();
                        writeComponent(hasSubComponents ? "" : component.getName());
                        if (hasSubComponents) {
                            if (component.getChildCount() <= 0) {
                                writeSubComponent(component.getName());
                            } else {
                                for (int sub = 0; sub < component.size(); sub++) {
                                    writeSubComponent(component.get(sub).getName());
                                }
                            }
                        }
                    }
                } else {
                    writeComponent(element.getCurrentValue());
                }
                endElement();
            }
        } else {
            int repeatCount = element.getRepeatCount();
            if (repeatCount > 0) {
                // A simple element writes each repeat's current value; repeatElement steps back to
                // the element just ended before the next value.
                for (int repeat = 0; repeat < repeatCount; repeat++) {
                    element.setCurrentRepeat(repeat);
                    if (repeat > 0) {
                        repeatElement();
                    }
                    writeElement(element.getCurrentValue());
                }
            } else {
                writeElement(element.getCurrentValue());
            }
        }
        // After the element is written, elementPosition is already past it, so previousElement
        // targets the copied element and value is stored into it.
        setElementValue(value, true);
    }

    //**********************************************************************************************
    //HELPERS AND INTERNALS
    //**********************************************************************************************
    private void resetState()
    {
        // Returns these settings to their defaults as well as the writing state, unlike
        // resetCounters, which prepareOutput uses.
        this.suffixType = 0;
        this.fileWriteMode = 0;
        this.headerWritten = false;
        this.savedLevel = 0;
        this.schema = null;
        this.loopStack = null;
        this.fileName = "";
        this.outputBuffer.clear();
        this.setSchemaFormat(0);
        resetCounters();
        // Resetting closes the current stream only when the writer owns it; a stream passed in by
        // the caller stays open unless closeStreamAfterInterchange was set.
        if (outputStream != null){
            try {
                if (ownsStream) {
                    this.outputStream.close();
                }
            }catch(IOException e){
                // A close failure becomes error 306; the stream reference is dropped in either
                // case, so the next interchange opens a new output.
                throw new EdiException(306, "Error writing data.");
            }finally{
                this.outputStream = null;
            }
        }
    }

    private void resetCounters()
    {
        // Drops any pending segment and headers without writing them; prepareOutput calls this
        // before each new output.
        this.nestingLevel = 0;
        this.transactionCount = 0;
        this.segmentCount = 0;
        this.groupCount = 0;
        this.controlCount = 0;
        this.currentSegment = null;
        this.groupHeader = null;
        this.interchangeHeader = null;
        this.transactionHeader = null;
        // Positions start at 0 here, while setCurrentSegment and flushSegment use -1 for component
        // and subcomponent.
        this.elementPosition = 0;
        this.componentPosition = 0;
        this.subComponentPosition = 0;
        this.elementStarted = false;
    }

    protected char getComponentDelimiter()
    {
        // Delimiters live in the format settings, so these getters and setters read and write them
        // there.
        return getFormatSettings().getComponentSeparator();
    }

    protected void setComponentDelimiter(char ch)
    {
        // Ignored once an interchange is open, so a document cannot mix delimiters; the same holds
        // for each delimiter setter below.
        if (this.nestingLevel == 0) {
            getFormatSettings().setComponentSeparator(ch);
        }

    }

    protected char getElementDelimiter()
    {
        return getFormatSettings().getElementSeparator();
    }

    protected void setElementDelimiter(char ch)
    {
        if (this.nestingLevel == 0) {
            getFormatSettings().setElementSeparator(ch);
        }

    }

    protected char getSegmentDelimiter()
    {
        return getFormatSettings().getSegmentTerminator();
    }

    protected void setSegmentDelimiter(char ch)
    {
        if (this.nestingLevel == 0) {
            getFormatSettings().setSegmentTerminator(ch);
        }

    }

    protected char getRepetitionDelimiter()
    {
        return getFormatSettings().getRepetitionSeparator();
    }

    protected void setRepetitionDelimiter(char ch)
    {
        if (this.nestingLevel == 0) {
            // A repetition separator of 0 makes repeatElement refuse repeats.
            getFormatSettings().setRepetitionSeparator(ch);
        }

    }

    protected char getReleaseDelimiter()
    {
        return getFormatSettings().getReleaseCharacter();
    }

    protected void setReleaseDelimiter(char ch)
    {
        if (this.nestingLevel == 0) {
            getFormatSettings().setReleaseCharacter(ch);
        }

    }

    private int getEdifactSyntaxVersion()
    {
        // Only standard 1, whose format is an EdifactFormat, has a syntax version; other standards
        // report 0.
        if (getStandard() == 1) {
            return ((EdifactFormat) getFormat()).getSyntaxVersion();
        }

        return 0;
    }

    private void setEdifactSyntaxVersion(int value)
    {
        // Ignored for other standards.
        if (getStandard() == 1) {
            ((EdifactFormat) getFormat()).setSyntaxVersion(value);
        }

    }

    //opens the output: the given stream, else the file named by FileName, else a memory stream.
    //raises an error if the file exists and FileWriteMode is not set to overwrite or append
    private void prepareOutput() throws EdiException
    {
        //if we haven't started an interchange then create the output
        if (this.nestingLevel != 0) {
            // Output is already open within an interchange, group or transaction.
            return;
        }
        // Mode 0 refuses an existing file before any state is touched.
        if (this.fileName.length() > 0 && this.getFileWriteMode() == 0 && EdiUtil.fileExists(fileName)) {
            throw new EdiException(306, "File \"" + this.fileName + "\" exists and FileWriteMode "
                    + "is not set to overwrite or append.");
        }
        // Counters and headers restart for the new output.
        resetCounters();
        ownsStream = false;
        if (outputStream == null) {
            if (this.fileName.length() > 0) {
                try {
                    // Mode 2 appends; other modes truncate, and mode 0 only reaches here for a
                    // file that does not exist.
                    outputStream = new FileOutputStream(this.fileName, this.getFileWriteMode() == 2);
                } catch (FileNotFoundException ex) {
                    throw new EdiException(306, "An I/O exception has occurred: " + EdiException.describe(ex));
                }
            } else if (!suppressBuffer) {
                outputStream = new ByteArrayOutputStream();
            }
            // The writer owns any stream it created; the flag is set even when suppressBuffer left
            // the stream null.
            ownsStream = true;
        } else {
            // A caller stream is owned, and thus closed later, only when
            // closeStreamAfterInterchange is set.
            ownsStream = this.closeStreamAfterInterchange;
        }
    }

    private void closeOutput() throws EdiException
    {
        // Ends every open level first so all trailers are written before the stream is flushed or
        // closed.
        closeLevels(0);
        try {
            if (outputStream != null) {

                // A caller stream the writer does not own is flushed but left open and still
                // referenced, so later interchanges write to it too.
                outputStream.flush();
                if (ownsStream) {
                    if (outputStream instanceof ByteArrayOutputStream) {
                        // The bytes are saved before closing so getOutputBytes can still return
                        // them.
                        this.outputBuffer.setData(((ByteArrayOutputStream) outputStream).toByteArray());
                    }
                    this.outputStream.close();
                    // Cleared so the next prepareOutput opens a fresh stream.
                    outputStream = null;
                }
            }
        } catch (IOException ex) {
            throw new EdiException(306, "Error writing data.");
        }
    }

    private void closeLevels(int num) throws EdiException
    {
        // if we're in a transaction then finish it and etc...
        while (nestingLevel > num) {
            // Each closing step lowers nestingLevel. From a transaction inside a group,
            // closeLevels(1) runs endTransaction to reach 2 and then endGroup to reach 1; in
            // transaction-only mode endTransaction goes straight to 0.
            closeCurrentLevel();
        }

    }

    private void checkSegmentOpen() throws EdiException
    {
        // Elements and components need a current segment; it is null after every flushSegment.
        if (currentSegment == null) {
            throw new EdiException(1010, "A new segment must be started before writing elements or components to it.");
        }

    }

    private void closeCurrentLevel() throws EdiException
    {
        // The pending segment is written before the level's trailer.
        flushSegment();
        switch (nestingLevel) {
        case 1:
            this.endInterchange();
            return;
        case 2:
            this.endGroup();
            return;
        case 3:
            this.endTransaction();
        }
    }

    private void flushSegment() throws EdiException
    {
        StringBuffer sb = new StringBuffer();
        String sLineEnding = "";
        int headerMode = 0;

        try {
            // With no pending segment nothing is written, but the finally block still resets the
            // positions.
            if (currentSegment != null) {
                // The format checks that a header segment has its control number before it is
                // written, because the matching trailer copies it.
                validateHeaderControlNumber();
                //the segment is only validated when strictness is not off
                if (getStrictness() != 0) {
                    // Strictness 0 skips validation; cross-field validation only runs when
                    // strictness is on as well.
                    currentSegment.validateSegment(this, true);
                    if (isCrossFieldValidation()) {
                        currentSegment.validate(this);
                    }

                }

                if (getStandard() == 2) {
                    // Standard 2 hands the suffix to the XML converter as its line ending, using
                    // the same mapping as writeLineEnding.
                    if (suffixType == 1) {
                        sLineEnding = "\r";
                    } else if (suffixType == 2) {
                        sLineEnding = "\n";
                    } else if (suffixType == 0) {
                        sLineEnding = "";
                    } else {
                        sLineEnding = "\r\n";
                    }

                    X12XmlConverter f = (X12XmlConverter) getFormat();
                    f.setOutputMode(getUseXmlComments());
                    f.writeNode(currentSegment, sLineEnding, this.isIncludeEmptyElements(),
                            this.isExpandQualifierValues(), sb);
                } else {
                    // For standard 5, FHS, BHS and MSH are formatted in header mode only at the
                    // level they open: 1, 2 and 3.
                    if ((getStandard() == 5)
                            && ((nestingLevel == 1 && EdiUtil.isEqual(currentSegment.getSegmentId(),
                            "FHS"))
                            || (nestingLevel == 2 && EdiUtil.isEqual(currentSegment.getSegmentId(),
                            "BHS"))
                            || (nestingLevel == 3 && EdiUtil.isEqual(currentSegment.getSegmentId(),
                            "MSH")))) {
                        headerMode = 1;
                    }

                    currentSegment.formatSegment(getFormatSettings(),
                            headerMode,
                            isIncludeEmptyElements(),
                            sb);
                }

                //StringSplitter is a class that converts strings to bytes using the
                //character encoding specified in the "encoding" string argument
                byte[] bytes = StringSplitter.toBytes(sb.toString(), getEncoding());
                // Without a stream, the bytes still go to the listener.
                if (outputStream != null) {
                    outputStream.write(bytes);
                }
                notifyOutput(bytes);
                // The pending segment is cleared once its bytes are out, before writeLineEnding
                // adds the suffix.
                currentSegment = null;
                writeLineEnding(); //write suffix
            }

        } catch (IOException ex) {
            throw EdiUtil.wrap(ex);
        } finally {
            // Runs even when validation or writing fails, so a failed segment is dropped and the
            // next one starts at element 0.
            currentSegment = null;
            subComponentPosition = -1;
            componentPosition = -1;
            elementPosition = 0;
        }
    }

    private void validateHeaderControlNumber() throws EdiException
    {
        // Compared by identity, so only the header objects made by the start methods are checked,
        // not another segment with the same tag.
        if (currentSegment == interchangeHeader) {
            getFormat().validateControlNumber(currentSegment);
        } else if (currentSegment == groupHeader) {
            getFormat().validateControlNumber(currentSegment);
        } else if (currentSegment == transactionHeader) {
            getFormat().validateControlNumber(currentSegment);
        }

    }

    private void setCurrentSegment(Segment s)
    {
        currentSegment = s;
        subComponentPosition = -1;
        componentPosition = -1;
        elementPosition = 0;
        elementStarted = false;
        // Post-increment: the first segment after resetCounters gets number 0, the next 1.
        s.setCount(controlCount++);
    }

    private void writeText(String value)
    {
        // Encoded with the configured encoding, then written with a line suffix like a segment.
        byte[] buff = StringSplitter.toBytes(value, getEncoding());
        writeBytes(buff, 0, buff.length);
    }

    private void writeBytes(byte[] buff, int offset, int len) throws EdiException
    {
        try {
            if (buff != null) {
                // An empty buffer writes nothing, not even the suffix.
                if (len > 0) {
                    if (outputStream != null) {
                        outputStream.write(buff, offset, len);
                    }

                    // The listener sees every written run, whether or not a stream is open.
                    notifyOutput(buff);
                    writeLineEnding();
                }

            }

        } catch (IOException ex) {
            throw EdiUtil.wrap(ex);
        }

    }

    private void writeLineEnding() throws IOException
    {
        byte[] buff;
        // Suffix 0 writes nothing; 1 gives CR, 2 LF and any other value CR LF, each encoded and
        // also passed to the listener.
        if (suffixType == 1) {
            buff = StringSplitter.toBytes("\r", this.getEncoding());
        } else if (suffixType == 2) {
            buff = StringSplitter.toBytes("\n", this.getEncoding());
        } else if (suffixType == 0) {
            return;
        } else {
            buff = StringSplitter.toBytes("\r\n", this.getEncoding());
        }
        if (outputStream != null) {
            outputStream.write(buff);
        }
        this.notifyOutput(buff);
    }

    //IMPLEMENT THE EVENT PATH
    @Override
    public void fireError(int eventCode, String messageText)
    {
        // Without a listener errors are dropped here; the start methods still throw them.
        if (listener != null) {
            listener.fireError(eventCode, messageText);
        }

    }

    /**
     * Events received through this handler are passed on to the listener as warnings, not errors.
     */
    @Override
    public void handleEvent(int eventCode, String message, int segmentNumber,
            String segmentTag, String technicalErrorCode, String segmentErrorCode, String elementErrorCode,
            int elementPosition)
    {
        // The technicalErrorCode argument is dropped when the event is passed on.
        notifyWarning(eventCode, message, segmentNumber, segmentTag,
                segmentErrorCode, elementErrorCode, elementPosition);
    }

    public void notifyWarning(int eventCode, String message, int segmentNumber, String segmentTag,
            String segmentErrorCode, String elementErrorCode, int elementPosition)
    {
        // Warnings without a listener are dropped.
        if (listener != null) {
            listener.fireWarning(eventCode, message, segmentNumber, segmentTag, segmentErrorCode, elementErrorCode, elementPosition);
        }

    }

    public void notifyOutput(byte[] buffer)
    {
        // Each written byte run reaches the listener as it is produced; without one nothing is
        // reported.
        if (listener != null) {
            listener.fireOutput(buffer);
        }

    }
}
