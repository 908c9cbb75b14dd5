/*
 * Converts EDI envelopes and segments to and from an XML form, in both directions. When reading,
 * parseSegment takes one XML fragment at a time and first checks its text to decide whether it is
 * worth parsing. Interchange, FunctionalGroup and TX-* TransactionSet elements become header
 * segments built from their Meta child, loop elements are pushed onto a name stack, and other
 * elements become data segments; closing tags produce trailers through the delegate dialect. The
 * delegate is chosen from the first child of the interchange Meta, and many envelope and schema
 * queries are passed to it, with empty or default answers while none is selected. Counters, saved
 * headers and the pending trailer are shared between calls, so fragments must arrive in document
 * order. When writing, writeNode emits each segment as XML, opening a TX-* element at a message
 * header and closing it at the message trailer.
 */
package RenveTec;

import java.util.Vector;

/// <summary>
/// XML dialect: reads interchanges, functional groups, transaction sets, loops and segments from XML
/// and writes them back as XML. Envelope handling is delegated to the dialect found in the Meta header.
/// </summary>
class X12XmlConverter extends EdiFormatBase
{
	/**
	 * Null until selectDialect picks a dialect; every method here that forwards to it falls back
	 * to an empty string, null, a base-class answer or only a tag rename while it is null.
	 */
	private EdiFormatBase delegate;
	/**
	 * Headers are kept so the trailers built at the matching closing tag can be filled from them.
	 * pendingEnvelope is cleared whenever a header or data segment is parsed, so a trailer element
	 * is reused only if nothing but loops lies between it and the closing tag.
	 */
	private Segment interchangeHeader, groupHeader, transactionHeader, pendingEnvelope; // ISA/GS/ST/last envelope trailer read
	/**
	 * Always starts with TX- after a message header is written; the message trailer closes it and
	 * resets it to empty, so a header must be written before its trailer.
	 */
	private String openTransactionTag;    // TX-* element opened after TransactionSet
	/**
	 * segmentCount counts data segments since the last transaction, group or interchange header;
	 * transactionCount counts transactions since the last group or interchange header; groupCount
	 * counts groups in the interchange. Together they supply the counts passed to the trailer
	 * writers.
	 */
	private int segmentCount, transactionCount, groupCount;
	/**
	 * Names of the loop elements open while reading; a closing tag pops only when it matches the
	 * top name, so loops must close in reverse order of opening.
	 */
	private Vector                 stack = new Vector();
	/**
	 * Reset at every Interchange element and set only when its Delimiters attribute yields at
	 * least eight characters after the UNA prefix.
	 */
	private boolean                delimitersParsed = false;
	/**
	 * Read only when selectDialect(0) creates the X12 delegate, so a later change does not reach
	 * an existing delegate.
	 */
	private boolean                validate = true;
	/**
	 * Only 0 and 1 have an effect; any other value writes neither desc attributes nor description
	 * comments.
	 */
	private int                    outputMode = 0;
	private boolean                useSchemaId = false;
	private boolean                preserveWhitespace = false;
	/**
	 * A non-empty value makes parseSegment read Meta from this XML instead of the element's first
	 * child, and lets it accept that envelope element given as an opening tag alone.
	 */
	private String transactionMetaXml = "";
	private String groupMetaXml = "";
	private String interchangeMetaXml = "";

/// <summary>
/// Creates a new X12XmlConverter object.
/// </summary>
	public X12XmlConverter()
			{
		super();
		// segmentTags starts with the generic envelope names; reading an Interchange Meta replaces
		// them with the selected dialect's array.
		initSupportedTags();
		this.segmentCount = this.transactionCount = this.groupCount = 0;
		this.delimitersParsed = false;
		this.validate = true;
		this.outputMode = 0;
		this.useSchemaId = false;
		this.preserveWhitespace = false;
	}

	
/// <summary>
/// Creates a new X12XmlConverter object.
/// </summary>
/// <param name="validate">flag passed to the X12 dialect when it is selected.</param>
	public X12XmlConverter(boolean validate)
			{
		super();
		initSupportedTags();
		this.segmentCount = this.transactionCount = this.groupCount = 0;
		this.delimitersParsed = false;
		this.validate = validate;
		this.outputMode = 0;
		this.useSchemaId = false;
		this.preserveWhitespace = false;
	}

	
/// <summary>
/// Flag passed to the X12 dialect when it is selected.
/// </summary>
/// <param name="validate">boolean validation indicator</param>
	public void setValidate(boolean validate)
	{
		// Takes effect only on the next selectDialect(0).
		this.validate = validate;
	}

	
/// <summary>
/// Sets the flag here and on the selected dialect.
/// </summary>
/// <param name="reversed">boolean.</param>
	@Override
	public void setUseDefaultSchema(boolean reversed)
	{
		// The flag is pushed to the delegate only when it changes; a delegate created later copies
		// it in selectDialect, but only for X12 and EDIFACT.
		if (reversed != isUseDefaultSchema()) {
			super.setUseDefaultSchema(reversed);
			if (delegate != null) {
				delegate.setUseDefaultSchema(reversed);
			}
		}
	}


/// <summary>
/// 0 - descriptions as attributes, 1 - descriptions as comments.
/// </summary>
/// <param name="value">int.</param>
	public void setOutputMode(int value)
			{
		this.outputMode = value;
	}

	
/// <summary>
/// True names each element and component by its schema id (alternate code) when it has one.
/// </summary>
/// <param name="value">boolean.</param>
	public void setUseSchemaId(boolean value)
			{
		this.useSchemaId = value;
	}

	
/// <summary>
/// True keeps element text as written (the PreserveWhitespace setting).
/// </summary>
/// <param name="value">boolean.</param>
	public void setPreserveWhitespace(boolean value)
			{
		this.preserveWhitespace = value;
	}
	
/// <summary>
/// XML read in place of the Interchange content to find the Meta header.
/// </summary>
/// <param name="value">String</param>
	public void setInterchangeMetaXml(String value) { this.interchangeMetaXml = value; }

/// <summary>
/// XML read in place of the FunctionalGroup content to find the Meta header.
/// </summary>
/// <param name="value">String</param>
	public void setGroupMetaXml(String value) { this.groupMetaXml = value; }

/// <summary>
/// XML read in place of the transaction set content to find the Meta header.
/// </summary>
/// <param name="value">String</param>
	public void setTransactionMetaXml(String value) { this.transactionMetaXml = value; }
	
/// <summary>
/// True if delimiters were taken from the Delimiters attribute of the Interchange element.
/// </summary>
/// <return>boolean flag that indicates whether or not the delimiters have been parsed.</return>
	public boolean isDelimitersParsed() { return this.delimitersParsed; }
	
/// <summary>
/// Passes the syntax version to the EDIFACT dialect, if selected.
/// </summary>
/// <param name="value">int value.</param>
	public void setSyntaxVersion(int value) {
		// A delegate at syntax level 1 is cast to EdifactFormat here; with any other dialect, or
		// none, the call does nothing.
		if (this.delegate != null && this.delegate.getSyntaxLevel() == 1) {
			((EdifactFormat)this.delegate).setSyntaxVersion(value);
		}
	}
	
/// <summary>
/// Returns the syntax version of the EDIFACT dialect, or 1.
/// </summary>
/// <return>syntax version.</return>
	public int getSyntaxVersion() {
		if (this.delegate != null && this.delegate.getSyntaxLevel() == 1) {
			return ((EdifactFormat)this.delegate).getSyntaxVersion();
		}
		// Fallback when no level-1 delegate is selected.
		return 1;
	}
	
/// <summary>
/// Passes the controlling agency to the EDIFACT dialect, if selected.
/// </summary>
/// <param name="value">controlling agency code.</param>
	public void setControllingAgency(String value) {
		// The agency is passed as the EDIFACT syntax id; with any other dialect the call does
		// nothing.
		if (this.delegate != null && this.delegate.getSyntaxLevel() == 1) {
			((EdifactFormat)this.delegate).setSyntaxId(value);
		}
	}
	
/// <summary>
/// Get the dialect.
/// </summary>
/// <return>int.</return>
	@Override
	public int getSyntaxLevel() { return 2; }

/// <summary>
/// Clears all separators.
/// </summary>
/// <param name="value">Delimiters.</param>
	@Override
	public void setDefaultDelimiters(Delimiters value)
			{
		// Delimiters for this format are set only from the Interchange element's Delimiters
		// attribute, read in parseSegment.
		value.setElementSeparator('\0');
		value.setSegmentTerminator('\0');
		value.setComponentSeparator('\0');
		value.setRepetitionSeparator('\0');
		value.setReleaseCharacter('\0');
	}

