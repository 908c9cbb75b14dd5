package RenveTec;

/**
 * Keeps its children as a doubly linked list with head, tail and count.
 */
class ElementNode extends XmlNode
{
	private XmlNode firstChild=null;
	private XmlNode lastChild=null;
	private int childCount=0;

	@Override
	public int getChildCount()
	{
		return childCount;
	}

	@Override
	public XmlNode getFirstChild()
	{
		return firstChild;
	}

	@Override
	public XmlNode getLastChild()
	{
		return lastChild;
	}

	@Override
	public int getKind()
	{
		return 0;
	}

	@Override
	public void appendChild(XmlNode child)
	{
		// Adopt the child and link it after the last child
		child.setParent(this);
		// While the list is empty, insertAfter falls through to addFirst.
		insertAfter(lastChild,child);
	}

	@Override
	public void insertChild(XmlNode child, int index)
	{
		// Adopt the child
		child.setParent(this);

		// Index 1 resets the list to just this child, with a count of one; any other index
		// appends.
		if(index == 1)
		{
			// The child becomes the only child
			firstChild=lastChild=child;
			childCount=1;
		}
		else appendChild(child);
	}

	private void insertAfter(XmlNode reference, XmlNode node)
	{
		// The count is raised before either branch, so both paths count the node.
		++childCount;

		if((firstChild == null) || (lastChild == null) || (reference == null))
		{
			addFirst(node);
			return;
		}
		else
		{
			// Add the node to a child's linked list
			XmlNode next=reference.getNextSibling();

			reference.setNextSibling(node);
			// setNextSibling also updates the back link of next.
			node.setNextSibling(next);

			if(next == null)
			  lastChild=node;
		}
	}

	/**
	 * Links the node in at the head of the list; lastChild changes only when the list is empty.
	 */
	private void addFirst(XmlNode node)
	{
		// Add the node to a child's linked list
		XmlNode temp=firstChild;

		if(temp == null)
		{
			// Empty list
			lastChild=node;
			firstChild=node;
			node.setPreviousSibling(null);
			node.setNextSibling(null);
		}
		else
		{
			// Not empty
			node.setNextSibling(temp);
			node.setPreviousSibling(null);
			temp.setPreviousSibling(node);
			firstChild=node;
		}
	}
}
