/*
 * Implements the EDIFACT service segments. It builds two sets of UNB/UNG/UNE/UNZ schemas, one
 * chosen when syntaxVersion is below 4 and the other from 4 upward. parseInterchange either reads
 * a UNA segment into the shared Delimiters and returns null, or reads the syntax version from UNB
 * and parses the UNB with a SegmentParser under the matching schema. buildUnaSegment and parseUna
 * convert between delimiters and UNA text, mapping a blank repetition separator to 0 and back.
 * parseMessageHeader stores the message version from UNH, and buildMessageHeader splits it back
 * into components. Every schema depends on isUseDefaultSchema, so changing that flag rebuilds them
 * all.
 */
package RenveTec;

class EdifactFormat extends EdiFormatBase
{
	public EdifactFormat()
	{
		// Starting at 1 makes getSegmentSchema return the below-4 schemas until a UNB is parsed or
		// setSyntaxVersion is called.
		syntaxVersion = 1;
		syntaxId = "UN";
		interchangeParser = new SegmentParser();
		interchangeParser.setListener(null);
		// The tags are set before the schemas are built. The schema fields have already run their
		// initializers at this point, because they execute before the constructor body.
		initSegmentTags();
		initSchemas();
	}

	@Override
	public int getSyntaxLevel()
	{
		return 1;
	}
	
	public int getSyntaxVersion()
	{
		return syntaxVersion;
	}
	public void setSyntaxVersion(int value)
	{
		syntaxVersion = value;
	}
	private int syntaxVersion;

	public String getSyntaxId()
	{
		return syntaxId;
	}
	public void setSyntaxId(String value)
	{
		syntaxId = value;
	}
	private String syntaxId;
	
	@Override
	protected void setDelimiters(Delimiters value)
	{
		// A blank repetition separator in value is rewritten to 0 on value itself before copying.
		// parseUnaSegment passes the format's own Delimiters, so there the source and the target
		// are the same object.
		setRepetitionOrBlank(value, value.getRepetitionSeparator());
		super.setDelimiters(value);
	}
	
	@Override
	public void setUseDefaultSchema(boolean value)
	{
		// The flag is stored before initSchemas runs, because addSimpleElement and addComponent
		// read it while rebuilding. Setting the current value again does no rebuild.
		if (value != isUseDefaultSchema())
		{
			super.setUseDefaultSchema(value);
			initSchemas();
		}
	}
	
	@Override
	public void setDefaultDelimiters(Delimiters d)
	{
		// The sub-component separator is left as it was.
		d.setElementSeparator('+');
		d.setSegmentTerminator('\'');
		d.setComponentSeparator(':');
		d.setRepetitionSeparator('*');
		d.setReleaseCharacter('?');
	}

	@Override
	public String getInterchangeControlNumber(Segment segment)
	{
		return segment.getValue(4);
	}

	@Override
	public String getGroupControlNumber(Segment segment)
	{
		return segment.getValue(4);
	}

	@Override
	public String getMessageControlNumber(Segment segment)
	{
		return segment.getValue(0);
	}

	@Override
	public String getTransactionCode(Segment value)
	{
		// Reads element 1. When it has components, the result is the name of component 0;
		// otherwise it is the raw element value.
		RepeatingElement element = value.getElement(1);
		int componentCount = element.getComponentCount();
		if (componentCount > 0)
		{
			ElementComponent component = element.getComponent(0);
			return component.getName();
		}
		else
		{
			return element.getRawValue();
		}
	}

	
	@Override
	public void parseMessageHeader(Segment segment)
	{
		// Only UNH sets the version. Components 1 and 2 are joined, for example "D" and "96A"
		// give "D96A". With fewer than two components, the version stays unchanged.
		if ("UNH".equals(segment.getSegmentId()))
		{
			RepeatingElement element = segment.getElement(1);
			int componentCount = element.getComponentCount();
			if (componentCount >= 2)
			{
				ElementComponent component = element.getComponent(1);
				String version = component.getName();
				if (componentCount >= 3)
				{
					component = element.getComponent(2);
					version = version + component.getName();
				}
				
				// The version is kept on the format, where buildMessageHeader and getVersion read
				// it later.
				setVersion(version);
			}
		}
	}

