/*
 * Supplies HL7 rules to the shared EDI format base: the constructor builds and registers six
 * control-segment schemas (FHS, BHS, MSH, TXE, BTS, FTS), which header parsing and trailer writing
 * later load by tag. parseInterchange reads the delimiters from fixed positions of an FHS, BHS or
 * MSH header, parses the text with a reused SegmentParser and then commits those delimiters to the
 * format. The accessors read control numbers, the transaction code and the version by element
 * position, where element 0 holds the field separator, so element i stands for field i+1 of the
 * registered schema. The first header tag parsed is kept and decides whether an FTS trailer is
 * expected.
 */
package RenveTec;

/**
 * Provides access to constant Segments and other format-specific capabilities.
 */
class Hl7Format extends EdiFormatBase {
    /**
     * One parser is shared by every parseInterchange call, so its state is reset before each
     * header is parsed.
     */
    private SegmentParser scanner;

    /**
     * The segment types supported by this format (interchange control tags).
     */
    private SegmentDef fhsSegment;
    private SegmentDef bhsSegment;
    private SegmentDef mshSegment;
    private SegmentDef txeSegment;

    private SegmentDef btsSegment;
    private SegmentDef ftsSegment;

    // Stores a string indicating the first segment tag at the beginning of an
    // interchange.
    private String firstTag = "";

    /**
     * Constructs a new instance.
     */
    public Hl7Format() {
        // The six definitions are created empty here; registerSegments fills them, so the
        // constructor must run initSegments and registerSegments after these assignments.
        scanner = new SegmentParser();
        fhsSegment = new SegmentDef();
        bhsSegment = new SegmentDef();
        mshSegment = new SegmentDef();
        txeSegment = new SegmentDef();

        btsSegment = new SegmentDef();
        ftsSegment = new SegmentDef();

        initSegments();
        registerSegments();
    }

    @Override
    public int getSyntaxLevel() {
        return 5;
    }

    // Default HL7 delimiters.
    @Override
    public void setDefaultDelimiters(Delimiters values) {
        values.setSegmentTerminator('\r');  // [CR]

        values.setElementSeparator('|');    // |

        values.setComponentSeparator('^');  //  ^

        values.setRepetitionSeparator('~'); //  ~

        values.setReleaseCharacter('\\');   //  \

        values.setSubComponentSeparator('&');    // &
    }


    /**
     * Gets the interchange (message) control number as a string.
     */
    @Override
    public String getInterchangeControlNumber(Segment msh) {
        // The element-count guard returns "" for a header with 10 or fewer elements instead of
        // reading index 10.
        return (msh.getElementCount() > 10) ? msh.getValue(10) : "";
    }


    /**
     * Gets the group (batch) control number as a string.
     */
    @Override
    public String getGroupControlNumber(Segment bhs) {
        return (bhs.getElementCount() > 10) ? bhs.getValue(10) : "";
    }


    /**
     * Gets the interchange message control number as a string.
     */
    @Override
    public String getMessageControlNumber(Segment msh) {
        // No count guard here. With the field separator at index 0, index 9 is the position
        // registered as MSH.10, Message Control ID.
        return msh.getValue(9);
    }


    /**
     * Gets the reference number as a string.
     */
    @Override
    public String getReferenceNumber(Segment bhs) {
        // Always empty: this format takes no reference number from the batch header.
        return "";
    }


    /**
     * Gets the transaction code: the MSH.9 message code and trigger event.
     */
    @Override
    public String getTransactionCode(Segment msh) {
        // Component 0 is joined to component 1 with an underscore, for example "ADT" and "A01"
        // give "ADT_A01".
        RepeatingElement re = msh.getElement(8);
        String result = "";

        // Index 8 is the position registered as MSH.9, the MSG composite. With no components the
        // result stays ""; with only "ORU" the result is "ORU" and has no underscore.
        if (re.getComponentCount() > 0) {
            result = re.getValueAt(0);

            if (re.getComponentCount() > 1) result = result + "_" + re.getValueAt(1);
        }

        return result;
    }


