/*
 * Payload passed to startInterchange listeners, holding the tag, control number and full segment
 * text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorStartInterchangeEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public String fullSegment = null;

  X12translatorStartInterchangeEvent(Object source)
  {
    super(source);
  }
}
