package RenveTec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Manages EDI schemas and their loading.
 */
public class EdiDocument extends NodeBase {
	
	/**
	 * schemaKeys, fileNames and schemas are parallel lists: the key and file name at index i belong
	 * to the schema at index i. Every loader adds one key per schema it adds, and loadFile and
	 * loadStream add one name per schema, so findTransactionSet can look them up by the same index.
	 */
	private Vector schemaKeys = new Vector();
	private Vector fileNames = new Vector();
	private Vector schemas = new Vector();
	private String loopTag = "";
	private String rootElement = "";
	private String prefix = "";
	private String suffix = "";
	private String dictionaryFile = "";
	
	public EdiDocument() {
		
		// The loop tag defaults to "Loop". The root element, prefix, suffix and dictionary file start
		// empty.
		loopTag = "Loop";
	}

	/**
	 * Sets the identifying tag to use
	 * when loading XSD schemas.  Defaults
	 * to "Loop".
	 * @param	loopTag	Loop identifier
	 */
	public void setLoopIdentifier(String loopTag) {
		
		this.loopTag = loopTag;
	}
	
	/**
	 * Sets the XSD root element to convert
	 * when loading XSD schemas.
	 * @param	rootElement	Root element name; empty takes the first global element.
	 */
	public void setRootElement(String rootElement) {
	
		this.rootElement = rootElement;
	}
	
	/**
	 * Sets the custom schema prefix to use.
	 * @param	prefix	Prefix to use for custom schemas.
	 */
	public void setSchemaVersion(String prefix) {
		
		this.prefix = prefix;
	}
	
	/**
	 * Sets the custom schema suffix to use.
	 * @param suffix	Suffix to use for custom schemas.
	 */
	public void setSchemaType(String suffix) {
		
		this.suffix = suffix;
	}
	
	/**
	 * Sets the JSON segment dictionary file.
	 * @param	dictionaryFile	Dictionary file; empty looks for
	 * 	{@code <Release>.json} beside the schema.
	 */
	public void setSchemaDictionaryFile(String dictionaryFile) {
		
		this.dictionaryFile = dictionaryFile;
	}

	/**
	 * @return	the schemas
	 */
	public Vector getTransactionSets() {
		
		return schemas;
	}

	/**
	 * Loads the schema(s) from the given file.
	 * @param	filename	File to be loaded.
	 * @param	schemaFormat	Schema file format.
	 * @throws EdiException
	 */
	public void loadFile(String filename, int schemaFormat) throws EdiException {
		
		// Format 0 detects the format itself. It checks the binary header first, then the file
		// extensions xsd, py, config and json, and treats anything else as SEF. Formats 1 to 6
		// force one loader, and any other value throws 1044.
		try {
			if (schemaFormat == 0) {
				
				if (isBinarySchema(filename))
					this.loadBinarySchema(filename);
				else if (isXsdFile(filename))
					this.loadXsdSchema(filename);
				else if (isPythonFile(filename))
					this.loadPythonSchema(filename);
				else if (isConfigFile(filename))
					this.loadConfigSchema(filename);
				else if (isJsonFile(filename))
					this.loadJsonSchema(filename, this.dictionaryFile);
				else
					this.loadSefSchemas(filename);
			} else if (schemaFormat == 1) {
				
				this.loadBinarySchema(filename);
			} else if (schemaFormat == 2) {
				
				this.loadXsdSchema(filename);
			} else if (schemaFormat == 3) {
				
				this.loadSefSchemas(filename);
			} else if (schemaFormat == 4) {
				
				this.loadPythonSchema(filename);
			} else if (schemaFormat == 5) {
				
				this.loadConfigSchema(filename);
			} else if (schemaFormat == 6) {
				
				this.loadJsonSchema(filename, this.dictionaryFile);
			} else 
				throw new EdiException(1044, "Invalid schema format.");
			
			// The file name is recorded, once for each schema the file gave, only after the loader
			// returned without throwing. A failed load adds no name.
			String name = filename.replace("\\", "/"); // normalize path separators
			// The directory is dropped, underscores become dashes and the result is uppercased,
			// e.g. "dir\\my_schema.xsd" becomes "MY-SCHEMA.XSD". findTransactionSet compares these names
			// against uppercase keys at syntax level 4.
			filename = name.substring(name.lastIndexOf('/') + 1).replace("_", "-").toUpperCase();
			while (this.fileNames.size() < this.schemas.size())
				this.fileNames.add(filename);
			
		} catch (IOException e) {
			
			throw new EdiException(e);
		}
	}
	
