/*
 * Handles the X12 envelope for the EDI format base. It supplies the default delimiters and reads
 * the actual delimiters and version from an ISA segment. It checks ISA and GS headers and gives
 * the element positions of control numbers. It builds fixed definitions for ISA, GS, GE and IEA.
 * The constructors fill those definitions, and setUseDefaultSchema rebuilds them. parseInterchange
 * is where the version and the delimiters read from the ISA are stored, and supportsRepetition and
 * initGroupHeader read that version.
 */
package RenveTec;

class X12Format extends EdiFormatBase {

  /**
   * Reused across calls; parseInterchange resets it each time.
   */
  private SegmentParser segmentParser = new SegmentParser();
  /**
   * The four definitions stay the same objects for the life of this format;
   * resetSegmentDefinitions refills them in place, so references from getSegmentSchema remain
   * valid.
   */
  private SegmentDef isaDefinition = new SegmentDef();
  private SegmentDef gsDefinition = new SegmentDef();
  private SegmentDef geDefinition = new SegmentDef();
  private SegmentDef ieaDefinition = new SegmentDef();
  /**
   * Only read in parseInterchange, and only when the version is 404 or more.
   */
  private boolean useRepetitionSeparator;
  private boolean validateFieldLengths;
  /**
   * When true, values shorter than the minimum length pass the ISA check; values longer than the
   * maximum are still rejected.
   */
  private boolean allowShortValues;

  public X12Format() {
    useRepetitionSeparator = false;
    validateFieldLengths = true;
    allowShortValues = false;
    initSegmentNames();
    resetSegmentDefinitions();
  }

  /**
   * The flag sets useRepetitionSeparator; length checking is on and short values are refused, as
   * in the no-argument constructor.
   */
  public X12Format(boolean flag) {
    useRepetitionSeparator = flag;
    validateFieldLengths = true;
    allowShortValues = false;
    initSegmentNames();
    resetSegmentDefinitions();
  }

  public void setUseRepetitionSeparator(boolean flag) {
    useRepetitionSeparator = flag;
  }

  public void setValidateFieldLengths(boolean flag) {
    validateFieldLengths = flag;
  }

  public void setAllowShortValues(boolean flag) {
    allowShortValues = flag;
  }

  @Override
  public void setUseDefaultSchema(boolean flag) {
    // Definitions are rebuilt only when the flag actually changes, because the flag decides
    // whether each element gets extra configuration while the definitions are built.
    if (flag != isUseDefaultSchema()) {
      super.setUseDefaultSchema(flag);
      resetSegmentDefinitions();
    }
  }

  @Override
  public int getSyntaxLevel() {
    return 0;
  }

  @Override
  public void setDefaultDelimiters(Delimiters delimiters) {
    // '\0' is the value this class uses for an unset delimiter, as parseInterchange also does.
    delimiters.setElementSeparator('*');
    delimiters.setSegmentTerminator('~');
    delimiters.setComponentSeparator('>');
    delimiters.setRepetitionSeparator('^');
    delimiters.setReleaseCharacter('\0');
  }

  @Override
  public String getInterchangeControlNumber(Segment segment) {
    // Index 12 is ISA13, the thirteenth element added to the ISA definition below.
    return segment.getValue(12);
  }

  @Override
  public String getGroupControlNumber(Segment segment) {
    // Index 5 is GS06, the group control number in the GS definition below.
    return segment.getValue(5);
  }

  @Override
  public String getMessageControlNumber(Segment segment) {
    // Index 1 of the message header; validateControlNumber checks the same position.
    return segment.getValue(1);
  }

  @Override
  public String getTransactionCode(Segment segment) {
    return segment.getValue(0);
  }

