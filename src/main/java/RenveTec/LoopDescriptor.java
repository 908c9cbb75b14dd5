package RenveTec;

/**
 * A loop in the document tree, named by its loop ID.
 */
class LoopDescriptor extends ElementNode
{
	public String name="";

	public LoopDescriptor(String name)
	{
		// name is a public field, so getName shows any later change to it.
		this.name=name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getValue()
	{
		// A loop carries no value of its own; its content is in its children.
		return "";
	}

	@Override
	public int getKind()
	{
		return 2;
	}

	/**
	 * Returns null when the node has no children.
	 */
	@Override
	public Segment getAttributes()
	{
		// The attributes come from the first child's attribute map
		SegmentDescriptor child=(SegmentDescriptor)getFirstChild();
		// The first child is cast to SegmentDescriptor, so it must be one.
		return (child != null) ? child.getAttributeMap() : null;
	}
}
