/*
 * Exposes an X12 EDI writer as a JavaBean: each public operation forwards to a single EdiWriter
 * call, and any EdiException is rethrown as InX12Exception. The class also acts as the engine's
 * OutputSink, so the engine's error, output and warning reports come back through fireError,
 * fireOutput and fireWarning and go to one registered listener. Shared per-instance state is the
 * engine, the lock object handed to it, the stored runtime license, and a flag that lets the
 * license check pass only once. Start and end calls come in pairs: startSegment with endSegment,
 * startElement with endElement, and each header with its footer.
 */
package inx12;

import RenveTec.EdiException;
import RenveTec.LicenseBase;
import RenveTec.LicenseChecker;
import RenveTec.EdiWriter;
import RenveTec.OutputSink;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Bean wrapper over EdiWriter. Every public operation except the property getters and setters,
 * dispose and the license accessors runs the runtime license check first, and each EdiException is
 * rethrown as InX12Exception.
 */
public class X12writer implements OutputSink, Serializable {

    /**
     * Format for defining FileWriteMode
     */
    public static final int fwmCreate = 0;


    /**
     * Format for defining FileWriteMode
     */
    public static final int fwmOverwrite = 1;


    /**
     * Format for defining FileWriteMode
     */
    public static final int fwmAppend = 2;


    /**
     * Automatically determine the schema type
     */
    public static final int schemaAutomatic = 0;


    /**
     * Binary format.
     */
    public static final int schemaBinary = 1;


    /**
     * BizTalk format.
     */
    public static final int schemaBizTalk = 2;


    /**
     * SEF format. 
     */
    public static final int schemaSEF = 3;


    /**
     * BOTS format. 
     */
    public static final int schemaBOTS = 4;


    /**
     * Altova format.
     */
    public static final int schemaAltova = 5;

    /**
     * JSON format.
     */
    public static final int schemaJSON = 6;

    /**
     * Do not append any suffix after a segment delimiter.
     */
    public static final int suffixNone = 0;


    /**
     * Append CR(0x0D)
     */
    public static final int suffixCR = 1;


    /**
     * Append LF(0x0A)
     */
    public static final int suffixLF = 2;


    /**
     * Append CR and LF (0x0D, 0x0A)
     */
    public static final int suffixCRLF = 3;

    /**
     * Does all of the writing; every method except the About and license accessors and the event
     * plumbing reaches it. It stays null only if the constructor's EdiWriter construction throws.
     */
    private EdiWriter  engine = null;
    
    /**
     * Created fresh for each instance and passed to the engine's constructor; no other code in
     * this class uses it.
     */
    private Object lock = null;

    /**
     * Transient, so a deserialized writer has no listener until one is added again. All three fire
     * methods do nothing while it is null.
     */
    private transient X12writerEventListener  eventListener = null;

    /**
     * Null or empty means no license has been supplied. getRuntimeLicense then fills it from the
     * machine key, and that stored value is what every later checkRuntimeKey call receives.
     */
    private String runtimeLicense = null;
    /**
     * Set only after checkRuntimeKey returns without throwing. If the check throws, the flag stays
     * false and the next call checks again. Once it is true, later calls to setRuntimeLicense do
     * not cause a new check.
     */
    private boolean licenseChecked = false;
    
    public String getAbout() {
        return inx12.AboutPropertyEditor.getAboutText();
    }

    /**
     * Left empty because the About property descriptor in X12writerBeanInfo names this setter, so
     * it must exist; any value passed in is discarded.
     */
    public void setAbout(String about) {
    }


    /**
     * Constructs a new instance of X12writer.
     */
    public X12writer ()
    {
        // Passes null, so no license is stored until setRuntimeLicense is called or
        // getRuntimeLicense falls back to the machine key.
        this(null);
    }

