/*
 * Runs a streaming EDI translation. Input text, a file or a stream is fed character by character
 * to an EdiScanner. The scanner's structure callbacks (beginInterchange through endLoop and
 * onSegment) come back to this class, are reported to an optional InterchangeSink, and are copied
 * through an EdiWriter whose bytes go either to a stream or to an in-memory buffer.
 * configureTranslator picks the scanner's standard and the writer's standard from componentType
 * and mode, and translate calls it after resetting the scanner, the writer, the open-structure
 * flags and the loop path. Renaming rules are parallel from/to lists that rename or drop segments
 * and elements, and they apply only in mode 0. generateSchema walks the loaded document's
 * transaction sets and writes an XML schema, gathering shared type definitions in schemaBuffer,
 * typeNames and complexTypes.
 */
package RenveTec;

import java.io.InputStreamReader;
import java.util.ArrayList;

public class EdiTranslator extends SchemaSettings implements OutputListener, EdiListener 
{
	/**
	 * Input text; translate uses it only when neither an input stream nor an EDI file name is set.
	 */
	private String              ediText = "";
	private String              ediFileName = "";
	/**
	 * Collects translated output whenever fireOutput runs with no output stream, decoded with the
	 * writer's encoding; translate clears it before each run.
	 */
	private TextBuffer          outputBuffer = new TextBuffer();
	private String              outputFileName = "";
	/**
	 * Checked by openOutputStream: when false, an existing file makes the open fail with error 304
	 * instead of being replaced.
	 */
	private boolean             overwrite;
	/**
	 * Chooses the direction in configureTranslator. In mode 0 the component type's standard goes
	 * to the scanner and standard 2 to the writer; in mode 1 they are swapped. Renaming rules act
	 * only when this is 0.
	 */
	private int                 mode;
	/**
	 * Only checked in configureTranslator, where a value of 2 throws error 1105, just as mode 2
	 * does.
	 */
	private int                 secondaryMode;
	/**
	 * Delimiter values for the current component type. applyDefaultDelimiters fills them with
	 * defaults and the delimiter properties change them. They reach a format only while
	 * delimitersSet is true.
	 */
	private Delimiters          delimiters = new Delimiters();
	/**
	 * Rules as text, one from:to line each. saveRenamingRules fills it when given an empty file
	 * name, and loadRenamingRules reads it when its file name is empty and this text is not.
	 */
	private String              renamingRulesData = "";
	private String              encoding = "ASCII";
	/**
	 * When non-empty, it replaces encoding for the writer, and so also for decoding buffered
	 * output.
	 */
	private String              outputEncoding = "";
	/**
	 * The three meta strings are handed to the scanner's format in setStandard, but only when that
	 * format has syntax level 2.
	 */
	private String              ixMetaXml = "";
	private String              gsMetaXml = "";
	private String              txMetaXml = "";
	private String              namespace = "http://www.namespace.example";
	/**
	 * Together with mode 0, lets trailer segments be copied as ordinary segments; see
	 * handleInterchangeEnd, handleGroupEnd and handleTransactionEnd.
	 */
	private boolean             includeFooters;
	/**
	 * Decides whether translate closes an output stream the caller supplied. A stream that
	 * translate opened itself from outputFileName is closed regardless of this flag.
	 */
	private boolean             closeStreamAfterTranslate;
	/**
	 * Cursor into the renaming rules. It is stored raw and clamped on every read by
	 * getCurrentRuleIndex; -1 means there are no rules.
	 */
	private int                 currentRuleIndex;
	/**
	 * configureTranslator has branches for values 0 to 4. applyDefaultDelimiters loads defaults
	 * only for 0, 1 and 2.
	 */
	private int                 componentType;
	/**
	 * Passed to the writer; resetState sets it back to 3.
	 */
	private int                 segmentSuffix;
	/**
	 * Bit 1 marks an open interchange, bit 2 an open functional group and bit 4 an open
	 * transaction set. The begin callbacks set the bits, the end callbacks clear them, and
	 * verifyComplete checks them after parsing.
	 */
	private int                 controlFlags;
	/**
	 * Becomes true once any delimiter property is set. It is cleared when the defaults are
	 * reloaded and by resetState. Only while it is true are delimiters forwarded to the scanner
	 * and writer formats, and only then do they take precedence over delimiters read from the
	 * input.
	 */
	private boolean             delimitersSet;
	private boolean             useSchemaId;
	/**
	 * Passed to the scanner's format in setStandard when that format is an X12XmlConverter.
	 */
	private boolean             preserveWhitespace;
	/**
	 * Given to the scanner in configureTranslator.
	 */
	private boolean             allowShortIsa;
	/**
	 * Set while translate, generateSchema or saveRenamingRules runs. checkNotBusy refuses to start
	 * any of them while it is true.
	 */
	private boolean             busy;
	/**
	 * Stays null when the constructor's argument is not an InterchangeSink, and then every notify
	 * and fire method here does nothing.
	 */
	private InterchangeSink     listener;
	private EdiScanner          scanner;
	private EdiWriter           ediWriter;
	/**
	 * Names of the open loops, outermost first. beginLoop pushes a name, endLoop pops one, and
	 * buildQualifiedName joins them into a path.
	 */
	private java.util.Vector    loopStack = new java.util.Vector();
	/**
	 * Parallel with renameTo: index i of both lists holds one rule. A lookup takes the first
	 * match, so a later duplicate from-name is never used.
	 */
	private java.util.Vector    renameFrom = new java.util.Vector();
	private java.util.Vector    renameTo = new java.util.Vector();
	/**
	 * SimpleTypeDef entries for length-restricted element types. They are collected while a schema
	 * is built and written once at its end.
	 */
	private java.util.Vector    complexTypes = new java.util.Vector();
	/**
	 * Names of element and composite types already defined in schemaBuffer, so that each
	 * definition is written only once per schema.
	 */
	private java.util.Vector    typeNames = new java.util.Vector();
	/**
	 * Top-level type definitions gathered while the transaction sets are written; they are
	 * appended after the transaction set types.
	 */
	private TextBuffer  schemaBuffer = new TextBuffer();
	/**
	 * When set, translate reads from this stream in preference to ediFileName and ediText. The
	 * parse methods never close it.
	 */
	private java.io.InputStream inputStream = null;
	/**
	 * Destination for fireOutput; when null, output goes to outputBuffer. translate sets it back
	 * to null after closing it, so a caller's stream must be set again before the next run if it
	 * was closed.
	 */
	private java.io.OutputStream outputStream = null;


	/**
	 * Connects the scanner so that it calls back into this object, then builds the writer. The
	 * defaults set here (closing streams, writing footers, ASCII input) are not changed by
	 * resetState, so they survive resetAll as well.
	 */
	public EdiTranslator(Object listener, Object parent)
	{
		super(parent);

		if (listener != null && listener instanceof InterchangeSink) {
			this.listener = (InterchangeSink) listener;
		}

		// The scanner and writer must exist before resetState runs, because resetState calls reset
		// on both.
		scanner = new EdiScanner(this);
		scanner.setListener(this);
		ediWriter = new EdiWriter(this, new Object());
		closeStreamAfterTranslate = true;
		includeFooters = true;
		encoding = "ASCII";
		namespace = "http://www.namespace.example";
		applyDefaultDelimiters();
		// resetState sets componentType to 0 without reloading the defaults. The defaults loaded just
		// above is already for type 0.
		resetState();
	}


	/**
	 * Puts every per-job setting back to its starting value and empties the rules, the loop path
	 * and the schema build state. Encoding, outputEncoding, includeFooters,
	 * closeStreamAfterTranslate, the namespace and the meta strings keep their values. The values
	 * inside delimiters also stay, but delimitersSet becomes false, so they are not forwarded
	 * again until a delimiter property is set.
	 */
	private void resetState()
	{
		overwrite = false;
		mode = 0;
		secondaryMode = 0;
		ediText = "";
		ediFileName = "";
		outputBuffer.clear();
		outputFileName = "";
		inputStream = null;
		outputStream = null;
		currentRuleIndex = -1;
		componentType = 0;
		segmentSuffix = 3;
		controlFlags = 0;
		delimitersSet = false;
		useSchemaId = false;
		preserveWhitespace = false;
		allowShortIsa = false;
		busy = false;
		renameFrom.clear();
		renameTo.clear();
		loopStack.clear();
		typeNames.clear();
		scanner.reset();
		ediWriter.reset();
		complexTypes.clear();
		schemaBuffer.clear();
	}


	public String getEdiText()
	{
		return this.ediText;
	}


	public void setEdiText(String ediText)
	{
		this.ediText = ediText;
	}


	public String getEdiFileName()
	{
		return ediFileName;
	}


	public void setEdiFileName(String ediFileName)
	{
		this.ediFileName = ediFileName;
	}


	/**
	 * Holds output only from translations that ran without an output stream.
	 */
	public String getOutputBuffer()
	{
		return outputBuffer.getText();
	}


	public void setOutputBuffer(String outputBuffer)
	{
		this.outputBuffer.setText(outputBuffer);
	}


	public String getOutputFileName()
	{
		return outputFileName;
	}


	public void setOutputFileName(String outputFileName)
	{
		this.outputFileName = outputFileName;
	}