	@Override
	public SegmentDef getSegmentSchema(String segmentId)
	{
		// Versions below 4, including the initial 1, pick the V3 schemas, and 4 or more pick V4.
		// Any other id, including UNH and UNT, gives null.
		if ("UNB".equals(segmentId))
			return syntaxVersion < 4 ? unbSchemaV3 : unbSchemaV4;
		else if ("UNG".equals(segmentId))
			return syntaxVersion < 4 ? ungSchemaV3 : ungSchemaV4;
		else if ("UNE".equals(segmentId))
			return syntaxVersion < 4 ? uneSchemaV3 : uneSchemaV4;
		else if ("UNZ".equals(segmentId))
			return syntaxVersion < 4 ? unzSchemaV3 : unzSchemaV4;
		else
			return null;
	}

	@Override
	public Segment parseInterchange(String edi) throws EdiException
	{
		// After a UNA only the delimiters change, and null is returned. The UNB has to be passed
		// in a separate call, which parses it with the delimiters the UNA set.
		if (edi.startsWith("UNA"))
			return parseUnaSegment(edi);
		else
			return parseUnbSegment(edi);
	}

	@Override
	public String buildUnaSegment()
	{
		Delimiters d = getDelimiters();
		// e.g. "UNA:+.? *"; a blank stands for no repetition separator
		String s = "UNA" + d.getComponentSeparator() + d.getElementSeparator() +
				'.' + d.getReleaseCharacter() +  
				getRepetitionOrBlank(d);
		char c = d.getSegmentTerminator();
		// A terminator of 0, as left by a UNA that ends in CR or LF, is omitted. The result is
		// then 8 characters, which parseUna reads back as no terminator.
		if (c != 0)
			s += c;
		return s;
	}

	@Override
	public void initInterchangeHeader(Segment segment) 
	{
		segment.loadSchema(getSegmentSchema("UNB"));
	}

	@Override
	public void initGroupHeader(Segment segment) 
	{
		segment.loadSchema(getSegmentSchema("UNG"));
	}
	
	@Override
	public void buildMessageHeader(TransactionSet transaction, String msgType, Segment headerSegment) 
	{
		// With a transaction, its segment at index 0 supplies the header schema. Otherwise only
		// the id UNH is set.
		if (transaction != null)
			headerSegment.loadSchema(transaction.getSegment(0));
		else
			headerSegment.setSegmentId("UNH");
		// Splits the stored version, so "D96A" gives "D" in component 1 and "96A" in
		// component 2. A version of 1 to 3 characters fills only component 1.
		headerSegment.setComponentValue(1, 0, msgType);
		String version = getVersion();
		if (version != null && version.length() >= 1)
			headerSegment.setComponentValue(1, 1, version.substring(0,1));
		if (version != null && version.length() >= 4)
			headerSegment.setComponentValue(1, 2, version.substring(1, 4));
		headerSegment.setComponentValue(1, 3, getSyntaxId());
	}

	@Override
	public void validateControlNumber(Segment segment)
	{
		// The checked positions match the getters: 4 for the interchange and group headers, 0 for
		// the message header. Segments with any other tag pass without a check.
		if (isInterchangeHeaderTag(segment.getSegmentId()))
		{
			if (!segment.hasValue(4))
				throw EdiUtil.missingFieldValueError(segment.getDisplayName(), "Control Number");
		}
		else if (isGroupHeaderTag(segment.getSegmentId()))
		{
			if (!segment.hasValue(4))
				throw EdiUtil.missingFieldValueError(segment.getDisplayName(), "Control Number");
		}
		else if (isMessageHeaderTag(segment.getSegmentId()))
		{
			if (!segment.hasValue(0))
				throw EdiUtil.missingFieldValueError(segment.getDisplayName(), "Control Number");
		}
	}
	
	private Segment parseUnaSegment(String edi) throws EdiException
	{
		Delimiters d = getDelimiters();
		parseUna(edi, d);
		setDelimiters(d);
		return null;
	}
	
