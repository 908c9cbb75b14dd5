/*
 * Holds the schema-loading and format settings, exposes them through typed accessors and through
 * name-keyed properties in processProperty, and serves as the ErrorHandler for validation. The
 * standard index chooses which EdiFormatBase subclass format holds, and setUseRepetitionSeparator
 * and setCheckIsaQualifiers forward to that format, so they depend on format matching standard.
 * loadSchema and loadStream copy loop, root and schema settings into the shared EdiDocument before
 * loading, while convert builds its own DocumentConverter. Reports are routed by strictness to
 * handleEvent or to an exception, or dropped. formatTree prints each loaded transaction set's node
 * tree with its occurrence bounds.
 */
package RenveTec;

import java.io.InputStream;
import java.util.Vector;

/**
 * Holds the schema and format settings and reports validation errors according to the strictness setting.
 */
public class SchemaSettings extends ComponentBase implements ErrorHandler
{
	public SchemaSettings(Object parent)
	{
		super(parent);
	}
	
	/**
	 * Index into setStandard's switch; 0 matches the X12Format built by the initializer.
	 */
	private int standard = 0;
	private int schemaFormat = 0;
	// 0 = none, 1 = warn, 2 = fail
	private int strictness = 1;
	private String loopIdentifier = "Loop";
	private String rootElement = "";
	private String schemaVersion = "";
	private String schemaType = "";
	private String schemaDictionaryFile = "";
	private boolean useRepetitionSeparator = true;
	private boolean checkIsaQualifiers = true;
	/**
	 * 0 and 1 are the off and on states; the UseXMLComments property also accepts 2 as a separate
	 * mode.
	 */
	private int useXmlComments = 0;
	private EdiDocument document = new EdiDocument();
	private EdiFormatBase format;
	
	{
		// Runs before the constructor body, so a format exists from construction; it uses the
		// no-argument X12Format constructor, whereas setStandard(0) passes useRepetitionSeparator.
		format = new X12Format();
	}
	
	public String getStandardVersion()
	{
		return format.getVersion();
	}
	
	/**
	 * Gets the EDI standard index that selects the format.
	 */
	public int getStandard()
	{
		return standard;
	}
	
	/**
	 * Sets the EDI standard index and creates the matching format.
	 */
	public void setStandard(int value)
	{
		standard = value;
		// Values outside 0 to 5 are stored, but the previous format stays in place. Only standards
		// 0 to 2 receive the ISA qualifier setting.
		switch (standard)
		{
		case 0:
			// Each case builds a new format object, so delimiters applied earlier through
			// setFormatSettings are not carried over.
			format = new X12Format(useRepetitionSeparator);
			format.setUseDefaultSchema(checkIsaQualifiers);
			break;
		case 1:
			format = new EdifactFormat();
			format.setUseDefaultSchema(checkIsaQualifiers);
			break;
		case 2:
			format = new X12XmlConverter(useRepetitionSeparator);
			format.setUseDefaultSchema(checkIsaQualifiers);
			break;
		case 3:
			format = new TradacomsFormat();
			break;
		case 4:
			format = new FixedLengthFormat();
			break;
		case 5:
			format = new Hl7Format();
			break;
		}
	}
	
	/**
	 * Gets the schema format passed to the document when loading.
	 */
	public int getSchemaFormat()
	{
		return schemaFormat;
	}
	
	/**
	 * Sets the schema format passed to the document when loading.
	 */
	public void setSchemaFormat(int value)
	{
		schemaFormat = value;
	}
	
	/**
	 * Gets the selected schema strictness.
	 */
	public int getStrictness()
	{
		return strictness;
	}
	
	/**
	 * Sets the selected schema strictness.
	 */
	public void setStrictness(int value)
	{
		strictness = value;
	}
	
	/**
	 * Indicates if ISA11 is treated as the repetition separator.
	 */
	public boolean isUseRepetitionSeparator()
	{
		return useRepetitionSeparator;
	}
	
	/**
	 * Sets whether ISA11 is treated as the repetition separator.
	 */
	public void setUseRepetitionSeparator(boolean value)
	{
		useRepetitionSeparator = value;
		// The casts depend on format matching standard, which setStandard maintains; for standard
		// 2 the flag is passed on as setValidate.
		if (standard == 0)
			((X12Format)format).setUseRepetitionSeparator(value);
		if (standard == 2)
			((X12XmlConverter)format).setValidate(value);
	}
	
	/**
	 * Indicates if ISA qualifiers are checked.
	 */
	public boolean isCheckIsaQualifiers()
	{
		return checkIsaQualifiers;
	}
	
	/**
	 * Sets whether ISA qualifiers are checked.
	 */
	public void setCheckIsaQualifiers(boolean value)
	{
		checkIsaQualifiers = value;
		// The format is updated only when its current flag differs.
		if (format != null && format.isUseDefaultSchema() != value)
			format.setUseDefaultSchema(checkIsaQualifiers);
	}
	
