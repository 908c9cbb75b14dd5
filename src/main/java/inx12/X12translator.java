/*
 * Holds one engine that does all translation work, built with this object as its sink and a
 * private lock, so the engine can reach the fire methods below. Property accessors delegate
 * one-to-one to engine calls and run no license check. Action methods such as loadSchema,
 * translate and reset first run a runtime license check, which the runtimeKeyChecked flag limits
 * to one success per instance. Each fire method copies its arguments into a new event object and
 * passes it to the one stored listener. If that listener throws, the method builds an error event
 * for the listener and then reports the error to the engine.
 */
package inx12;

import RenveTec.EdiTranslator;
import RenveTec.EdiException;
import RenveTec.LicenseChecker;
import RenveTec.LicenseBase;

/**
 * Thin facade over EdiTranslator. Engine EdiExceptions are rethrown as InX12Exception, and
 * engine callbacks are forwarded to a single listener.
 */
public class X12translator implements RenveTec.CheckedInterchangeSink, java.io.Serializable{

  /**
    * This is the translation input format – X12 (EDIFACT).
    */
  public static final int ifX12 = 0;
  /**
    * This is the translation input format – XML.
    */
  public static final int ifXML = 1;
  /**
    * This is the translation input format – JSON.
    */
  public static final int ifJSON = 2;
  /**
    * This is the translation output format – X12 (EDIFACT).
    */
  public static final int ofX12 = 0;
  /**
    * This is the translation output format – XML.
    */
  public static final int ofXML = 1;
  /**
    * This is the translation output format – JSON.
    */
  public static final int ofJSON = 2;
  /**
    * Automatic schema format.
    */
  public static final int schemaAutomatic = 0;
  /**
    * Load only binary schema format.
    */
  public static final int schemaBinary = 1;
  /**
    * Load only BizTalk XML schema format (.xsd).
    */
  public static final int schemaBizTalk = 2;
  /**
    * Load only SEF schema format (.sef).
    */
  public static final int schemaSEF = 3;
  /**
    * Load only BOTS schema format (.py).
    */
  public static final int schemaBOTS = 4;
  /**
    * Load only Altova MapForce schema format (.mfd).
    */
  public static final int schemaAltova = 5;
  /**
    * Load JSON schema format (.json).
    */
  public static final int schemaJSON = 6;
  /**
    * No suffix.
    */
  public static final int suffixNone = 0;
  /**
    * Use 0xD as a suffix delimiter.
    */
  public static final int suffixCR = 1;
  /**
    * Use 0xA as a suffix delimiter.
    */
  public static final int suffixLF = 2;
  /**
    * Use combination of CR/LF as a suffix delimiter.
    */
  public static final int suffixCRLF = 3;

  /**
   * All translation state lives in the engine, and the accessors below read and write it directly
   * without caching anything here.
   */
  private EdiTranslator engine;
  /**
   * Created in the constructor and passed to the engine; nothing else in this class uses it.
   */
  private Object lock;
  /**
   * Only one listener is held. Being transient, it is null after deserialization, and every fire
   * method then drops its event until a listener is added again.
   */
  private transient X12translatorEventListener eventListener;
  /**
   * Key passed to each runtime check; while it is null, the check receives null unless
   * getRuntimeLicense has filled it in.
   */
  private String runtimeLicense;
  // Set once the runtime license has been verified, so the check runs only once.
  private boolean runtimeKeyChecked;