	private Segment parseUnbSegment(String edi) throws EdiException 
	{
		if (!edi.startsWith("UNB"))
			throw new EdiException(1099, 
					"Could not locate UNB segment. Make sure the Encoding set matches the document encoding.");
		// The syntax version selects which UNB schema is used.
		int colon = edi.indexOf(getDelimiters().getComponentSeparator());
		// Reads the digit right after the first component separator, so "UNB+UNOC:3+..." gives 3.
		// A non-digit there makes toInt throw NumberFormatException.
		syntaxVersion = EdiUtil.toInt(edi.substring(colon  + 1, colon + 2));

		// The parser is reset first so nothing from a previous interchange remains. It then gets
		// the current delimiters and the UNB schema for the version read above, which must be set
		// before getSegmentSchema is called. flushToken runs after parseText and before
		// getLastToken is read.
		interchangeParser.resetState();
		interchangeParser.setDelimiters(getDelimiters());
		interchangeParser.setCurrentSegment(getSegmentSchema("UNB"));
		interchangeParser.parseText(edi);
		interchangeParser.flushToken();
		return interchangeParser.getLastToken();
	}

	private void applyElementRules(String segmentId, SegmentDef schema)
	{
		// The base fields come first, so the components appended below land after the two already
		// in each composite. For example, composite 0 ends with four components.
		defineSchema(segmentId, schema);

		if ("UNB".equals(segmentId))
		{
			CompositeElement e = schema.getCompositeField(0);
			addComponent(e, 1, 1, 6, true, "Service code list directory version number");
			addComponent(e, 3, 1, 3, true, "Character encoding, coded");
			
			e = schema.getCompositeField(1);
			addComponent(e, 3, 1, 35, true, "Interchange sender internal identification");
			addComponent(e, 3, 1, 35, true, "Interchange sender internal sub-identification");
			
			e = schema.getCompositeField(2);
			addComponent(e, 3, 1, 35, true, "Interchange recipient internal identification");
			addComponent(e, 3, 1, 35, true, "Interchange recipient internal sub-identification");

			// The date component is eight characters long in this schema.
			SimpleDataType d = (SimpleDataType)schema.getCompositeField(3).getComponent(0);
			d.setMaxLength(8);
			d.setMinLength(8);
		}
		else if ("UNG".equals(segmentId))
		{
			SimpleDataType d = (SimpleDataType)schema.getCompositeField(3).getComponent(0);
			d.setMaxLength(8);
			d.setMinLength(8);
		}
	}

	private void applyAddressRules(String segmentId, SegmentDef segmentConfig)
	{
		// Builds the V3 set: the base fields plus one routing component appended to the sender and
		// recipient composites of UNB.
		defineSchema(segmentId, segmentConfig);

		if ("UNB".equals(segmentId))
		{
			addComponent(segmentConfig.getCompositeField(1), 3, 1, 14, true,
					"Address for reverse routing");
			addComponent(segmentConfig.getCompositeField(2), 3, 1, 14, true,
					"Routing address");
		}
	}