    /**
     * Parses an interchange header.
     */
    @Override
    public void parseMessageHeader(Segment msh) {
        // FHS and BHS headers return here without touching the version.
        if (!("MSH".equals(msh.getSegmentId())))
            return;

        // At least 12 elements are needed so that index 11, the position registered as MSH.12
        // Version ID, exists.
        if (msh.getElementCount() < 12)
            throw new EdiException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");

        RepeatingElement re = msh.getElement(11);

        // A componentized version field gives its first component, the VID Version ID; otherwise
        // the whole field value is used.
        if (re.getComponentCount() > 0)
            setVersion(re.getValueAt(0));
        else
            setVersion(re.getCurrentValue());
    }

    @Override
    public boolean supportsRepetition() {
        return false;
    }

    // An interchange trailer (FTS) is expected when the first tag seen was FHS.
    @Override
    public boolean hasInterchangeTrailer() {
        return "FHS".equals(firstTag);
    }

    @Override
    public boolean hasMessageTrailer() {
        return false;
    }

    @Override
    public boolean hasControlNumber(Segment controlTag) {
        // True when the segment has any elements.

        return controlTag.getElementCount() > 0;
    }

    @Override
    public boolean writesElementValue() {
        return false;
    }

    /**
     * Sets the delimiters attribute of this instance.
     */
    @Override
    protected void setDelimiters(Delimiters values) {
        // The carriage-return terminator is forced onto the passed object before the base class
        // stores it, so a caller's different terminator never takes effect.
        values.setSegmentTerminator('\r');
        super.setDelimiters(values);
    }

    /**
     * Parses an interchange header.
     */
    @Override
    public Segment parseInterchange(String segmentText) throws EdiException {
        // Any header other than FHS, BHS or MSH is rejected with code 1003, whichever tag was
        // expected.
        if (!(segmentText.startsWith("FHS") || segmentText.startsWith("BHS") || segmentText.startsWith("MSH")))
            throw new EdiException(1003, "Did not find MSH segment.");

        // Characters 0 to 7 are read and substring(8) is taken below, so shorter text is rejected;
        // "MSH|^~\&|" has 9 characters and fails here.
        if (segmentText.length() < 10)
            throw new EdiException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");

        // A copy is edited so the format's own delimiters stay unchanged until the parse below has
        // succeeded.
        Delimiters values = new Delimiters();

        values.copyFrom(getDelimiters());
        values.setSegmentTerminator('\r');

        // The separators come from fixed positions after the three-letter tag: for "MSH|^~\&|..."
        // this gives element '|', component '^', repetition '~', release '\' and sub-component
        // '&'.
        values.setElementSeparator(segmentText.charAt(3));
        values.setComponentSeparator(segmentText.charAt(4));
        values.setRepetitionSeparator(segmentText.charAt(5));
        values.setReleaseCharacter(segmentText.charAt(6));
        values.setSubComponentSeparator(segmentText.charAt(7));

        String tag = segmentText.substring(0, 3);

        // firstTag is set only once per instance, so later headers never change whether an FTS
        // trailer is expected.
        if (this.firstTag.length() <= 0)
            this.firstTag = tag;

        scanner.resetState();
        scanner.setDelimiters(values);

        // The tag is always FHS, BHS or MSH here, so the parser gets one of the registered header
        // schemas.
        scanner.setCurrentSegment(getSegmentSchema(tag));

        // The encoding characters are replaced by two empty fields.
        String tagEx = tag + values.getElementSeparator();
        tagEx = tagEx + values.getElementSeparator();

        // For "MSH|^~\&|APP" the text becomes "MSH|||APP": two empty placeholder fields take the
        // places of the separator and encoding characters, so "APP" still lands at element index
        // 2, matching MSH.3.
        segmentText = tagEx + segmentText.substring(8);

        scanner.parseText(segmentText);
        // Header text need not end in a carriage return, so the flush completes the pending
        // segment before getLastToken reads it.
        scanner.flushToken();

        // The parsed delimiters become the format's delimiters only after parsing succeeds, and
        // this passes through the override that forces the CR terminator.
        setDelimiters(values);

        Segment segment = scanner.getLastToken();

        // The placeholders are replaced with the real values, so element 0 holds the one-character
        // field separator and element 1 holds the four encoding characters in component,
        // repetition, release and sub-component order, for example "^~\&". These match the
        // 1-character and 4-character fields registered for *.1 and *.2.
        segment.getElement(0).setCurrentValue(values.getElementSeparator() + "");

        segment.getElement(1).setCurrentValue("" + values.getComponentSeparator() +
                                              values.getRepetitionSeparator() +
                                              values.getReleaseCharacter() +
                                              values.getSubComponentSeparator());

        return segment;
    }

