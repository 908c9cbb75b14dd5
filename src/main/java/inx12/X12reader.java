/*
 * Wraps an EdiParser as a JavaBean for reading X12 EDI input: property getters and setters forward
 * to the engine, and each EdiException from the engine is rethrown as InX12Exception. The
 * constructor creates the engine with this reader and a private lock object, then gives it
 * defaults: whole-document build mode, empty input, automatic schema format and an empty XPath.
 * Operations such as parse, loadSchema and config first run a runtime-licence check, recorded in
 * licenseChecked, before calling the engine. The fire methods copy their arguments into event
 * objects for the single registered listener, and turn any throwable from that listener into an
 * error event plus an engine error report.
 */
package inx12;

import RenveTec.EdiParser;
import RenveTec.EdiException;
import RenveTec.CheckedInterchangeListener;
import RenveTec.LicenseChecker;
import RenveTec.LicenseBase;

import java.beans.Beans;
import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper over an EdiParser: getters and setters pass straight through, and engine failures
 * surface as InX12Exception.
 */
public class X12reader implements CheckedInterchangeListener, Serializable {
  /**
   * These are compile-time int constants, so callers that use them inline the values, and
   * renumbering any of them needs those callers recompiled. The bd values reach EdiParser.setMode
   * through setBuildDOM and are named by X12readerBuildDOMPropertyEditor.
   */
  public final static int bdEntireDocument = 0;
  public final static int bdInterchange = 1;
  public final static int bdTransaction = 2;
  public final static int bdNone = 3;
  /**
   * Schema format codes are passed as they are to EdiParser.setSchemaFormat by setSchemaFormat;
   * the constructor starts the engine at schemaAutomatic.
   */
  public final static int schemaAutomatic = 0;
  public final static int schemaBinary = 1;
  public final static int schemaBizTalk = 2;
  public final static int schemaSEF = 3;
  public final static int schemaBOTS = 4;
  public final static int schemaAltova = 5;
  public final static int schemaJSON = 6;
  /**
   * Segment-type codes run from 0 to 11; no method in this class reads them, and the BeanInfo
   * attaches a type editor to XSegmentType.
   */
  public final static int stNone = 0;
  public final static int stInterchange = 1;
  public final static int stFunctionalGroup = 2;
  public final static int stTransaction = 3;
  public final static int stInterchangeHeader = 4;
  public final static int stFunctionalGroupHeader = 5;
  public final static int stTransactionHeader = 6;
  public final static int stTransactionSegment = 7;
  public final static int stTransactionLoop = 8;
  public final static int stTransactionFooter = 9;
  public final static int stFunctionalGroupFooter = 10;
  public final static int stInterchangeFooter = 11;
  /**
   * Engine that does all the parsing; it is created once in the constructor and never reassigned
   * here, so every getter assumes it is non-null.
   */
  private EdiParser engine = null;
  /**
   * Lock object created alongside the engine and handed to the EdiParser constructor; this class
   * never synchronizes on it itself.
   */
  private Object engineLock = null;
  /**
   * Only one listener is held. Because the field is transient, serialization drops it, so a
   * deserialized reader fires no events until a listener is added again.
   */
  transient private X12readerEventListener eventListener = null;
  /**
   * Runtime licence key; getRuntimeLicense treats null or empty as absent and may fill it from the
   * machine key.
   */
  private String runtimeLicense = null;
  /**
   * Set true after the first runtime-key check that returns without throwing, so later gated calls
   * skip the check. The field is not transient, so a serialized reader keeps it.
   */
  private boolean licenseChecked = false;

  /**
   * The text comes from a static helper on AboutPropertyEditor; nothing is read from the engine.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * This ignored setter gives the BeanInfo's About descriptor a write method to name.
   */
  public void setAbout(String value) {
    // this property is read-only
  }

  /**
   * Stores no licence, so the key is either looked up lazily by getRuntimeLicense or passed as
   * null to the runtime check.
   */
  public X12reader() {
    this(null);
  }