    /**
     * Constructs a new instance of X12writer with the given runtime license.
     */
    public X12writer (String runtimeLicense)
    {
        super();
        this.runtimeLicense = runtimeLicense;
        
        try 
        {
             // The lock must exist before the engine is built, because the engine receives it
             // together with this sink.
             lock = new Object();            
             engine = new EdiWriter(this, lock);
             // The flag stays raised while the defaults below are applied and is lowered after the
             // try block, even when one of the default settings throws.
             engine.initializing = true;         
             // Beans.isGuiAvailable is consulted only when the engine asks for it.
             if (engine.needsGuiCheck())
             {
                engine.setGuiAvailable(Beans.isGuiAvailable());
           
             }
             // Defaults: create mode, an empty file name and automatic schema detection. Any
             // EdiException here is swallowed, so construction does not fail because of a default
             // setting.
             engine.setFileWriteMode(fwmCreate);
            engine.setFileName("");
            engine.setSchemaFormat(schemaAutomatic);
         }
         catch(EdiException e)
         {
             //ignore if the following settings fail. 
         }
        engine.initializing = false;
    }

    /**
     * Controls how the output file is opened.
     *
     * @see #setFileWriteMode
     */
    public int getFileWriteMode() {
    		    return engine.getFileWriteMode();
    }

