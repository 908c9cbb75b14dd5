/*
 * Carries one warning from fireWarning to the listener. Every field is copied from that method's
 * arguments, and the constructor starts them at zero or null.
 */
package inx12;

import java.util.EventObject;

public class X12writerWarningEvent
   extends EventObject
{

  public int warnCode;
  public String message;
  /**
   * segmentNumber and elementPosition arrive from the engine unchanged; this class does not check
   * their range.
   */
  public int segmentNumber;
  public String segmentTag;
  public String segmentErrorCode;
  public String elementErrorCode;
  public int elementPosition;

  X12writerWarningEvent (Object source)
  {
    super(source);
    warnCode = 0;
    message = null;
    segmentNumber = 0;
    segmentTag = null;
    segmentErrorCode = null;
    elementErrorCode = null;
    elementPosition = 0;
  }

}