	// Data type codes: 1 ID, 3 AN, 4 N, 5 DT, 6 TM.
	private void defineSchema(String segmentId, SegmentDef schema)
	{
		// Fields are added in order, and their positions are the indices that getCompositeField,
		// getValue(4) and the trailers rely on.
		schema.setName(segmentId);
		schema.setTag(segmentId);

		if ("UNB".equals(segmentId))
		{
			schema.addCompositeField("UNB1", false, "SYNTAX IDENTIFIER");
			CompositeElement elem = schema.getCompositeField(0);
			addComponent(elem, 1, 4, 4, false, "Syntax identifier");
			addComponent(elem, 3, 1, 1, false, "Syntax version number");

			schema.addCompositeField("UNB2", false, "INTERCHANGE SENDER");
			elem = schema.getCompositeField(1);
			addComponent(elem, 3, 1, 35, false, "Interchange sender identification");
			addComponent(elem, 3, 1, 4, true, "Identification code qualifier");

			schema.addCompositeField("UNB3", false, "INTERCHANGE RECIPIENT");
			elem = schema.getCompositeField(2);
			addComponent(elem, 3, 1, 35, false, "Interchange recipient identification");
			addComponent(elem, 3, 1, 4, true, "Identification code qualifier");
			
			schema.addCompositeField("UNB4", false, "DATE AND TIME OF PREPARATION");
			CompositeElement comp = schema.getCompositeField(3);
			addComponent(comp, 5, 6, 6, false, "Date");
			addComponent(comp, 6, 4, 4, false, "Time");
			
			// UNB5 is field index 4, the interchange control reference that
			// getInterchangeControlNumber and validateControlNumber read.
			addSimpleElement(schema, "UNB5", 3, 1, 35, false, "Interchange control reference");
			
			schema.addCompositeField("UNB6", true, "RECIPIENT'S REFERENCE/PASSWORD DETAILS");
			elem = schema.getCompositeField(5);
			addComponent(elem, 3, 1, 14, true, "Recipient reference/password");
			addComponent(elem, 3, 2, 2, true, "Recipient reference/password qualifier");
			
			addSimpleElement(schema, "UNB7", 3, 1, 14, true, "Application reference");
			addSimpleElement(schema, "UNB8", 3, 0, 1, true, "Processing priority code");
			addSimpleElement(schema, "UNB9", 4, 0, 1, true, "Acknowledgement request");
			addSimpleElement(schema, "UNB10", 3, 0, 35, true, "Interchange agreement identifier");
			addSimpleElement(schema, "UNB11", 4, 0, 1, true, "Test indicator");
		}
		else if ("UNG".equals(segmentId))
		{
			addSimpleElement(schema, "UNG1", 3, 1, 6, false, "Message group identification");
			
			schema.addCompositeField("UNG2", false, "APPLICATION SENDER IDENTIFICATION");
			CompositeElement comp = schema.getCompositeField(1);
			addComponent(comp, 3, 1, 35, false, "Application sender identification");
			addComponent(comp, 3, 1, 4, true, "Identification code qualifier");
			
			schema.addCompositeField("UNG3", false, "APPLICATION RECIPIENT IDENTIFICATION");
			comp = schema.getCompositeField(2);
			addComponent(comp, 3, 1, 35, false, "Application recipient identification");
			addComponent(comp, 3, 1, 4, true, "Identification code qualifier");
			
			schema.addCompositeField("UNG4", false, "DATE AND TIME OF PREPARATION");
			comp = schema.getCompositeField(3);
			addComponent(comp, 5, 6, 6, false, "Date");
			addComponent(comp, 6, 4, 4, false, "Time");
			
			// UNG5 is field index 4, read as the group control number.
			addSimpleElement(schema, "UNG5", 3, 1, 14, false, "Group reference number");
			addSimpleElement(schema, "UNG6", 3, 1, 3, true, "Controlling agency, coded");

			schema.addCompositeField("UNG7", true, "MESSAGE VERSION");
			comp = schema.getCompositeField(6);
			addComponent(comp, 3, 1, 3, false, "Message version number");
			addComponent(comp, 3, 1, 3, false, "Message release number");
			addComponent(comp, 3, 1, 6, true, "Association assigned code");

			addSimpleElement(schema, "UNG8", 3, 1, 14, true, "Application password");
		}
		else if ("UNE".equals(segmentId))
		{
			addSimpleElement(schema, "UNE1", 4, 1, 6, false, "Group control count");
			addSimpleElement(schema, "UNE2", 3, 1, 14, false, "Group reference number");
		}
		else if ("UNZ".equals(segmentId))
		{
			// The count sits at index 0 and the reference at index 1, matching the positions
			// writeInterchangeTrailer fills. UNE follows the same layout for writeGroupTrailer.
			addSimpleElement(schema, "UNZ1", 4, 1, 6, false, "Interchange control count");
			addSimpleElement(schema, "UNZ2", 3, 1, 14, false, "Interchange control reference");
		}
	}
	