	/**
	 * Find the appropriate schema for the given parser
	 * and core transaction number.
	 * @param	currentFormat	Format object.
	 * @param	id	Transaction ID.
	 * @return	TransactionSet.
	 */
	public TransactionSet findTransactionSet(EdiFormatBase currentFormat, String id) {
		
		// Finds a schema by key, then by the CONTRL fallback, then by file name. Returns null if
		// none match.
		String version = currentFormat.getVersion();
		// The version is cut to 5 characters, just as registerSchema cuts the prefix, so both
		// sides build equal keys. For example, "ABCDEFG" with id "850" gives "ABCDE-850".
		if (version.length() > 5)
			version = version.substring(0, 5);
		
		String key = (version + '-' + id).toUpperCase();
		int count = this.schemaKeys.size();
		for (int i = 0; i < count; i++)
			if (key.equals(this.schemaKeys.get(i)))
				return (TransactionSet)this.schemas.get(i);

		// A nested standard's syntax level replaces the outer format's level for both fallbacks
		// below.
		int syntax = currentFormat.getSyntaxLevel();
		EdiFormatBase nestedFormat = currentFormat.getNestedStandard();
		if (nestedFormat != null)
			syntax = nestedFormat.getSyntaxLevel();
		
		// At syntax level 1, a CONTRL id takes the first registered key ending in CONTRL, whatever
		// its version.
		if (syntax == 1 && EdiUtil.isEqualOrBothNull(id, "CONTRL")) {
			
			count = this.schemaKeys.size();
			for (int i = 0; i < count; i++) {
				
				key = (String)this.schemaKeys.get(i);
				if (key.endsWith("CONTRL"))
					return (TransactionSet)this.schemas.get(i);
			}
		}

		// Syntax 1 and 4 exclude each other, so key here is still the version key built above
		// and not a key left over from the CONTRL loop.
		if (syntax == 4) {
			
			count = this.fileNames.size();
			for (int i = 0; i < count; i++)
				if (((String)this.fileNames.get(i)).indexOf(key) >= 0)
					return (TransactionSet)this.schemas.get(i);
		}
		
		return null;
	}
	
	/**
	 * Loads schema from serialized form.
	 * @param	filename	Binary schema filename.
	 * @throws EdiException
	 */
	public void loadBinarySchema(String filename) throws EdiException {
		
		TransactionSet transaction = (new SchemaLoader()).loadFromFile(filename);
		this.schemas.add(transaction);
		this.registerSchema(transaction);
	}
	
	/**
	 * Loads schema from XSD file.
	 * @param	filename	Filename of the XSD schema.
	 * @throws EdiException
	 */
	public void loadXsdSchema(String filename) throws EdiException {
		
		DocumentConverter converter = new DocumentConverter();
		converter.setLoopIdentifier(this.loopTag);
		converter.setRootElement(this.rootElement);
		TransactionSet transaction = converter.convertFile(filename);
		this.schemas.add(transaction);
		this.registerSchema(transaction);
	}
	
	/**
	 * Loads schema from Python file.
	 * @param	filename	Filename of the Python schema.
	 * @throws EdiException
	 */
	public void loadPythonSchema(String filename) throws EdiException {
		
		TransactionSet transaction = (new PythonSchemaReader()).read(filename);
		this.schemas.add(transaction);
		this.registerSchema(transaction);
	}
	
	/**
	 * Loads schema from Altova Config file.
	 * @param	filename	Filename of the Altova Config schema.
	 * @throws EdiException
	 */
	public void loadConfigSchema(String filename) throws EdiException {
		
		TransactionSet transaction = (new ConfigSchemaReader()).read(filename);
		this.schemas.add(transaction);
		this.registerSchema(transaction);
	}
	
	/**
	 * Loads schemas from a SEF file.
	 * @param	filename	Filename of the SEF schema.
	 * @throws EdiException
	 */
	public void loadSefSchemas(String filename) throws EdiException {
		
		// One SEF file can yield several transaction sets. Each one is stored and keyed in array
		// order.
		TransactionSet transactions[] = (new SefSchemaReader()).read(filename);
		for (int i = 0; i < transactions.length; i++) {
			
			this.schemas.add(transactions[i]);
			this.registerSchema(transactions[i]);
		}
	}
	
	/**
	 * Loads schema from JSON file.
	 * @param	filename	Filename of the Json schema.
	 * @param	dictionaryFile	JSON segment dictionary file; empty looks for
	 * 	{@code <Release>.json} beside the schema.
	 * @throws EdiException
	 */
	public void loadJsonSchema(String filename, String dictionaryFile) throws EdiException {
		
		TransactionSet transaction = (new SchemaConverter()).convert(filename, dictionaryFile);
		this.schemas.add(transaction);
		this.registerSchema(transaction);
	}
	
