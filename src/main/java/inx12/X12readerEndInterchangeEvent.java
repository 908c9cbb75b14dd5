package inx12;

import java.util.EventObject;

/**
 * Passed to endInterchange with the tag, control number and full segment.
 */
public class X12readerEndInterchangeEvent extends EventObject {
  /**
  * Indicates the segment tag.
  */

  public String tag = null;

  /**
  * The control number.
  */

  public String controlNumber = null;

  /**
  * The full segment.
  */

  public String fullSegment = null;

  X12readerEndInterchangeEvent(Object source) {
    super(source);
  }
}
