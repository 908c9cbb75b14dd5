package inx12;

/** 
  * This class holds the fields of the startFunctionalGroup event of the X12reader component.
  */
public class X12readerStartFunctionalGroupEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The segment tag, for example ISA or ST.
    */
  public String tag = null;

  /** 
    * - Input Only
    * The control number, for example GS06 value.
    */
  public String controlNumber = null;

  /** 
    * - Input Only
    * The functional group header segment line.
    */
  public String fullSegment = null;

  /**
   * Package-private, created only by the component before dispatch.
   */
  X12readerStartFunctionalGroupEvent(Object source) {
    super(source);
  }
}
