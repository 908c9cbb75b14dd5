package inx12;

/** 
  * This class holds the fields of the startTransaction event of the X12reader component.
  */
public class X12readerStartTransactionEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The segment tag, for example ISA or ST.
    */
  public String tag = null;

  /** 
    * - Input Only
    * The control number, for example ST02 value.
    */
  public String controlNumber = null;

  /** 
    * - Input Only
    * The transaction code, for example '270'.
    */
  public String code = null;

  /** 
    * - Input Only
    * The transaction set header segment line.
    */
  public String fullSegment = null;

  /**
   * Package-private. The component fills tag, controlNumber, code and fullSegment before dispatch.
   */
  X12readerStartTransactionEvent(Object source) {
    super(source);
  }
}