	/**
	 * Loads the schema(s) from the given binary stream.
	 * @param	input	Stream to be loaded.
	 * @param	schemaFormat	Schema file format.
	 * @throws EdiException
	 */
	public void loadStream(InputStream input, int schemaFormat) throws EdiException {
		
		// Formats 0, 4, 5 and 6 need a file name: for detection, or for their readers. So they are
		// rejected for streams with error 1044.
		if (schemaFormat == 0)
			throw new EdiException(1044, "Schema format (automatic) cannot be used with input stream.");
		else if (schemaFormat == 1)
			this.loadBinarySchema(input);
		else if (schemaFormat == 2)
			this.loadXsdSchema(input);
		else if (schemaFormat == 3)
			this.loadSefSchemas(input);
		else if (schemaFormat == 4)
			throw new EdiException(1044, "Schema format (BOTS) cannot be used with input stream.");
		else if (schemaFormat == 6)
			throw new EdiException(1044, "Schema format (JSON) cannot be used with input stream.");
		else if (schemaFormat == 5)
			throw new EdiException(1044, "Schema format (Altova) cannot be used with input stream.");
		else 
			throw new EdiException(1044, "Invalid schema format.");
		// A stream has no file name; an empty one keeps fileNames in step with schemas.
		while (this.fileNames.size() < this.schemas.size())
			this.fileNames.add("");
	}
	
	/**
	 * Loads schema from serialized form.
	 * @param	input	Binary schema stream.
	 * @throws EdiException
	 */
	public void loadBinarySchema(InputStream input) throws EdiException {
		
		TransactionSet transaction = (new SchemaLoader()).loadFromStream(input);
		this.registerSchema(transaction);
		this.schemas.add(transaction);
	}
	
	/**
	 * Loads schema from XSD file.
	 * @param	input	XSD schema stream.
	 * @throws EdiException
	 */
	public void loadXsdSchema(InputStream input) throws EdiException {
		
		DocumentConverter converter = new DocumentConverter();
		converter.setLoopIdentifier(this.loopTag);
		converter.setRootElement(this.rootElement);
		
		TransactionSet transaction = converter.convertStream(input);
		this.registerSchema(transaction);
		this.schemas.add(transaction);
	} 
	
	/**
	 * Loads schemas from a SEF file.
	 * @param	input	SEF schema stream.
	 * @throws EdiException
	 */
	public void loadSefSchemas(InputStream input) throws EdiException {
		
		TransactionSet transactions[] = (new SefSchemaReader()).read(input);
		for (int i = 0; i < transactions.length; i++) {
			
			this.registerSchema(transactions[i]);
			this.schemas.add(transactions[i]);
		}
	}
	
	/**
	 * Must be called exactly once for each schema added, or the parallel lists fall out of step.
	 */
	private void registerSchema(TransactionSet transaction) {
		
		String key = transaction.getKey();
		// An empty key or a bare "-" is replaced by prefix-suffix, but only when both are set. For
		// example, prefix "abcdefg" and suffix "850" give "ABCDE-850". Otherwise the key is kept
		// unchanged.
		if (key.length() <= 0 || key.equals("-")) {
			
			if (this.prefix.length() > 0 && this.suffix.length() > 0) {
				
				String messageType = this.prefix;
				if (messageType.length() > 5)
					messageType = messageType.substring(0, 5);

				key = messageType + '-' + this.suffix;
			}
		}
		
		// Keys are stored in uppercase to match the uppercased lookup key in findTransactionSet.
		key = key.toUpperCase();
		this.schemaKeys.add(key);
	}
	
	private boolean isXsdFile(String filename) {
		
		// Extension checks ignore case, so ".XSD" and ".xsd" both match.
		return (filename.toLowerCase().endsWith(".xsd"));
	}
	
	private boolean isPythonFile(String filename) {
		
		return (filename.toLowerCase().endsWith(".py"));
	}
	
	private boolean isConfigFile(String filename) {
		
		return (filename.toLowerCase().endsWith(".config"));
	}
	
	private boolean isJsonFile(String filename) {
		
		return (filename.toLowerCase().endsWith(".json"));
	}
	
	/**
	 * Only the first two header bytes are read. The pair 7,2 means a binary schema this code
	 * accepts. The pair 7,1 is rejected as incompatible, and anything else means not binary. The
	 * stream is closed in every case, including the throw.
	 */
	private boolean isBinarySchema(String filename) throws IOException {
		
		FileInputStream f = null;
		try {
			
			f = new FileInputStream(filename);
			byte bytes[] = new byte[2];
			f.read(bytes, 0, bytes.length);
			if (bytes[0] == 7 && bytes[1] == 2)
				return true;
			else if (bytes[0] == 7 && bytes[1] == 1)
				throw new EdiException(1044, "Invalid binary schema format. This binary schema is not compatible with this edition. Please recompile the schema.");
			else
				return false;
		} finally {
			
			if (f != null)
				f.close();
		}
	}
}
