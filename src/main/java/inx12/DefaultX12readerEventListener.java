/*
 * Twelve empty callbacks for the starts and ends of interchanges, functional groups, transactions
 * and loops, plus segments, errors, warnings and schema resolution.
 */
package inx12;

/**
 * Adapter for X12readerEventListener: every event is ignored, so a subclass overrides only the
 * events it wants.
 */
public class DefaultX12readerEventListener implements X12readerEventListener {
  public void endFunctionalGroup(X12readerEndFunctionalGroupEvent e) {}
  public void endInterchange(X12readerEndInterchangeEvent e) {}
  public void endLoop(X12readerEndLoopEvent e) {}
  public void endTransaction(X12readerEndTransactionEvent e) {}
  /**
   * Error events are dropped here, so a subclass that needs to report them has to override this
   * method.
   */
  public void error(X12readerErrorEvent e) {}
  public void resolveSchema(X12readerResolveSchemaEvent e) {}
  public void segment(X12readerSegmentEvent e) {}
  public void startFunctionalGroup(X12readerStartFunctionalGroupEvent e) {}
  public void startInterchange(X12readerStartInterchangeEvent e) {}
  public void startLoop(X12readerStartLoopEvent e) {}
  public void startTransaction(X12readerStartTransactionEvent e) {}
  public void warning(X12readerWarningEvent e) {}
}