	/**
	 * Codes and control numbers are read by the delegate from header segments built from Meta
	 * content; without a delegate each is an empty string.
	 */
	@Override
	public String getTransactionCode(Segment value)
			{
		if (this.delegate != null) {
			return this.delegate.getTransactionCode(value);
		}
		return "";
	}

	@Override
	public String getInterchangeControlNumber(Segment value)
			{
		if (this.delegate != null) {
			return this.delegate.getInterchangeControlNumber(value);
		}
		return "";
	}
	
	@Override
	public String getGroupControlNumber(Segment value)
			{
		if (this.delegate != null) {
			return this.delegate.getGroupControlNumber(value);
		}
		return "";
	}
	
	@Override
	public String getMessageControlNumber(Segment value)
			{
		if (this.delegate != null) {
			return this.delegate.getMessageControlNumber(value);
		}
		return "";
	}

/// <summary>
/// Returns the output file extension for the selected dialect.
/// </summary>
/// <return>String.</return>
	@Override
	public String getVersion()
	{
		if (this.delegate != null) {
			return this.delegate.getVersion();
		}
		return super.getVersion();
	}

	@Override
	protected void setVersion(String value)
			{
		// selectDialect does not pass this value to a delegate it creates, and getVersion then
		// reports the new delegate's version, not the one stored in the base class.
		if (this.delegate != null) {
			this.delegate.setVersion(value);
		}
		super.setVersion(value);
	}

/// <summary>
/// Returns the schema definition for a given segment tag.
/// </summary>
/// <param name="value">String.</param>
/// <return>SegmentDef.</return>
	@Override
	public SegmentDef getSegmentSchema(String value)
			{
		if (this.delegate != null) {
			return this.delegate.getSegmentSchema(value);
		}
		return null;
	}
	
	@Override
	public String getReferenceNumber(Segment value)
			{
		if (this.delegate != null) {
			return this.delegate.getReferenceNumber(value);
		}
		return super.getReferenceNumber(value);
	}
	
/// <summary>
/// Returns the dialect selected from the Meta header.
/// </summary>
/// <return>EdiFormatBase.</return>
	@Override
	public EdiFormatBase getNestedStandard()
	{
		return this.delegate;
	}
	
	@Override
	public void parseMessageHeader(Segment value)
					{
		if (this.delegate != null) {
			this.delegate.parseMessageHeader(value);
		}
	}
	
	@Override
	public Segment parseInterchange(String value) throws EdiException {
		// The fragment is parsed with a throwaway loop flag and no error slot, so a loop, a
		// trailer element or an invalid type attribute yields null with no message.
		return this.parseSegment(value, new boolean[1], null);
	}

	@Override
	public String buildUnaSegment() {
		// XML has no UNA string; writeDelimiters writes the delimiters as an attribute instead.
		return "";
	}

	@Override
	public void initInterchangeHeader(Segment value) {
		if (this.delegate != null) {
			this.delegate.initInterchangeHeader(value);
		}
		// The delegate fills the header first, and the id is then replaced by this converter's
		// header tag, which writeNode uses to pick its branch; the group, message and trailer
		// builders below follow the same order.
		value.setSegmentId(this.getInterchangeHeaderTag());
	}

	@Override
	public void initGroupHeader(Segment value) {
		if (this.delegate != null) {
			this.delegate.initGroupHeader(value);
		}
		value.setSegmentId(this.getGroupHeaderTag());
	}

	@Override
	public void buildMessageHeader(TransactionSet value1, String value2, Segment value3) {
		if (this.delegate != null) {
			this.delegate.buildMessageHeader(value1, value2, value3);
		}
		value3.setSegmentId(this.getMessageHeaderTag());
	}

	/**
	 * Control numbers read from XML are not checked.
	 */
	@Override
	public void validateControlNumber(Segment value) {
	}

	@Override
	public void writeInterchangeTrailer(Segment value1, Segment value2, int value3) {
		if (this.delegate != null) {
			this.delegate.writeInterchangeTrailer(value1, value2, value3);
		}
		value2.setSegmentId(this.getInterchangeTrailerTag());
	}

	@Override
	public void writeGroupTrailer(Segment value1, Segment value2, int value3)
			{
		if (this.delegate != null) {
			this.delegate.writeGroupTrailer(value1, value2, value3);
		}
		value2.setSegmentId(this.getGroupTrailerTag());
	}