  public X12reader(String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    try {
      // The lock must exist before the engine is built, because it is passed into EdiParser's
      // constructor.
      engineLock = new Object();
      engine = new EdiParser(this, engineLock);
      // The initializing flag is raised around the default setters and lowered after the try
      // block, so it ends false even if a setter throws. An EdiException here is swallowed, and
      // the reader keeps whatever defaults had already been applied.
      engine.initializing = true;

      // GUI availability is read from java.beans.Beans only when the engine reports that it needs
      // it.
      if (engine.needsGuiCheck()) {
        engine.setGuiAvailable(Beans.isGuiAvailable());
      }

      engine.setMode(bdEntireDocument);
      engine.setInputString("");
      engine.setSchemaFormat(schemaAutomatic);
      engine.setXPath("");
    } catch (EdiException e) {
    }
    engine.initializing = false;
  }

  /**
   * buildDOM is the engine's mode, and its values follow the bd constants.
   */
  public int getBuildDOM() {
    return engine.getMode();
  }

  /**
   * Any EdiException from setMode is rethrown wrapped in InX12Exception; every setter below that
   * declares InX12Exception wraps errors the same way.
   */
  public void setBuildDOM(int newValue) throws InX12Exception {
    try {
      engine.setMode(newValue);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * Read straight from the engine, with no licence check.
   */
  public String getEDIStandardVersion() {
    return engine.getStandardVersion();
  }

  /**
   * ExtraData maps to the engine's pending text.
   */
  public String getExtraData() {
    return engine.getPendingText();
  }

  public String getInputData() {
    return engine.getInputString();
  }

  /**
   * Unlike setInputStream, setting input data or an input file runs no licence check.
   */
  public void setInputData(String newValue) throws InX12Exception {
    try {
      engine.setInputString(newValue);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  public String getInputFile() {
    return engine.getInputFile();
  }

  public void setInputFile(String newValue) throws InX12Exception {
    try {
      engine.setInputFile(newValue);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * Offset is the engine's character count, returned as a long.
   */
  public long getOffset() {
    return engine.getCharCount();
  }

  public int getSchemaFormat() {
    return engine.getSchemaFormat();
  }

  public void setSchemaFormat(int newValue) throws InX12Exception {
    try {
      engine.setSchemaFormat(newValue);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  public int getXChildren() {
    return engine.getCurrentChildCount();
  }

  /**
   * Each call wraps the engine's current nodes in a new EDIElementList, so two calls return
   * distinct list objects.
   */
  public EDIElementList getXElements() {
    return new EDIElementList(engine.getCurrentNodes(), true);
  }

  public String getXPath() {
    return engine.getCurrentPath();
  }

  public void setXPath(String value) throws InX12Exception {
    try {
      engine.setXPath(value);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * XSegment reports the engine's current element name.
   */
  public String getXSegment() {
    return engine.getCurrentElementName();
  }

  public int getXSegmentNumber() {
    return engine.getSegmentIndex();
  }

  public int getXSegmentType() {
    return engine.getCurrentType();
  }

  /**
   * XTag reports the engine's current value, not a separate tag field.
   */
  public String getXTag() {
    return engine.getCurrentValue();
  }

  /**
   * XTransactionCode reports the engine's current data.
   */
  public String getXTransactionCode() {
    return engine.getCurrentData();
  }

  // our method to get the current license key

  public String getRuntimeLicense() {
    // A stored non-empty key wins, and no machine lookup is made.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      return runtimeLicense;
    }

    try {
      // Otherwise the machine key is looked up and cached in runtimeLicense; any exception skips
      // the assignment and leaves the field unchanged.
      runtimeLicense = LicenseChecker.checkMachineKey(11, X12reader.class, new int[1]);
    } catch (Exception e) {
    }

    // A null result comes back as an empty string, so callers never get null. An empty result
    // fails the length test above, so the next call looks the key up again.
    if (runtimeLicense == null) {
      return "";
    } else {
      return runtimeLicense;
    }
  }

  /**
   * Null and empty values are ignored and keep the current key. For example, setRuntimeLicense("")
   * leaves a stored key in place, while setRuntimeLicense("-") first stores "-" here and is then
   * cleared below.
   */
  public void setRuntimeLicense(String value) {
    if ((value != null) && (value.length() > 0)) {
      runtimeLicense = value;
    }
    if ("-".equals(value)) {
      runtimeLicense = null;
    }
  }

  /**
   * compileSchema hands the file name and password to the engine's convert.
   */
  public void compileSchema(String fileName, String password) throws InX12Exception {
    try {
      // Licence gate shared by the operation methods. The runtime key is checked until one check
      // completes; if checkRuntimeKey throws, licenseChecked stays false and the next call checks
      // again. An EdiException from the check is wrapped like any engine failure.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.convert(fileName, password);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * config passes the action string on to the engine, except for NodeID.
   */
  public String config(String action) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      // NodeID is matched ignoring case and is answered by LicenseBase instead of the engine, so
      // "nodeid" and "NODEID" both take this branch.
      if ("NodeID".equalsIgnoreCase(action)) {
        return LicenseBase.LIC_GETNODEID();
      } else {
        return engine.config(action);
      }
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * Returns the engine's output text.
   */
  public String displaySchemaInfo() throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      return engine.getOutputText();
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * Returns the engine's XML text.
   */
  public String displayXMLInfo() throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      return engine.getXml();
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * flush calls the engine's checkComplete.
   */
  public void flush() throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.checkComplete();
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * The answer comes from the engine's pathExists for the given string.
   */
  public boolean hasXPath(String startPos) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      return engine.pathExists(startPos);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * loadSchema and loadSchemaStream both pass the licence gate first, then load from a file name
   * or from an InputStream.
   */
  public void loadSchema(String fileName) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.loadSchema(fileName);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  public void loadSchemaStream(java.io.InputStream schemaStream) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.loadStream(schemaStream);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * parse and reset forward to the engine after the licence gate.
   */
  public void parse() throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.parse();
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  public void reset() throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.reset();
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * Unlike the inputData and inputFile setters, setting a stream goes through the licence gate.
   */
  public void setInputStream(InputStream documentStream) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.setInputStream(documentStream);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * tryXPath forwards to isValidPath, which is a different engine call from the pathExists used by
   * hasXPath.
   */
  public boolean tryXPath(String path) throws InX12Exception {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, X12reader.class, runtimeLicense);
        licenseChecked = true;
      }

      return engine.isValidPath(path);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * dispose needs no licence and tolerates a null engine, so finalize can call it at any point.
   */
  public void dispose() throws InX12Exception {
    try {
      if (engine != null) {
        engine.dispose();
      }
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * finalize disposes the engine, and the finally block reaches super.finalize even if dispose
   * throws.
   */
  @Override
  protected void finalize() throws java.lang.Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Each fire method follows this shape: return at once when there is no listener, copy the
   * arguments into a new event, then call the listener. Any Throwable from the listener is wrapped
   * in an EdiException with code -1 and reported twice: first as an error event to the same
   * listener, then to the engine through reportError.
   */
  public void fireEndFunctionalGroup(String tag, String controlNumber, int count, String fullSegment) {
    if (eventListener != null) {
      X12readerEndFunctionalGroupEvent myEvent = new X12readerEndFunctionalGroupEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.count = count;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.endFunctionalGroup(myEvent);
      } catch (Throwable t) {
        // For example, a listener that throws IllegalStateException("bad total") produces the
        // description "External application error: bad total"; a throwable with no message
        // produces "External application error: null".
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Same delivery and failure handling as fireEndFunctionalGroup, but without a count.
   */
  public void fireEndInterchange(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12readerEndInterchangeEvent myEvent = new X12readerEndInterchangeEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.endInterchange(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * An end-of-loop event carries nothing but its source.
   */
  public void fireEndLoop() {
    if (eventListener != null) {
      X12readerEndLoopEvent myEvent = new X12readerEndLoopEvent(this);

      try {
        eventListener.endLoop(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Carries the same four values as the functional-group end event.
   */
  public void fireEndTransaction(String tag, String controlNumber, int count, String fullSegment) {
    if (eventListener != null) {
      X12readerEndTransactionEvent myEvent = new X12readerEndTransactionEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.count = count;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.endTransaction(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Delivers an error event built from the given code and description.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      X12readerErrorEvent myEvent = new X12readerErrorEvent(this);

      myEvent.errorCode = errorCode;
      myEvent.description = description;

      try {
        eventListener.error(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        // A failing error handler is reported only to the engine. No second error event is raised,
        // so a throwing handler cannot recurse.
        engine.reportError(appError);
      }
    }
  }

  /**
   * Passes the transaction code and standard version to the listener's resolveSchema handler.
   */
  public void fireResolveSchema(String transactionCode, String standardVersion) {
    if (eventListener != null) {
      X12readerResolveSchemaEvent myEvent = new X12readerResolveSchemaEvent(this);

      myEvent.transactionCode = transactionCode;
      myEvent.standardVersion = standardVersion;

      try {
        eventListener.resolveSchema(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Segment events carry the tag, the name, the loop name and the full segment text.
   */
  public void fireSegment(String tag, String name, String loopName, String fullSegment) {
    if (eventListener != null) {
      X12readerSegmentEvent myEvent = new X12readerSegmentEvent(this);

      myEvent.tag = tag;
      myEvent.name = name;
      myEvent.loopName = loopName;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.segment(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Group and interchange start events carry the tag, the control number and the full segment.
   */
  public void fireStartFunctionalGroup(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12readerStartFunctionalGroupEvent myEvent = new X12readerStartFunctionalGroupEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.startFunctionalGroup(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  public void fireStartInterchange(String tag, String controlNumber, String fullSegment) {
    if (eventListener != null) {
      X12readerStartInterchangeEvent myEvent = new X12readerStartInterchangeEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.startInterchange(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * A loop start carries only the loop name.
   */
  public void fireStartLoop(String name) {
    if (eventListener != null) {
      X12readerStartLoopEvent myEvent = new X12readerStartLoopEvent(this);

      myEvent.name = name;

      try {
        eventListener.startLoop(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * A transaction start adds a code to the tag, the control number and the full segment.
   */
  public void fireStartTransaction(String tag, String controlNumber, String code, String fullSegment) {
    if (eventListener != null) {
      X12readerStartTransactionEvent myEvent = new X12readerStartTransactionEvent(this);

      myEvent.tag = tag;
      myEvent.controlNumber = controlNumber;
      myEvent.code = code;
      myEvent.fullSegment = fullSegment;

      try {
        eventListener.startTransaction(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Warnings copy all eight arguments, including the segment number and element position, into the
   * event unchanged.
   */
  public void fireWarning(int warnCode, String message, int segmentNumber, String segmentTag,
    String technicalErrorCode, String segmentErrorCode, String elementErrorCode, int elementPosition) {
    if (eventListener != null) {
      X12readerWarningEvent myEvent = new X12readerWarningEvent(this);

      myEvent.warnCode = warnCode;
      myEvent.message = message;
      myEvent.segmentNumber = segmentNumber;
      myEvent.segmentTag = segmentTag;
      myEvent.technicalErrorCode = technicalErrorCode;
      myEvent.segmentErrorCode = segmentErrorCode;
      myEvent.elementErrorCode = elementErrorCode;
      myEvent.elementPosition = elementPosition;

      try {
        eventListener.warning(myEvent);
      } catch (Throwable t) {
        EdiException appError = new EdiException(t, -1, "External application error: " + t.getMessage());
        X12readerErrorEvent myErrorEvent = new X12readerErrorEvent(this);

        myErrorEvent.errorCode = appError.getCode();
        myErrorEvent.description = appError.getMessage();
        eventListener.error(myErrorEvent);

        engine.reportError(appError);
      }
    }
  }

  /**
   * Stores the listener and replaces any earlier one instead of throwing.
   */
  public synchronized void addX12readerEventListener(X12readerEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }

  /**
   * Clears the single listener slot, whichever listener is passed.
   */
  public synchronized void removeX12readerEventListener(X12readerEventListener listener) {
    eventListener = null;
  }

}
