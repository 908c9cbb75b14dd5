package RenveTec;

/**
 * Base of the engines: configuration by name, event pumping and error reporting.
 */
public class ComponentBase extends AwtHost {
	/**
	 * Raised by the bean while it applies its defaults.
	 */
	public boolean initializing;

	public ComponentBase(Object parent) { }

	/**
	 * "Name=value" sets a property and "Name" reads it.
	 */
	public String config(String setting) throws EdiException { return processProperty(new PropertyAccess(setting)); }
	/**
	 * This base knows no property and returns an empty string for every setting, so config has an
	 * effect only through a subclass override.
	 */
	protected String processProperty(PropertyAccess property) throws EdiException { return ""; }
	/**
	 * The limit is not used here. Events are pumped only while the host is marked available.
	 */
	protected void processEvents(int limit) { if (isAvailable()) EventPump.pumpEvents(this); }
	public boolean needsGuiCheck() { return true; }
	public void setGuiAvailable(boolean value) { setAvailable(value); }
	/**
	 * A listener failed: its bean has already sent the error event, so the failure ends the operation.
	 */
	public void reportError(EdiException e) { throw e; }
	public void fireError(int code, String message) { }
	/**
	 * Closes the output by default.
	 */
	public void dispose() { dispose(true); }
	public void dispose(boolean closeOutput) { }
}
