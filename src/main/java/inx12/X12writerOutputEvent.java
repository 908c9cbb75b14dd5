/*
 * Carries one block of written bytes from fireOutput to the listener's output method.
 */
package inx12;

import java.util.EventObject;

public class X12writerOutputEvent
   extends EventObject
{

  /**
   * Holds the array passed to fireOutput, or null until that method assigns it.
   */
  public byte[] outputData;

  X12writerOutputEvent (Object source)
  {
    super(source);
    outputData = null;
  }

}
