package RenveTec;

/**
 * The engine's error: an error code and its message.
 */
public class EdiException extends RuntimeException {
	private final int code;

	public EdiException(int code, String message) { super(message); this.code = code; }
	public EdiException(Throwable cause, int code, String message) { super(message, cause); this.code = code; }
	/**
	 * Wraps a failure: 1000 for an IOException, 1099 for anything else.
	 */
	public EdiException(Throwable cause) { this(cause, cause instanceof java.io.IOException ? 1000 : 1099, describe(cause)); }

	/**
	 * Wrapping sets the code: a FileNotFoundException is an IOException and gives 1000.
	 */
	public int getCode() { return code; }
	/**
	 * Same code as getCode.
	 */
	public int getErrorCode() { return code; }

	/**
	 * The message of a failure, or its class name when it has none.
	 */
	public static String describe(Throwable t) { return t.getMessage() != null ? t.getMessage() : t.toString(); }
	/**
	 * Same as describe.
	 */
	public static String messageOf(Throwable t) { return describe(t); }
}