	public String getEncoding()
	{
		return encoding;
	}


	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}


	public String getOutputEncoding()
	{
		return outputEncoding;
	}


	public void setOutputEncoding(String outputEncoding)
	{
		this.outputEncoding = outputEncoding;
	}


	public int getComponentType()
	{
		return componentType;
	}


	/**
	 * The defaults are reloaded only on a real change. Setting the same type keeps any delimiters the
	 * caller has set.
	 */
	public void setComponentType(int componentType)
	{
		if (this.componentType != componentType) {
			this.componentType = componentType;
			applyDefaultDelimiters();
		}
	}


	public int getMode()
	{
		return mode;
	}


	public void setMode(int value)
	{
		mode = value;
	}


	public int getSecondaryMode()
	{
		return secondaryMode;
	}


	public void setSecondaryMode(int value)
	{
		secondaryMode = value;
	}


	/**
	 * Counts renameFrom. renameTo always has the same size, because rules are only ever added,
	 * replaced or cleared in pairs.
	 */
	public int getRenamingRuleCount()
	{
		return renameFrom.size();
	}


	/**
	 * Clamps the stored index into the rule list and saves the clamped value back. With 3 rules, a
	 * stored 5 becomes 2 and a stored -1 becomes 0; with no rules the result is -1.
	 */
	public int getCurrentRuleIndex()
	{
		if (getRenamingRuleCount() == 0) {
			currentRuleIndex = -1;
		}
		else if (currentRuleIndex >= getRenamingRuleCount()) {
			currentRuleIndex = getRenamingRuleCount() - 1;
		}
		else if (currentRuleIndex < 0) {
			currentRuleIndex = 0;
		}

		return currentRuleIndex;
	}


	public void setCurrentRuleIndex(int currentRuleIndex)
	{
		this.currentRuleIndex = currentRuleIndex;
	}


	/**
	 * Rebuilds the rule text as from:to, so a rule added as A:B reads back as A:B.
	 */
	public String getCurrentRule()
	{
		if (getRenamingRuleCount() == 0) {
			return "";
		}

		int index = getCurrentRuleIndex();
		return (String)renameFrom.get(index) + ':' + renameTo.get(index);
	}


	/**
	 * Replaces both halves of the rule at the clamped current index. A rule with no colon gives
	 * two empty halves, splitRule returns false and nothing changes.
	 */
	public void setCurrentRule(String rule)
	{
		if (getRenamingRuleCount() == 0 || EdiUtil.isEmpty(rule)) {
			return; // no rules to set, or an empty rule was given
		}

		int index = getCurrentRuleIndex();
		String[] from = new String[1];
		String[] to = new String[1];

		if (splitRule(rule, from, to)) {
			renameFrom.setElementAt(from[0], index);
			renameTo.setElementAt(to[0], index);
		}
	}


	public boolean getOverwrite()
	{
		return overwrite;
	}


	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}


	public boolean getUseSchemaId()
	{
		return useSchemaId;
	}


    public void setUseSchemaId(boolean value)
	{
		useSchemaId = value;
	}


	/**
	 * Maps the standard to a component type: 0 to 1, 1 to 0, 3 to 2, 4 to 3 and 5 to 4. Standard 2
	 * and any other value leave the type as it is, so a call with 2 keeps the defaults and the
	 * delimiters the caller set.
	 */
	@Override
	public void setStandard(int standard)
	{
		int componentType = this.componentType;

		switch (standard) {
		case 0:
			componentType = 1;
			break;
		case 1:
			componentType = 0;
			break;
		case 3:
			componentType = 2;
			break;
		case 4:
			componentType = 3;
			break;
		case 5:
			componentType = 4;
			break;
		}
	
		// Called before the base class switches formats. If the type changes, applyDefaultDelimiters
		// reloads default delimiters and clears delimitersSet, so delimiters set earlier are not
		// passed to the new format.
		setComponentType(componentType);

		super.setStandard(standard);
		// The format read back after the base class switches receives the meta strings, the
		// caller's delimiters and the scanner link.
		EdiFormatBase format = getFormat();

		// Only a syntax level 2 format is an X12XmlConverter. The cast below depends on this check.
		if (format.getSyntaxLevel() == 2) {
			X12XmlConverter converter = (X12XmlConverter) format;
			converter.setInterchangeMetaXml(ixMetaXml);
			converter.setGroupMetaXml(gsMetaXml);
			converter.setTransactionMetaXml(txMetaXml);
			converter.setOutputMode(getUseXmlComments());
			converter.setPreserveWhitespace(preserveWhitespace);
		}

		// The caller's delimiters override the new format's own delimiters only if one was set
		// since the last reload of the defaults.
		if (delimitersSet) {
			format.setDelimiters(delimiters);
		}

		// The scanner reads with whichever format is current, so every change of standard has to
		// be passed on to it.
		scanner.setFormat(format);
	}


	public int getSegmentSuffix()
	{
		return segmentSuffix;
	}


	/**
	 * The value is stored as well, so that configureTranslator can pass it again after the writer
	 * is reset at the start of each translate.
	 */
	public void setSegmentSuffix(int value)
	{
		this.segmentSuffix = value;
		ediWriter.setSegmentSuffix(value);
	}


	/**
	 * Runs one translation. configureTranslator runs before busy is set, so its error 1105 does
	 * not leave the busy flag on. The input is taken in the order inputStream, ediFileName,
	 * ediText. Output goes to outputStream, to a file opened from outputFileName, or to
	 * outputBuffer. After parsing, verifyComplete throws if text or structures are still open.
	 */
	public void translate() throws EdiException
	{
		checkNotBusy();
		resetTranslator();
		configureTranslator();
		outputBuffer.clear();
		busy = true;

		// A stream opened here from outputFileName is always closed afterwards; a stream the
		// caller supplied is closed only when closeStreamAfterTranslate is true.
		boolean closeStream = closeStreamAfterTranslate;

		try {
			// throws an exception if the file cannot be created
			if (outputStream == null && !EdiUtil.isEmpty(outputFileName)) {
				closeStream = true;
				outputStream = openOutputStream(outputFileName);
			}

			if (inputStream != null) {
				parseInputStream(inputStream);
			}
			else if (!EdiUtil.isEmpty(ediFileName)) {
				parseFile(ediFileName);
			}
			else {
				parseString(ediText);
			}

			// Runs only when parsing finished without an exception; the finally block below runs
			// in both cases.
			verifyComplete();
		}
		finally {
			busy = false;

			// outputStream is set to null after closing, so the next run falls back to
			// outputBuffer unless a new stream is set.
			if (closeStream && outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				}
				catch (java.io.IOException e) { }
			}
		}
	}


	/**
	 * Writes an XML schema covering every transaction set in the loaded document to outFile,
	 * encoded as UTF-8. The file is opened first, so an existing file with overwrite off fails
	 * with 304 before any work is done. configureTranslator must run before buildSchema, because
	 * buildSchema reads the writer's format. With no transaction sets it throws 1005, and the file
	 * that was already created is closed while still empty.
	 */
	public void generateSchema(String outFile) throws EdiException
	{
		checkNotBusy();
		busy = true;
		java.io.OutputStream stream = null;

		try {
			stream = openOutputStream(outFile);
			resetTranslator();
			configureTranslator();
			java.util.Vector schemas = getDocument().getTransactionSets();

			if (schemas.size() == 0) {
				throw new EdiException(1005, "No schema.");
			}

			StringBuffer output = new StringBuffer();
			buildSchema(output, schemas);

			try {
				stream.write(StringSplitter.toUtf8Bytes(output.toString()));
				stream.flush();
			}
			catch (Exception e) {
				throw new EdiException(304,
					"Failed to write bytes to output stream (" +
					EdiException.describe(e) + ").");
			}
		}
		finally {
			busy = false;

			if (stream != null) {
				try {
					stream.close();
					stream = null;
				}
				catch (java.io.IOException e) { }
			}
		}
	}


	/**
	 * Does the same as resetState and also clears the three meta strings and restores the default
	 * namespace.
	 */
	public void resetAll()
	{
		ixMetaXml = "";
		gsMetaXml = "";
		txMetaXml = "";
		namespace = "http://www.namespace.example";
		resetState();
	}


	/**
	 * Appends the rule even when its from-name already exists; applyRenamingRule then uses the
	 * earlier rule. A rule of the form A: is kept, mapping A to an empty name, which makes the
	 * segment or element be dropped.
	 */
	public void addRenamingRule(String rule)
	{
		String[] from = new String[1];
		String[] to = new String[1];

		if (splitRule(rule, from, to)) {
			renameFrom.add(from[0]);
			renameTo.add(to[0]);
		}
	}


	@Override
	public void loadSchema(String file) throws EdiException
	{
		super.loadSchema(file);
		ediWriter.loadSchema(file);
	}


	@Override
	public void setDocument(EdiDocument document)
	{
		super.setDocument(document);
		ediWriter.setDocument(document);
	}


	/**
	 * Replaces all rules with those read from file, or from renamingRulesData when file is empty
	 * and that text is not. The existing rules are cleared before reading, and any failure is
	 * rethrown as error 305.
	 */
	public void loadRenamingRules(String file)
	{
		renameFrom.clear();
		renameTo.clear();

		int front = 0;
		int back = 0;

		java.io.InputStream stream = null;

		try {
			byte[] buffer = new byte[0];

			// A non-empty file name is always read from disk. An empty one falls back to the
			// stored text unless that text is also empty, in which case the empty name is opened
			// as a file and the open fails.
			if (!EdiUtil.isEmpty(file) || renamingRulesData.length() <= 0) {
				stream = new java.io.FileInputStream(file);
				buffer = new byte[stream.available()];
				stream.read(buffer, 0, buffer.length);
			}
			else {
				buffer = StringSplitter.toBytes(renamingRulesData);
			}

			// Splits the bytes on CR or LF. Each run of other bytes becomes one rule and empty
			// lines are skipped, so A:B followed by CRLF, CRLF and C:D gives two rules.
			while (back < buffer.length) {
				if (buffer[back] == '\r' || buffer[back] == '\n') {
					if (back-front > 0) {
						addRenamingRule(StringSplitter.decode(buffer, front,
							back-front));
						front = ++back;
					}
					else {
						front = ++back;
					}
				}
				else {
					back++;
				}
			}

			// Adds the last line when the data does not end with a newline.
			if (back-front > 0) {
				addRenamingRule(StringSplitter.decode(buffer, front, back-front));
			}
		}
		catch (java.lang.Exception e) {
			throw new EdiException(305,
				"Failed to read renaming rules (" + EdiException.describe(e) + ").");
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				}
				catch (java.io.IOException e) { }
			}
		}
	}


	/**
	 * Writes every rule as from:to followed by CRLF. With an empty file name the text goes to
	 * memory and is stored in renamingRulesData; if at least one rule exists, loadRenamingRules
	 * with an empty name reads it back.
	 */
	public void saveRenamingRules(String file) throws EdiException
	{
		checkNotBusy();
		busy = true;
		java.io.OutputStream stream = null;

		try {
			if (EdiUtil.isEmpty(file)) {
				stream = new java.io.ByteArrayOutputStream();
			}
			else {
				stream = openOutputStream(file);
			}
		}
		catch (Exception e) {
			// Opening failed. busy is cleared here because the finally block further down belongs
			// only to the second try.
			busy = false;

			if (stream != null) {
				try {
					stream.close();
					stream = null;
				}
				catch (java.io.IOException ei) { }
			}

			throw new EdiException(e);
		}

		try {
			int length = renameFrom.size();

			for (int i = 0; i < length; i++) {
				String from = (String) renameFrom.get(i);
				String to = (String) renameTo.get(i);
				stream.write(StringSplitter.toBytes(
					from + ':' + to + "\r\n"));
				stream.flush();
			}
		}
		catch (Exception e) {
			throw new EdiException(304,
				"Failed to save renaming rules (" + EdiException.describe(e) + ").");
		}
		finally {
			busy = false;

			// Runs even when writing failed, so the stored text then holds only the rules written
			// up to that point.
			if (EdiUtil.isEmpty(file)) {
				byte[] buffer = ((java.io.ByteArrayOutputStream) stream).toByteArray();
				renamingRulesData = StringSplitter.fromBytes(buffer);
			}

			if (stream != null) {
				try {
					stream.close();
					stream = null;
				}
				catch (java.io.IOException e) { }
			}
		}
	}


	/**
	 * Takes precedence over ediFileName and ediText in translate.
	 */
	public void setInputStream(java.io.InputStream stream)
	{
		this.inputStream = stream;
	}


	public void setOutputStream(java.io.OutputStream stream)
	{
		this.outputStream = stream;
	}


	/**
	 * Keeps the writer's document in step with the one the base class has just loaded, the same
	 * way setDocument does.
	 */
	@Override
	public void loadStream(java.io.InputStream stream) throws EdiException
	{
		super.loadStream(stream);
		ediWriter.setDocument(getDocument());
	}


	/**
	 * Handles this class's named properties for both get and set. A handled get returns its value
	 * as text and a handled set returns an empty string. Names not matched here go to the base
	 * class, and a few names go to the writer or to both the writer and the base class.
	 */
	@Override
	protected String processProperty(PropertyAccess property) throws EdiException
	{
		// This check stands apart from the chain below. After an Encoding set, execution
		// continues, matches none of the later names, and so also reaches the base class through
		// the final else.
		if (property.isNamed("Encoding")) {
			if (property.isGet()) {
				return this.getEncoding();
			}
			else {
				this.setEncoding(property.getValue());
			}
		}

		if (property.isNamed("OutputEncoding")) {
			if (property.isGet()) {
				return this.getOutputEncoding();
			}
			else {
				this.setOutputEncoding(property.getValue());
			}
		}
		else if (property.isNamed("CrossFieldValidationEnabled")) {
			// The scanner and writer flags are set together; configureTranslator later copies the
			// writer's flag to the scanner once more.
			if (property.isGet()) {
				return "" + scanner.isCrossFieldValidation();
			}
			else {
				scanner.setCrossFieldValidation(property.getBoolean());
				ediWriter.setCrossFieldValidation(property.getBoolean());
			}
		}
		else if (property.isNamed("RenamingRulesData")) {
			if (property.isGet()) {
				return this.renamingRulesData;
			}
			else {
				this.renamingRulesData = property.getValue();
			}
		}
		else if (property.isNamed("CloseStreamAfterTranslate")) {
			if (property.isGet()) {
				return "" + this.closeStreamAfterTranslate;
			}
			else {
				this.closeStreamAfterTranslate = property.getBoolean();
			}
		}
		else if (property.isNamed("ComponentType")) {
			if (property.isGet()) {
				return "" + this.getComponentType();
			}
			else {
				this.setComponentType(property.getInt());
			}
		}
		else if (property.isNamed("IXMetaXML")) {
			if (property.isGet()) {
				return this.ixMetaXml;
			}
			else {
				this.ixMetaXml = property.getValue();
			}
		}
		else if (property.isNamed("GSMetaXML")) {
			if (property.isGet()) {
				return this.gsMetaXml;
			}
			else {
				this.gsMetaXml = property.getValue();
			}
		}
		else if (property.isNamed("TXMetaXML")) {
			if (property.isGet()) {
				return this.txMetaXml;
			}
			else {
				this.txMetaXml = property.getValue();
			}
		}
		else if (property.isNamed("XsdLoopIdentifier")
			|| property.isNamed("XsdRootElement")
			|| property.isNamed("SchemaDictionaryFile")
			|| property.isNamed("UseXMLComments"))
		{
			// The writer is told as well, but only the base class's result is returned.
			ediWriter.processProperty(property);
			return super.processProperty(property);
		}
		else if (property.isNamed("IncludeFooters")) {
			if (property.isGet()) {
				return "" + includeFooters;
			}
			else {
				includeFooters = property.getBoolean();
			}
		}
		else if (property.isNamed("AllowShortISA")) {
			if (property.isGet()) {
				return "" + allowShortIsa;
			}
			else {
				allowShortIsa = property.getBoolean();
			}
		}
		else if (property.isNamed("AllowTrailingSeparator")) {
			if (property.isGet()) {
				return "" + scanner.isAllowTrailingSeparator();
			}
			else {
				scanner.setAllowTrailingSeparator(property.getBoolean());
			}
		}
		else if (property.isGet() && property.isNamed("EDIStandardVersion")) {
			// This property is read-only here; a set of this name falls through to the base class.
			return getStandardVersion();
		}
		else if (property.isNamed("ElementDelimiter")) {
			// Setting any delimiter marks delimitersSet. After that, setStandard and
			// configureTranslator push the whole delimiters object, including values still at
			// their defaults.
			if (property.isGet()) {
				return "" + delimiters.getElementSeparator();
			}
			else {
				delimiters.setElementSeparator(getCharProperty(property));
				delimitersSet = true;
			}
		}
		else if (property.isNamed("SegmentDelimiter")) {
			if (property.isGet()) {
				return "" + delimiters.getSegmentTerminator();
			}
			else {
				delimiters.setSegmentTerminator(readChar(property, true));
				delimitersSet = true;
			}
		}
		else if (property.isNamed("ComponentDelimiter")) {
			if (property.isGet()) {
				return "" + delimiters.getComponentSeparator();
			}
			else {
				delimiters.setComponentSeparator(getCharProperty(property));
				delimitersSet = true;
			}
		}
		else if (property.isNamed("ReleaseChar")) {
			if (property.isGet()) {
				return "" + delimiters.getReleaseCharacter();
			}
			else {
				delimiters.setReleaseCharacter(getCharProperty(property));
				delimitersSet = true;
			}
		}
		else if (property.isNamed("RepetitionChar")) {
			if (property.isGet()) {
				return "" + delimiters.getRepetitionSeparator();
			}
			else {
				delimiters.setRepetitionSeparator(readChar(property, true));
				delimitersSet = true;
			}
		}
		else if (property.isNamed("IncludeUNA")
			|| property.isNamed("IncludeEmptyElements")
			|| property.isNamed("ExpandQualifierValues"))
		{
			// These properties belong to the writer only; its result is returned unchanged.
			return ediWriter.processProperty(property);
		}
		else if (property.isNamed("Namespace")) {
			if (property.isGet()) {
				return namespace;
			}
			else {
				namespace = property.getValue();
			}
		}
		else if (property.isNamed("UseSchemaId")) {
			if (property.isGet()) {
				return "" + useSchemaId;
			}
			else {
				useSchemaId = property.getBoolean();
			}
		}
		else if (property.isNamed("PreserveWhitespace")) {
			if (property.isGet()) {
				return "" + preserveWhitespace;
			}
			else {
				preserveWhitespace = property.getBoolean();
			}
		}
		else {
			return super.processProperty(property);
		}

		return "";
	}


	/**
	 * Splits the rule at its first colon into the two one-slot arrays. N1:Name gives N1 and Name,
	 * a:b:c gives a and b:c, and a rule with no colon gives two empty halves and false. The result
	 * is true when either half is non-empty, so :X and X: are both accepted.
	 */
	private boolean splitRule(String rule, String[] from, String[] to)
	{
		int i = rule.indexOf(":");

		if (i >= 0) {
			from[0] = rule.substring(0, i);
			to[0] = rule.substring(i + 1);
		}
		else {
			from[0] = "";
			to[0] = "";
		}

		return from[0].length() > 0 || to[0].length() > 0;
	}


	/**
	 * Loads defaults for types 0, 1 and 2 from new format objects into delimiters; for other types
	 * the current values stay. It always clears delimitersSet, so delimiters the caller set
	 * earlier stop being forwarded.
	 */
	private void applyDefaultDelimiters()
	{
		delimitersSet = false;

		if (this.componentType == 0) {
			new EdifactFormat().setDefaultDelimiters(delimiters);
		}
		else if (this.componentType == 1) {
			new X12Format().setDefaultDelimiters(delimiters);
		}
		else if (this.componentType == 2) {
			new TradacomsFormat().setDefaultDelimiters(delimiters);
		}
	}


	private int parseTrailerCount(Segment segment)
	{
		if (segment.getElementCount() <= 0) {
			return 0;
		}

		String text = segment.getElement(0).getRawValue();

		try {
			return EdiUtil.parseInt(text);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}


	/**
	 * Treats null as length 0. Callers test for non-null first, so only an empty name counts as
	 * dropped.
	 */
	private int lengthOf(String s)
	{
		return s == null ? 0 : s.length();
	}


	private void checkNotBusy() throws EdiException
	{
		if (busy) {
			throw new EdiException(1100, "Component is busy.");
		}
	}


	/**
	 * Feeds the text through the same scanner calls as the stream readers, one character at a
	 * time, between beginParse and endParse.
	 */
	private void parseString(String text) throws EdiException
	{
		scanner.beginParse();

		// simulated streaming
		for (int i = 0; i < text.length(); i++) {
			scanner.processChar(text.charAt(i));
		}

		scanner.endParse();
	}


	/**
	 * Decodes the caller's stream with encoding in blocks of 10000 characters and calls
	 * processEvents(0) after each block. The stream is not closed here. An unknown encoding name
	 * and read errors both become error 303.
	 */
	private void parseInputStream(java.io.InputStream stream) throws EdiException
	{
		InputStreamReader reader = null;

		try {
			reader = new InputStreamReader(stream, encoding);
			char[] block = new char[10000];
			int read = 0;

			scanner.beginParse();
			while ((read = reader.read(block, 0, block.length)) > 0) {
				for (int i = 0; i < read; i++) {
					scanner.processChar(block[i]);
				}

				processEvents(0);
			}

			scanner.endParse();
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new EdiException(e, 303, EdiException.describe(e));
		}
		catch (java.io.IOException e) {
			throw new EdiException(e, 303, EdiException.describe(e));
		}
	}


	/**
	 * Works like parseInputStream, but opens the file itself through MapUtils.openReader and does
	 * not call processEvents between blocks.
	 */
	private void parseFile(String file) throws EdiException
    {
        java.io.BufferedReader reader = null;
        java.io.InputStream in = null;

		try {
			in = new java.io.FileInputStream(file);
			reader = MapUtils.openReader(in, encoding);
			char[] block = new char[10000];
			int read = 0;

			scanner.beginParse();
			while ((read = reader.read(block, 0, block.length)) > 0) {
				for (int i = 0; i < read; i++) {
					scanner.processChar(block[i]);
				}
			}

			scanner.endParse();
		}
		catch (java.io.IOException e) {
			throw new EdiException(e, 303,
				"Could not parse EDI file: " + EdiException.describe(e));
		}
		finally {
			// Closes the reader when one was made; otherwise closes the raw stream, so a failed
			// reader setup does not leave the file open.
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				}
				catch (java.io.IOException e) { }
			}
			else if (in != null) {
				try {
					in.close();
				}
				catch (java.io.IOException e) { }
			}
		}
	}


	/**
	 * Checks from the innermost level outwards: leftover unparsed text, then an open transaction
	 * set, group and interchange. With flags 0x07 after a truncated file, the error thrown is the
	 * one for the open transaction set.
	 */
	private void verifyComplete() throws EdiException
	{
		if (scanner.getPendingText().trim().length() > 0) {
			throw new EdiException(1014,
				"Document contains incomplete segments.");
		}

		if ((controlFlags & 4) != 0) {
			throw new EdiException(1015,
				"Document contains an open transaction set.");
		}

		if ((controlFlags & 2) != 0) {
			throw new EdiException(1015,
				"Document contains an open functional group.");
		}

		if ((controlFlags & 1) != 0) {
			throw new EdiException(1015,
				"Document contains an open interchange.");
		}
	}


	/**
	 * Sets up both sides for one run from mode and componentType. Mode 0 puts the component type's
	 * standard on the scanner through setStandard and standard 2 on the writer. The writer's
	 * format is then cast to X12XmlConverter and given a dialect number and the namespace. Mode 1
	 * swaps the two. For example, componentType 2 in mode 0 calls setStandard(3), which maps back
	 * to type 2, so no reload happens and delimiters the caller set are kept.
	 */
	private void configureTranslator()
	{
		// Output bytes use outputEncoding when it is given, otherwise the input encoding.
		ediWriter.setEncoding(outputEncoding.length() > 0 ?
			getOutputEncoding() : getEncoding());
		ediWriter.setCheckIsaQualifiers(isCheckIsaQualifiers());

		if (mode == 2 || secondaryMode == 2) 
        {
			throw new EdiException(1105,
				"JSON support is not yet implemented.");
		}
		else {
			if (componentType == 0) {
				if (mode == 0) {
					setStandard(1);
					ediWriter.setStandard(2);

					X12XmlConverter converter = (X12XmlConverter)
						ediWriter.getFormat();
					converter.selectDialect(1);
					converter.setUrl(namespace);
				}
				else if (mode == 1) {
					setStandard(2);
					ediWriter.setStandard(1);
				}
			}
			else if (componentType == 1) {
				if (mode == 0) {
					setStandard(0);
					ediWriter.setStandard(2);

					X12XmlConverter converter = (X12XmlConverter)
						ediWriter.getFormat();
					converter.selectDialect(0);
					converter.setUrl(namespace);
				}
				else if (mode == 1) {
					setStandard(2);
					ediWriter.setStandard(0);
				}
			}
			else if (componentType == 2) {
				if (mode == 0) {
					setStandard(3);
					ediWriter.setStandard(2);

					X12XmlConverter converter = (X12XmlConverter)
						ediWriter.getFormat();
					converter.selectDialect(3);
					converter.setUrl(namespace);
				}
				else if (mode == 1) {
					setStandard(2);
					ediWriter.setStandard(3);
				}
			}
			else if (componentType == 3) {
				if (mode == 0) {
					setStandard(4);
					ediWriter.setStandard(2);

					X12XmlConverter converter = (X12XmlConverter)
						ediWriter.getFormat();
					converter.selectDialect(4);
					converter.setUrl(namespace);
				}
				else if (mode == 1) {
					setStandard(2);
					// For types 3 and 4 in mode 1, the dialect is also set on the scanner's
					// format, which is standard 2 in this direction.
					ediWriter.setStandard(4);
					((X12XmlConverter) getFormat()).selectDialect(4);
				}
			}
			else if (componentType == 4) {
				if (mode == 0) {
					setStandard(5);
					ediWriter.setStandard(2);

					X12XmlConverter converter = (X12XmlConverter)
						ediWriter.getFormat();
					converter.selectDialect(5);
					converter.setUrl(namespace);
				}
				else if (mode == 1) {
					setStandard(2);
					ediWriter.setStandard(5);
					((X12XmlConverter) getFormat()).selectDialect(5);
				}
			}
		}

		// Delimiters go to the writer only when the caller has set at least one since the last
		// reload of the defaults.
		if (delimitersSet) {
			ediWriter.setFormatSettings(delimiters);
		}

		// Reapplied on every run, after the writer was reset in resetTranslator.
		ediWriter.setSegmentSuffix(segmentSuffix);
		ediWriter.setUseSchemaId(useSchemaId);
		ediWriter.setSuppressBuffer(true);
		// The scanner validates the input; the writer does not check its copy again, so each
		// warning comes once, with the input's segment number.
		ediWriter.setStrictness(0);
		// The strictness comes from the base class setting and is applied to the scanner only.
		scanner.setValidationLevel(getStrictness());
		scanner.setAllowShortIsa(allowShortIsa);
		scanner.setCrossFieldValidation(ediWriter.isCrossFieldValidation());
	}


	/**
	 * Clears the parse state of one run: the scanner, the writer, the open-structure flags and the
	 * loop path. Rules, settings and delimiters stay as they are.
	 */
	private void resetTranslator()
	{
		scanner.reset();
		ediWriter.reset();
		busy = false;
		controlFlags = 0;
		loopStack.clear();
	}


	/**
	 * Maps a name through the first rule whose from-half equals it, and only in mode 0. Otherwise,
	 * or when nothing matches, the name is returned unchanged. A rule N1: returns an empty string,
	 * which callers treat as a request to drop the segment or element.
	 */
	private String applyRenamingRule(String name)
	{
		if (mode == 0) {
			int length = renameFrom.size();

			for (int i = 0; i < length; i++) {
				if (name.equals(renameFrom.get(i))) {
					return (String) renameTo.get(i);
				}
			}
		}

		return name;
	}


	/**
	 * With loops L1 and L2 open, N1 becomes L1/L2/N1; outside any loop the name is returned as it
	 * is.
	 */
	private String buildQualifiedName(String name)
	{
		int depth = loopStack.size();

		if (depth == 0) {
			return name;
		}

		String qualified = "";

		for (int i = 0; i < depth; i++) {
			qualified += loopStack.get(i) + "/";
		}

		qualified += name;
		return qualified;
	}


	/**
	 * Refuses an empty name with error 1000 and, unless overwrite is on, an existing file with
	 * error 304. Any error while creating the file also becomes 304.
	 */
	private java.io.OutputStream openOutputStream(String file) throws EdiException
	{
		if (EdiUtil.isEmpty(file)) {
			throw new EdiException(1000, "The file name can not be empty.");
		}
		else if (!overwrite && EdiUtil.fileExists(file)) {
			throw new EdiException(304,
				"File exists and overwrite is set to false.");
		}

		java.io.OutputStream stream = null;

		try {
			stream = new java.io.FileOutputStream(file);
		}
		catch (Exception e) {
			throw new EdiException(304,
				"Failed to create output stream for the file '" + file + "'.");
		}

		return stream;
	}


	private void handleInterchangeStart(Segment segment)
	{
		EdiFormatBase ediWriterFormat = ediWriter.getFormat();

		// When the input carried its delimiters (a UNA, or an X12 ISA) and the writer is set to
		// include them, the delimiters read from the input are copied to the writer, unless the
		// caller set delimiters, which then take precedence.
		if ((scanner.isUnaRead() || getFormat().getSyntaxLevel() == 0) && ediWriter.getIncludeUNA()) {
			ediWriter.setIncludeUNA(true);

			if (!delimitersSet) {
				EdiFormatBase format = this.getFormat();
				ediWriterFormat.setDelimiters(format.getDelimiters());
			}
		}

		ediWriter.startInterchange("");

		// The header's elements are copied only when the writer's format has an interchange
		// header.
		if (ediWriterFormat.hasInterchangeHeader()) {
			processComponents(segment);
		}
	}


	private void handleInterchangeEnd(Segment segment)
	{
		// Clears the scanner's UNA mark so that the next interchange's delimiters are judged on
		// their own.
		if (scanner.isUnaRead()) {
			scanner.setUnaRead(false);
		}

		EdiFormatBase format = this.getFormat();
		EdiFormatBase nested = format.getNestedStandard();

		if (nested == null) {
			nested = format;
		}

		// Reads as (trailer present and footers on and mode 0) or a control-number match, because
		// && binds tighter than ||. The trailer is therefore copied whenever the nested format, or
		// the scanner's format when there is none, reports a control number, even with footers
		// off.
		if (format.hasInterchangeTrailer() && includeFooters && mode == 0
			|| nested.hasControlNumber(segment))
		{
			writeSegment(segment, true);
		}

		ediWriter.endInterchange();
		ediWriter.setHeaderWritten(false);
	}


	private void handleGroupStart(Segment segment)
	{
		// Group headers are always copied, unlike interchange and message headers, which depend on
		// the writer's format.
		ediWriter.startGroup();
		processComponents(segment);
	}


	private void handleGroupEnd(Segment segment)
	{
		EdiFormatBase format = this.getFormat();
		EdiFormatBase nested = format.getNestedStandard();

		if (nested == null) {
			nested = format;
		}

		// Same rule as for the interchange trailer, but without checking whether the format has a
		// trailer.
		if (includeFooters && mode == 0
			|| nested.hasControlNumber(segment))
		{
			writeSegment(segment, true);
		}

		ediWriter.endGroup();
	}


	private void handleTransactionStart(Segment segment)
	{
		EdiFormatBase ediFormat = this.getFormat();
		EdiFormatBase writerFormat = ediWriter.getFormat();

		// The writer takes the scanner format's version before the transaction starts.
		String code = ediFormat.getTransactionCode(segment);
		String version = ediFormat.getVersion();
		writerFormat.setVersion(version);
		ediWriter.startTransaction(code);

		if (writerFormat.hasMessageHeader()) {
			processComponents(segment);
		}
	}


	private void handleTransactionEnd(Segment segment)
	{
		// Unlike the group and interchange trailers, there is no control-number case here: in mode
		// 1, or with footers off, the message trailer is never copied.
		if (getFormat().hasMessageTrailer() && includeFooters
			&& mode == 0)
		{
			writeSegment(segment, true);
		}

		ediWriter.endTransaction();
	}


	private void startWriterLoop(String name)
	{
		ediWriter.startLoop(name);
	}


	private void endWriterLoop()
	{
		ediWriter.endLoop();
	}


	private void handleSegment(Segment segment)
	{
		writeSegment(segment, false);
	}


	/**
	 * Writes one segment through the writer: its name, then its elements, then endElement to close
	 * it. The trailer handlers pass true for writeMeta.
	 */
	private void writeSegment(Segment segment, boolean writeMeta)
	{
		String segmentName = applyRenamingRule(segment.getSegmentId());

		// A segment whose name gives 0 from lengthOf is dropped together with all of its
		// elements.
		if (segmentName != null && lengthOf(segmentName) == 0) {
			return;
		}

		// In mode 0 the path is built from the segment's own name. The renamed name and the
		// original name are passed along only when they differ.
		if (mode == 0) {
			String name = buildQualifiedName(segment.getSegmentId());

			if (EdiUtil.isEqualOrBothNull(segmentName, segment.getSegmentId())) {
				ediWriter.addSegment(name, null, null, writeMeta);
			}
			else {
				ediWriter.addSegment(name, segmentName, segment.getSegmentId(), writeMeta);
			}
		}
		else {
			// Outside mode 0 no rule applies, so segmentName here equals the segment id.
			String name = buildQualifiedName(segmentName);
			ediWriter.addSegment(name, null, null, writeMeta);
		}

		processComponents(segment);
		ediWriter.endElement();
	}


	/**
	 * An exception from any element stops the remaining elements of this segment and reaches the
	 * caller.
	 */
	private void processComponents(Segment segment)
	{
		int len = segment.getElementCount();

		for (int i = 0; i < len; i++) {
			RepeatingElement element = segment.getElement(i);
			// The rule is looked up by the element's value, and the result is the name copyElement
			// receives. An empty result skips the element.
			String name = applyRenamingRule(element.getValue());

			if (name != null && lengthOf(name) == 0) {
				continue;
			}

			ediWriter.copyElement(element, name);
		}
	}


	/**
	 * Builds the schema text in this order: an Interchange element whose Meta holds the ISA fields
	 * (componentType 1) or the UNB fields (any other type), a functionalgroup type with the GS or
	 * UNG fields, the transactionset types, and then the shared definitions from schemaBuffer and
	 * complexTypes. Those three collections are cleared first, so each build stands on its own.
	 */
	private void buildSchema(StringBuffer result, java.util.Vector transactions)
	{
		boolean isX12 = componentType == 1;
		final String indent = "  ";
		typeNames.clear();
		schemaBuffer.clear();
		complexTypes.clear();

		// xml-qualified schema
		result.append(
			"<?xml version=\"1.0\"?>\r\n" +
			"<xs:schema attributeFormDefault=\"unqualified\" \r\n" +
			"  elementFormDefault=\"qualified\"\r\n" +
			"  xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\r\n" +
			"  targetNamespace=\"" + namespace + "\"\r\n" +
			"  xmlns=\"" + namespace +"\">\r\n");

		// interchange type
		result.append(
			"  <xs:element name=\"Interchange\">\r\n" +
			"    <xs:complexType>\r\n" +
			"      <xs:sequence>\r\n" +
			"        <xs:element name=\"Meta\">\r\n" +
			"          <xs:complexType>\r\n" +
			"            <xs:sequence>\r\n");

		// interchange header
		final String curIndent = indent + indent + indent + indent + indent + indent + indent;
		SegmentDef ixHeader = (isX12 ?
			new X12Format().getSegmentSchema("ISA") :
			new EdifactFormat().getSegmentSchema("UNB"));

		for (int i = 0; i < ixHeader.getFieldCount(); i++) {
			SchemaComponent ixCurrentElement = ixHeader.getField(i);
	
			// Kind 1 is written as a simple element and kind 2 as a composite; other kinds are
			// left out.
			if (ixCurrentElement.getKind() == 1) {
				appendElement(result, curIndent, (SimpleDataType)ixCurrentElement, null);
			}
			else if (ixCurrentElement.getKind() == 2) {
				appendComposite(result, curIndent, (CompositeElement)ixCurrentElement, null);
			}
		}

		// interchange sub-elements
		result.append(
			"            </xs:sequence>\r\n" +
			"          </xs:complexType>\r\n" +
			"        </xs:element>\r\n" +
			"        <xs:choice>\r\n" +
			"          <xs:element name=\"FunctionalGroup\" type=\"functionalgroup\" minOccurs=\"0\" maxOccurs =\"unbounded\"></xs:element>\r\n" +
			"          <xs:element name=\"TransactionSet\" type=\"transactionset\" minOccurs=\"0\" maxOccurs =\"unbounded\"></xs:element>\r\n" +
			"        </xs:choice>\r\n");

		// interchange footer
		EdiFormatBase ixWriterFormat = ediWriter.getFormat();
	
		// In mode 0 the writer's format is cast to X12XmlConverter and its nested standard
		// supplies the trailers; otherwise the writer's own format does. A null nested standard
		// means no trailers are written.
		if (mode == 0) {
			ixWriterFormat = ((X12XmlConverter)ixWriterFormat).getNestedStandard();
		}

		if (ixWriterFormat != null) {
			SegmentDef ixFooter = ixWriterFormat.getSegmentSchema(ixWriterFormat.getInterchangeTrailerTag());

			if (ixFooter != null) {
				final String curIndent2 = indent + indent + indent + indent;
				// The trailer is made optional and single in the schema by changing the definition
				// object that was returned.
				ixFooter.setMinOccurs(0);
				ixFooter.setMaxOccurs(1);
				appendSegment(result, curIndent2, ixFooter);
			}
		}

		// end interchange object
		result.append(
			"      </xs:sequence> \r\n" +
			"      <xs:attribute name=\"Delimiters\" type=\"xs:string\"/>\r\n" +
			"    </xs:complexType>\r\n" +
			"  </xs:element>\r\n");

		// functional group type
		result.append(
			"  <xs:complexType name=\"functionalgroup\">\r\n" +
			"    <xs:sequence>\r\n" +
			"      <xs:element name=\"Meta\">\r\n" +
			"        <xs:complexType>\r\n" +
			"          <xs:sequence>\r\n");

		// functional group header
		final String curIndent3 = indent + indent + indent + indent + indent + indent;
		SegmentDef fgHeader = (isX12 ?
			new X12Format().getSegmentSchema("GS") :
			new EdifactFormat().getSegmentSchema("UNG"));

		for (int i = 0; i < fgHeader.getFieldCount(); i++) {
			SchemaComponent fgCurrentElement = fgHeader.getField(i);
	
			if (fgCurrentElement.getKind() == 1) {
				appendElement(result, curIndent3, (SimpleDataType)fgCurrentElement, null);
			}
			else if (fgCurrentElement.getKind() == 2) {
				appendComposite(result, curIndent3, (CompositeElement)fgCurrentElement, null);
			}
		}

		// functional group sub-elements
		result.append(
			"          </xs:sequence>\r\n" +
			"        </xs:complexType>\r\n" +
			"      </xs:element>\r\n" +
			"      <xs:element name=\"TransactionSet\" type=\"transactionset\" minOccurs=\"0\" maxOccurs =\"unbounded\"></xs:element>\r\n");

		// functional group footer
		if (ixWriterFormat != null) {
			SegmentDef fgFooter = ixWriterFormat.getSegmentSchema(ixWriterFormat.getGroupTrailerTag());
	
			if (fgFooter != null) {
				final String curIndent4 = indent + indent + indent;
				fgFooter.setMinOccurs(0);
				fgFooter.setMaxOccurs(1);
				appendSegment(result, curIndent4, fgFooter);
			}
		}

		// end functional group object
		result.append(
			"    </xs:sequence>\r\n" +
			"  </xs:complexType>\r\n");

		// append all transaction sets and write the output buffer
		appendTransactionSet(result, indent, transactions);
		// Element and composite types gathered while the transaction sets were written come after
		// them.
		result.append(schemaBuffer.getText());

		// add schema-level user defined datatypes
		for (int i = 0; i < complexTypes.size(); i++) {
			SimpleTypeDef sc = (SimpleTypeDef)complexTypes.get(i);
			sc.writeTo(result, indent);
		}

		result.append("</xs:schema>");
	}