	@Override
	public void writeMessageTrailer(TransactionSet value1, Segment value2, Segment value3, int value4)
			{
		if (this.delegate != null) {
			this.delegate.writeMessageTrailer(value1, value2, value3, value4);
		}
		value3.setSegmentId(this.getMessageTrailerTag());
	}


/// <summary>
/// Selects the dialect that handles the envelopes: 0 X12, 1 EDIFACT, 3 TRADACOMS, 4, 5 FHS; anything else clears it.
/// </summary>
/// <param name="dialect">dialect number</param>
	public void selectDialect(int dialect)
			{
		// Each call creates a new delegate and discards the previous one with its state; X12 is
		// built with field-length validation off, and only X12 and EDIFACT copy the default-schema
		// flag.
		if (dialect == 0) {
			this.delegate = new X12Format(this.validate);
			this.delegate.setUseDefaultSchema(isUseDefaultSchema());
			((X12Format)this.delegate).setValidateFieldLengths(false);
		}
		else if (dialect == 1) {
			this.delegate = new EdifactFormat();
			this.delegate.setUseDefaultSchema(isUseDefaultSchema());
		}
		else if (dialect == 3) {
			this.delegate = new TradacomsFormat();
		}
		else if (dialect == 4) {
			this.delegate = new FixedLengthFormat();
		}
		else if (dialect == 5) {
			this.delegate = new Hl7Format();
		}
		else {
			this.delegate = null;
		}
	}

/// <summary>
/// Converts one XML fragment into a segment.
/// </summary>
/// <param name="value1">XML fragment</param>
/// <param name="value2">set to true when a loop start/end or an envelope trailer was consumed.</param>
/// <param name="value3">receives an error message for an invalid type attribute, if not null.</param>
/// <returns>the segment, or null</returns>
public Segment parseSegment(String value1, boolean[] value2, String[] value3)
		{
	int i1 = 0, i2 = 0;
	int i3, i4 = 0, i5;
	boolean onTrailer = false;
	String tag, type;

	// Reset on every call so callers see true only for this fragment's loop or trailer.
	value2[0] = false;

	int bMeta = 0;

	// A dialect without an interchange trailer has its Interchange written as an opening tag only,
	// with no Meta; bMeta lets such a fragment be accepted.
	if ((delegate != null) && !delegate.hasInterchangeTrailer()) {
		bMeta = 1;
	}

	// skip leading comments
	i1 = value1.indexOf("<");
	// Each '<!--' moves i1 to the next '<' after it, so i1 ends on the first tag that does not
	// open a comment, or on -1.
	while ((i1 >= 0) && (value1.length() > (i1+3)) && (value1.charAt(i1+1) == '!') && (value1.charAt(i1+2) == '-') && (value1.charAt(i1+3) == '-')) {
		i5 = value1.indexOf("<",i1+4);
		i1 = i5;
	}
	// The fragment text is checked before any XML parsing: a leading closing tag, a complete
	// element, or an opening tag of a loop or envelope goes on; anything else returns null.
	if ((i1 >= 0) && (value1.length() > 2)) {
		// A leading closing tag goes on to parsing, and the catch block turns it into a trailer or
		// a loop end.
		if (value1.charAt(i1+1) == '/') {
			onTrailer = true;
		}
		else {
			i3 = value1.lastIndexOf("</");
			i4 = value1.lastIndexOf(">");
			// For a complete element the last closing tag's name matches the text right after the
			// first '<'; for example, in <N1 type="Segment">...</N1>, sb is N1 and the two
			// characters after '<' are N1.
			if ((i3 > i1) && (i4 > i3)) {
				String sb = value1.substring(i3+2, i4);
				if (value1.substring(i1+1, i1+1+sb.length()).equals(sb)) {
					onTrailer = true;
				}
				// ok to have one or more attributes, but element name must not contain '>'
				else if (sb.indexOf('>') < 0) {
					// A fragment ending in a different closing tag is accepted only when that tag,
					// with its prefix removed, is Meta or one of the three envelope names.
					tag = stripPrefix(sb);
					onTrailer = (tag.equals("Meta") || tag.equals("TransactionSet")
							|| tag.equals("FunctionalGroup") || tag.equals("Interchange"));
				}
			}
			else if (i4 > i1) {
				// Opening tag only: the name ends at the first space and all spaces are removed
				// from the attribute text. For example, <N1Loop type="Loop"> gives tag N1Loop and
				// type 'type="Loop"'.
				tag = value1.substring(i1+1, value1.indexOf('>', i1+1));
				type = "";
				i2 = tag.indexOf(" ");
				if (i2 > 0) {
					type = tag.substring(i2+1).replace(" ","");
					tag = tag.substring(0, i2);
				}
				// If there are attributes, only a Loop type marks a loop; without them a name
				// containing Loop does. An envelope opening tag counts only when its Meta comes
				// from preset XML, or for Interchange in the bMeta case.
				onTrailer = (type.length() > 0 ? type.contains("type=\"Loop\"") : tag.contains("Loop"))
					|| (this.transactionMetaXml.length() > 0 && tag.equals("TransactionSet"))
					|| (this.groupMetaXml.length() > 0 && tag.equals("FunctionalGroup"))
					|| ((this.interchangeMetaXml.length() > 0 || bMeta == 1) && tag.equals("Interchange"));
			}
		}
	}

	if (!onTrailer) {
		return null;
	}

	XmlParser ps = new XmlParser();
	Segment t;
	String str, strVal;
	try {
	// The parse is lenient; a failure with code 201 is handled in the catch block and any other
	// code is rethrown.
	ps.setLenient(true);
	ps.setPreserveWhitespace(this.preserveWhitespace);
	ps.load(value1);
	XmlElement root = ps.parseRoot();
	if (root == null) {
		return null;
	}

	// Namespace prefixes are dropped, so x:Interchange and Interchange are treated alike; type is
	// empty when the attribute is missing.
	tag = stripPrefix(root.getName());
	type = getAttribute(root, "type");

	if (tag.equals("Interchange")) {
		this.delimitersParsed = false;

		// read delimiters, if any
		if (root.attributes.size() == 1) {
			XmlAttribute att = (XmlAttribute)root.attributes.get(0);
			if (att.getName().equals("Delimiters")) {
				strVal = "UNA" + unescapeXml(att.getValue());

				if (strVal.length() >= 8) {
					Delimiters ds = this.getDelimiters();
					EdifactFormat.parseUna(strVal, ds);
					this.setDelimiters(ds);
					this.delimitersParsed = true;
				}
			}
		}
		
		// get header content
		if (this.interchangeMetaXml.length() <= 0) {
			root = root.getChild(0);  // returns null if no children...
		}
		else {
			ps.reset();
			ps.load(this.interchangeMetaXml);
			root = ps.selectNode("/[1]");
		}
		String meta = "";
		if ((root != null) && (root.end > root.start) && stripPrefix(root.getName()).equals("Meta")) {
			// meta keeps the raw inner XML of Meta, which is later wrapped in the dialect's header
			// tag and parsed as one segment.
			meta = ps.getText(root.contentStart, root.contentEnd);
			
			root = root.getChild(0);
			// An empty Meta is accepted only when the existing delegate is at syntax level 5, and
			// it is then treated as FHS.
			if (root == null) {
				if ((delegate == null) || (delegate.getSyntaxLevel() != 5)) {
					return null;
				}
				tag = "FHS";
			} else {
				tag = stripPrefix(root.getName());
			}
			
			// The first child's name picks the dialect by prefix; for example, a child named ISA01
			// selects X12.
			if (tag.startsWith("ISA")) {
				selectDialect(0);
				segmentTags = delegate.segmentTags;
				if (delimitersParsed) {
					Delimiters ds = new Delimiters();
					ds.copyFrom(getDelimiters());
					// The delimiters are copied before the release character is cleared, so the
					// set read from the attribute is not changed in place.
					ds.setReleaseCharacter('\0'); // X12 has no release character
					this.setDelimiters(ds);
				}
			}
			else if (tag.startsWith("UNB")) {
				selectDialect(1);
				segmentTags = delegate.segmentTags;
			}
			else if (tag.startsWith("STX")) {
				selectDialect(3);
				segmentTags = delegate.segmentTags;
			}
			else if (tag.startsWith("FHS")) {
				selectDialect(5);
				segmentTags = delegate.segmentTags;
			}
			else {
				selectDialect(-1);
			}
			// The Interchange is rejected when the child matches no dialect, or when its name does
			// not start with the chosen dialect's header tag.
			if (delegate == null || !tag.startsWith(delegate.getInterchangeHeaderTag())) {
				return null;
			}
		} else {
			// no Meta header: only allowed if the selected dialect does not use one
			if (bMeta != 1) {
				// bMeta is 1 only when a delegate exists, so the delegate is non-null past this
				// check.
				return null;
			}
			segmentTags = delegate.segmentTags;
		}
		// If the header tag is ISA, the wrapper starts with <ISA> and parseSegmentFromString keeps
		// its whitespace.
		interchangeHeader = parseSegmentFromString("<" + delegate.getInterchangeHeaderTag() + ">"
				+ meta + "</" + delegate.getInterchangeHeaderTag() + ">");
		pendingEnvelope = null;

		// For EDIFACT, the second component of the first header element sets the syntax version;
		// a blank value leaves it unchanged.
		if (delegate instanceof EdifactFormat) {
			RepeatingElement el = interchangeHeader.getElement(0);
			if ((el != null) && el.isComposite()) {
				strVal = el.getComponent(1).getName();
				if (!EdiUtil.isBlank(strVal)) {
					((EdifactFormat)delegate).setSyntaxVersion(EdiUtil.parseInt(strVal));
				}
			}
		}

		// A new interchange restarts all three counters.
		this.segmentCount = 0;
		this.transactionCount = 0;
		this.groupCount = 0;
		return this.interchangeHeader;
	}
	else if (tag.equals("FunctionalGroup")) {
		// get header content
		if (this.groupMetaXml.length() <= 0) {
			root = root.getChild(0);  // returns null if no children...
		}
		else {
			ps.reset();
			ps.load(this.groupMetaXml);
			root = ps.selectNode("/[1]");
		}
		// Same Meta lookup as for Interchange, but a group is accepted only when Meta's first
		// child starts with the delegate's group header tag, so a group met before any dialect is
		// chosen returns null.
		if ((root != null) && (root.end > root.start) && stripPrefix(root.getName()).equals("Meta")) {
			String meta = ps.getText(root.contentStart, root.contentEnd);
			root = root.getChild(0);
			if (root == null) {
				return null;
			}
			tag = stripPrefix(root.getName());
			if (delegate != null && tag.startsWith(delegate.getGroupHeaderTag())) {
				groupHeader = parseSegmentFromString("<" + delegate.getGroupHeaderTag() + ">"
						+ meta + "</" + delegate.getGroupHeaderTag() + ">");
				pendingEnvelope = null;

				// The group is counted for the interchange trailer, and segment and transaction
				// counts restart.
				this.groupCount ++;
				this.segmentCount = 0;
				this.transactionCount = 0;

				return this.groupHeader;
			}
		}
		return null;
	}
	else if (tag.startsWith("TX-") && EdiUtil.equalsIgnoreCase(type, "TransactionSet")) {
		if (this.transactionMetaXml.length() <= 0) {
			root = root.getChild(0);  // returns null if no children...
		}
		else {
			ps.reset();
			ps.load(this.transactionMetaXml);
			root = ps.selectNode("/[1]");
		}
		if ((root != null) && (root.end > root.start) && stripPrefix(root.getName()).equals("Meta")) {
			String meta = ps.getText(root.contentStart, root.contentEnd);
			// The names of the Meta children are not checked; any non-empty Meta becomes the
			// message header once a delegate exists.
			if (delegate != null) {
				transactionHeader = parseSegmentFromString("<" + delegate.getMessageHeaderTag() + ">"
						+ meta + "</" + delegate.getMessageHeaderTag() + ">");
				pendingEnvelope = null;
				this.transactionCount ++;
				this.segmentCount = 0;
				return this.transactionHeader;
			}
		}
		return null;
	}
	else if (EdiUtil.equalsIgnoreCase(type, "Loop") || (EdiUtil.isEmpty(type) && tag.contains("Loop"))) {
		// The name is pushed so that its lone closing tag, handled in the catch block, can be
		// matched and popped.
		stack.add(tag);
		value2[0] = true;
		return null;
	}
	// envelope trailers are kept until their closing tag arrives
	else if ((tag.equals(getMessageTrailerTag()))
		|| (tag.equals(getGroupTrailerTag()))
		|| (tag.equals(getInterchangeTrailerTag()))) {
		// The whole fragment becomes the trailer; getEnvelope reuses it when the matching closing
		// tag arrives and hands it to the delegate's trailer writer.
		pendingEnvelope = parseSegmentFromString(value1);
		value2[0] = true;
		return null;
	} else {
		// Elements with no type or type Segment become data segments and add to segmentCount;
		// otherwise a TransactionSet or Segment type gives null with no message.
		if (root.end > root.start && (EdiUtil.isEmpty(type) || EdiUtil.equalsIgnoreCase(type, "Segment"))) {
			pendingEnvelope = null;
			t = parseSegmentFromString(value1);
			this.segmentCount ++;
			return t;
		} else if (EdiUtil.isEmpty(type) || EdiUtil.equalsIgnoreCase(type, "TransactionSet") || EdiUtil.equalsIgnoreCase(type, "Segment")) {
			return null;
		} else {
			// Any other type value is reported, but only when the caller passed a non-empty array.
			if ((value3 != null) && (value3.length > 0)) {
				value3[0] = "Invalid type value (" + type + "), it must be " + "TransactionSet" + ", " + "Loop"
						+ ", or " + "Segment" + ".";
			}
			return null;
		}
	}
		}
		// a lone closing tag fails to parse; it ends an envelope or a loop
		catch (EdiException e) {
			// Code 201 with a delegate is treated as a closing tag; code 201 without a delegate
			// returns null, and other codes are rethrown.
			if (e.getCode() == 201 && delegate != null) {
				i3 = value1.lastIndexOf("</");
				i1 = value1.lastIndexOf(">");
				if ((i3 >= 0) && (i1 > i3)) {
					// The last closing tag decides; for example, '</x:FunctionalGroup>' gives
					// '/FunctionalGroup'.
					str = stripPrefix(value1.substring(i3+2, i1).trim());
					str = "/" + str;
					if (str.equals("/Interchange")) {
						t = this.getEnvelope(getInterchangeTrailerTag());
						// Groups are counted when the interchange had any, otherwise transactions;
						// for example, two groups give 2, and three transactions with no group
						// give 3.
						this.delegate.writeInterchangeTrailer(interchangeHeader, t, this.groupCount == 0 ? this.transactionCount : this.groupCount);
						return t;
					}
					else if (str.equals("/FunctionalGroup")) {
						t = this.getEnvelope(getGroupTrailerTag());
						this.delegate.writeGroupTrailer(groupHeader, t, this.transactionCount);
						return t;
					}
					else if (str.equals("/TransactionSet")) {
						t = this.getEnvelope(getMessageTrailerTag());
						// segmentCount counts only data segments, so two is added for the message
						// header and trailer.
						this.delegate.writeMessageTrailer(null, transactionHeader, t, this.segmentCount+2);
						return t;
					}
					else {
						// Any other closing tag pops the stack only when it matches the innermost
						// open loop, and only then reports a consumed loop end; a mismatched tag
						// is ignored.
						if (stack.size() > 0 && str.substring(1).equals(stack.lastElement())) {
							stack.removeElementAt(stack.size() - 1);
							value2[0] = true;
							return null;
						}
						return null;
					}
				}
				return null;
			}
			if (e.getCode() != 201) {
				throw e;
			}
			return null;
		}
	}

/// <summary>
/// Converts a segment into XML and appends it to the buffer.
/// </summary>
/// <param name="value1">segment</param>
/// <param name="value2">line separator</param>
/// <param name="includeEmpty">selects which element, repeat and component counts are used.</param>
/// <param name="includeValues">write code values with their descriptions.</param>
/// <param name="value5">output buffer</param>
	public void writeNode(Segment value1, String value2, boolean includeEmpty, boolean includeValues, StringBuffer value5)
			{
		String name;
		int bMeta = 0;

		name = value1.getSegmentId();
		String tag = name;

		// The trailer's id is written as the whole tag, and nothing else follows. With the names
		// from initSupportedTags, an id of /Interchange gives </Interchange>.
		if (isInterchangeTrailerTag(name) || isGroupTrailerTag(name)) {
			value5.append('<');
			value5.append(name);
			value5.append('>');
			return;
		} else if (isMessageTrailerTag(name)) {
			// The TX-* element is closed first, so the trailer tag follows it; this produces
			// TransactionSet, then TX-*, then Meta and data, then </TX-*>.
			if (openTransactionTag.length() > 0) {
				value5.append("</");
				value5.append(openTransactionTag);
				value5.append('>');
				value5.append(value2);
			}
			openTransactionTag = "";
			value5.append('<');
			value5.append(name);
			value5.append('>');
			return;
		} else if (isInterchangeHeaderTag(name)) {
			// For a dialect without an interchange trailer, only the opening tag with its
			// attributes is written: no Meta, no elements and no closing tag. This matches the
			// bMeta path in parseSegment.
			value5.append('<');
			value5.append(name);
			writeDelimiters(value5);
			if (! EdiUtil.isEmpty(this.getUrl())) {
				value5.append(" xmlns=\"");
				value5.append(this.getUrl());
				value5.append("\"");
			}
			value5.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			if ((delegate != null) && !delegate.hasInterchangeTrailer()) {
				return;
			}
			value5.append(value2);
			value5.append('<');
			value5.append("Meta");
			value5.append('>');
			value5.append(value2);
			bMeta = 1;
		} else if (isGroupHeaderTag(name)) {
			value5.append('<');
			value5.append(name);
			value5.append('>');
			value5.append(value2);
			value5.append('<');
			value5.append("Meta");
			value5.append('>');
			value5.append(value2);
			bMeta = 1;
		} else if (isMessageHeaderTag(name)) {
			value5.append('<');
			value5.append(name);
			value5.append('>');
			value5.append(value2);
			// getTransactionTag always returns a TX- name, so the TX-* element is always opened
			// here.
			openTransactionTag = getTransactionTag(value1.getSchema());
			if (openTransactionTag.length() > 0) {
				value5.append('<');
				value5.append(openTransactionTag);
				value5.append(" type=\"TransactionSet\">");
				value5.append(value2);
			}
			value5.append('<');
			value5.append("Meta");
			value5.append('>');
			value5.append(value2);
			bMeta = 1;
		} else {
			SegmentDef tr = value1.getSchema();
			// Mode 1 puts the description in a comment before the tag; mode 0 puts it in a desc
			// attribute.
			if ((tr != null) && (outputMode == 1)) {
				writeComment(tr.getDescription(), value2, value5);
			}

			tag = EdiUtil.toTagName(name, 'S');
			
			// When toTagName changes the id, the original id is kept as SegmentName, which
			// parseSegmentFromString uses as the segment id when reading back.
			if (EdiUtil.isEmpty(value1.getLabel()) && !tag.equals(name)) {
				// keep the original name when the tag differs from it
				value1.setLabel(name);
			}
			value5.append('<');
			value5.append(tag);
			value5.append(" type=\"Segment\"");
			if (! EdiUtil.isEmpty(value1.getLabel())) {
				value5.append(" SegmentName=\"");
				value5.append(value1.getLabel());
				value5.append("\"");
			}
			if ((tr != null) && (outputMode == 0)) {
				writeDescription(tr.getDescription(), value5);
			}
			value5.append('>');
			value5.append(value2);
		}
		
		// Holds the last element or composite tag written in this segment; an adjacent separate
		// element with the same name is marked repeat="false" so the reader does not merge them.
		String[] gn = new String[1];
		
		// includeEmpty true writes every position, including empty ones; false writes only up to the
		// last filled element, repeat or component.
		int i = includeEmpty ? value1.getElementCount() : value1.getTrimmedCount();
		RepeatingElement obj;

		for (int i1 = 0; i1 < i; i1++) {
			obj = value1.getElement(i1);
			// A repeat count of zero still writes the element once, with -1 meaning no repeat is
			// selected.
			int i2 = includeEmpty ? obj.getRepeatCount() : obj.trimTrailingRepeats();
			if (obj.isComposite()) {
				if (i2 > 0) {
					for (int i3 = 0; i3 < i2; i3++) {
						writeComposite(value5, obj, i3, value2, gn, includeEmpty, includeValues);
					}
				}
				else {
					writeComposite(value5, obj, -1, value2, gn, includeEmpty, includeValues);
				}
			}
			else {
				if (i2 > 0) {
					for (int i3 = 0; i3 < i2; i3++) {
						writeSimpleElement(value5, obj, i3, value2, gn, includeValues);
					}
				}
				else {
					writeSimpleElement(value5, obj, -1, value2, gn, includeValues);
				}
			}
		}

		// Header segments end at </Meta> and leave their envelope element open for the segments
		// that follow; data segments close their own tag.
		if (bMeta == 1) {
			value5.append("</");
			value5.append("Meta");
			value5.append('>');
		} else {
			value5.append("</");
			value5.append(tag);
			value5.append('>');
		}
	}