  @Override
  public void parseMessageHeader(Segment segment) {
    // An element count of 7 or less means index 7 (GS08, which holds the version) does not exist.
    if ("GS".equals(segment.getSegmentId())) {
      if (segment.getElementCount() <= 7)
        throw new EdiException(1101, "Invalid segment: Missing elements in GS. Cannot parse version value.");
      setVersion(segment.getElement(7).getCurrentValue());
    }
    else if ("ISA".equals(segment.getSegmentId())) {
      if (segment.getElementCount() < 16)
        throw new EdiException(1102, "Invalid segment: Missing elements in ISA or ISA too short.");
      // Elements without a SimpleDataType schema are skipped. For example, with bounds [10,10], a
      // value of length 11 always fails, while length 9 fails only when allowShortValues is false.
      if (validateFieldLengths) {
        for (int i = 0; i < segment.getElementCount(); i++) {
          RepeatingElement repeatingelement = segment.getElement(i);
          SimpleDataType simpledatatype = (SimpleDataType)repeatingelement.getSchema();
          if (simpledatatype == null)
            continue;
          String s = repeatingelement.getCurrentValue();
          if (s.length() > simpledatatype.getMaxLength() || !allowShortValues && s.length() < simpledatatype.getMinLength()) {
            throw new EdiException(1099, "Value for field " + simpledatatype.getName() + " has length (" + s.length() + ") outside of range [" + simpledatatype.getMinLength() + "," + simpledatatype.getMaxLength() + "].");
          }
        }
      }
      // Index 8 is ISA09, which must be exactly six digits forming a valid yyMMdd date; index 9 is
      // ISA10, which must be four digits forming a valid HHmm time.
      String date = segment.getElement(8).getCurrentValue();
      if (date.length() != 6 || !EdiUtil.isNumeric(date) || !EdiUtil.isValidDate(date, "yyMMdd"))
        throw new EdiException(1103, "ISA09 contains invalid date.");
      String time = segment.getElement(9).getCurrentValue();
      if (time.length() != 4 || !EdiUtil.isNumeric(time) || !EdiUtil.isValidDate(time, "HHmm"))
        throw new EdiException(1104, "ISA10 contains invalid time.");
    }
  }

  @Override
  public boolean supportsRepetition() {
    // Returns true only when the version parses to 402 or more, so 401 gives false and 402 gives
    // true; an empty version gives false.
    String s = getVersion();
    if (EdiUtil.isEmpty(s))
      return false;
    long l = EdiUtil.parseInt(s);
    return l >= 402L;
  }

  // Reads the delimiters from the ISA segment itself before parsing it.
  @Override
  public Segment parseInterchange(String s) throws EdiException {
    if (!s.startsWith("ISA"))
      throw new EdiException(1003, "Did not find ISA segment");
    // The character right after "ISA" is taken as the element separator, so "ISA*00*" gives '*'.
    char elementSeparator = s.charAt(3);
    Delimiters delimiters = new Delimiters();
    // The last character is the segment terminator, unless it is CR or LF; then no terminator char
    // is used.
    char terminator = s.charAt(s.length() - 1);
    if (terminator == '\r' || terminator == '\n')
      terminator = '\0';
    // A copy is changed, so the format's own delimiters stay unchanged until setDelimiters below.
    delimiters.copyFrom(getDelimiters());
    delimiters.setElementSeparator(elementSeparator);
    delimiters.setSegmentTerminator(terminator);
    // Component and repetition separators are cleared for this pass, so ISA16 and ISA11 are read
    // as plain text rather than split.
    delimiters.setComponentSeparator('\0');
    delimiters.setRepetitionSeparator('\0');
    SegmentDef segmentdef = getSegmentSchema("ISA");
    segmentParser.reset();
    segmentParser.setDelimiters(delimiters);
    segmentParser.setCurrentSegment(segmentdef);
    segmentParser.parseText(s);
    segmentParser.flushToken();
    Segment segment = segmentParser.getLastToken();
    // Delimiters and version are taken only from a complete ISA of at least 16 elements.
    if (segment.getElementCount() >= 16) {
      // The last element is ISA16; its first char becomes the component separator, or '\0' if it
      // is empty.
      String s1 = segment.getElement(segment.getElementCount() - 1).getCurrentValue();
      delimiters.setComponentSeparator(s1.length() <= 0 ? '\0' : s1.charAt(0));
      // Index 11 is ISA12, the version code.
      setVersion(segment.getElement(11).getCurrentValue());
      // 401 is kept if the version fails to parse.
      int i = 401;
      try {
        i = EdiUtil.parseInt(getVersion());
      }
      catch (Exception _ex) {
      }
      // For example, version 404 with the flag on and ISA11 '^' sets '^' as the repetition
      // separator; 'U' leaves it unset.
      if (i >= 404 && useRepetitionSeparator) {
        RepeatingElement repeatingelement = segment.getElement(10);
        if (repeatingelement.getCurrentChar() != 'U')
          delimiters.setRepetitionSeparator(repeatingelement.getCurrentChar());
      }
      setDelimiters(delimiters);
    }
    else {
      // A short ISA stores no delimiters; only its id is forced so callers still see an ISA.
      segment.setSegmentId("ISA");
    }
    return segment;
  }

