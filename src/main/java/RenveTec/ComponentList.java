package RenveTec;

import java.util.Vector;

/**
 * This is an ordered list of composite components; indexes are zero-based.
 */
class ComponentList extends NodeBase
{
	private Vector children = new Vector();
	
	public ComponentList()
	{
	}
	
	public void clearChildren()
	{
		children.clear();
	}
	
	public int size()
	{
		return children.size();
	}
	
	public void add(Component2 value)
	{
		children.add(value);
	}
	
	public Component2 get(int index)
	{
		return (Component2)children.get(index);
	}
	
	public void set(Component2 value, int index)
	{
		children.setElementAt(value, index);
	}
}
