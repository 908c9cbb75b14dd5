package inx12;

/** 
  * This class holds the fields of the segment event of the X12reader component.
  */
public class X12readerSegmentEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The segment tag, for example ISA or ST.
    */
  public String tag = null;

  /** 
    * - Input Only
    * The segment name.
    */
  public String name = null;

  /** 
    * - Input Only
    * The loop name where this segment occurs.
    */
  public String loopName = null;

  /** 
    * - Input Only
    * The segment line in the input.
    */
  public String fullSegment = null;

  /**
   * Package-private. The component creates it and fills the fields before dispatch.
   */
  X12readerSegmentEvent(Object source) {
    super(source);
  }
}
