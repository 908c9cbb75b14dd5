/*
 * Payload for endLoop callbacks; it carries only its source object.
 */
package inx12;

import java.util.EventObject;

public class X12translatorEndLoopEvent extends EventObject
{
  X12translatorEndLoopEvent(Object source)
  {
    super(source);
  }
}
