/*
 * Twelve empty callbacks for the starts and ends of interchanges, functional groups, transactions
 * and loops, plus segments, errors, warnings and schema resolution, mirroring the reader adapter.
 */
package inx12;

/**
 * Adapter for X12translatorEventListener: every event is ignored, so a subclass overrides only the
 * events it wants.
 */
public class DefaultX12translatorEventListener implements X12translatorEventListener {
  public void endFunctionalGroup(X12translatorEndFunctionalGroupEvent e) {}
  public void endInterchange(X12translatorEndInterchangeEvent e) {}
  public void endLoop(X12translatorEndLoopEvent e) {}
  public void endTransaction(X12translatorEndTransactionEvent e) {}
  /**
   * Error events are dropped here, so a subclass that needs to report them has to override this
   * method.
   */
  public void error(X12translatorErrorEvent e) {}
  public void resolveSchema(X12translatorResolveSchemaEvent e) {}
  public void segment(X12translatorSegmentEvent e) {}
  public void startFunctionalGroup(X12translatorStartFunctionalGroupEvent e) {}
  public void startInterchange(X12translatorStartInterchangeEvent e) {}
  public void startLoop(X12translatorStartLoopEvent e) {}
  public void startTransaction(X12translatorStartTransactionEvent e) {}
  public void warning(X12translatorWarningEvent e) {}
}
