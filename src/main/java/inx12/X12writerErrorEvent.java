/*
 * Carries one error report from X12writer to the listener. The package-private constructor means
 * only code in this package creates it, and fireError and the listener-failure paths fill in its
 * public fields.
 */
package inx12;

import java.util.EventObject;

public class X12writerErrorEvent
   extends EventObject
{

  /**
   * Either the engine's code, or the wrapping exception's code when a listener call failed.
   */
  public int errorCode;
  public String description;

  X12writerErrorEvent (Object source)
  {
    super(source);
    errorCode = 0;
    description = null;
  }

}
