package inx12;

import java.util.EventObject;

/**
 * Passed to endTransaction; count is 0 unless the firing code sets it.
 */
public class X12readerEndTransactionEvent extends EventObject {
  /**
  * Indicates the segment tag.
  */

  public String tag = null;

  /**
  * Indicates the control number.
  */

  public String controlNumber = null;

  /**
  * Indicates the count.
  */

  public int count = 0;

  /**
  * Indicates the full segment.
  */

  public String fullSegment = null;

  X12readerEndTransactionEvent(Object source) {
    super(source);
  }
}
