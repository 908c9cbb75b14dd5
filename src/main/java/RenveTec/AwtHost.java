package RenveTec;

/**
 * The AWT side of a component: whether a GUI is there to pump events for.
 */
class AwtHost {
	/**
	 * Starts true, so processEvents pumps events until setAvailable(false) is called.
	 */
	private boolean available = true;

	/**
	 * Mode 2: pending events are pumped through a pushed DispatchEventQueue.
	 */
	static int detectMode() { return 2; }
	public void setAvailable(boolean value) { available = value; }
	public boolean isAvailable() { return available; }
	boolean needsDispatch() { return false; }
	void notifyDispatched() { }
}