	/**
	 * Gets the XML comment mode.
	 */
	public int getUseXmlComments()
	{
		return useXmlComments;
	}
	
	/**
	 * Sets the XML comment mode.
	 */
	public void setUseXmlComments(int value)
	{
		useXmlComments = value;
	}
	
	/**
	 * Gets the EdiDocument object.
	 */
	public EdiDocument getDocument()
	{
		return document;
	}
	
	/**
	 * Sets the EdiDocument object.
	 */
	public void setDocument(EdiDocument value)
	{
		document = value;
	}
	
	protected Delimiters getFormatSettings()
	{
		return format.getDelimiters();
	}
	
	protected void setFormatSettings(Delimiters formatSettings)
	{
		format.setDelimiters(formatSettings);
	}
	
	protected EdiFormatBase getFormat()
	{
		return format;
	}
	
	/**
	 * Applies the loop and schema settings to the document and loads the schema file at the given
	 * path into it (the beans' loadSchema).
	 */
	public void loadSchema(String path) throws EdiException
	{
		// Settings are copied into the document on every load, so property changes made after a
		// load take effect on the next one.
		document.setLoopIdentifier(loopIdentifier);
		document.setRootElement(rootElement);
		document.setSchemaVersion(schemaVersion);
		document.setSchemaType(schemaType);
		document.setSchemaDictionaryFile(schemaDictionaryFile);
		document.loadFile(path, schemaFormat);
	}
	
	/**
	 * Converts the specified input and writes the result to the specified output.
	 */
	public void convert(String mediaIn, String mediaOut) throws EdiException
	{
		DocumentConverter converter = new DocumentConverter();
		converter.setLoopIdentifier(loopIdentifier);
		converter.setRootElement(rootElement);
		// Loads mediaIn, takes the conversion result and saves it to mediaOut in one chain; the
		// shared document and format are not involved.
		converter.load(mediaIn).getResult().save(mediaOut);
	}
	
	/**
	 * Gets a text listing of the loaded schemas.
	 */
	public String getOutputText()
	{
		return formatTree();
	}
	
	/**
	 * Applies the loop settings to the document and loads the given stream.
	 */
	public void loadStream(InputStream stream) throws EdiException
	{
		// Unlike loadSchema, this does not copy the schema version, type or dictionary file.
		document.setLoopIdentifier(loopIdentifier);
		document.setRootElement(rootElement);
		document.loadStream(stream, schemaFormat);
	}
	
	/**
	 * Reads or sets a configuration property.
	 */
	@Override
	protected String processProperty(PropertyAccess property) throws EdiException
	{
		// Each branch returns the current value on a read and assigns on a write, after which the
		// method returns an empty string; names that match no branch go to the superclass.
		if (property.hasName("XsdLoopIdentifier"))
		{
			if (property.isRead())
				return loopIdentifier;
			loopIdentifier = property.getValue();
		}
		else if (property.hasName("XsdRootElement"))
		{
			if (property.isRead())
				return rootElement;
			rootElement = property.getValue();
		}
		else if (property.hasName("ISA11IsRepetitionSeparator"))
		{
			if (property.isRead())
				return isUseRepetitionSeparator() + "";
			setUseRepetitionSeparator(property.getBoolean());
		}
		else if (property.hasName("CheckISAQualifiers"))
		{
			if (property.isRead())
				return isCheckIsaQualifiers() + "";
			setCheckIsaQualifiers(property.getBoolean());
		}
		else if (property.hasName("printSchemas") && property.isRead())
		{
			// A write to printSchemas matches no branch and falls through to the superclass.
			return formatTree();
		}
		else if (property.hasName("SchemaVersion"))
		{
			if (property.isRead())
				return schemaVersion;
			schemaVersion = property.getValue();
		}
		else if (property.hasName("SchemaType"))
		{
			if (property.isRead())
				return schemaType;
			schemaType = property.getValue();
		}
		else if (property.hasName("SchemaDictionaryFile"))
		{
			if (property.isRead())
				return schemaDictionaryFile;
			schemaDictionaryFile = property.getValue();
		}
		else if (property.hasName("UseXMLComments"))
		{
			if (property.isRead())
				return getUseXmlComments() == 1 ? "True" : "False";
			
			// Only the literal 2 selects mode 2; any other value is read as a boolean and stored
			// as 1 or 0.
			if (property.getValue().trim().equals("2"))
				setUseXmlComments(property.getInt());
			else
				setUseXmlComments(property.getBoolean() ? 1 : 0);
		}
		else if (property.hasName("StrictSchemaValidation"))
		{
			if (property.isRead())
				return getStrictness() + "";
			// Written values are parsed from words or digits, but reads return the numeric level.
			this.parseStrictness(property.getValue());
		}
		else if (property.hasName("EDIStandard"))
		{
			if (property.isRead())
				return getStandard() + "";
			setStandard(property.getInt());
		}
		else if (property.hasName("CacheJSONSchemas"))
		{
			if (property.isRead())
				return JsonSchemaLoader.useCache + "";
			// The cache flag is static, so it applies to every use of JsonSchemaLoader in the
			// process; switching it off also empties the cache.
			JsonSchemaLoader.useCache = property.getBoolean();
			if (!property.getBoolean())
				JsonSchemaLoader.clearCache();
		}
		else if (property.hasName("ClearSchemaCache"))
		{
			// The cache is cleared on both read and write, and the result is an empty string.
			JsonSchemaLoader.clearCache();
		}
		else
		{
			return super.processProperty(property);
		}
		return "";
	}
	
