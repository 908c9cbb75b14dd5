/*
 * Payload passed to startTransaction listeners, holding the tag, control number, code and full
 * segment text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorStartTransactionEvent extends EventObject
{
  public String tag = null;
  public String controlNumber = null;
  public String code = null;
  public String fullSegment = null;

  X12translatorStartTransactionEvent(Object source)
  {
    super(source);
  }
}
