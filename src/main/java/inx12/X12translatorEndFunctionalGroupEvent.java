/*
 * Payload passed to endFunctionalGroup listeners, holding the segment's tag, control number, count
 * and full text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorEndFunctionalGroupEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public int count = 0;
  public String fullSegment = null;

  X12translatorEndFunctionalGroupEvent(Object source)
  {
    super(source);
  }
}
