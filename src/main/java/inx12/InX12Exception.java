package inx12;

import RenveTec.EdiException;

/**
 * The error a bean operation throws: the engine's error code and message.
 */
public class InX12Exception extends Exception {
  private final int code;

  public InX12Exception(EdiException e) {
    super(e.getMessage(), e);
    // The engine's error code is kept so callers can tell errors apart by number and not by
    // message text.
    this.code = e.getCode();
  }

  public int getCode() {
    return code;
  }
}