    /**
     * Controls how the output file is opened.
     *
     * @see #getFileWriteMode
     */
    public void setFileWriteMode(int fwm)  throws InX12Exception {
        try
        {
		            engine.setFileWriteMode(fwm);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Contains the output data.
     */
    public byte[] getOutputData() {
        // Performs no license check. It returns whatever bytes the engine currently holds as
        // output.
        return engine.getOutputBytes();
    }



    /**
     * Specifies the name of the EDI file to write to.
     *
     * @see #setOutputFile
     */
    public String getOutputFile() {
        return engine.getFileName();
    }

    /**
     * Specifies the name of the EDI file to write to.
     *
     * @see #getOutputFile
     */
    public void setOutputFile(String outputFile) throws InX12Exception {
        try
        {
		            engine.setFileName(outputFile);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * The format of the schema file.
     *
     * @see #setSchemaFormat
     */
    public int getSchemaFormat() {
        return engine.getSchemaFormat();
    }

    /**
     * The format of the schema file.
     *
     * @see #getSchemaFormat
     */
    public void setSchemaFormat(int schemaFormat)  throws InX12Exception {
        try
        {
		            engine.setSchemaFormat(schemaFormat);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * What to append after each segment delimiter.
     *
     * @see #setSuffix
     */
    public int getSuffix() {
        return engine.getSegmentSuffix();
    }

    /**
     * What to append after each segment delimiter.
     *
     * @see #getSuffix
     */
    public void setSuffix(int suffix)  throws InX12Exception {
        try
        {
		            engine.setSegmentSuffix(suffix);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Returns the stored license when it is non-empty. Otherwise it asks LicenseChecker for the
     * machine key, caches the answer in runtimeLicense and returns it. Example: with nothing
     * stored and the lookup throwing, runtimeLicense stays null and the caller gets "".
     */
    public String getRuntimeLicense()
    {
        if(runtimeLicense != null && runtimeLicense.length() > 0)
        {
            return runtimeLicense;
        }
        try
        {
            int[] res_int = new int[1];
            // res_int is a one-slot out array required by checkMachineKey; its result is not read
            // here.
            runtimeLicense = LicenseChecker.checkMachineKey(19,
                        X12writer.class, res_int);
        }
        catch(Exception ex)
        {
        }
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Null or empty input leaves the current license in place. Example: setRuntimeLicense("")
     * keeps a previously stored key, while setRuntimeLicense("-") first stores "-" and is then
     * reset to null just below.
     */
    public void setRuntimeLicense(String runtimeLicense)
    {
        if(runtimeLicense != null && runtimeLicense.length() > 0)
        {
            this.runtimeLicense = runtimeLicense;
        }
        // "-" clears the stored license
        if("-".equals(runtimeLicense))
        {
            this.runtimeLicense = null;
        }
    }

    /**
     * Compiles a schema file and saves the result to another file.
     *
     * @see #config
     */
    public void compileSchema(String schemaFileName, String compiledSchemaFileName) throws InX12Exception {
        try
        {
            // This guard opens every engine operation in the class. It runs the runtime license
            // check only until the first success. It sits inside the try block, so a failing check
            // surfaces as InX12Exception.
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // Hands the engine both file names; this method only adds the license guard
		            // and the exception wrapping.
		            engine.convert(schemaFileName, compiledSchemaFileName);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Sets or queries a configuration setting; "NodeID" returns the
     * license node id.
     *
     * @see #compileSchema
     */
    public String config(String search) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
            // Matched case-insensitively and answered by LicenseBase without consulting the
            // engine. The license check above still runs first.
            if("NodeID".equalsIgnoreCase(search))
            {
                return LicenseBase.LIC_GETNODEID();
            }
            return engine.config(search);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Wrap up a Function Group interchange.
     *
     * @see #startFunctionalGroupHeader
     */
    public void createFunctionalGroupFooter() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // Closes the group begun by startFunctionalGroupHeader; the engine tracks
		            // which group is open.
		            engine.endGroup();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Wrap up an EDI interchange.
     *
     * @see #startInterchangeHeader
     */
    public void createInterchangeFooter() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.endInterchange();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Wrap up a Transaction interchange.
     *
     * @see #startTransactionHeader
     */
    public void createTransactionFooter() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.endTransaction();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Returns a description of the loaded schema.
     *
     * @see #config
     */
    public String displaySchemaInfo() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // Returns the engine's output text; the description comes from the engine, not
		            // from this class.
		            return engine.getOutputText();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Closes the current composite element.
     *
     * @see #startElement
     */
    public void endElement() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.endElement();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Ends the current segment.
     *
     * @see #startSegment
     */
    public void endSegment() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.endSegment();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Flushes pending output.
     *
     * @see #reset
     */
    public void flush() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.flush();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Loads a schema from the given file.
     */
    public void loadSchema(String schemaFileName) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.loadSchema(schemaFileName);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Same as loadSchema, except the schema is read from the given stream through the engine's
     * loadStream.
     */
    public void loadSchemaStream(InputStream  value) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.loadStream(value);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Writes a repeated data element.
     */
    public void repeatElement() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.repeatElement();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Resets the writer.
     *
     * @see #flush
     */
    public void reset() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.reset();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Provides an OutputStream to write to.
     */
    public void setOutputStream(OutputStream value) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.setOutputStream(value);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Skips the current component.
     */
    public void skipComponent() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // Delegates to the engine's startComponent; no component value is written
		            // here.
		            engine.startComponent();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Skips the current element.
     */
    public void skipElement() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // Delegates to the engine's writeEmptyElement, so the element position is kept
		            // but holds no value.
		            engine.writeEmptyElement();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Creates a new composite element.
     *
     * @see #endElement
     */
    public void startElement() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.startElement();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Creates a Functional Group header.
     *
     * @see #createFunctionalGroupFooter
     */
    public void startFunctionalGroupHeader() throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.startGroup();
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Creates an EDI Interchange header.
     *
     * @see #createInterchangeFooter
     */
    public void startInterchangeHeader(String transactionName) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // The argument is passed to the engine's startInterchange unchanged.
		            engine.startInterchange(transactionName);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Starts a new segment.
     *
     * @see #endSegment
     */
    public void startSegment(String segmentTag) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.startSegment(segmentTag);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Creates a Transaction Interchange header.
     *
     * @see #createTransactionFooter
     */
    public void startTransactionHeader(String transactionName) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.startTransaction(transactionName);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Writes a String value as a component.
     *
     * @see #writeElementString
     * @see #writeTransaction
     */
    public void writeComponentString(String value) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.writeComponent(value);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Writes a String value as an element value.
     *
     * @see #writeComponentString
     * @see #writeTransaction
     */
    public void writeElementString(String value) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            engine.writeElement(value);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Writes a whole transaction.
     *
     * @see #writeComponentString
     * @see #writeElementString
     */
    public void writeTransaction(String standardsXmlTransactionXML) throws InX12Exception {
        try
        {
            if (!licenseChecked) {
                LicenseChecker.checkRuntimeKey(19,
                        X12writer.class, runtimeLicense);
                licenseChecked = true;
            }
		            // The whole transaction arrives as one string and is passed unchanged to the
		            // engine's writeTransaction.
		            engine.writeTransaction(standardsXmlTransactionXML);
        } 
        catch (EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }

    /**
     * Safe to call when engine is null. Whether repeated calls are allowed depends on
     * EdiWriter.dispose.
     */
    public void dispose() throws InX12Exception {
        try {
            // The guard keeps dispose, and therefore finalize, from failing on an instance whose
            // engine was never built.
            if (engine != null)
            {
                engine.dispose();
            }
        }
        catch(EdiException ex)
        {
            throw new InX12Exception(ex);
        }
    }
    /**
     * Releases the engine during garbage collection if dispose was not called. super.finalize
     * still runs when dispose throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Called by the engine through OutputSink. Nothing happens when no listener is
     * registered.
     */
    public void fireError( int errorCode, String description )
    {
        // The event copies the engine's code and description. If the listener throws, the
        // Throwable is wrapped with code -1 and passed back to the engine. The listener's error
        // method is not called a second time.
        if (eventListener != null)
        {
            X12writerErrorEvent event = new X12writerErrorEvent(this);
            event.errorCode = errorCode;
            event.description = description;
            try {
                eventListener.error( event );
            }
            catch(Throwable e)
            {
                EdiException ex = new EdiException(e, -1, "External application error: " + e.getMessage());
                engine.reportError(ex);
            }
        }
    }

    /**
     * The bytes are handed to the listener as-is in the event's outputData field.
     */
    public void fireOutput( byte[] outputData )
    {
        if (eventListener != null)
        {
            X12writerOutputEvent event = new X12writerOutputEvent(this);
            event.outputData = outputData;
            try {
                eventListener.output( event );
            }
            catch(Throwable e)
            {
                // A listener failure is first reported to the listener as an error event, built
                // from the wrapping exception's code and message, and then to the engine.
                EdiException ex = new EdiException(e, -1, "External application error: " + e.getMessage());
                X12writerErrorEvent errorEvent = new X12writerErrorEvent(this);
                errorEvent.errorCode = ex.getCode();
                errorEvent.description = ex.getMessage();
                
                eventListener.error( errorEvent );
                
                engine.reportError(ex);
            }
        }
    }

    /**
     * Every argument is copied field by field into a new warning event before the listener sees
     * it.
     */
    public void fireWarning( int warnCode, String message, int segmentNumber, 
        String segmentTag, String segmentErrorCode, String elementErrorCode, 
        int elementPosition )
    {
        if (eventListener != null)
        {
            X12writerWarningEvent event = new X12writerWarningEvent(this);
            event.warnCode = warnCode;
            event.message = message;
            event.segmentNumber = segmentNumber;
            event.segmentTag = segmentTag;
            event.segmentErrorCode = segmentErrorCode;
            event.elementErrorCode = elementErrorCode;
            event.elementPosition = elementPosition;
                    
            try {
                eventListener.warning( event );
            }
            catch(Throwable e)
            {
                // Handled the same way as in fireOutput: the listener receives an error event,
                // then the engine receives the wrapped exception.
                EdiException ex = new EdiException(e, -1, "External application error: " + e.getMessage());

                X12writerErrorEvent errorEvent = new X12writerErrorEvent(this);
                errorEvent.errorCode = ex.getCode();
                errorEvent.description = ex.getMessage();

                eventListener.error( errorEvent );
                
                engine.reportError(ex);
            }
        }
    }

    /**
     * Sets the single event listener, replacing any previous one.
     */
    public synchronized void addX12writerEventListener(X12writerEventListener lis)
         throws java.util.TooManyListenersException {
        // Only one listener is held. A second add replaces the first, and passing null turns
        // events off.
        eventListener = lis;
    }
    
    /**
     * Clears the event listener.
     */
    public synchronized void removeX12writerEventListener(X12writerEventListener
         lis) {
        // The argument is ignored; whichever listener is registered is cleared.
        eventListener = null;
    }
}
