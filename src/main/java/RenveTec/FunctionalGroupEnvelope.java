package RenveTec;

/**
 * Wraps a functional group segment. Its kind is 4 and its name is "FG"; the same segment serves as
 * both its attribute map and its attributes.
 */
class FunctionalGroupEnvelope extends ElementNode
{
	private Segment envelope;
	
	public FunctionalGroupEnvelope(Segment envelope)
	{
		this.envelope = envelope;
	}
	
	@Override
	public String getName()
	{
		return "FG";
	}
	
	@Override
	public String getValue()
	{
		return this.envelope.getSegmentId();
	}
	
	@Override
	public int getKind()
	{
		return 4;
	}
	
	@Override
	public Segment getAttributeMap()
	{
		return this.envelope;
	}
	
	@Override
	public Segment getAttributes()
	{
		return this.envelope;
	}
}