    /**
     * Gets the schema for the segment named <i>tag</i>.
     */
    @Override
    public SegmentDef getSegmentSchema(String tag) {
        // The tag comparison is exact and case-sensitive; any tag other than these six gives null.
        if ("FHS".equals(tag)) return fhsSegment;

        if ("BHS".equals(tag)) return bhsSegment;

        if ("MSH".equals(tag)) return mshSegment;

        if ("TXE".equals(tag)) return txeSegment;


        if ("BTS".equals(tag)) return btsSegment;

        if ("FTS".equals(tag)) return ftsSegment;

        return null;
    }

    /**
     * Returns an empty string; this format has no UNA segment.
     */
    @Override
    public String buildUnaSegment() {
        return "";
    }

    /**
     * Initialize to an FHS.
     */
    @Override
    public void initInterchangeHeader(Segment header) {
        // Header and trailer builders only load the matching schema into the given segment; the
        // counts and related segments they receive are not read.
        header.loadSchema(fhsSegment);
    }

    /**
     * Initialize to a BHS.
     */
    @Override
    public void initGroupHeader(Segment header) {
        header.loadSchema(bhsSegment);
    }

    /**
     * Initialize an MSH to receive a message control number.
     */
    @Override
    public void buildMessageHeader(TransactionSet ts, String schemaName, Segment txh) {
        txh.loadSchema(mshSegment);
        // The parent is set on the format's single MSH definition and not on txh, so each call
        // replaces the parent left by the previous call.
        mshSegment.setParent(ts);
    }

    /**
     * Initialize a TXE to receive contents.
     */
    @Override
    public void writeMessageTrailer(TransactionSet ts, Segment header, Segment txe, int segmentCount) {
        txe.loadSchema(txeSegment);
    }

    /**
     * Initialize a BTS to receive batch contents.
     */
    @Override
    public void writeGroupTrailer(Segment bhs, Segment bts, int batchCount) {
        bts.loadSchema(btsSegment);
    }

    /**
     * Initialize an FTS to receive file (batch) contents.
     */
    @Override
    public void writeInterchangeTrailer(Segment fhs, Segment fts, int fileCount) {
        fts.loadSchema(ftsSegment);
    }

    /**
     * Does nothing for this format.
     */
    @Override
    public void validateControlNumber(Segment segment) {
    }

    // Adds a simple data type and any required entries to the internal schema.
    private void addField(SegmentDef segment, String fieldId, int typeToken,
                          int minLength, int maxLength, boolean isOptional,
                          String description) {
        // SegmentDef.addField appends, so the new field is at index getFieldCount() - 1. The extra
        // configuration runs only when the default schema is in use.
        segment.addField(fieldId, typeToken, minLength, maxLength, isOptional, description);

        if (isUseDefaultSchema())
            ElementHelper.configure(0, (SimpleDataType) segment.getField(segment.getFieldCount() - 1), description);
    }

    // Adds a composite element item and any required entries to the internal schema.
    private void addSubField(CompositeElement compositeField, int typeToken,
                             int minLength, int maxLength, boolean isOptional,
                             String description) {
        // As in addField, the new component is read back by its last index, so components must be
        // added in field order.
        compositeField.addComponent(typeToken, minLength, maxLength, isOptional, description);

        if (isUseDefaultSchema())
            // Generally, a subfield should be the 'last' item.

            ElementHelper.configure(1, (SimpleDataType) compositeField.getComponent(compositeField.getComponentCount() - 1), description);
    }