/**
 * Defines the transactionset type as a choice when there are several sets, or as a sequence
 * holding the single one, then writes one type per set. A set tagged ABC becomes element ABC of
 * type ABC-Type.
 */
private void appendTransactionSet(
    StringBuffer result,
    String parentIndent,
    java.util.Vector transSets)
{
    String indent = parentIndent;
    String curTrans = null;
    String curTransType = null;
    java.util.Vector transTypeList = new java.util.Vector();

    result.append(indent + "<xs:complexType name=\"transactionset\">\r\n");

    if (transSets.size() > 1)
        result.append(indent + "  <xs:choice>\r\n");
    else
        result.append(indent + "  <xs:sequence>\r\n");

    // element list
    for (int i = 0; i < transSets.size(); i++)
    {
        curTrans = X12XmlConverter.transactionTagOf((TransactionSet)transSets.get(i));
        curTransType = curTrans + "-Type";
        result.append(indent + "    <xs:element name=\"" + curTrans + "\" type=\"" + curTransType + "\"/>\r\n");
        transTypeList.add(curTransType);
    }

    if (transSets.size() > 1)
        result.append(indent + "  </xs:choice>\r\n");
    else
        result.append(indent + "  </xs:sequence>\r\n");

    result.append(indent + "</xs:complexType>\r\n");

    // build transaction type definitions
    for (int i = 0; i < transSets.size(); i++)
    {
        appendTransactionType(result, indent, (TransactionSet)transSets.get(i), (String)transTypeList.get(i));
    }
}

