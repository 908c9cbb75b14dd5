package RenveTec;

/**
 * Wraps an interchange segment. Its kind is 3 and its type is "IX"; the same segment serves as
 * both its start and its end.
 */
class InterchangeEnvelope extends ElementNode
{
	private Segment envelope;
	
	public InterchangeEnvelope(Segment envelope)
	{
		this.envelope = envelope;
	}
	
	@Override
	public String getType()
	{
		return "IX";
	}
	
	@Override
	public String getId()
	{
		return this.envelope.getSegmentId();
	}
	
	@Override
	public int getKind()
	{
		return 3;
	}
	
	@Override
	public Segment getStartSegment()
	{
		return this.envelope;
	}
	
	@Override
	public Segment getEndSegment()
	{
		return this.envelope;
	}
}
