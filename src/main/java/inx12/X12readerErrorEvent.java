/*
 * Holds an error code and description for the listener; only classes in this package can construct
 * one.
 */
package inx12;

import java.util.EventObject;

public class X12readerErrorEvent extends EventObject {
  /**
  * The error code.
  */

  public int errorCode = 0;

  /**
  * The description.
  */

  public String description = null;

  X12readerErrorEvent(Object source) {
    super(source);
  }
}