/**
 * Child 0 of the set is cast to SegmentDef, and its fields form the Meta element. Children from
 * index 1 on are loops (type 2) or segments (type 1); other types are left out.
 */
private void appendTransactionType(
    StringBuffer result, 
    String parentIndent, 
    TransactionSet trans,
    String typeName)
{
	final String indent = parentIndent;
	result.append(indent + "<xs:complexType name=\"" + typeName + "\">\r\n");
	result.append(indent + "  <xs:sequence>\r\n");
	
	// write the meta segment
    result.append(indent + "    <xs:element name=\"" + "Meta" + "\" minOccurs=\"1\" maxOccurs=\"1\">\r\n");
    result.append(indent + "      <xs:complexType>\r\n");
    result.append(indent + "        <xs:sequence>\r\n");
    final String metaIndent = indent + "          ";
    SegmentDef metaNode = (SegmentDef)trans.getChild(0);

    for (int i = 0; i < metaNode.getFieldCount(); i++)
    {
        SchemaComponent cur = metaNode.getField(i);

        if (cur.getKind() == 1)
            appendElement(result, metaIndent, (SimpleDataType)cur, null);
        else if (cur.getKind() == 2)
            appendComposite(result, metaIndent, (CompositeElement)cur, null);
    }

    result.append(indent + "        </xs:sequence>\r\n");
    result.append(indent + "      </xs:complexType>\r\n");
    result.append(indent + "    </xs:element>\r\n");

    // recursively write the contents of the transaction set
    final String nestedIndent = indent + "    ";

    for (int i = 1; i < trans.getChildCount(); i++)
    {
        ContainerNode cur = trans.getChild(i);

        if (cur.getType() == 2)
            appendLoop(result, nestedIndent, (LoopNode)cur);
        else if (cur.getType() == 1)
            appendSegment(result, nestedIndent, (SegmentDef)cur);
    }

    result.append(indent + "  </xs:sequence>\r\n");

	// write instance type attribute
    result.append(indent + "  <xs:attribute name=\"" + "type" + "\" type=\"xs:string\" fixed=\"" + "TransactionSet" + "\"/>\r\n");

	result.append(indent + "</xs:complexType>\r\n");
}

