/*
 * Payload for the error callback: a numeric error code and a description.
 */
package inx12;

import java.util.EventObject;

public class X12translatorErrorEvent extends EventObject
{
  public int errorCode = 0;
  public String description = null;

  X12translatorErrorEvent(Object source)
  {
    super(source);
  }
}
