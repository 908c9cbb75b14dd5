package inx12;

/** 
  * This class holds the fields of the startInterchange event of the X12reader component.
  */
public class X12readerStartInterchangeEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The segment tag, for example ISA or ST.
    */
  public String tag = null;

  /** 
    * - Input Only
    * The control number, for example ISA13 value.
    */
  public String controlNumber = null;

  /** 
    * - Input Only
    * The interchange header segment line.
    */
  public String fullSegment = null;

  /**
   * Package-private, created only by the component before dispatch.
   */
  X12readerStartInterchangeEvent(Object source) {
    super(source);
  }
}
