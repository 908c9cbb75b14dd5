/*
 * Payload for segment callbacks, holding the segment tag, name, loop name and full text.
 */
package inx12;

import java.util.EventObject;

public class X12translatorSegmentEvent extends EventObject
{
  public String tag = null;
  public String name = null;
  public String loopName = null;
  public String fullSegment = null;

  X12translatorSegmentEvent(Object source)
  {
    super(source);
  }
}
