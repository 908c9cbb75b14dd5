/*
 * Describes the TRADACOMS control segments. Schemas for STX, BAT, EOB and END are built in the
 * constructor and returned by name; MHD and MTR have tags but no schema here. The default
 * delimiters are + ' : ? and =, with no repetition separator. The version comes from the second
 * component of MHD element 1, the message control number from element 0, and the transaction code
 * from element 1. parseInterchange requires the text to start with STX, then runs a reusable
 * internal SegmentParser against the STX schema and returns the segment it produced.
 */
package RenveTec;

/**
 * 
 * The TradacomsFormat implements the STX, BAT, MHD, EOB and END
 * control segments.
 * 
 */
class TradacomsFormat
    extends EdiFormatBase {
  // Internal parser for header segments
  private SegmentParser parser;

  /**
   * These schema instances are shared and handed to segments through getSegmentSchema and
   * loadSchema.
   */
  private SegmentDef stxSegment;
  private SegmentDef batSegment;
  private SegmentDef eobSegment;
  private SegmentDef endSegment;


  public TradacomsFormat() {
    // Internal parser for header segments
    parser = new SegmentParser();
    parser.setListener( (EdiListener) null);

    stxSegment = new SegmentDef();
    batSegment = new SegmentDef();
    eobSegment = new SegmentDef();
    endSegment = new SegmentDef();

    // Initialize segment names
    segmentTags = new String[] {"STX", "BAT", "MHD", "MTR", "EOB",
        "END"};

    // Initialize segments
    initSegment("STX", stxSegment);
    initSegment("BAT", batSegment);
    initSegment("EOB", eobSegment);
    initSegment("END", endSegment);
  }

  @Override
  public void parseMessageHeader(Segment seg) {
    // Keep the second component of the MHD element 1

    if ("MHD".equals(seg.getSegmentId()) == true) {
      // For an element with two or more components, the version is taken from the name of the
      // component at index 1; with fewer components the version is left unchanged.
      RepeatingElement el = seg.getElement(1);

      if (el.getComponentCount() >= 2) {
        setVersion(el.getComponent(1).getName());
      }
    }
  }

  @Override
  public int getSyntaxLevel() {
    return 3;
  }

  @Override
  public void setDefaultDelimiters(Delimiters delims) {
    // These delimiters are the defaults; the given Delimiters object is changed in place.
    delims.setElementSeparator('+');
    delims.setSegmentTerminator('\'');
    delims.setComponentSeparator(':');
    delims.setRepetitionSeparator('\000');
    delims.setReleaseCharacter('?');
    delims.setTagSeparator('=');
  }

  private void initSegment(String id, SegmentDef seg) {
    seg.setId(id);
    seg.setName(id);

    CompositeElement comp = null;

    if ("STX".equals(id) == true) {
      // Initialize the STX segment
      seg.addCompositeField("STX1", false);
      // Each composite is fetched back by index right after it is added, so indexes 0 to 3 depend
      // on the order of the addCompositeField calls.
      comp = seg.getCompositeField(0);
      comp.addComponent(1, 0, -1, false);
      comp.addComponent(3, 1, 1, false);
      seg.addCompositeField("STX2", false);
      comp = seg.getCompositeField(1);
      comp.addComponent(3, 0, -1, true);
      comp.addComponent(3, 0, -1, true);

      seg.addCompositeField("STX3", false);
      comp = seg.getCompositeField(2);
      comp.addComponent(3, 0, -1, false);
      comp.addComponent(3, 0, -1, true);

      seg.addCompositeField("STX4", false);
      comp = seg.getCompositeField(3);
      comp.addComponent(5, 6, 6, false);
      comp.addComponent(6, 6, 6, true);

      // After the four composites come four simple fields, STX5 to STX8.
      seg.addField("STX5", 3, 0, -1, false);
      seg.addField("STX6", 3, 0, -1, true);
      seg.addField("STX7", 3, 0, -1, true);
      seg.addField("STX8", 3, 1, 1, true);

    }

    else if (EdiUtil.matches(id, "BAT") == true) {
      seg.addField("BAT1", 3, 0, -1, true);
    }

    else if (EdiUtil.matches(id, "EOB") == true) {
      // EOB and END use the five-argument addField, with no required flag and no description.
      seg.addField("EOB1", 4, 1, 5);
    }

    else if (EdiUtil.matches(id, "END") == true) {
      // Initialize the END segment
      seg.addField("END1", 4, 1, 5);
    }
  }

  @Override
  public SegmentDef getSegmentSchema(String segmentName) {
    // MHD and MTR fall through to null, as does any other name.
    if ("STX".equals(segmentName)) {
      return stxSegment;
    }
    else if ("BAT".equals(segmentName)) {
      return batSegment;
    }
    else if ("EOB".equals(segmentName)) {
      return eobSegment;
    }
    else if ("END".equals(segmentName)) {
      return endSegment;
    }

    return null;
  }

  @Override
  public boolean writesElementValue() {
    return false;
  }

  @Override
  public String getInterchangeControlNumber(Segment seg) {
    return "";
  }

  @Override
  public String getGroupControlNumber(Segment seg) {
    return "";
  }

  @Override
  public String getReferenceNumber(Segment seg) {
    return "";
  }

  @Override
  public String getMessageControlNumber(Segment seg) {
    // Element 0 holds the message control number.
    return seg.getValue(0);
  }

  @Override
  public String getTransactionCode(Segment seg) {
    // First component of element 1 if it has components,
    // else its raw value
    String ret;

    RepeatingElement el = seg.getElement(1);

    // An element split into components yields the name of its first component; an element without
    // components yields its raw text.
    if (el.getComponentCount() > 0) {
      ret = el.getComponent(0).getName();
    }
    else {
      ret = el.getRawValue();
    }

    return ret;
  }

  @Override
  public void initInterchangeHeader(Segment seg) {
    seg.loadSchema(getSegmentSchema("STX"));
  }

  @Override
  public void initGroupHeader(Segment seg) {
    seg.loadSchema(getSegmentSchema("BAT"));
  }

  @Override
  public void validateControlNumber(Segment seg) {
    return;
  }

  @Override
  public String buildUnaSegment() {
    return "";
  }

  @Override
  public void buildMessageHeader(TransactionSet tranSet, String transactionCode, Segment seg) {
    // With a transaction set, the header takes the schema of the set's first segment; without one,
    // only the id MHD is set.
    if (tranSet != null) {
      seg.loadSchema(tranSet.getSegment(0));
    }
    else {
      seg.setSegmentId("MHD");
    }
  }

  private Segment parseHeader(String str)
      throws EdiException {
    // The text must begin exactly with STX, so leading whitespace or any other leading characters
    // raise error 1099.
    if (str.startsWith("STX") == false) {
      throw new EdiException(1099,
                             "Could not locate STX segment. Make sure the Encoding set matches the document encoding.");
    }

    // Get the parser ready and parse the header segment.

    Delimiters delims = getDelimiters();

    // The parser is reused across calls, so it is reset and given the current delimiters and the
    // STX schema before each parse.
    parser.reset();
    parser.setDelimiters(delims);
    parser.setCurrentSegment(getSegmentSchema("STX"));
    parser.parseText(str);

    return parser.getLastToken();
  }

  @Override
  public Segment parseInterchange(String str)
      throws EdiException {
    // An interchange is parsed as its STX header only.
    return parseHeader(str);
  }

}
