package RenveTec;

/**
 * Common base of the engine's data and schema objects.
 */
class NodeBase {
	/**
	 * Does nothing at this level, so a subclass without an override copies no state.
	 */
	public void copyFrom(NodeBase src) { }
}
