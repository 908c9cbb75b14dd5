/*
 * Receives the three kinds of events that X12writer forwards from its engine. error is also called
 * when output or warning throws.
 */
package inx12;

import java.util.EventListener;

public interface X12writerEventListener
   extends EventListener
{

  /**
   * Also invoked with a synthesized event when output or warning throws.
   */
  public void error (X12writerErrorEvent e);

  public void output (X12writerOutputEvent e);

  public void warning (X12writerWarningEvent e);

}
