/*
 * Abstract base for one EDI syntax. It owns a Delimiters instance, seeded by the subclass through
 * setDefaultDelimiters during construction, and a six-entry segmentTags array that the subclass
 * must fill. The tag getters and is*Tag tests read that array by fixed index. The trailer writers
 * fill position 0 with a count and, when writesElementValue is true, position 1 with the control
 * number that the subclass reads from the matching header. appendValue formats one value by its
 * data type code, with padding and escaping through the Delimiters.
 */
package RenveTec;

abstract class EdiFormatBase extends NodeBase
{
	/**
	 * Order is fixed: 0 interchange header, 1 group header, 2 message header, 3 message trailer, 4
	 * group trailer, 5 interchange trailer. Until a subclass assigns it, every tag getter throws
	 * NullPointerException.
	 */
	protected String[] segmentTags;
	public EdiFormatBase()
	{
		delimiters = new Delimiters();
		version = "";
		// This is an overridden call made from the base constructor, so it runs before the
		// subclass's field initializers and constructor body. An override may only touch the
		// Delimiters it is given.
		setDefaultDelimiters(delimiters);
		url = "http://www.edi-vendor.example";
		useDefaultSchema = false;
	}
	
	public String getVersion()
	{
		return version;
	}
	protected void setVersion(String value)
	{
		version = value;
	}
	private String version;
	public Delimiters getDelimiters()
	{
		return delimiters;
	}
	protected void setDelimiters(Delimiters value)
	{
		// Copies into the existing object rather than replacing it, so a Delimiters reference
		// obtained from getDelimiters keeps seeing the current values.
		delimiters.copyFrom(value);
	}
	private Delimiters delimiters;
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String value)
	{
		url = value;
	}
	private String url;
	public boolean isUseDefaultSchema()
	{
		return useDefaultSchema;
	}
	public void setUseDefaultSchema(boolean value)
	{
		useDefaultSchema = value;
	}
	private boolean useDefaultSchema;

	public abstract int getSyntaxLevel();
	public abstract void setDefaultDelimiters(Delimiters d);
	public abstract String getTransactionCode(Segment value);
	public abstract String getInterchangeControlNumber(Segment segment);
	public abstract String getGroupControlNumber(Segment segment);
	public abstract String getMessageControlNumber(Segment segmetn);
	public abstract void parseMessageHeader(Segment segment);
	public abstract Segment parseInterchange(String edi) throws EdiException;
	public abstract SegmentDef getSegmentSchema(String segmentId);
	public abstract String buildUnaSegment();
	/**
	 * Loads the interchange header schema into the segment.
	 */
	public abstract void initInterchangeHeader(Segment interchangeHeader);
	/**
	 * Loads the group header schema into the segment.
	 */
	public abstract void initGroupHeader(Segment groupHeader);
	/**
	 * Fills in the message header segment.
	 */
	public abstract void buildMessageHeader(TransactionSet transaction, String messageTag, Segment header);
	public abstract void validateControlNumber(Segment segment);
	public String getReferenceNumber(Segment segment)
	{
		return segment.getValue(1);
	}
	public boolean isInterchangeHeaderTag(String tag)
	{
		// A null tag matches only when the configured tag is also null. Otherwise it is a
		// case-sensitive equals.
		return EdiUtil.isEqualOrBothNull(getInterchangeHeaderTag(), tag);
	}
	public boolean isGroupHeaderTag(String tag)
	{
		return EdiUtil.isEqualOrBothNull(getGroupHeaderTag(), tag);
	}
	public boolean isMessageHeaderTag(String tag)
	{
		return EdiUtil.isEqualOrBothNull(getMessageHeaderTag(), tag);
	}
	public boolean isMessageTrailerTag(String tag)
	{
		return EdiUtil.isEqualOrBothNull(getMessageTrailerTag(), tag);
	}
	public boolean isGroupTrailerTag(String tag)
	{
		return EdiUtil.isEqualOrBothNull(getGroupTrailerTag(), tag);
	}
	public boolean isInterchangeTrailerTag(String tag)
	{
		return EdiUtil.isEqualOrBothNull(getInterchangeTrailerTag(), tag);
	}
	public String getInterchangeHeaderTag()
	{
		return segmentTags[0];
	}
	public String getGroupHeaderTag()
	{
		return segmentTags[1];
	}
	public String getMessageHeaderTag()
	{
		return segmentTags[2];
	}
	public String getMessageTrailerTag()
	{
		return segmentTags[3];
	}
	public String getGroupTrailerTag()
	{
		return segmentTags[4];
	}
	public String getInterchangeTrailerTag()
	{
		return segmentTags[5];
	}
	/** Format capabilities. */

	public boolean supportsRepetition()
	{ return true; }
	public boolean hasInterchangeHeader()
	{ return true; }
	public boolean hasInterchangeTrailer()
	{ return true; }
	public boolean hasMessageHeader()
	{ return true; }
	public boolean hasMessageTrailer() 
	{ return true; }
	public boolean hasControlNumber(Segment unbSegment)
	{  return false; }
	
	public boolean writesElementValue()
	{ return true; }
	
	/** The width of fixed-length segment tags; -1 when tags end at a delimiter. */
	public int getTagLength() 
	{	return -1; }
	public EdiFormatBase getNestedStandard()  
	{  return null; } 
	/**
	 * Fills in the interchange trailer from the interchange header.
	 */
	public void writeInterchangeTrailer(Segment interchangeHeader, Segment trailer, int transactionSetCount)
	{
		// For EdifactFormat segmentTags[5] is "UNZ". With 3 transaction sets and an interchange
		// control number "42" read from the header, the trailer gets 3 at position 0 and "42" at
		// position 1.
		trailer.loadSchema(getSegmentSchema(segmentTags[5]));
		String controlNumber = getInterchangeControlNumber(interchangeHeader);
		trailer.setValue(0, transactionSetCount);
		if (writesElementValue())
			trailer.setValue(1, controlNumber);
	}	
	/**
	 * Fills in the group trailer from the group header.
	 */
	public void writeGroupTrailer(Segment groupHeader, Segment trailer, int functionalGroupCount)
	{
		trailer.loadSchema(getSegmentSchema(segmentTags[4]));
		String controlNumber = getGroupControlNumber(groupHeader);
		trailer.setValue(0, functionalGroupCount);
		if (writesElementValue())
			trailer.setValue(1, controlNumber);
	}

	public void writeMessageTrailer(TransactionSet transaction, Segment header, Segment trailer, int segmentCount)
	{
		boolean loaded = false;
		// The transaction's own definition of the trailer tag is preferred. With no transaction,
		// or none defining that tag, only the segment id is set and the values are written without
		// a schema.
		if (transaction != null)
		{
			SegmentDef segDef = transaction.getSegment(segmentTags[3]);
			if (segDef != null)
			{
				trailer.loadSchema(segDef);
				loaded = true;
			}
		}
		if (!loaded)
			trailer.setSegmentId(segmentTags[3]);
		String controlNumber = getMessageControlNumber(header);
		trailer.setValue(0, segmentCount);
		if (writesElementValue())
			trailer.setValue(1, controlNumber);
	}
	
	// Data type codes: 1 ID, 3 AN, 4 N; all others are written as they are.
	public static void appendValue(SimpleDataType fieldConfig, String value,
			Delimiters delimiters, StringBuffer sb)
	{
		// With no field config, the whole value is escaped and not padded. With a config the value
		// must be non-null, because its length and prefix are read.
		if (fieldConfig == null)
			delimiters.appendEscaped(value, sb);
		else
		{
			String displayValue = value;
			switch (fieldConfig.getType())
			{
				// Numeric values are zero-padded on the left up to the minimum length. For
				// example, min length 5 and "42" give "00042".
				case 4:
					if (displayValue.startsWith("-"))
					{
						sb.append('-');
						displayValue = displayValue.substring(1);
						appendRepeated(1 + getPaddingCount(fieldConfig, value), '0', sb);
					}
					else	
						appendRepeated(getPaddingCount(fieldConfig, value), '0', sb);
					sb.append(displayValue);
					break;
				// ID values are written unescaped and padded on the right with spaces. For
				// example, min length 3 and "X" give "X  ".
				case 1:
					sb.append(displayValue);
					appendRepeated(getPaddingCount(fieldConfig, value), ' ', sb);
					break;
				// The padding is counted on the unescaped length. With min length 4 and release
				// '?', "A+" becomes "A?+" followed by two spaces.
				case 3:
					delimiters.appendEscaped(displayValue, sb);
					appendRepeated(getPaddingCount(fieldConfig, value), ' ', sb);
					break;
				default:
					sb.append(displayValue);
					break;
			}
		}
	}

	public static int getPaddingCount(SimpleDataType fieldConfig, String value)
	{
		// This is negative when the value is longer than the minimum length. appendRepeated then
		// writes nothing, and the value is not truncated.
		return fieldConfig.getMinLength() - value.length();
	}

	public static void appendRepeated(int count, char value, StringBuffer sb)
	{
		// The post-decrement runs the loop exactly count times. A count of zero or less appends
		// nothing.
		while(count-->0)
			sb.append(value);
	}

}
