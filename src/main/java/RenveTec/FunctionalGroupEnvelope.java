package RenveTec;

/**
 * Wraps a functional group segment. Its kind is 4 and its type is "FG"; the same segment serves as
 * both its start and its end.
 */
class FunctionalGroupEnvelope extends ElementNode
{
	private Segment envelope;
	
	public FunctionalGroupEnvelope(Segment envelope)
	{
		this.envelope = envelope;
	}
	
	@Override
	public String getType()
	{
		return "FG";
	}
	
	@Override
	public String getId()
	{
		return this.envelope.getSegmentId();
	}
	
	@Override
	public int getKind()
	{
		return 4;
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