    // Adds a composite data type and any required entries to the internal type map.
    private void addComposite(SegmentDef segment, String fieldId, boolean isOptional,
                              String description, String typeName) {
        // The composite is appended and then fetched by the last index. A typeName matching none
        // of the branches below leaves it with no components, and a null typeName matches none of
        // them.
        segment.addCompositeField(typeName, isOptional, description);

        CompositeElement compositeField = segment.getCompositeField(segment.getFieldCount() - 1);

        if (EdiUtil.isEqualOrBothNull(typeName, "HD")) {
            // An HD composite gets three components, of which only Namespace ID is required.
            addSubField(compositeField, 3, 1, 20, false, "Namespace ID");

            addSubField(compositeField, 3, 1, 199, true, "Universal ID");  // Optional
            addSubField(compositeField, 3, 1, 6, true, "Universal ID Type");// Optional
        } else if (EdiUtil.isEqualOrBothNull(typeName, "TS")) {
            addSubField(compositeField, 6, 1, 24, false, "Time");

            addSubField(compositeField, 1, 1, 1, true, "Degree Of Precision");
        } else if (EdiUtil.isEqualOrBothNull(typeName, "MSG")) {
            // Message Code and Trigger Event are the two components that getTransactionCode joins
            // with an underscore.
            addSubField(compositeField, 1, 1, 3, false, "Message Code");
            addSubField(compositeField, 1, 0, 3, false, "Trigger Event");
            addSubField(compositeField, 1, 1, 7, true, "Message Structure");
        } else if (EdiUtil.isEqualOrBothNull(typeName, "PT")) {
            addSubField(compositeField, 1, 1, 3, false, "Processing Id");
            addSubField(compositeField, 1, 1, 3, true, "Processing Mode");
        } else if (EdiUtil.isEqualOrBothNull(typeName, "VID")) {
            addSubField(compositeField, 1, 1, 8, false, "Version ID");
        } else if (EdiUtil.isEqualOrBothNull(typeName, "CDE")) {
            addSubField(compositeField, 1, 1, 20, false, "Identifier");
            addSubField(compositeField, 1, 1, 199, true, "Text");
            addSubField(compositeField, 1, 1, 20, true, "Name Of Coding System");
            addSubField(compositeField, 1, 1, 20, true, "Alternate Identifier");
            addSubField(compositeField, 1, 1, 199, true, "Alternate Text");
            addSubField(compositeField, 1, 1, 20, true, "Name Of Alternate Coding System\n");
        }

        // The composite is named with the field id only after its components are added.
        compositeField.setName(fieldId);
    }

    /**
     * Initializes the SegmentTags property.
     */
    private void initSegments() {
        // The tag list follows the same order in which registerSegments registers the schemas.
        segmentTags = new String[]{
                "FHS", "BHS",
                "MSH",
                "TXE",
                "BTS",
                "FTS"
        };
    }

    /**
     * Registers segment schemas with the format.
     */
    private void registerSegments() {
        // Each definition is reset before registerSegment adds its fields to it.
        fhsSegment.reset();
        bhsSegment.reset();
        mshSegment.reset();
        txeSegment.reset();

        btsSegment.reset();
        ftsSegment.reset();

        registerSegment("FHS", fhsSegment);
        registerSegment("BHS", bhsSegment);
        registerSegment("MSH", mshSegment);
        registerSegment("TXE", txeSegment);

        registerSegment("BTS", btsSegment);
        registerSegment("FTS", ftsSegment);
    }