/**
 * Recurses through nested loops. A skipped loop, together with everything inside it, is left out
 * of the schema.
 */
private void appendLoop(StringBuffer result, String parentIndent, LoopNode currentLoop)
{
    if (currentLoop.isSkipped()) return;

    result.append(parentIndent + "<xs:element name=\"" + currentLoop.getName() + "\" minOccurs=\"" + currentLoop.getMinOccurs() +
        "\" maxOccurs=\"" + getMaxOccurs(currentLoop) + "\">\r\n");
    result.append(parentIndent + "  <xs:complexType>\r\n");
    result.append(parentIndent + "    <xs:sequence>\r\n");

    final String curIndent = parentIndent + "      ";

    for (int i = 0; i < currentLoop.getChildCount(); i++)
    {
        ContainerNode cur = currentLoop.getChild(i);

        if (cur.getType() == 2)
            appendLoop(result, curIndent, (LoopNode)cur);
        else if (cur.getType() == 1)
            appendSegment(result, curIndent, (SegmentDef)cur);
    }

    result.append(parentIndent + "    </xs:sequence>\r\n");

	// write instance type attribute
    result.append(parentIndent + "    <xs:attribute name=\"" + "type" + "\" type=\"xs:string\" fixed=\"" + "Loop" + "\"/>\r\n");

    result.append(parentIndent + "  </xs:complexType>\r\n");
	result.append(parentIndent + "</xs:element>\r\n");
}

