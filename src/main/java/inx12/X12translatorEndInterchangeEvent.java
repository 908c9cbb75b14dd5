/*
 * Payload passed to endInterchange listeners, holding the segment's tag, control number and full
 * text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorEndInterchangeEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public String fullSegment = null;

  X12translatorEndInterchangeEvent(Object source)
  {
    super(source);
  }
}
