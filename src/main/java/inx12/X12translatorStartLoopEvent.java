/*
 * Payload for startLoop callbacks, carrying the loop's name.
 */
package inx12;

import java.util.EventObject;

public class X12translatorStartLoopEvent extends EventObject
{
  public String name = null;

  X12translatorStartLoopEvent(Object source)
  {
    super(source);
  }
}
