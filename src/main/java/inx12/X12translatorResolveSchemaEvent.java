/*
 * Payload for resolveSchema callbacks, holding the transaction code and the standard version.
 */
package inx12;

import java.util.EventObject;

public class X12translatorResolveSchemaEvent extends EventObject
{
  public String transactionCode = null;
  public String standardVersion = null;

  X12translatorResolveSchemaEvent(Object source)
  {
    super(source);
  }
}
