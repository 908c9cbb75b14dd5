/*
 * Adds a value test that rejects every value unless a subclass overrides it.
 */
package RenveTec;

class Node extends NodeBase
{
	public boolean matchesValue(String value)
	{
		return false;
	}
}
