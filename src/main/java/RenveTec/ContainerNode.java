/*
 * Holds one node of a schema tree. Each node has an ordered list of children with back-links to
 * the parent, a type code (1 segment, 2 loop, 3 group), occurrence bounds, a sequence number and a
 * skipped flag. Schema cursors read these fields to walk the tree. They also call the report
 * methods, which turn missing, over-repeated or under-repeated nodes into warnings on an
 * ErrorHandler. Subclasses supply the tag and the XML form; the base returns an empty tag and a
 * null element.
 */
package RenveTec;

import java.util.Vector;

/**
 * Base node for SegmentDefs.  Used to represent the
 * container elements with children of a schema.
 */
class ContainerNode extends NodeBase {
	
	/**
	 * Children are kept in schema order. getChild casts each entry to ContainerNode, and an index
	 * out of range throws from Vector.get.
	 */
	private Vector children = new Vector();
	private ContainerNode parent;
	private String name = "";
	/**
	 * A minOccurs of zero or less makes the node optional. A maxOccurs of zero or less turns off
	 * the upper-bound check in reportOccurrenceError.
	 */
	private int minOccurs;
	private int maxOccurs;
	// 1 = segment, 2 = loop, 3 = group
	private int type;
	private boolean skipped;
	/**
	 * Minus one means no sequence. SchemaCursor then moves to the next unskipped child instead of
	 * comparing sequence numbers.
	 */
	private int sequence;
	private String value = "";
	private String id = "";

	public ContainerNode() {
		
		this.type = 1;
		this.parent = null;
		this.minOccurs = 1;
		this.maxOccurs = 1;
		this.skipped = false;
		this.sequence = -1;
	}
	
	/**
	 * Restores the constructor defaults and sets the given type. The id is left unchanged, and
	 * children removed by the clear keep their parent link.
	 */
	public void reset(int type) {
		
		this.children.clear();
		this.name = "";
		this.value = "";
		this.parent = null;
		this.minOccurs = 1;
		this.maxOccurs = 1;
		this.skipped = false;
		this.sequence = -1;
		this.type = type;
	}

	public int getType() {
		
		return this.type;
	}
	
	public String getTag() {
		
		return "";
	}
	
	public String getName() {
		
		return this.name;
	}
	
	public void setName(String name) {
		
		this.name = name;
	}

	public int getMinOccurs() {
		
		return this.minOccurs;
	}
	
	public void setMinOccurs(int minOccurs) {
		
		this.minOccurs = minOccurs;
	}
	
	public int getMaxOccurs() {
		
		return this.maxOccurs;
	}
	
	public void setMaxOccurs(int maxOccurs) {
		
		this.maxOccurs = maxOccurs;
	}

	public boolean isOptional() {
		
		return (this.getMinOccurs() <= 0);
	}
	
	public boolean isSkipped() {
		
		return this.skipped;
	}
	
	public void setSkipped(boolean skipped) {
		
		this.skipped = skipped;
	}
	
	public int getSequence() {
		
		return this.sequence;
	}
	
	public void setSequence(int sequence) {
		
		this.sequence = sequence;
	}
	
	public String getValue() {
		
		return this.value;
	}
	
	public void setValue(String value) {
		
		this.value = value;
	}
	
	public String getId() {
		
		return this.id;
	}
	
	public void setId(String id) {
		
		this.id = id;
	}
	
	public ContainerNode getParent() {
		
		return this.parent;
	}
	
	protected void setParent(ContainerNode parent) {
		
		this.parent = parent;
	}
	
	public int getChildCount() {
		
		return this.children.size();
	}
	
	public void addChild(ContainerNode child) {
		
		// The parent link is set before the child is added. The same node added twice appears
		// twice, and its parent is the last container it was added to.
		child.setParent(this);
		this.children.add(child);
	}
	
	public ContainerNode getChild(int i) {
		
		return (ContainerNode)this.children.get(i);
	}
	
	public SegmentDef getSegment(int i) {
		
		return ((SegmentDef)this.getChild(i));
	}
	
	public LoopNode getLoop(int i) {
		
		return ((LoopNode)this.getChild(i));
	}
	
	public GroupNode getGroup(int i) {
	
		return (GroupNode)this.getChild(i);
	}
	
	public boolean isLoopAt(int i) {
		
		ContainerNode child = this.getChild(i);
		// Only a null entry yields false here; an index out of range throws before the check.
		return (child != null && child.getType() == 2);
	}
	
	public boolean isGroupAt(int i) {
		
		ContainerNode child = this.getChild(i);
		return (child != null && child.getType() == 3);
	}
	
	public void reportMissing(ErrorHandler errorHandler, int segmentNum, String segment) {
		
		if (errorHandler == null)
			return;
		
		String text = "The " + (getType() == 2 ? "loop" : "segment") + " " + getName() + " with tag " + this.getTag() + " is required, but was not found.";
		if (!EdiUtil.isNullOrEmpty(segment))
			text += "(Error processing segment: " + segment + ")";
		
		// Segments (type 1) report warning 30 with code "3". Loops and groups report warning 31
		// with "I7".
		if (this.getType() == 1)
			errorHandler.onWarning(30, text, segmentNum, segment, "000", "3", "", 0);
		else
			errorHandler.onWarning(31, text, segmentNum, segment, "000", "I7", "", 0);
	}

	public void reportOccurrenceError(ErrorHandler errorHandler, int repeatCount, int segCount, String currentSegment) {
		
		if (errorHandler == null)
			return;
		
		String text = (getType() == 2 ? "Loop" : "Segment") + " " + getName();
		// The over-limit warning fires only when repeatCount is exactly maxOccurs + 1, so with
		// maxOccurs 3 a count of 4 warns and 5 does not. The under-limit case is checked only when
		// that one does not apply.
		if (this.getMaxOccurs() > 0 && repeatCount == (this.getMaxOccurs() + 1))
			errorHandler.onWarning(32, text + " has more occurences that allowed by schema (" + this.getMaxOccurs() + ")", segCount, currentSegment, "000", this.getType() == 2 ? "4" : "5", "", 0);
		else if(repeatCount < this.getMinOccurs())
			errorHandler.onWarning(33, text + " has fewer occurences that allowed by schema (" + this.getMinOccurs()+ ")", segCount, currentSegment, "000", this.getType() == 2 ? "I7" : "I8", "", 0);
	}
	
	@Override
	public String toString() {
		
		// For tag N1 with bounds 0 and 5 this gives N1[0,5].
		return this.getTag() + "[" + this.getMinOccurs() + ',' + this.getMaxOccurs() + ']';
	}
	
	public XmlElement toXml() {
		
		return null;
	}
	
	protected void addXml(XmlElement parentNode) {
		
		// Each child adds its own toXml result under parentNode, in child order.
		for (int i = 0; i < this.getChildCount(); i++)
			parentNode.addChild(this.getChild(i).toXml());
	}
}