	/**
	 * Returns the pending trailer only when its id matches the requested tag; otherwise it returns
	 * a new segment with just that id. Either way the pending trailer is cleared, so it is used at
	 * most once.
	 */
	private Segment getEnvelope(String value)
			{
		Segment t = pendingEnvelope;		// trailer read earlier by parseSegment
		pendingEnvelope = null;

		if ((t == null) || (! EdiUtil.areEqual(t.getSegmentId(), value))) {
			t = new Segment();
			t.setSegmentId(value);
		}
		return t;
	}

	private void initSupportedTags() {
		// The generic envelope names used until a dialect's segmentTags replace them.
		segmentTags = new String[] { "Interchange", "FunctionalGroup", "TransactionSet", "/TransactionSet",
				"/FunctionalGroup", "/Interchange" };
	}
	
	private void writeComment(String tr, String nl, StringBuffer value5) {
		// Null or empty text writes nothing; nl follows the comment.
		if ((tr != null) && (tr.length() > 0)) {
			value5.append("<!--");

			escapeXml(tr, value5);

			value5.append("-->");
			value5.append(nl);
		}
	}
	
	private void writeValue(String Code, String Value, boolean includeValues, StringBuffer value5) {
		// In mode 1 the description also appears as a comment in front of the value.
		if (outputMode == 1) {
			writeComment(Value, "", value5);
		}
		// Code is already escaped by the caller; only the description is escaped here. For
		// example, code 01 with description Buyer gives <Code>01</Code><Value>Buyer</Value>.
		if ((includeValues)) {
			value5.append("<");
			value5.append("Code");
			value5.append(">");
			value5.append(Code);
			value5.append("</");
			value5.append("Code");
			value5.append("><");
			value5.append("Value");
			value5.append(">");
			escapeXml(Value, value5);
			value5.append("</");
			value5.append("Value");
			value5.append(">");
		}
		else {
			value5.append(Code);
		}
	}
	