	private void addSimpleElement(SegmentDef schema, String tag, int dataType, 
			int minLength, int maxLength, boolean repeating, String description)
	{
		// Relies on addField appending, so the new field is the last one when the default-schema
		// configuration runs.
		schema.addField(tag, dataType, minLength, maxLength, repeating, description);
		if (isUseDefaultSchema())
			ElementHelper.configure(1, (SimpleDataType)schema.getField(schema.getFieldCount() - 1), description);

	}
	private void addComponent(CompositeElement parentElement, int dataType, int minLength, int maxLength, 
			boolean repeating, String description)
	{
		parentElement.addField(dataType, minLength, maxLength, repeating, description);
		if (isUseDefaultSchema())
			ElementHelper.configure(1, (SimpleDataType)parentElement.getComponent(parentElement.getComponentCount() - 1), description);

	}

	private void initSegmentTags()
	{
		// The order matters: EdiFormatBase reads these tags by index.
		segmentTags = new String[] { "UNB", "UNG", "UNH", "UNT",
									 "UNE", "UNZ" };
	}
	private void initSchemas()
	{
		// Every schema is reset before it is rebuilt, so a call from setUseDefaultSchema rebuilds
		// from the same starting point as the constructor.
		unbSchemaV3.reset();
		ungSchemaV3.reset();
		uneSchemaV3.reset();
		unzSchemaV3.reset();
		unbSchemaV4.reset();
		ungSchemaV4.reset();
		uneSchemaV4.reset();
		unzSchemaV4.reset();
		applyAddressRules("UNB", unbSchemaV3);
		applyAddressRules("UNG", ungSchemaV3);
		applyAddressRules("UNE", uneSchemaV3);
		applyAddressRules("UNZ", unzSchemaV3);
		applyElementRules("UNB", unbSchemaV4);
		applyElementRules("UNG", ungSchemaV4);
		applyElementRules("UNE", uneSchemaV4);
		applyElementRules("UNZ", unzSchemaV4);
	}


	private SegmentParser interchangeParser;
	private SegmentDef unbSchemaV3 = new SegmentDef();
	private SegmentDef ungSchemaV3 = new SegmentDef();
	private SegmentDef uneSchemaV3 = new SegmentDef();
	private SegmentDef unzSchemaV3 = new SegmentDef();
	private SegmentDef unbSchemaV4 = new SegmentDef();
	private SegmentDef ungSchemaV4 = new SegmentDef();
	private SegmentDef uneSchemaV4 = new SegmentDef();
	private SegmentDef unzSchemaV4 = new SegmentDef();
	
	private static char getRepetitionOrBlank(Delimiters d)
	{
		// This is the inverse of setRepetitionOrBlank: 0 is written as ' ' in the UNA text, and '
		// ' is stored as 0.
		return d.getRepetitionSeparator() == 0 ? ' ' : d.getRepetitionSeparator();
	}
	private static void setRepetitionOrBlank(Delimiters d, char value) 
	{
		if (value != ' ')
			d.setRepetitionSeparator(value);
		else
			d.setRepetitionSeparator((char)0);
	}
	

	// Reads the delimiters of a UNA segment: component separator, element separator, decimal mark,
	// release character, repetition separator and an optional segment terminator.
	public static void parseUna(String unaSegment, Delimiters d)
	{
		// Positions are fixed after "UNA", so the input needs at least 8 characters. The decimal
		// mark is skipped and the sub-component separator is not changed. For example, "UNA:+.? '" gives
		// ':', '+', '?', no repetition separator and '\''.
		int c = 3;
		d.setComponentSeparator(unaSegment.charAt(c++));
		d.setElementSeparator(unaSegment.charAt(c++));
		c++; // skip the decimal mark
		d.setReleaseCharacter(unaSegment.charAt(c++));
		setRepetitionOrBlank(d, unaSegment.charAt(c++));
		char separator = 0;
		// The terminator is the optional ninth character. A CR or LF there is treated as no
		// terminator, and isSegmentTerminator then accepts CR and LF. Input shorter than 8
		// characters throws StringIndexOutOfBoundsException.
		if (unaSegment.length() > c)
		{
			separator =  unaSegment.charAt(c);
			if (separator == '\r' || separator == '\n')
				separator = 0;
		}
		d.setSegmentTerminator(separator);
	}
}
