package inx12;

import java.util.EventObject;

/**
 * Raised once the engine reaches the end of a functional group; the fields are filled in before
 * the listener sees them.
 */
public class X12readerEndFunctionalGroupEvent extends EventObject {
  /**
  * Indicates the segment tag.
  */

  public String tag = null;

  /**
  * The control number.
  */

  public String controlNumber = null;

  /**
  * The count.
  */

  public int count = 0;

  /**
  * The full segment.
  */

  public String fullSegment = null;

  X12readerEndFunctionalGroupEvent(Object source) {
    super(source);
  }
}
