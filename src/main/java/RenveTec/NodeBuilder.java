/*
 * Maps integer node type codes to new XmlNode instances. The overloads default the segment to null
 * and the value to "".
 */
package RenveTec;

class NodeBuilder extends NodeBase {
	public XmlNode createNode(int nodeType) {
		return createNode(nodeType, null, "");
	}

	public XmlNode createNode(int nodeType, String value) {
		return createNode(nodeType, null, value);
	}

	public XmlNode createNode(int nodeType, Segment segment) {
		return createNode(nodeType, segment, "");
	}

	public XmlNode createNode(int nodeType, Segment segment, String value) {
		// Only type 2 uses value, and types 1, 3, 4 and 5 take the segment. Codes outside 0 to 6
		// throw EdiException 1099.
		if (nodeType == 0)
			return new ElementNode();
		else if (nodeType == 1)
			return new SegmentDescriptor(segment);
		else if (nodeType == 6)
			return new RootNode();
		else if (nodeType == 3)
			return new InterchangeEnvelope(segment);
		else if (nodeType == 4)
			return new FunctionalGroupEnvelope(segment);
		else if (nodeType == 5)
			return new TransactionDescriptor(segment);
		else if (nodeType == 2)
			return new LoopDescriptor(value);
		else
			throw new EdiException(1099, "Invalid EDINode type.");
	}
}
