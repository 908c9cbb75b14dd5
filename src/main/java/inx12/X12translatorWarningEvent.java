/*
 * Payload for warning callbacks: a warn code and message, the segment number and tag, the element
 * position, and technical, segment and element error codes.
 */
package inx12;

import java.util.EventObject;

public class X12translatorWarningEvent extends EventObject
{
  public int warnCode = 0;
  public String message = null;
  public int segmentNumber = 0;
  public String segmentTag = null;
  public String technicalErrorCode = null;
  public String segmentErrorCode = null;
  public String elementErrorCode = null;
  public int elementPosition = 0;

  X12translatorWarningEvent(Object source)
  {
    super(source);
  }
}