  @Override
  public SegmentDef getSegmentSchema(String s) {
    // Only the four envelope segments have definitions; ST, SE and any other tag give null.
    if ("ISA".equals(s))
      return isaDefinition;
    if ("GS".equals(s))
      return gsDefinition;
    if ("GE".equals(s))
      return geDefinition;
    if ("IEA".equals(s))
      return ieaDefinition;
    else
      return null;
  }

  @Override
  public String buildUnaSegment() {
    // This format writes no such segment, so an empty string is returned.
    return "";
  }

  @Override
  public void initInterchangeHeader(Segment segment) {
    segment.loadSchema(getSegmentSchema("ISA"));
    // ISA16 is written from the current component separator, and ISA11 is set to 'U'.
    segment.setValue(15, "" + getDelimiters().getComponentSeparator());
    segment.setValue(10, "U");
  }

  @Override
  public void initGroupHeader(Segment segment) {
    segment.loadSchema(getSegmentSchema("GS"));
    // Index 7 is GS08, filled from the version stored by parseInterchange or parseMessageHeader.
    segment.setValue(7, getVersion());
  }

  @Override
  public void buildMessageHeader(TransactionSet transactionset, String s, Segment segment) {
    // With a transaction set, the schema comes from its first segment; without one, only the id
    // "ST" is set. Either way, element 0 receives the code s.
    if (transactionset != null)
      segment.loadSchema(transactionset.getSegment(0));
    else
      segment.setSegmentId("ST");
    segment.setValue(0, s);
  }

  @Override
  public void validateControlNumber(Segment segment) {
    // Each header kind is checked at the same index that its control-number getter reads: 12, 5
    // and 1.
    if (isInterchangeHeaderTag(segment.getSegmentId()))
    {
      if (!segment.hasValue(12))
        throw EdiUtil.missingValueError(segment.getDisplayName(), "Control Number");
    } else
    if (isGroupHeaderTag(segment.getSegmentId()))
    {
      if (!segment.hasValue(5))
        throw EdiUtil.missingValueError(segment.getDisplayName(), "Control Number");
    } else
    if (isMessageHeaderTag(segment.getSegmentId()))
    {
      if (!segment.hasValue(1))
        throw EdiUtil.missingValueError(segment.getDisplayName(), "Control Number");
    }
  }

