package inx12;

/**
 * Listener for the parse events of X12reader. Start and end events arrive in pairs around the
 * segments they enclose.
 */
public interface X12readerEventListener extends java.util.EventListener {
  /** 
    * This is the endFunctionalGroup event of the X12reader component.
    * It is called when an end of functional group is encountered.
    * @param arg This event argument.
    */
  public void endFunctionalGroup(X12readerEndFunctionalGroupEvent arg);
  /** 
    * This is the endInterchange event of the X12reader component.
    * It is called when an end of interchange is encountered.
    * @param arg This event argument.
    */
  public void endInterchange(X12readerEndInterchangeEvent arg);
  /** 
    * This is the endLoop event of the X12reader component.
    * It is called when an end of loop is encountered.
    * @param arg This event argument.
    */
  public void endLoop(X12readerEndLoopEvent arg);
  /** 
    * This is the endTransaction event of the X12reader component.
    * It is called when an end of transaction set is encountered.
    * @param arg This event argument.
    */
  public void endTransaction(X12readerEndTransactionEvent arg);
  /** 
    * This is the error event of the X12reader component.
    * It is called whenever an error condition happens in the running code.
    * @param arg This event argument.
    */
  public void error(X12readerErrorEvent arg);
  /** 
    * This is the resolveSchema event of the X12reader component.
    * It is fired when an appropriate schema must be searched for given the transaction segment.
    * @param arg This event argument.
    */
  public void resolveSchema(X12readerResolveSchemaEvent arg);
  /** 
    * This is the segment event of the X12reader component.
    * It is called for every segment found in the input.
    * @param arg This event argument.
    */
  public void segment(X12readerSegmentEvent arg);
  /** 
    * This is the startFunctionalGroup event of the X12reader component.
    * It is called when a functional group starts in the input.
    * @param arg This event argument.
    */
  public void startFunctionalGroup(X12readerStartFunctionalGroupEvent arg);
  /** 
    * This is the startInterchange event of the X12reader component.
    * It is called when an interchange starts in the input.
    * @param arg This event argument.
    */
  public void startInterchange(X12readerStartInterchangeEvent arg);
  /** 
    * This is the startLoop event of the X12reader component.
    * It is called when a loop is encountered in the input.
    * @param arg This event argument.
    */
  public void startLoop(X12readerStartLoopEvent arg);
  /** 
    * This is the startTransaction event of the X12reader component.
    * It is called when a transaction starts in the input.
    * @param arg This event argument.
    */
  public void startTransaction(X12readerStartTransactionEvent arg);
  /** 
    * This is the warning event of the X12reader component.
    * It is fired whenever a non-fatal processing error is detected during the execution.
    * @param arg This event argument.
    */
  public void warning(X12readerWarningEvent arg);
}