  public String getAbout() {
    // Comes from the shared AboutPropertyEditor text, not from the engine.
    return inx12.AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument, so the About text cannot be changed.
   */
  public void setAbout(String s) {
  }

  public X12translator() {
    // Passes null, so no key is stored until setRuntimeLicense or getRuntimeLicense supplies one.
    this(null);
  }

  public X12translator(String runtimeLicense) {
    engine = null;
    lock = null;
    eventListener = null;
    this.runtimeLicense = null;
    runtimeKeyChecked = false;
    this.runtimeLicense = runtimeLicense;
    try {
      // The lock must exist before the engine is created, because the engine receives it together
      // with this sink.
      lock = new Object();
      engine = new EdiTranslator(this, lock);
      // The defaults below are applied while initializing is true. The flag is cleared only after
      // the try block ends.
      engine.initializing = true;
      // GUI availability is pushed only when the engine asks for it, taken from the JavaBeans
      // design-time flag.
      if (engine.needsGuiCheck()) engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // Defaults: existing output files are not overwritten, the schema format is detected
      // automatically and the schema id is not used.
      engine.setOverwrite(false);
      engine.setSchemaFormat(schemaAutomatic);
      engine.setUseSchemaId(false);
      engine.setComponentType(1);
    }
    catch (EdiException x) {
    }
    // Runs whether or not setup threw, because the catch above discards any EdiException and the
    // constructor reports nothing to the caller.
    engine.initializing = false;
  }

  /**
    * The input data to be translated, expressed as a data string.
    */
  public String getInputData() {
    // Returns the engine's EDI text buffer; like the other accessors, this runs no license check.
    return engine.getEdiText();
  }

  public void setInputData(String s) throws inx12.InX12Exception {
    try {
      // Any EdiException from the engine is rethrown wrapped in InX12Exception, the same pattern
      // every setter and action method here follows.
      engine.setEdiText(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * The input file path to be translated.
    */
  public String getInputFile() {
    return engine.getEdiFileName();
  }

  public void setInputFile(String s) throws inx12.InX12Exception {
    try {
      engine.setEdiFileName(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * The translation input format. The possible options are:
  * 0 – X12
  * 1 – XML
  * 2 – JSON
    */
  public int getInputFormat() {
    // The input format is the engine's primary mode, using the ifX12, ifXML and ifJSON codes.
    return engine.getMode();
  }

  public void setInputFormat(int i) throws inx12.InX12Exception {
    try {
      // No range check is done here, so the int goes straight to the engine, and only an
      // EdiException it throws becomes InX12Exception.
      engine.setMode(i);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * The output result of the translation, expressed as a data string.
    */
  public String getOutputData() {
    // Reads the engine's output buffer, where translate leaves its result when no output file or
    // stream is used.
    return engine.getOutputBuffer();
  }

  public void setOutputData(String s) throws inx12.InX12Exception {
    try {
      engine.setOutputBuffer(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * The output result file path.
    */
  public String getOutputFile() {
    return engine.getOutputFileName();
  }

  public void setOutputFile(String s) throws inx12.InX12Exception {
    try {
      engine.setOutputFileName(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * The translation result format. The possible options are:
  * 0 – X12
  * 1 – XML
  * 2 – JSON
    */
  public int getOutputFormat() {
    // The output format is the engine's secondary mode, with the same codes as input, for example
    // ofJSON and ifJSON are both 2.
    return engine.getSecondaryMode();
  }

  public void setOutputFormat(int i) throws inx12.InX12Exception {
    try {
      engine.setSecondaryMode(i);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * This property specifies whether overwriting of existing file is allowed in output.
    */
  public boolean isOverwrite() {
    // The constructor sets this to false, so it stays false until setOverwrite(true) is called.
    return engine.getOverwrite();
  }

  public void setOverwrite(boolean b) throws inx12.InX12Exception {
    try {
      engine.setOverwrite(b);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public String getRenamingRule() {
    // Works on the engine's current rule; setRenamingRuleIndex changes the engine's current rule
    // index.
    return engine.getCurrentRule();
  }

  public void setRenamingRule(String s) throws inx12.InX12Exception {
    try {
      engine.setCurrentRule(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * Number of renaming rules added to collection.
    */
  public int getRenamingRuleCount() {
    return engine.getRenamingRuleCount();
  }

  /**
    * Currently selected renaming rule index.
    */
  public int getRenamingRuleIndex() {
    return engine.getCurrentRuleIndex();
  }

  public void setRenamingRuleIndex(int i) throws inx12.InX12Exception {
    try {
      engine.setCurrentRuleIndex(i);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * Indicates the current schema format. The possible values are:
  * 0 – Automatic (default),
  * 1 – Binary only,
  * 2 – BizTalk XSD only,
  * 3 – SEF only
  * 4 – BOTS PY only
  * 5 – Altova only
  * 6 – JSON schema
    */
  public int getSchemaFormat() {
    // Starts as schemaAutomatic (0), set by the constructor.
    return engine.getSchemaFormat();
  }

  public void setSchemaFormat(int i) throws inx12.InX12Exception {
    try {
      engine.setSchemaFormat(i);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public int getSuffix() {
    // Returns one of the suffix constants, for example suffixCRLF, which is 3.
    return engine.getSegmentSuffix();
  }

  public void setSuffix(int i) throws inx12.InX12Exception {
    try {
      engine.setSegmentSuffix(i);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public boolean isUseSchemaName() {
    // The bean property is called UseSchemaName but maps to the engine's useSchemaId flag, which
    // the constructor sets to false.
    return engine.getUseSchemaId();
  }

  public void setUseSchemaName(boolean b) throws inx12.InX12Exception {
    try {
      engine.setUseSchemaId(b);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  /**
    * Runtime license key.
    */
  public String getRuntimeLicense() {
    // A stored non-empty key wins. Otherwise the machine key is looked up and cached in
    // runtimeLicense, so later runtime checks receive it.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    // Lookup failures of any kind are ignored, leaving runtimeLicense as it was.
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(15, X12translator.class, new int[1]);
    }
    catch(Exception x) {
    }
    // A null key is reported as an empty string, while the field itself stays null.
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String runtimeLicense) {
    // Null and an empty string are ignored and keep the current key.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      this.runtimeLicense = runtimeLicense;
    // "-" is first stored like any key and then cleared to null. For example, after
    // setRuntimeLicense("-"), getRuntimeLicense does the machine-key lookup again.
    if ("-".equals(runtimeLicense))
      this.runtimeLicense = null;
  }

  public void addRenamingRule(String s) throws inx12.InX12Exception {
    try {
      // The flag is set only after checkRuntimeKey returns, so if the check throws, the next
      // action method runs it again. Once the flag is set, later changes to runtimeLicense are
      // never checked.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Adds to the engine's rule collection, which getRenamingRuleCount reports.
      engine.addRenamingRule(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public String config(String s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // The NodeID name is matched case-insensitively, for example "nodeid", and answered by the
      // license layer without reaching the engine.
      if ("NodeID".equalsIgnoreCase(s))
        return LicenseBase.LIC_GETNODEID();
      // Every other setting name is passed to the engine unchanged, and the engine's answer is
      // returned.
      return engine.config(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public String displaySchemaInfo() throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Returns whatever the engine holds as its output text.
      return engine.getOutputText();
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void exportXMLSchema(String s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // The argument is handed to the engine's schema generation unchanged.
      engine.generateSchema(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void loadRenamingRules(String s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.loadRenamingRules(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void loadSchema(String s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Loading happens in the engine; schemaFormat set earlier decides which file formats it
      // accepts.
      engine.loadSchema(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void loadSchemaStream(java.io.InputStream s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Stream variant of loadSchema; this method passes the stream on and does not close it.
      engine.loadStream(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void reset() throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // After resetAll, only component type 1 from the constructor is re-applied. The overwrite,
      // schema format and schema-id defaults are not set again here.
      engine.resetAll();
      engine.setComponentType(1);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void saveRenamingRules(String s) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.saveRenamingRules(s);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void setInputStream(java.io.InputStream stream) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Unlike the data and file properties, the stream setters count as action methods and so run
      // the license check.
      engine.setInputStream(stream);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void setOutputStream(java.io.OutputStream stream) throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.setOutputStream(stream);
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }

  public void translate() throws inx12.InX12Exception {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(15, X12translator.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Translates using whatever input, output and formats the engine holds at this moment.
      engine.translate();
    }
    catch (EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }


  public void dispose() throws inx12.InX12Exception {
    try {
      // Skips the engine when it is null and runs no license check. Because finalize also calls
      // this method, it can run after an explicit dispose.
      if (engine != null) {
        engine.dispose();
      }
    }
    catch(EdiException x) {
      throw new inx12.InX12Exception(x);
    }
  }
  protected void finalize() throws Throwable {
    try {
      // super.finalize runs even if dispose throws.
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  public void fireEndFunctionalGroup(String tag, String controlNumber, int count, String fullSegment) {
    // Does nothing without a listener, so no event object is allocated.
    if (eventListener != null) {
      X12translatorEndFunctionalGroupEvent arg = new X12translatorEndFunctionalGroupEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.count = count;
      arg.fullSegment = fullSegment;
      try {
        eventListener.endFunctionalGroup(arg);
      }
      catch(Throwable x) {
        // The wrapper takes the throwable, code -1 and a prefixed message, for example "External
        // application error: bad row". errArg copies that code and message.
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        // The listener's error handler hears about the failure before the engine does. If that
        // handler throws, reportError is not reached.
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * Same dispatch and failure handling as fireEndFunctionalGroup, without a count.
   */
  public void fireEndInterchange(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12translatorEndInterchangeEvent arg = new X12translatorEndInterchangeEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.fullSegment = fullSegment;
      try {
        eventListener.endInterchange(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * Carries no fields, so the listener learns only that the most recent loop ended.
   */
  public void fireEndLoop() {
    if (eventListener != null) {
      X12translatorEndLoopEvent arg = new X12translatorEndLoopEvent(this);
      try {
        eventListener.endLoop(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * count is copied into the event as given; this class neither computes nor checks it.
   */
  public void fireEndTransaction(String tag, String controlNumber, int count, String fullSegment) {
    if (eventListener != null) {
      X12translatorEndTransactionEvent arg = new X12translatorEndTransactionEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.count = count;
      arg.fullSegment = fullSegment;
      try {
        eventListener.endTransaction(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * A throwing error handler is not offered its own failure again. The wrapped error goes only to
   * engine.reportError.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      X12translatorErrorEvent arg = new X12translatorErrorEvent(this);
      arg.errorCode = errorCode;
      arg.description = description;
      try {
      eventListener.error(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        engine.reportError(error);
      }
    }
  }


  /**
   * Nothing is read back from the event after the handler returns.
   */
  public void fireResolveSchema(String transactionCode, String standardVersion) {
    if (eventListener != null) {
      X12translatorResolveSchemaEvent arg = new X12translatorResolveSchemaEvent(this);
      arg.transactionCode = transactionCode;
      arg.standardVersion = standardVersion;
      try {
        eventListener.resolveSchema(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  public void fireSegment(String tag, String name, String loopName, String fullSegment) {
    if (eventListener != null) {
      // A new event object is created on every call.
      X12translatorSegmentEvent arg = new X12translatorSegmentEvent(this);
      arg.tag = tag;
      arg.name = name;
      arg.loopName = loopName;
      arg.fullSegment = fullSegment;
      try {
        eventListener.segment(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * controlNumber and fullSegment are copied unchanged from the engine's arguments.
   */
  public void fireStartFunctionalGroup(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12translatorStartFunctionalGroupEvent arg = new X12translatorStartFunctionalGroupEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.fullSegment = fullSegment;
      try {
        eventListener.startFunctionalGroup(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  public void fireStartInterchange(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12translatorStartInterchangeEvent arg = new X12translatorStartInterchangeEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.fullSegment = fullSegment;
      try {
        eventListener.startInterchange(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  public void fireStartLoop(String name) {
    if (eventListener != null) {
      X12translatorStartLoopEvent arg = new X12translatorStartLoopEvent(this);
      arg.name = name;
      try {
        eventListener.startLoop(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * The transaction code travels alongside the control number in the same event.
   */
  public void fireStartTransaction(String tag, String controlNumber, String code, String fullSegment) {
    if (eventListener != null) {
      X12translatorStartTransactionEvent arg = new X12translatorStartTransactionEvent(this);
      arg.tag = tag;
      arg.controlNumber = controlNumber;
      arg.code = code;
      arg.fullSegment = fullSegment;
      try {
        eventListener.startTransaction(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  public void fireWarning(int warnCode, String message, int segmentNumber, String segmentTag, String technicalErrorCode, String segmentErrorCode, String elementErrorCode, int elementPosition) {
    if (eventListener != null) {
      // All eight arguments are copied into the event unchanged, with no range check on the int
      // fields.
      X12translatorWarningEvent arg = new X12translatorWarningEvent(this);
      arg.warnCode = warnCode;
      arg.message = message;
      arg.segmentNumber = segmentNumber;
      arg.segmentTag = segmentTag;
      arg.technicalErrorCode = technicalErrorCode;
      arg.segmentErrorCode = segmentErrorCode;
      arg.elementErrorCode = elementErrorCode;
      arg.elementPosition = elementPosition;
      try {
        eventListener.warning(arg);
      }
      catch(Throwable x) {
        EdiException error = new EdiException(x, -1, "External application error: " + x.getMessage());
        X12translatorErrorEvent errArg = new X12translatorErrorEvent(this);
        errArg.errorCode = error.getCode();
        errArg.description = error.getMessage();
        eventListener.error(errArg);
        engine.reportError(error);
      }
    }
  }


  /**
   * Replaces any previous listener instead of adding to a list. It synchronizes on this instance,
   * not on the lock given to the engine.
   */
  public synchronized void addX12translatorEventListener(X12translatorEventListener l) throws java.util.TooManyListenersException {
    eventListener = l;
    return;
  }

  public synchronized void removeX12translatorEventListener(X12translatorEventListener l) {
    // Clears the single listener slot, after which every fire method returns without sending
    // anything.
    eventListener = null;
    return;
  }
}
