package inx12;

/**
 * Adapter for X12writerEventListener: every event is ignored, so a subclass overrides only the
 * events it wants.
 */
public class DefaultX12writerEventListener implements X12writerEventListener {
  public void error(X12writerErrorEvent e) {}
  /**
   * Output is dropped unless a subclass overrides this method.
   */
  public void output(X12writerOutputEvent e) {}
  public void warning(X12writerWarningEvent e) {}
}
