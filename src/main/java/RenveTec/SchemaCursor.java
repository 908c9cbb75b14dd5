/*
 * Tracks a parsing position in the schema tree: a container node, an index into its children and a
 * repeat count for the child at that index. Cursors chain through parentCursor, so enterChildren
 * pushes a cursor for the current child and getParent returns to the enclosing one. matchToken
 * decides whether a parsed segment fits the current position. It uses sequence numbers and the
 * validation error count of nearby siblings. advance and advanceSibling move on and clear the
 * repeat count.
 */
package RenveTec;

/**
 * Allows the traversals of a schema for parsing.
 * Maintains the state necessary to navigate through
 * the structure.
 */
class SchemaCursor extends NodeBase {

	private ContainerNode node;
	private SchemaCursor parentCursor;
	/**
	 * Position within the node's children. The accessors below return a default ("", 0, -1, null
	 * or false) when it is out of range.
	 */
	private int index;
	private int repeatCount;

	public SchemaCursor() {
		
		this.parentCursor = null;
		this.node = null;
		this.index = 0;
		this.repeatCount = 0;
	}

	public SchemaCursor(SchemaCursor parentCursor, ContainerNode node, int index) {
		
		this.parentCursor = parentCursor;
		this.node = node;
		this.index = index;
		this.repeatCount = 0;
	}
	
	public boolean advance() {
		
		this.index++;
		this.repeatCount = 0;
		// Moves to the very next child, skipped or not, and reports whether that child exists.
		return (this.index < this.node.getChildCount());
	}
	
	public boolean isLoop() {
		
		return (this.node.getType() == 2);
	}
	
	public boolean isGroup() {
		
		return (this.node.getType() == 3);
	}
	
