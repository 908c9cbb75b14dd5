/*
 * Payload passed to startFunctionalGroup listeners, holding the tag, control number and full
 * segment text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorStartFunctionalGroupEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public String fullSegment = null;

  X12translatorStartFunctionalGroupEvent(Object source)
  {
    super(source);
  }
}
