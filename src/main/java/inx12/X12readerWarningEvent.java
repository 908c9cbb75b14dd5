package inx12;

/** 
  * This class holds the fields of the warning event of the X12reader component.
  */
public class X12readerWarningEvent extends java.util.EventObject  
{
  /** 
    * The warning code.
    */
  public int warnCode = 0;

  /** 
    * The error message.
    */
  public String message = null;

  /** 
    * The segment number.
    */
  public int segmentNumber = 0;

  /** 
    * The segment tag.
    */
  public String segmentTag = null;

  /** 
    * The technical error code.
    */
  public String technicalErrorCode = null;

  /** 
    * The segment error code.
    */
  public String segmentErrorCode = null;

  /** 
    * The element error code.
    */
  public String elementErrorCode = null;

  /** 
    * The element position number in a segment.
    */
  public int elementPosition = 0;

  /**
   * Package-private. The int fields default to 0 until the component sets them.
   */
  X12readerWarningEvent(Object source) {
    super(source);
  }
}
