/*
 * Payload passed to endTransaction listeners, holding the tag, control number, count and full
 * segment text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorEndTransactionEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public int count = 0;
  public String fullSegment = null;

  X12translatorEndTransactionEvent(Object source)
  {
    super(source);
  }
}