/**
 * A maximum of -1 is written as unbounded, and 5 is written as 5.
 */
private String getMaxOccurs(ContainerNode seg)
{
    if (seg.getMaxOccurs() == -1)
        return "unbounded";
    else
        return "" + seg.getMaxOccurs();
}

private String getMaxOccurs(SchemaComponent comp)
{
    if (comp.getMaxOccurs() == -1)
        return "unbounded";
    else
        return "" + comp.getMaxOccurs();
}

private String getNillableAttribute(SimpleDataType elm)
{
    // The nillable attribute is written only for a nillable element whose minimum length is above
    // 0.
    return (elm.isNillable() && elm.getMinLength() > 0 ? "nillable=\"true\"" : "");
}

/**
 * Writes a segment element named after the renamed tag; an empty rename drops the segment. Each
 * field is rendered into its own buffer and kept only if no earlier field had the same name. If
 * any field was dropped as a repeat, the body is wrapped in an unbounded choice: fields A, B, A
 * keep A and B, which is 2 names for 3 fields, so the choice is written.
 */
private void appendSegment(StringBuffer result, String parentIndent, SegmentDef curSeg)
{
    if (curSeg.isSkipped()) return;
    String segName = applyRenamingRule(curSeg.getTag());

    if (segName != null && lengthOf(segName) == 0)
        return;

    result.append(parentIndent + "<xs:element name=\"" + segName + "\" minOccurs=\"" + curSeg.getMinOccurs() +
        "\" maxOccurs=\"" + getMaxOccurs(curSeg) + "\">\r\n");
    result.append(parentIndent + "  <xs:complexType>\r\n");
    result.append(parentIndent + "    <xs:sequence>\r\n");

	// write segment body
    final String curIndent = parentIndent + "      ";
	StringBuffer body = new StringBuffer();
	ArrayList existingNames = new ArrayList();
	String[] curElName = new String[1];

    for (int i = 0; i < curSeg.getFieldCount(); i++)
    {
        SchemaComponent cur = curSeg.getField(i);
		StringBuffer sub = new StringBuffer();

        if (cur.getKind() == 1)
            appendElement(sub, curIndent, (SimpleDataType)cur, curElName);
        else if (cur.getKind() == 2)
            appendComposite(sub, curIndent, (CompositeElement)cur, curElName);

		// appendElement and appendComposite set curElName even when the name is empty. An empty
		// name is counted by its index, so it never triggers the choice.
		if (curElName[0] != null && curElName[0].length() > 0) {
			if (existingNames.indexOf(curElName[0]) < 0) {
				body.append(sub);
				existingNames.add(curElName[0]);
			}
		}
		else {
			existingNames.add(i);
		}
    }

	// check if body contains repetition
	if (existingNames.size() < curSeg.getFieldCount())
		result.append(parentIndent + "      <xs:choice maxOccurs=\"unbounded\">\r\n");

	result.append(body);

	if (existingNames.size() < curSeg.getFieldCount())
		result.append(parentIndent + "      </xs:choice>\r\n");

    result.append(parentIndent + "    </xs:sequence>\r\n");

	// write instance type attribute
    result.append(parentIndent + "    <xs:attribute name=\"" + "type" + "\" type=\"xs:string\" fixed=\"" +
        "Segment" + "\" use=\"required\"/>\r\n");

	// write internal segment name
	if (!EdiUtil.isEqualOrBothNull(segName, curSeg.getTag())) {
		// Emitted only when a rule renamed the tag; it keeps the original tag as a fixed value.
		result.append(parentIndent + "    <xs:attribute name=\"" + "SegmentName" +
			"\" type=\"xs:string\" fixed=\"" + curSeg.getTag() + "\" use=\"required\"/>\r\n");
	}

	// write description attribute
    result.append(parentIndent + "    <xs:attribute name=\"" + "desc" + "\" type=\"xs:string\"/>\r\n");
    result.append(parentIndent + "  </xs:complexType>\r\n");
	result.append(parentIndent + "</xs:element>\r\n");
}

