package inx12;

/** 
  * This class holds the fields of the resolveSchema event of the X12reader component.
  */
public class X12readerResolveSchemaEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The transaction code.
    */
  public String transactionCode = null;

  /** 
    * - Input Only
    * The standard version, if exists.
    */
  public String standardVersion = null;

  /**
   * Package-private, so only code in this package creates the event and fills its fields.
   */
  X12readerResolveSchemaEvent(Object source) {
    super(source);
  }
}
