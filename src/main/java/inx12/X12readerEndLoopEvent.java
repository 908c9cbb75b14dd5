/*
 * An event with no fields of its own; fireEndLoop passes the reader as its source.
 */
package inx12;

import java.util.EventObject;

public class X12readerEndLoopEvent extends EventObject {
  X12readerEndLoopEvent(Object source) {
    super(source);
  }
}
