package RenveTec;

/**
 * Wraps a segment as a transaction-kind node.
 */
class TransactionDescriptor extends ElementNode
{
	private Segment segment;
	
	/**
	 * Constructs a new transaction descriptor for the given tree node.
	 * 
	 * @param segment the tree node to process
	 */
	public TransactionDescriptor (Segment segment)
	{
		this.segment = segment;
	}
	
	@Override
	public String getName ()
	{
		// The name is always the fixed label TX, no matter which segment is wrapped.
		return "TX";
	}

	@Override
	public String getValue ()
	{
		return segment.getSegmentId();
	}

	@Override
	public int getKind ()
	{
		// Kind 5 marks a transaction node, and the same segment is exposed through both attribute
		// accessors.
		return 5;
	}

	@Override
	public Segment getAttributeMap ()
	{
		return segment;
	}

	@Override
	public Segment getAttributes ()
	{
		return segment;
	}
}
