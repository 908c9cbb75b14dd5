package inx12;

/** 
  * This class holds the fields of the startLoop event of the X12reader component.
  */
public class X12readerStartLoopEvent extends java.util.EventObject  
{
  /** 
    * - Input Only
    * The loop name, if exists.
    */
  public String name = null;

  /**
   * name may stay null when the loop has no name.
   */
  X12readerStartLoopEvent(Object source) {
    super(source);
  }
}