    /**
     * Register an HL7 segment.
     */
    private void registerSegment(String segmentTag, SegmentDef segment) {
        // Name and tag are both set to the segment tag.
        segment.setName(segmentTag);
        segment.setTag(segmentTag);

        // 1. Interchange control ####################################################################
        if (EdiUtil.isEqualOrBothNull(segmentTag, "FHS")) {
            // Field order fixes element positions: *.1 is exactly 1 character and *.2 exactly 4,
            // matching the values parseInterchange writes into elements 0 and 1.
            addField(segment, "FHS.1", 3, 1, 1, false, "File Field Separator");
            addField(segment, "FHS.2", 1, 4, 4, false, "File Encoding Characters");
            addComposite(segment, "FHS.3", true, "File Sending Application", "HD");
            addComposite(segment, "FHS.4", true, "File Sending Facility", "HD");
            addComposite(segment, "FHS.5", true, "File Receiving Application", "HD");
            addComposite(segment, "FHS.6", true, "File Receiving Facility", "HD");
            addField(segment, "FHS.7", 6, 1, 24, true, "File Creation Date/Time");
            addField(segment, "FHS.8", 1, 0, 40, true, "File Security");
            addField(segment, "FHS.9", 1, 0, 20, true, "File Name/ID");
            addField(segment, "FHS.10", 1, 0, 80, true, "File Header Comment");
            addField(segment, "FHS.11", 1, 0, 20, true, "File Control ID");
            addField(segment, "FHS.12", 1, 0, 20, true, "Reference File Control ID");
            addComposite(segment, "FHS.13", true, "File Sending Network Address", "HD");
            addComposite(segment, "FHS.14", true, "File Receiving Network Address", "HD");
        } else if (EdiUtil.isEqualOrBothNull(segmentTag, "BHS")) {
            addField(segment, "BHS.1", 3, 1, 1, false, "Batch Field Separator");
            addField(segment, "BHS.2", 1, 4, 4, false, "Batch Encoding Characters");
            addComposite(segment, "BHS.3", true, "Batch Sending Application", "HD");
            addComposite(segment, "BHS.4", true, "Batch Sending Facility", "HD");
            addComposite(segment, "BHS.5", true, "Batch Receiving Application", "HD");
            addComposite(segment, "BHS.6", true, "Batch Receiving Facility", "HD");
            addField(segment, "BHS.7", 6, 1, 24, true, "Batch Creation Date/Time");
            addField(segment, "BHS.8", 1, 0, 40, true, "Batch Security");
            addField(segment, "BHS.9", 1, 0, 20, true, "Batch Name/ID");
            addField(segment, "BHS.10", 1, 0, 80, true, "Batch Header Comment");
            addField(segment, "BHS.11", 1, 0, 20, true, "Batch Control ID");
            addField(segment, "BHS.12", 1, 0, 20, true, "Reference Batch Control ID");
            addComposite(segment, "BHS.13", true, "Batch Sending Network Address", "HD");
            addComposite(segment, "BHS.14", true, "Batch Receiving Network Address", "HD");
        }

        // 2. Message control ####################################################################
        else if (EdiUtil.isEqualOrBothNull(segmentTag, "MSH")) {
            // The accessors depend on this order: MSH.9 is read at element 8, MSH.10 at 9 and
            // MSH.12 at 11.
            addField(segment, "MSH.1", 3, 1, 1, false, "Field Separator");
            addField(segment, "MSH.2", 1, 4, 4, false, "Encoding Characters");
            addComposite(segment, "MSH.3", true, "Sending Application", "HD");
            addComposite(segment, "MSH.4", true, "Sending Facility", "HD");
            addComposite(segment, "MSH.5", true, "Receiving Application", "HD");
            addComposite(segment, "MSH.6", true, "Receiving Facility", "HD");
            addComposite(segment, "MSH.7", true, "Date/Time Of Message", "TS");
            addField(segment, "MSH.8", 3, 0, 40, true, "Security");
            addComposite(segment, "MSH.9", false, "Message Type", "MSG");
            addField(segment, "MSH.10", 3, 0, 20, false, "Message Control ID");
            addComposite(segment, "MSH.11", false, "Processing ID", "PT");
            addComposite(segment, "MSH.12", false, "Version ID", "VID");
            addField(segment, "MSH.13", 4, 0, 15, true, "Sequence Number");
            addField(segment, "MSH.14", 1, 0, 180, true, "Continuation Pointer");
            addField(segment, "MSH.15", 1, 0, 2, true, "Accept Acknowledgment Type");
            addField(segment, "MSH.16", 1, 0, 2, true, "Application Acknowledgment Type");
            addField(segment, "MSH.17", 1, 0, 2, true, "Country Code");
            addField(segment, "MSH.18", 1, 0, 6, true, "Character Set");
            addComposite(segment, "MSH.19", true, "Principal Language Of Message", "CDE");
        } else if (EdiUtil.isEqualOrBothNull(segmentTag, "TXE")) {
            // Unlike the other segments, both TXE fields are registered with an empty field id.
            addField(segment, "", 4, 1, 10, false, "Number of Included Segments");
            addField(segment, "", 4, 1, 5, false, "Number of Included Functional Groups");
        }

        // 3. Trailer ############################################################################
        else if (EdiUtil.isEqualOrBothNull(segmentTag, "BTS")) {
            // BTS registers three required fields; FTS below registers two.
            addField(segment, "BTS.1", 4, 1, 10, false, "Batch Message Count");
            addField(segment, "BTS.2", 1, 1, 80, false, "Batch Comment");
            addField(segment, "BTS.3", 4, 1, 100, false, "Batch Totals");
        } else if (EdiUtil.isEqualOrBothNull(segmentTag, "FTS")) {
            addField(segment, "FTS.1", 4, 1, 10, false, "File Batch Count");
            addField(segment, "FTS.2", 1, 1, 80, false, "File Trailer Comment");
        }
    }
}
