/*
 * Returns a new Segment on each call.
 */
package RenveTec;

class SegmentFactory extends NodeBase 
{
	public Segment createSegment()
	{
		return new Segment();
	}
}