	private void writeDescription(String tr, StringBuffer value5) {
		// Null or empty text writes nothing; otherwise a space and an escaped desc attribute.
		if ((tr != null) && (tr.length() > 0)) {
			value5.append(" ");
			value5.append("desc");
			value5.append("=\"");
			escapeXml(tr, value5);
			value5.append("\"");
		}		
	}
	
	/**
	 * Returns the first attribute whose name matches exactly, or an empty string when there is
	 * none.
	 */
	private String getAttribute(XmlElement root, String str)
			{
		String rc = "";
		int j;
		
		for (j=0;j<root.attributes.size();j++) {
			XmlAttribute att = (XmlAttribute)root.attributes.elementAt(j);
			if (att.getName().equals(str)) {
				rc = att.getValue();
				break;
			}
		}

		return rc;
	}

	/**
	 * Builds a segment from one XML element. Each child becomes an element; children that are
	 * composite or have children become components, one nesting level deeper is kept as
	 * subcomponents, and adjacent same-named children become repeats.
	 */
	private Segment parseSegmentFromString(String value1)
			{
		Segment t = new Segment();
		String tag;
		XmlParser ps = new XmlParser();
		String path = "/[1]";

		ps.setLenient(true);
		// The ISA values are fixed-length and space-padded, so they are kept as written.
		ps.setPreserveWhitespace(this.preserveWhitespace || value1.startsWith("<ISA>"));
		ps.load(value1);
		ps.moveTo(path);

		tag = stripPrefix(ps.getCurrentName());
		t.setSegmentId(tag);
		// A SegmentName attribute overrides the tag name as the segment id.
		String nm = ps.getAttribute("SegmentName");
		if (! EdiUtil.isEmpty(nm)) {
			t.setSegmentId(nm);
		}

		int i, j, k, m;
		XmlElement node1, node3;
		RepeatingElement el = null;

		m = ps.getChildCount();
		String lastTag = "";
		int lastComp = 0, curComp = 0;
		boolean bl;
		for (i=1; i<=m; i++) {
			node1 = ps.selectNode(path + "/[" + i + "]");

			tag = stripPrefix(node1.getName());
			// A child is composite when its type says so or when it has child elements.
			curComp = (EdiUtil.equalsIgnoreCase(getAttribute(node1, "type"), "Composite") || node1.getChildCount() > 0) ? 1 : 0;
			bl = EdiUtil.equalsIgnoreCase(getAttribute(node1, "repeat"), "false");
			boolean isNew = true;
			// A child with the same name and the same composite flag as the one before becomes a
			// repeat of it unless marked repeat="false". For example, two adjacent <N102> children
			// give one element with two repeats.
			if (!bl && el != null && lastTag.equals(tag) && lastComp == curComp) {
				el.addRepeat();		// another repeat of the previous element
				isNew = false;
			}
			else {
				el = new RepeatingElement();
				el.setValue(tag);
				lastTag = tag;
				lastComp = curComp;
			}

			if (curComp != 0) {
				for (j=0; j<node1.getChildCount(); j++) {
					node3 = node1.getChild(j);

					ElementComponent el3 = new ElementComponent();
					el3.setValue(stripPrefix(node3.getName()));
					// Subcomponents are read one level down; deeper nesting is not read.
					bl = (EdiUtil.equalsIgnoreCase(getAttribute(node3, "type"), "Composite") || node3.getChildCount() > 0);
					if (bl) {
						for (k=0; k<node3.getChildCount(); k++) {
							XmlElement node4 = node3.getChild(k);
							ElementComponent el4 = new ElementComponent();
							el4.setValue(stripPrefix(node4.getName()));
							el4.setName(node4.getText());
							el3.addChild(el4);
						}
					}
					else {
						el3.setName(node3.getText());
					}
					el.addComponent(el3);
				}
			}
			else {
				el.setCurrentValue(node1.getText());
			}
			
			// A repeat was added to the previous element, which is already in the segment, so only
			// new elements are appended.
			if (isNew) {
				t.addElement(el);
			}
		}

		return t;
	}