/**
 * Writes one element reference and, the first time its name is seen, a type definition into
 * schemaBuffer. The name comes from the schema id when useSchemaId is on and the id is non-empty,
 * otherwise from the element's name, and then passes the rules and EdiUtil.toXmlName. The final
 * name goes back through elmName even when it is empty, and an empty name writes nothing.
 */
private void appendElement(
    StringBuffer result, 
    String parentIndent, 
    SimpleDataType elm,
	String[] elmName)
{
    // write type name
	String curIdElm = ((useSchemaId && lengthOf(elm.getId()) > 0) ?
		elm.getId() : elm.getName());
	String typeName = EdiUtil.toXmlName(applyRenamingRule(
		curIdElm));

	if (elmName != null && elmName.length > 0)
		elmName[0] = typeName;

	if (typeName.length() <= 0)
		return;

    result.append(parentIndent + "<xs:element name=\"" + typeName + "\" type=\"" + typeName + "\" minOccurs=\"" +
        elm.getMinOccurs() + "\" maxOccurs=\"" + getMaxOccurs(elm) + "\" " + getNillableAttribute(elm) + "/>\r\n");

	if (typeNames.indexOf(typeName) < 0) {
		// simpletype definition
		String elementDef =
			"  <xs:complexType name=\"" + typeName + "\">\r\n" +
			"    <xs:simpleContent>\r\n" +
			"      <xs:extension base=\"" + getElementBaseType(elm) + "\">\r\n" +
			"        <xs:attribute name=\"desc\" type=\"xs:string\"/>\r\n" +
			"      </xs:extension>\r\n" +
			"    </xs:simpleContent>\r\n" +
			"  </xs:complexType>\r\n";

		typeNames.add(typeName);
		schemaBuffer.append(elementDef);
	}
}

/**
 * Follows the same naming and once-per-name rule as appendElement. Sub-components get the same
 * duplicate-name check as in appendSegment. A nested composite's definition is placed in
 * schemaBuffer before this one, because the recursion runs before this definition is appended.
 */
private void appendComposite(
    StringBuffer result, 
    String parentIndent, 
    CompositeElement curComp,
	String[] compName)
{
    final String indent = parentIndent;

    // write type name
	String curIdComp = ((useSchemaId && lengthOf(curComp.getId()) > 0) ?
		curComp.getId() : curComp.getName());
	String typeName = EdiUtil.toXmlName(applyRenamingRule(
		curIdComp));

	if (compName != null && compName.length > 0)
		compName[0] = typeName;

	if (typeName.length() <= 0)
		return;

    result.append(indent + "<xs:element name=\"" + typeName +
        "\" type=\"" + typeName +
        "\" minOccurs=\"" + curComp.getMinOccurs() + "\" maxOccurs=\"" + getMaxOccurs(curComp) + "\" />\r\n");

	if (typeNames.indexOf(typeName) < 0) {
		// composite definition
		StringBuffer body = new StringBuffer();
		ArrayList existingNames = new ArrayList();
		String[] curElName = new String[1];

		// append sub-components
		final String nestedIndent = "      ";

		for (int i = 0; i < curComp.getComponentCount(); i++)
		{
			SchemaComponent cur = curComp.getComponent(i);
			StringBuffer sub = new StringBuffer();

			if (cur.isComposite())
				appendComposite(sub, nestedIndent, (CompositeElement)cur, curElName);
			else
				appendElement(sub, nestedIndent, (SimpleDataType)cur, curElName);

			if (curElName[0] != null && curElName[0].length() > 0) {
				if (existingNames.indexOf(curElName[0]) < 0) {
					body.append(sub);
					existingNames.add(curElName[0]);
				}
			}
			else {
				existingNames.add(i);
			}
		}

		// write complex type to schema builder
		schemaBuffer.append("  <xs:complexType name=\"");
		schemaBuffer.append(typeName);
		schemaBuffer.append("\">\r\n");
		schemaBuffer.append("    <xs:sequence>\r\n");

		// check if body contains repetition
		if (existingNames.size() < curComp.getComponentCount())
			schemaBuffer.append("      <xs:choice maxOccurs=\"unbounded\">\r\n");

		schemaBuffer.append(body.toString());

		if (existingNames.size() < curComp.getComponentCount())
			schemaBuffer.append("      </xs:choice>\r\n");

		schemaBuffer.append("    </xs:sequence>\r\n");

		// write instance type attribute
		schemaBuffer.append("    <xs:attribute name=\"");
		schemaBuffer.append("type");
		schemaBuffer.append("\" type=\"xs:string\" fixed=\"");
		schemaBuffer.append("Composite");
		schemaBuffer.append("\"/>\r\n");

		schemaBuffer.append("    <xs:attribute name=\"");
		schemaBuffer.append("desc");
		schemaBuffer.append("\" type=\"xs:string\"/>\r\n");

		// end the composite node
		schemaBuffer.append("  </xs:complexType>\r\n");

		typeNames.add(typeName);
	}
}

/**
 * Lengths that SimpleTypeDef reports as a plain string map to xs:string. Other lengths map to a
 * named type, which is added to complexTypes unless a matching one is already there, and is
 * written once at the end of the schema.
 */