	public String getName() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getChild(this.index).getTag();
		else
			return "";
	}
	
	public int getMaxOccurs() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getChild(this.index).getMaxOccurs();
		else
			return 0;
	}
	
	public int getSequence() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getChild(this.index).getSequence();
		else
			return -1;
	}
	
	public boolean nameMatches(String id) {
		
		return this.getName().equals(id);
	}
	
	public String getLoopName() {
		
		// Casts the child to LoopNode, so a child of another class throws ClassCastException.
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getLoop(this.index).getName();
		else
			return "";
	}
	
	public String getGroupName() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getGroup(this.index).getName();
		else
			return "";
	}
	
	public boolean isCurrentLoop() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.isLoopAt(this.index);
		else
			return false;
	}
	
	public boolean isCurrentGroup() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.isGroupAt(this.index);
		else
			return false;
	}
	
	public SegmentDef getCurrentSegment() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return this.node.getSegment(this.index);
		else
			return null;
	}
	
	public void incrementRepeat() {
		
		this.repeatCount++;
	}
	
	public int getRepeatCount() {
		
		return this.repeatCount;
	}
	
	public void reportOccurrence(ErrorHandler errorHandler, int segCount, String segment) {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			this.node.getChild(this.index).reportOccurrenceError(errorHandler, this.repeatCount, segCount, segment);
	}
	
	public void validateCurrent(ErrorHandler errorHandler, int segCount, Segment segment) {
		
		if (this.index < 0 || this.index >= this.node.getChildCount())
			return;
		
		ContainerNode child = this.node.getChild(this.index);
		// A required child that was never seen is reported missing. The current segment's display
		// name is passed when a segment is given.
		if (!child.isOptional() && (this.repeatCount <= 0))
			child.reportMissing(errorHandler, segCount, segment != null ? segment.getDisplayName() : null);
	}
	
	public SchemaCursor enterChildren() {
		
		if (this.index >= 0 && this.index < this.node.getChildCount())
			return new SchemaCursor(this, this.node.getChild(this.index), 0);
		else
			return null;
	}
	
	public SchemaCursor getParent() {
		
		return this.parentCursor;
	}
	
	public boolean advanceSibling() {
		
		// A group that has already matched once cannot move on from here.
		if (this.repeatCount > 0 && this.node.getType() == 3)
			return false;
		
		this.repeatCount = 0;
		if (this.index >= 0 && this.index < this.node.getChildCount()) {
			
			int sequence = this.node.getChild(this.index).getSequence();
			for (int i = this.index + 1; i < this.node.getChildCount(); i++) {
				
				ContainerNode node = this.node.getChild(i);
				if (!node.isSkipped()) {
					
					// With sequence numbers, siblings that share the current sequence are passed
					// over. From sequences 1, 2, 2, 3 at index 1, the cursor jumps to index 3.
					// Without a sequence, the next unskipped child is taken.
					if (sequence == -1) {
						
						this.index = i;
						return true;
					} else if (node.getSequence() > sequence) {
						
						this.index = i;
						return true;
					}
				}
			}
			
			// No later child qualifies. repeatCount is already cleared, but the index stays where
			// it was.
			return false;
		}
		
		return false;
	}
	
	public boolean matchToken(Segment token) {
		
		if (this.index < 0 || this.index >= this.node.getChildCount())
			return false;
		
		if (this.repeatCount > 0 && this.node.getType() == 3)
			return false;
		
		if (!this.nameMatches(token.getSegmentId()))
			return false;
		
		// Because && binds tighter than ||, this applies to a loop's first child or to any group
		// child. Once its repeats reach maxOccurs, a further match is refused.
		if ((this.node.getType() == 2 && this.index == 0 || this.isCurrentGroup()) && this.getMaxOccurs() > 0 && this.getRepeatCount() >= this.getMaxOccurs()) 
			return false; 
		
		int sequence = this.getSequence();
		if (sequence != -1) {
			
			// A zero-error sibling with the same sequence claims the token here. Otherwise, a
			// match at any ancestor level returns false so the caller can leave this level.
			int index = findMatch(this, sequence, token);
			if (index >= 0) {
				
				this.index = index;
				return true;
			}
			
			SchemaCursor parent = this.parentCursor;
			while (parent != null) {
				
				index = findMatch(parent, sequence, token);
				if (index >= 0)
					return false;
				else
					parent = parent.parentCursor;
			}
		}
		
		// Reached when no sequence applies or no level scored a match; the name has already
		// matched above.
		return this.nameMatches(token.getSegmentId());
	}
	
	private static int findMatch(SchemaCursor cursor, int sequence, Segment token) {
		
		if (cursor.index < 0 || cursor.index >= cursor.node.getChildCount())
			return -1;
		
		if (!cursor.nameMatches(token.getSegmentId()))
			return -1;
		
		// The current child wins if the segment validates against it with no errors.
		if (cursor.scoreAt(cursor.index, token) == 0)
			return cursor.index;
		
		// Look for a matching sibling with the same sequence, first forward, then backward.
		int currentSequence = cursor.getSequence();
		for (int i = cursor.index + 1; i < cursor.node.getChildCount(); i++) {
			
			ContainerNode node = cursor.node.getChild(i);
			if (node.isSkipped())
				continue;
			
			// Siblings with the same sequence form one block. Each scan stops at the first child
			// outside it, and skipped children are ignored.
			if (node.getSequence() != currentSequence)
				break;
			
			if (node.getTag().equals(token.getSegmentId()) && cursor.scoreAt(i, token) == 0)
				return i;
		}
		
		for (int i = cursor.index - 1; i >= 0; i--) {
			
			ContainerNode node = cursor.node.getChild(i);
			if (node.isSkipped())
				continue;
			
			if (node.getSequence() != currentSequence)
				return -1;
			
			if (node.getTag().equals(token.getSegmentId()) && cursor.scoreAt(i, token) == 0)
				return i;
		}
		
		return -1;
	}
	
	private int scoreAt(int index, Segment token) {
		
		// Counts the token's validation errors against the child's segment definition: a loop's
		// first segment, or the segment itself. Any other child type scores 10000, so it never
		// counts as a zero-error match.
		ContainerNode node = this.node.getChild(index);
		ErrorCounter counter = new ErrorCounter();
		SegmentDef segment = null;
		if (node.getType() == 2)
			segment = ((LoopNode)node).getSegment(0);
		else if (node.getType() == 1)
			segment = (SegmentDef)node;
		
		if (segment != null) {
			
			token.validateAgainstSchema(segment, counter);
			return counter.getCount();
		}
		
		return 10000;
	}
}