	/**
	 * Writes one repeat (cnt, or -1 for the current one) of a composite element: the opening tag,
	 * one child per component (nested subcomponents for composite components), then the closing
	 * tag.
	 */
	private void writeComposite(StringBuffer value5, RepeatingElement elem, int cnt, String value2, String[] gn, boolean includeEmpty, boolean includeValues) {
		SchemaComponent schema = elem.getSchema();
		String tag;
		
		// With useSchemaId on, the schema id is used for the name where one exists.
		elem.setUseAlternate(useSchemaId);
	
		tag = EdiUtil.toXmlName(elem.getValue());
		if (schema != null && outputMode == 1) {
			writeComment(schema.getDescription(),value2,value5);
		}
		value5.append("<");
		value5.append(tag);
		value5.append(" type=\"Composite\"");
		// For example, if C001 is written and then a separate C001 follows, the second sees the
		// same tag with cnt 0 or -1 and gets repeat="false". Repeats 1 and up omit it, so the
		// reader joins them.
		if (! EdiUtil.areEqual(gn[0], tag)) {
			gn[0] = tag;
		}
		else if (cnt == -1 || cnt == 0) {
			value5.append(" repeat=\"false\"");
		}

		if (schema != null && outputMode == 0) {
			writeDescription(schema.getDescription(), value5);
		}
		value5.append(">");
		value5.append(value2);
		
		String tag2;
		String strVal;
		ElementComponent el2;
		SchemaComponent tr2;
		
		if (cnt != -1) {
			elem.setCurrentRepeat(cnt);
		}
		// includeEmpty writes every component; otherwise only up to the last non-empty one.
		int k = includeEmpty ? elem.getComponentCount() : elem.findLastNonEmptyComponent();
		for (int j=0; j<k; j++) {
			el2 = elem.getComponent(j);
			el2.setUseAlternate(useSchemaId);
			tag2 = EdiUtil.toXmlName(el2.getValue());
			// A component without a name is named after its composite and position; for example,
			// the third unnamed component of C001 becomes C001.3.
			if (tag2.length() <= 0) {
				tag2 = tag + "." + (j+1);
			}
			tr2 = el2.getSchema();
			boolean isComp2 = (tr2 != null && tr2.isComposite());
			if (tr2 != null
				&& (outputMode == 1)) {
				writeComment(tr2.getDescription(), value2, value5);
			}
			value5.append("<");
			value5.append(tag2);
			if (tr2 != null
				&& (outputMode == 0)) {
					writeDescription(tr2.getDescription(), value5);
			}
			if (isComp2) {
				value5.append(" type=\"Composite\"");
			}
			value5.append(">");
			StringBuffer tag5 = new StringBuffer();
			if (! isComp2) {
				escapeXml(el2.getName(), tag5);
				// If the schema has a description for the code, writeValue writes it, and tag5 is
				// set to null so the plain value is not written a second time.
				if (tr2 != null && ((outputMode == 1 || includeValues))) {
					strVal = ((SimpleDataType)tr2).getAttribute(el2.getName());
					if (!EdiUtil.isEmpty(strVal)) {
						writeValue(tag5.toString(), strVal, includeValues, value5);
						tag5 = null;
					}
				}
			}
			else {
				// Subcomponent tags go on their own lines only when there is at least one
				// subcomponent.
				int l = (includeEmpty ? el2.getChildCount() : el2.findLastNonEmpty());
				if (l > 0) {
					value5.append(value2);
				}
				for (int i=0; i<l; i++) {
					ElementComponent el3 = el2.getChildOrNull(i);
					el3.setUseAlternate(useSchemaId);
					String s2 = EdiUtil.toXmlName(el3.getValue());
					if (s2.length() <= 0) {
						s2 = tag2 + "." + (i+1);
					}
					SimpleDataType tr = (SimpleDataType)el3.getSchema();
					if (tr != null
						&& (outputMode == 1)) {
						writeComment(tr.getDescription(), value2, value5);
					}
					value5.append("<");
					value5.append(s2);
					if (tr != null
						&& (outputMode == 0)) {
						writeDescription(tr.getDescription(), value5);
					}
					value5.append(">");
					StringBuffer tag5b = new StringBuffer();
					escapeXml(el3.getName(), tag5b);
					if (tr != null && ((outputMode == 1 || includeValues))) {
						strVal = tr.getAttribute(el3.getName());
						if (!EdiUtil.isEmpty(strVal)) {
							writeValue(tag5b.toString(), strVal, includeValues, value5);
							tag5b = null;
						}
					}
					if (tag5b != null) {
						value5.append(tag5b.toString());
					}
					value5.append("</");
					value5.append(s2);
					value5.append(">");
					value5.append(value2);
				}
			}
			if (tag5 != null) {
				value5.append(tag5.toString());
			}
			value5.append("</");
			value5.append(tag2);
			value5.append(">");
			value5.append(value2);
		}
		value5.append("</");
		value5.append(tag);
		value5.append(">");
		value5.append(value2);
	}