private String getElementBaseType(SimpleDataType elm)
{
	SimpleTypeDef currentBase = new SimpleTypeDef(elm.getMinLength(), elm.getMaxLength());

	if (!currentBase.isPlainString()) {
		for (int i = 0; i < complexTypes.size(); i++) {
			SimpleTypeDef sc = (SimpleTypeDef)complexTypes.get(i);

			if (currentBase.matches(sc)) {
				return currentBase.getTypeName();
			}
		}

		complexTypes.add(currentBase);
		return currentBase.getTypeName();
	}
	else {
		return "xs:string";
	}
}

	/**
	 * Marks an interchange as open. It then copies the syntax version between a level-1 format
	 * (cast to EdifactFormat) and a level-2 format (cast to X12XmlConverter), in whichever
	 * direction applies. Finally it reports the start with the raw segment text and writes the
	 * header.
	 */
	public void beginInterchange(Segment segment)
{
    controlFlags |= 0x01;
    EdiFormatBase writerFormat = ediWriter.getFormat();
    EdiFormatBase ediFormat = this.getFormat();

    if (writerFormat.getSyntaxLevel() == 2 && ediFormat.getSyntaxLevel() == 1)
        ((X12XmlConverter)writerFormat).setSyntaxVersion(((EdifactFormat)ediFormat).getSyntaxVersion());
	else if (writerFormat.getSyntaxLevel() == 1 && ediFormat.getSyntaxLevel() == 2)
        ((EdifactFormat)writerFormat).setSyntaxVersion(((X12XmlConverter)ediFormat).getSyntaxVersion());

    String id = ediFormat.getInterchangeControlNumber(segment);
    notifyStartInterchange(segment.getSegmentId(), id, scanner.getPendingText());

    handleInterchangeStart(segment);
}

	/**
	 * A missing control number is reported as warning 10, and the end is still processed with an
	 * empty number. The element position reported is one past the last element.
	 */
	public void endInterchange(Segment segment)
{
    controlFlags &= ~0x01;

    EdiFormatBase ediFormat = this.getFormat();
    String controlNum = "";

    try
    {
        controlNum = ediFormat.getReferenceNumber(segment);
    }
    catch (EdiException e)
	{
        report(10, "IX End Control Number is missing.", segment.getCount(), segment.getSegmentId(), "000", "8", "1", segment.getElementCount()+1);
    }

    notifyEndInterchange(segment.getSegmentId(), controlNum, scanner.getPendingText());

    handleInterchangeEnd(segment);
}

	public void beginGroup(Segment segment)
{
    // Bit 2 marks an open functional group until endGroup clears it.
    controlFlags |= 0x02;

    EdiFormatBase ediFormat = this.getFormat();
    String id = ediFormat.getGroupControlNumber(segment);
    notifyStartFunctionalGroup(segment.getSegmentId(), id, scanner.getPendingText());

    handleGroupStart(segment);
}

	/**
	 * Handles a missing control number the same way as endInterchange.
	 */
	public void endGroup(Segment segment)
{
    controlFlags &= ~0x02;

    EdiFormatBase ediFormat = this.getFormat();
    String controlNum = "";

    try
    {
        controlNum = ediFormat.getReferenceNumber(segment);
    }
    catch (EdiException e)
	{
        report(10, "GS End Control Number is missing.", segment.getCount(), segment.getSegmentId(), "000", "8", "1", segment.getElementCount()+1);
    }

    // parseTrailerCount reads the trailer's first element as a number, for example "3" gives 3. It
    // gives 0 when the segment has no elements or the value is not a number. The result is
    // passed on as the count argument.
    notifyEndFunctionalGroup(segment.getSegmentId(), controlNum, parseTrailerCount(segment), scanner.getPendingText());
    handleGroupEnd(segment);
}

	public void beginMessage(Segment segment)
{
    // Bit 4 marks an open transaction set until endMessage clears it.
    controlFlags |= 0x04;
	EdiFormatBase ediFormat = this.getFormat();

    // check for UNH version differences (EDIFACT only)
    if ("UNH".equals(segment.getSegmentId())) {
        // The agency is cleared first so that one message's value does not carry into the next. It
        // is then taken from the fourth component of the second element when that component is
        // present.
        ediWriter.setControllingAgency("");

        if (segment.getElementCount() >= 2) {
            RepeatingElement rel = segment.getElement(1);

            if (rel.getComponentCount() >= 4) {
                ElementComponent cp = rel.getComponent(3);
                ediWriter.setControllingAgency(cp.getName());
            }
        }
    }

    String controlNumber = ediFormat.getMessageControlNumber(segment);
    String code = ediFormat.getTransactionCode(segment);
    notifyStartTransaction(segment.getSegmentId(), controlNumber, code, scanner.getPendingText());

    handleTransactionStart(segment);
}

	/**
	 * The trailer's first element is passed on as the segment count, as it is for groups.
	 */
	public void endMessage(Segment segment)
{
    controlFlags &= ~0x04;

	EdiFormatBase ediFormat = this.getFormat();
    String controlNum = "";

    try {
        controlNum = ediFormat.getReferenceNumber(segment);
    }
	catch (EdiException e) {
        report(10, "TX End Control Number is missing.", segment.getCount(), segment.getSegmentId(), "000", "8", "1", segment.getElementCount()+1);
    }

    notifyEndTransaction(segment.getSegmentId(), controlNum, parseTrailerCount(segment), scanner.getPendingText());

    handleTransactionEnd(segment);
}

	/**
	 * The listener is told first, then the writer, then the path is extended, so the loop's own
	 * name appears on the path only for segments inside it.
	 */
	public void beginLoop(String loopId)
{
    notifyStartLoop(loopId);
    startWriterLoop(loopId);
    loopStack.add(loopId);
}

	public void endLoop()
{
    notifyEndLoop();
    endWriterLoop();
    // Removes the innermost loop. Each endLoop must pair with an earlier beginLoop; on an empty
    // stack this index is -1 and removeElementAt throws.
    loopStack.removeElementAt(loopStack.size() - 1);
}

	/**
	 * The listener is told before the writer copies the segment.
	 */
	public void onSegment(Segment segment)
{
    notifySegment(segment.getSegmentId(), segment.getDisplayName(), segment.getLoopName(), scanner.getPendingText());
    handleSegment(segment);
}

	/**
	 * Does nothing in this class.
	 */
	public void onSegmentTag(String segId)
{
}

	/**
	 * Does nothing in this class.
	 */
	public void prepareSegment(Segment segment)
{
}

	/**
	 * Looks the set up in the loaded document first. If it is missing, asks the listener to supply
	 * it and looks again; if it is still missing, the scanner receives null.
	 */
	public void resolveSchema(EdiFormatBase format, String schemaEntry)
{
    TransactionSet trans = findTransactionSet(schemaEntry);

    if (trans == null)
	{
        resolveSchema(schemaEntry, getStandardVersion());
        trans = findTransactionSet(schemaEntry);
    }

    scanner.setTransactionSet(trans);
}

	/**
	 * Sends the writer's output to outputStream when one is set, flushing on each call; otherwise
	 * decodes it with the writer's encoding and appends it to outputBuffer. A write failure
	 * becomes error 1000.
	 */
	public void fireOutput(byte[] data)
{
    if (outputStream != null)
	{
        try {
            outputStream.write(data);
            outputStream.flush();
        }
		catch (Exception e) {
            throw new EdiException(1000, "Failed to write output data to output stream.");
        }
    }
	else {
        outputBuffer.append(new String(data, java.nio.charset.Charset.forName(ediWriter.getEncoding())));
    }
}

	@Override
	public void fireError(int code, String message)
{
    if (listener != null)
        listener.fireError(code, message);
}

	public void resolveSchema(String schemaEntry, String type)
{
    if (listener != null)
	{
        listener.fireResolveSchema(schemaEntry, type);
    }
}

	/**
	 * Passes events on to the listener as warnings, with every code as given.
	 */
	@Override
	public void handleEvent(int eventId, String message, int segmentNumber, String segmentTag, String technicalErrorCode,
		String segmentErrorCode, String elementErrorCode, int elementPosition)
{
    if (listener != null)
        listener.fireWarning(eventId, message, segmentNumber, segmentTag, technicalErrorCode, segmentErrorCode, elementErrorCode, elementPosition);
}

	/**
	 * Works like handleEvent, but with the technical error code fixed to 000.
	 */
	public void fireWarning(int eventId, String message, int segmentNumber, String segmentTag, String segmentErrorCode,
		String elementErrorCode, int elementPosition)
{
    if (listener != null)
        listener.fireWarning(eventId, message, segmentNumber, segmentTag, "000", segmentErrorCode, elementErrorCode, elementPosition);
}

	/**
	 * Each notify method forwards to the listener only when one was given to the constructor.
	 */
	public void notifyStartInterchange(String tag, String controlNumber, String segmentText)
{
  if (listener != null)
	  listener.fireStartInterchange(tag, controlNumber, segmentText);
}

	public void notifyStartFunctionalGroup(String tag, String controlNumber, String segmentText)
{
    if (listener != null)
        listener.fireStartFunctionalGroup(tag, controlNumber, segmentText);
}

	public void notifyStartTransaction(String tag, String controlNumber, String code, String segmentText)
{
    if (listener != null)
        listener.fireStartTransaction(tag, controlNumber, code, segmentText);
}

	public void notifyStartLoop(String loopId)
{
    if (listener != null)
        listener.fireStartLoop(loopId);
}

	public void notifyEndLoop()
{
    if (listener != null)
        listener.fireEndLoop();
}

	public void notifyEndTransaction(String tag, String controlNumber, int segmentCount, String segmentText)
{
    if (listener != null)
        listener.fireEndTransaction(tag, controlNumber, segmentCount, segmentText);
}

	public void notifyEndFunctionalGroup(String tag, String controlNumber, int transactionCount, String segmentText)
{
    if (listener != null)
        listener.fireEndFunctionalGroup(tag, controlNumber, transactionCount, segmentText);
}

	public void notifyEndInterchange(String tag, String controlNumber, String segmentText)
{
    if (listener != null)
        listener.fireEndInterchange(tag, controlNumber, segmentText);
}

	public void notifySegment(String tag, String name, String loopName, String segmentText)
{
    if (listener != null)
        listener.fireSegment(tag, name, loopName, segmentText);
}
}