	public void report(final int code, final String message, final int segmentNumber, final String segmentTag, final String technicalErrorCode, final String segmentErrorCode, final String elementErrorCode, final int elementPosition)
	{
		// Level 1 passes the report to handleEvent, level 2 throws an EdiException with code 1099
		// that carries only the message, and level 0 drops the report.
		if (getStrictness() == 1)
			handleEvent(code, message, segmentNumber, segmentTag, technicalErrorCode, segmentErrorCode, elementErrorCode, elementPosition);
		else if (getStrictness() == 2)
			throw new EdiException(1099, message);
	}
	
	/**
	 * Empty hook called for level 1 reports; a subclass can override it to receive them.
	 */
	public void handleEvent(final int code, final String message, final int segmentNumber, final String segmentTag, final String technicalErrorCode, final String segmentErrorCode, final String elementErrorCode, final int elementPosition)
	{
	}
	
	private String formatTree()
	{
		StringBuffer buffer = new StringBuffer();
		Vector nodes = document.getTransactionSets();
		// Entries that are not TransactionSet objects are skipped, but they still count for the
		// separator test, which depends only on i.
		for (int i = 0; i < nodes.size(); i++)
		{
			Object obj = nodes.get(i);
			if (obj instanceof TransactionSet)
			{
				TransactionSet node = (TransactionSet)obj;
				
				int indent = 0;
				// A dashed separator line goes between sets, never before the first.
				if (i > 0)
				{
					buffer.append("\r\n");
					buffer.append("------------------------------------------");
					buffer.append("\r\n");
				}
				// Example: a set named TS with one child BEG (min 1, max 1) prints TS, then two
				// spaces and BEG[1,1], with each line ending in CRLF.
				buffer.append(node.getName());
				buffer.append("\r\n");
				
				indent += 2;
				for (int n = 0; n < node.getChildCount(); n++)
				{
					ContainerNode child = node.getChild(n);
					// The test passes for any non-null child, so only null children are skipped.
					if (child instanceof ContainerNode)
					{
						appendNode(indent, child, buffer);
					}
				}
			}
		}
		return buffer.toString();
	}
	
	private void appendNode(int indent, ContainerNode node, StringBuffer output)
	{
		// Indentation grows by two spaces per nesting level.
		for (int i = 0; i < indent; i++)
		{
			output.append(" ");
		}
		output.append(node.getName());
		// Skipped nodes print [NOT USED] instead of their occurrence bounds.
		if (node.isSkipped())
		{
			output.append("[NOT USED]");
		}
		else
		{
			output.append("[");
			output.append(node.getMinOccurs());
			output.append(",");
			output.append(node.getMaxOccurs());
			output.append("]");
		}
		output.append("\r\n");
		
		indent += 2;
		for (int n = 0; n < node.getChildCount(); n++)
		{
			ContainerNode child = node.getChild(n);
			if (child instanceof ContainerNode)
			{
				appendNode(indent, child, output);
			}
		}
	}
	
	private void parseStrictness(String value)
	{
		// The words are matched case-insensitively and the digits exactly; any other text,
		// including 0, selects level 0.
		if (value.equalsIgnoreCase("Fail") || value.equals("2"))
		{
			strictness = 2;
		}
		else if (value.equalsIgnoreCase("Warn") || value.equals("1"))
		{
			strictness = 1;
		}
		else
		{
			strictness = 0;
		}
	}
	
	TransactionSet findTransactionSet(String id)
	{
		// The lookup uses whichever format the current standard selected.
		return document.findTransactionSet(getFormat(), id);
	}
	
	char getCharProperty(PropertyAccess property) throws EdiException
	{
		return readChar(property, false);
	}
	
	char readChar(PropertyAccess property, boolean allowEmpty) throws EdiException
	{
		String value = property.getValue();
		// Exactly one character is accepted as is; longer values are always rejected.
		if (value.length() == 1)
		{
			return value.charAt(0);
		}
		if (allowEmpty && value.length() == 0)
		{
			// An empty value becomes the NUL character only when allowEmpty is set, and
			// getCharProperty never sets it.
			return '\0';
		}
		// Rejected values raise error code 0, naming the property.
		throw new EdiException(0, "Invalid value for property: " + property.getName());
	}
}
