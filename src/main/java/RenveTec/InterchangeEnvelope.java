package RenveTec;

/**
 * Wraps an interchange segment. Its kind is 3 and its name is "IX"; the same segment serves as
 * both its attribute map and its attributes.
 */
class InterchangeEnvelope extends ElementNode
{
	private Segment envelope;
	
	public InterchangeEnvelope(Segment envelope)
	{
		this.envelope = envelope;
	}
	
	@Override
	public String getName()
	{
		return "IX";
	}
	
	@Override
	public String getValue()
	{
		return this.envelope.getSegmentId();
	}
	
	@Override
	public int getKind()
	{
		return 3;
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
