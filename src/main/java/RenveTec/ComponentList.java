/*
 * Keeps an ordered, index-addressed list of ElementComponent children in a Vector.
 * ElementComponent inherits it for subcomponents, and RepeatingElement keeps one list per repeat.
 */
package RenveTec;

import java.util.Vector;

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
	
	public void add(ElementComponent value)
	{
		children.add(value);
	}
	
	public ElementComponent get(int index)
	{
		return (ElementComponent)children.get(index);
	}
	
	public void set(ElementComponent value, int index)
	{
		children.setElementAt(value, index);
	}
}
