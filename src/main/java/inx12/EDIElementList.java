package inx12;

import RenveTec.ConvertingList;
import RenveTec.RepeatingElement;

/**
 * The elements of the selected segment (X12reader.getXElements), each seen as an EDIElement.
 */
public class EDIElementList extends ConvertingList<EDIElement, RepeatingElement> {
  public EDIElementList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Every call makes a new wrapper, so two reads of the same element give different EDIElement
   * objects over one RepeatingElement.
   */
  protected EDIElement wrap(RepeatingElement e) {
    return new EDIElement(e);
  }

  /**
   * Stores the element the wrapper holds, not the wrapper itself.
   */
  protected RepeatingElement unwrap(EDIElement e) {
    return e.element;
  }
}