	/**
	 * Writes one repeat of a simple element as a single XML element, using the schema for names,
	 * descriptions and the nil marker.
	 */
	private void writeSimpleElement(StringBuffer value5, RepeatingElement el, int cnt, String value2, String[] gn, boolean includeValues) {
		if (cnt != -1) {
			el.setCurrentRepeat(cnt);
		}
		SimpleDataType schema = (SimpleDataType)el.getSchema();

		if ((schema != null) && (outputMode == 1)) {
			writeComment(schema.getDescription(), value2, value5);
		}
		
		el.setUseAlternate(useSchemaId);
		String tag = EdiUtil.toXmlName(el.getValue());

		value5.append("<");
		value5.append(tag);
		if (! tag.equals(gn[0])) {
			gn[0] = tag;
		}
		else if (cnt == -1 || cnt == 0) {
			value5.append(" repeat=\"false\"");
		}

		if ((schema != null) && (outputMode == 0)) {
			writeDescription(schema.getDescription(), value5);
		}
		StringBuffer b = new StringBuffer();
		escapeXml(el.getCurrentValue(), b);
		if (b.length() <= 0) {
			// An empty value gives a self-closing tag; xsi:nil is added only for a mandatory
			// element with a minimum length above zero.
			value5.append(schema != null && !schema.isOptional() && schema.getMinLength() > 0 ? " xsi:nil=\"true\"/>" : "/>");
		}
		else {
			value5.append(">");
			// code values get their description when annotating or when values are shown
			if ((schema != null) && (outputMode == 1 || includeValues) && (!schema.isComposite())) {
				String strVal = schema.getAttribute(el.getCurrentValue());
				if (!EdiUtil.isEmpty(strVal)) {
					writeValue(b.toString(), strVal, includeValues, value5);
					b = null;
				}
			}
			if (b != null) {
				value5.append(b.toString());
			}
			value5.append("</");
			value5.append(tag);
			value5.append(">");
		}
		value5.append(value2);
	}
	
