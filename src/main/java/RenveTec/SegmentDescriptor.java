package RenveTec;

/**
 * Wraps a segment as a segment-kind node.
 */
class SegmentDescriptor extends XmlNode
{
	private Segment segment;
	/**
	 * Defines a segment tree entry.
	 *
	 * @param segment the definition node
	 */
	public SegmentDescriptor (Segment segment)
	{
		// Every call reads the segment given here, so a null segment fails on first use.
		this.segment = segment;
	}
	@Override
	public String getName ()
	{
		return segment.getDisplayName();
	}
	@Override
	public String getValue()
	{
		return segment.getSegmentId();
	}
	@Override
	public int getKind ()
	{
		// Kind 1 marks a segment node, whereas TransactionDescriptor reports kind 5.
		return 1;
	}
	@Override
	public Segment getAttributeMap ()
	{
		return segment;
	}
}
