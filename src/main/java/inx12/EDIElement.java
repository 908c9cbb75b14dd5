package inx12;

import RenveTec.EdiException;
import RenveTec.RepeatingElement;

/**
 * One element of the selected segment: its id, value, components and repeats. The component and
 * repeat indexes select what the value getters return.
 */
public class EDIElement {
  /**
   * The wrapped element; EDIElementList.unwrap reads it directly.
   */
  final RepeatingElement element;

  EDIElement(RepeatingElement element) {
    this.element = element;
  }

  /**
   * The element id, or the schema's alternate id when config "UseSchemaId" is set.
   */
  public String getName() {
    return element.getValue();
  }

  /**
   * The value of the current repeat.
   */
  public String getValue() {
    return element.getCurrentValue();
  }

  public int getComponentCount() {
    return element.getComponentCount();
  }

  public int getComponentIndex() {
    return element.getCurrentIndex();
  }

  public void setComponentIndex(int index) throws InX12Exception {
    try {
      // An EdiException from the element is rethrown as an InX12Exception that wraps it.
      element.setCurrentIndex(index);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }

  /**
   * The value of the current component, or the element's value when it is not composite.
   */
  public String getComponentValue() {
    return element.getCurrentOrValue();
  }

  /**
   * The number of repeats; a single occurrence counts as 0.
   */
  public int getRepeatCount() {
    return element.getRepeatCount();
  }

  public int getRepeatIndex() {
    return element.getCurrentRepeat();
  }

  public void setRepeatIndex(int index) throws InX12Exception {
    try {
      // Changing the repeat changes what getValue returns. An EdiException is rethrown wrapped in
      // an InX12Exception.
      element.setCurrentRepeat(index);
    } catch (EdiException e) {
      throw new InX12Exception(e);
    }
  }
}