	/**
	 * Writes a Delimiters attribute in UNA order: component, element, '.', release, repetition,
	 * then terminator if set. For example, X12 with ':', '*', '^' and '~' gives ":*. ^~".
	 */
	private void writeDelimiters(StringBuffer value5) {
		Delimiters delim;
		
		if (((delim = this.getDelimiters()) != null) && (! delim.isUnset())) {
			// A delegate at syntax level 0 always gets a space as its release character.
			char release = this.delegate != null && this.delegate.getSyntaxLevel() == 0 ? ' ' : delim.getReleaseCharacter();
			char repetition = delim.getRepetitionSeparator();
			if (repetition == '\0') {
				repetition = ' ';
			}
			String strOut = "";
			strOut += delim.getComponentSeparator();
			strOut += delim.getElementSeparator();
			strOut += '.';
			strOut += release;
			strOut += repetition;
			char terminator = delim.getSegmentTerminator();
			if (terminator != '\0') {
				strOut += terminator;
			}
			value5.append(" ");
			value5.append("Delimiters");
			value5.append("=\"");
			escapeXml(strOut, value5);
			value5.append("\"");
		}
	}

	/**
	 * Walks up the parents to the first node of type 0, which is treated as a TransactionSet, and
	 * names the tag from it; without one, the name is TX-NoSchema.
	 */
	private String getTransactionTag(ContainerNode node)
			{
		while (node != null) {
			if (node.getType() == 0) {
				return transactionTagOf((TransactionSet)node);
			}
			node = node.getParent();
		}
		return "TX-NoSchema";
	}

	/**
	 * Drops everything up to the first colon; for example, x:Meta gives Meta. A colon at position
	 * 0 is kept.
	 */
	private String stripPrefix(String recid) {
		String value ="";
		int i = recid.indexOf(':');
		if (i > 0) {
			value = recid.substring(i+1);
		} else {
			value = recid;
		}

		return value;
	}

	/**
	 * Appends text with the five XML special characters replaced by entities, copying the runs
	 * between them unchanged. For example, A&B gives A, &amp;, B. If nothing was replaced,
	 * startIndex stays 0 and the text is appended whole.
	 */
	private static void escapeXml(String text, StringBuffer out) {
	    int i;
	    char c;
		int startIndex = 0;
		int len = text.length();
		
	    for (i=0; i < len; i++) {
	        c = text.charAt(i);
	        if (c == '<') {
	        	if (i > startIndex) {
	        		out.append(text.substring(startIndex,i));
	        	}
	        	out.append("&lt;");
	        	startIndex = i + 1;
	        }
	        else if (c == '>') {
	        	if (i > startIndex) {
	        		out.append(text.substring(startIndex,i));
	        	}
	        	out.append("&gt;");
	        	startIndex = i + 1;
	        }
	        else if (c == '&') {
	        	if (i > startIndex) {
	        		out.append(text.substring(startIndex,i));
	        	}
	        	out.append("&amp;");
	        	startIndex = i + 1;
	        }
	        else if (c == '\'') {
	        	if (i > startIndex) {
	        		out.append(text.substring(startIndex,i));
	        	}
	        	out.append("&apos;");
	        	startIndex = i + 1;
	        }
	        else if (c == '"') {
	        	if (i > startIndex) {
	        		out.append(text.substring(startIndex,i));
	        	}
	        	out.append("&quot;");
	        	startIndex = i + 1;
	        }
	    }
	    if (startIndex == 0) {
	    	out.append(text);
	    	return;
	    }
	    if (i > startIndex) {
    		out.append(text.substring(startIndex,i));
    	}
	}
	
	/**
	 * Replaces only the five named entities; any other text between '&' and ';' stays as written.
	 * For example, &lt;x gives <x. If nothing was replaced, the input string itself is returned.
	 */
	private static String unescapeXml(String text) {
	    StringBuffer b = new StringBuffer();
	    String c;
		int startIndex = 0;
		int semi;
		int i;
		
	    for (i=0; i < text.length(); i++) {
	        if (text.charAt(i) == '&') {
	        	semi = text.indexOf(";", i);
	        	if (semi > i) {
	        		c = text.substring(i,semi+1);
	        		if (c.equals("&lt;")) {
			        	if (i > startIndex) {
			        		b.append(text.substring(startIndex,i));
			        	}
			        	b.append("<");
			        	i = semi;
			        	startIndex = semi + 1;
	        		}
	        		else if (c.equals("&gt;")) {
			        	if (i > startIndex) {
			        		b.append(text.substring(startIndex,i));
			        	}
			        	b.append(">");
			        	i = semi;
			        	startIndex = semi + 1;
	        		}
	        		else if (c.equals("&amp;")) {
			        	if (i > startIndex) {
			        		b.append(text.substring(startIndex,i));
			        	}
			        	b.append("&");
			        	i = semi;
			        	startIndex = semi + 1;
	        		}
	        		else if (c.equals("&apos;")) {
			        	if (i > startIndex) {
			        		b.append(text.substring(startIndex,i));
			        	}
			        	b.append("'");
			        	i = semi;
			        	startIndex = semi + 1;
	        		}
	        		else if (c.equals("&quot;")) {
			        	if (i > startIndex) {
			        		b.append(text.substring(startIndex,i));
			        	}
			        	b.append("\"");
			        	i = semi;
			        	startIndex = semi + 1;
	        		}
	        	}
	        }
	    }
	    if (startIndex == 0) {
	    	return text;
	    }
	    if (i > startIndex) {
    		b.append(text.substring(startIndex,i));
    	}
	    return b.toString();
	}
	
	/**
	 * Builds the TX-* element name from the transaction's key; for example, a key of 850 gives
	 * TX-850.
	 */
	static public String transactionTagOf(TransactionSet transaction) {
		String tagBase = "TX-";
		tagBase += transaction.getKey();
		return tagBase;
	}
}
