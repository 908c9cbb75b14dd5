/*
 * Describes a fixed-length record format whose four envelope schemas (IXS, TXS, TXE, IXE) are
 * built once in the constructor and handed out by name. The tag length is 3, and every delimiter
 * is cleared to NUL because fields are found by position. parseMessageHeader records the version
 * at TXS and clears it at TXE. It also splits any other single-element segment into its schema's
 * fixed-width fields. buildMessageHeader reads the version and control number from fixed offsets
 * in a one-element header. Most interchange and group hooks return empty strings or null.
 */
package RenveTec;

/**
 * 
 * The FixedLengthFormat implements the IXS, TXS, TXE and IXE
 * envelope segments around fixed-length records.
 * 
 */
class FixedLengthFormat
    extends EdiFormatBase {
  /**
   * These schema instances are shared; getSegmentSchema and loadSchema hand out these same
   * objects.
   */
  private SegmentDef ixsSegment;
  private SegmentDef txsSegment;
  private SegmentDef txeSegment;
  private SegmentDef ixeSegment;


  /**
   * The four schemas must exist before initSegments, which resets and then fills them.
   */
  public FixedLengthFormat() {
    ixsSegment = new SegmentDef();
    txsSegment = new SegmentDef();
    txeSegment = new SegmentDef();
    ixeSegment = new SegmentDef();

    // Initialize segment names
    initNames();

    // Initialize segments
    initSegments();
  }

  @Override
  public int getSyntaxLevel() {
    return 4;
  }

  /**
   * The six slots line up with TradacomsFormat's array, where index 1 and 4 hold BAT and EOB; in
   * this format those two slots are empty.
   */
  private void initNames() {
    // Initialize the segment names
    segmentTags = new String[] {"IXS", "", "TXS", "TXE",
        "", "IXE"};
  }

  private void initSegments() {
    // Clear out existing elements
    ixsSegment.reset();
    // Resetting first keeps repeated initialization from appending the fields a second time.
    txsSegment.reset();
    txeSegment.reset();
    ixeSegment.reset();

    // Init the segments
    initSegment("IXS", ixsSegment);
    initSegment("TXS", txsSegment);
    initSegment("TXE", txeSegment);
    initSegment("IXE", ixeSegment);
  }

  private void initSegment(String id, SegmentDef seg) {
    seg.setId(id);
    seg.setName(id);

    // Only TXS and TXE get fields; IXS and IXE carry just their id and name.
    if ("TXS".equals(id) == true) {
      seg.addField("Type", 4, 3, 3, true, "Message Type");
      seg.addField("Version", 4, 2, 2, true, "Version Number");
      seg.addField("CtrlNum", 4, 5, 5, true, "Control Number");
    }

    else if ("TXE".equals(id) == true) {
      // The TXE fields are unnamed and are passed false where the TXS fields pass true.
      seg.addField("", 4, 1, 10, false, "Number of Included Segments");
      seg.addField("", 4, 1, 5, false, "Number of Included Functional Groups");
    }
  }

  @Override
  public SegmentDef getSegmentSchema(
      String segmentName) {
    if ("IXS".equals(segmentName) == true) {
      return ixsSegment;
    }
    else if ("TXS".equals(segmentName) == true) {
      return txsSegment;
    }
    else if ("TXE".equals(segmentName) == true) {
      return txeSegment;
    }
    else if ("IXE".equals(segmentName) == true) {
      return ixeSegment;
    }
    return null;
  }

  @Override
  public Segment parseInterchange(
                             String segmentName)
      throws EdiException {
    // Returns null for any input.
    return null;
  }

  @Override
  public String buildUnaSegment() {
    return "";
  }

  @Override
  public String getInterchangeControlNumber(
                               Segment seg) {
    return "";
  }

  @Override
  public String getGroupControlNumber(
                              Segment seg) {
    return "";
  }

  @Override
  public String getReferenceNumber(
                                 Segment seg) {
    return "";
  }

  @Override
  public String getTransactionCode(Segment seg) {
    // Element 0 matches the Type field, first in the TXS schema.
    return seg.getElement(0).getRawValue();
  }

  @Override
  public String getMessageControlNumber(Segment seg) {
    // Element 2 matches the CtrlNum field, third in the TXS schema.
    return seg.getValue(2);
  }

  @Override
  public int getTagLength() {
    return 3;
  }

  @Override
  public boolean hasInterchangeHeader() {
    return false;
  }

  @Override
  public boolean hasInterchangeTrailer() {
    return false;
  }

  @Override
  public boolean hasMessageHeader() {
    return false;
  }

  @Override
  public boolean hasMessageTrailer() {
    return false;
  }

  @Override
  public boolean supportsRepetition() {
    return false;
  }

  @Override
  public boolean writesElementValue() {
    return false;
  }

  @Override
  public void setDefaultDelimiters(Delimiters delims) {
    // All delimiters are cleared
    delims.setElementSeparator('\000');
    // The tag separator is left untouched here, unlike TradacomsFormat, which sets it.
    delims.setSegmentTerminator('\000');
    delims.setComponentSeparator('\000');
    delims.setRepetitionSeparator('\000');
    delims.setReleaseCharacter('\000');
  }

  @Override
  public void parseMessageHeader(Segment seg) {
    // TXS stores the version from element 1, and TXE resets it to empty, so the version is only
    // set between those two segments.
    if ("TXS".equals(seg.getSegmentId()) == true) {
      // Keep the version from element 1
      setVersion(seg.getElement(1).getRawValue());
    }
    else if (EdiUtil.matches(seg.getSegmentId(), "TXE") == true) {
      // Clear the version at the end of the transaction
      setVersion("");
    }
    else if ("IXS".equals(seg.getSegmentId()) == true) {
      // Intentionally blank
    }
    else if ("TXE".equals(seg.getSegmentId()) == true) {
      // Intentionally blank
    }
    else {
      SegmentDef schema = seg.getSchema();

      // Split a single element value into the fixed-length
      // fields defined by the schema
      if ( (schema != null) && (seg.getElementCount() == 1) && (schema.getFieldCount() > 1)) {
        String saveValue = seg.getElement(0).getCurrentValue();

        for (int i = 0; i < schema.getFieldCount(); i++) {
          SimpleDataType sdt = (SimpleDataType) schema.getField(i);

          // If the source segment element doesn't exist, add it ...
          if (seg.getElementCount() == i) {
            // Elements are appended one per loop step as the index reaches the count, so element i
            // exists before getElement(i).
            seg.addElement(new RepeatingElement());
          }

          // Copy as much of the remaining string as fits
          // into the current segment element, padding with spaces
          RepeatingElement el = seg.getElement(i);

          String value;

          // For fields with maximum lengths 3, 2 and 5 and the text "ORD01", the first field gets
          // "ORD", the second gets "01" (padded by zero), and the third gets five spaces.
          if (saveValue.length() > sdt.getMaxLength()) {
            value = saveValue.substring(0, sdt.getMaxLength());
            saveValue = saveValue.substring(sdt.getMaxLength());
          }
          else {
            StringBuffer buf = new StringBuffer(saveValue);

            appendRepeated( (sdt.getMaxLength() - saveValue.length()), ' ', buf);
            value = buf.toString();
            saveValue = "";
          }

          el.setCurrentValue(value);
        }
      }
    }
  }

  @Override
  public void initInterchangeHeader(Segment seg) {
    seg.loadSchema(ixsSegment);
  }

  @Override
  public void initGroupHeader(Segment seg) {
    return;
  }

  @Override
  public void validateControlNumber(Segment seg) {
    // Intentionally blank
  }

  @Override
  public void buildMessageHeader(TransactionSet tranSet,
                              String transactionCode, Segment seg) {
    // A one-element header is sliced by position; otherwise the TXS schema is loaded onto the
    // segment.
    if (seg.getElementCount() == 1) {
      RepeatingElement el = seg.getElement(0);
      String controlNumber = "";
      String version = "";
      String str = el.getCurrentValue();

      int pos = 0;

      // Skip leading line breaks
      while (pos < str.length()) {
        // Leading CR and LF characters are skipped so the offsets count from the first record
        // character.
        if ( (str.charAt(pos) == '\r') || (str.charAt(pos) == '\n')) {
          pos++;
        }
        else {
          break;
        }
      }

      // For "\r\n" followed by the record, pos is 2 and the version is characters 5 and 6. The
      // control number is characters 30 to 34, read only when the string has at least 35
      // characters.
      if ( (pos >= 0) && (str.length() >= pos + 3 + 2)) {
        int beg = pos + 3;
        int len = 2;

        version = str.substring(beg, beg + len);

        setVersion(version);

        if (str.length() >= pos + 3 + 25 + 5) {
          beg = pos + 3 + 25;
          len = 5;

          controlNumber = str.substring(beg, beg + len);

        }
      }

      // Writes back transaction code, version and control number in the TXS field order.
      seg.setValue(0, transactionCode);
      // getVersion is used, so a header too short for a version keeps whatever version was set
      // earlier; the control number stays empty when its slice is out of reach.
      seg.setValue(1, getVersion());
      seg.setValue(2, controlNumber);
    }
    else {
      seg.loadSchema(txsSegment);
    }

    // The parent is set on the shared TXS schema, so it refers to the transaction set most
    // recently passed in.
    txsSegment.setParent(tranSet);
  }

  @Override
  public void writeMessageTrailer(TransactionSet tranSet, Segment
                         parent, Segment child, int count) {
    child.loadSchema(txeSegment);
  }

  @Override
  public void writeInterchangeTrailer(Segment parent, Segment
                           sibling, int count) {
    sibling.loadSchema(ixeSegment);
  }
}