  /**
   * Each call fills one definition with its element list, using the same name and tag.
   */
  private void initSegmentDefinition(String s, SegmentDef segmentdef) {
    segmentdef.setName(s);
    segmentdef.setTag(s);
    if (EdiUtil.isSegment(s, "ISA"))
    {
      addElementDefinition(segmentdef, "ISA01", 1, 2, 2, false, "Authorization Information Qualifier");
      addElementDefinition(segmentdef, "ISA02", 3, 10, 10, false, "Authorization Information");
      addElementDefinition(segmentdef, "ISA03", 1, 2, 2, false, "Security Information Qualifer");
      addElementDefinition(segmentdef, "ISA04", 3, 10, 10, false, "Security Information");
      addElementDefinition(segmentdef, "ISA05", 1, 2, 2, false, "Interchange ID Qualifier");
      addElementDefinition(segmentdef, "ISA06", 1, 15, 15, false, "Interchange Sender ID");
      addElementDefinition(segmentdef, "ISA07", 1, 2, 2, false, "Interchange ID Qualifier");
      addElementDefinition(segmentdef, "ISA08", 1, 15, 15, false, "Interchange Receiver ID");
      addElementDefinition(segmentdef, "ISA09", 5, 6, 6, false, "Interchange Date");
      addElementDefinition(segmentdef, "ISA10", 6, 4, 4, false, "Interchange Time");
      addElementDefinition(segmentdef, "ISA11", 1, 1, 1, false, "Interchange Control Standards Identifier");
      addElementDefinition(segmentdef, "ISA12", 1, 5, 5, false, "Interchange Control Version Number Code");
      addElementDefinition(segmentdef, "ISA13", 4, 9, 9, false, "Inter Control Number");
      addElementDefinition(segmentdef, "ISA14", 1, 1, 1, false, "Acknowlegment Requested Code");
      addElementDefinition(segmentdef, "ISA15", 1, 1, 1, false, "Interchange Usage Indicator Code");
      addElementDefinition(segmentdef, "ISA16", 1, 1, 1, false, "Component Element Separator");
    }
    else
    if (EdiUtil.isSegment(s, "GS"))
    {
      addElementDefinition(segmentdef, "GS01", 1, 2, 2, false, "Functional Identifier Code");
      addElementDefinition(segmentdef, "GS02", 1, 2, 15, false, "Application Sender's Code");
      addElementDefinition(segmentdef, "GS03", 1, 2, 15, false, "Application Receiver's Code");
      addElementDefinition(segmentdef, "GS04", 5, 8, 8, false, "Date");
      addElementDefinition(segmentdef, "GS05", 6, 4, 8, false, "Time");
      addElementDefinition(segmentdef, "GS06", 4, 1, 9, false, "Group Control Number");
      addElementDefinition(segmentdef, "GS07", 1, 1, 2, false, "Responsible Agency Code");
      addElementDefinition(segmentdef, "GS08", 1, 1, 12, false, "Version / Release / Industry Identifier Code");
    }
    else
    if (EdiUtil.isSegment(s, "GE"))
    {
      addElementDefinition(segmentdef, "GE01", 4, 1, 6, false, "Number of Transaction Sets Included");
      addElementDefinition(segmentdef, "GE02", 4, 1, 9, false, "Group Control Number");
    }
    else
    if (EdiUtil.isSegment(s, "IEA"))
    {
      addElementDefinition(segmentdef, "IEA01", 4, 1, 5, false, "Number of Included Functional Groups");
      addElementDefinition(segmentdef, "IEA02", 4, 9, 9, false, "Interchange Control Number");
    }
  }

  /**
   * The arguments go unchanged to addField, and every call in this class passes false for the
   * flag.
   */
  private void addElementDefinition(SegmentDef segmentdef, String s, int i, int j, int k, boolean flag, String s1) {
    segmentdef.addField(s, i, j, k, flag, s1);
    // With CheckISAQualifiers on, the element just added is configured further, using its description.
    if (isUseDefaultSchema())
      ElementHelper.configure(0, (SimpleDataType)segmentdef.getField(segmentdef.getFieldCount() - 1), s1);
  }

  /**
   * Sets the inherited segmentTags to the six envelope tags, in nesting order.
   */
  private void initSegmentNames() {
    segmentTags = (new String[] {
      "ISA", "GS", "ST", "SE", "GE", "IEA"
    });
  }

  /**
   * Called from both constructors and from setUseDefaultSchema; each definition is reset before it
   * is refilled, so a rebuild starts again from the reset state.
   */
  private void resetSegmentDefinitions() {
    isaDefinition.reset();
    gsDefinition.reset();
    geDefinition.reset();
    ieaDefinition.reset();
    initSegmentDefinition("ISA", isaDefinition);
    initSegmentDefinition("GS", gsDefinition);
    initSegmentDefinition("GE", geDefinition);
    initSegmentDefinition("IEA", ieaDefinition);
  }
}
