/*
 * Defines one segment of a message schema: a tag, its ordered field definitions and its relation
 * rules, built up through addField and addConstraint. validate runs every rule against a parsed
 * segment. toXml writes a seg element carrying tag, name and bounds, then one child per field
 * followed by one per rule.
 */
package RenveTec;

import java.util.Vector;

/**
 * Represents a segment of a message schema.
 */
public class SegmentDef extends ContainerNode {
	
	private String tag = "";
	private Vector fields = new Vector();
	private Vector constraints = new Vector();
	
	public SegmentDef() {
		
		// Sets the type code to 1, marking the node as a segment.
		super.reset(1);
	}
	
	public void reset() {
		
		super.reset(1);
		this.tag = "";
		this.fields.clear();
		this.constraints.clear();
	}

	@Override
	public String getTag() {
		
		// An empty tag falls back to the name.
		if (this.tag.length() > 0)
			return this.tag;
		else
			return this.getName();
	}
	
	public void setTag(String tag) {
		
		this.tag = tag;
	}
	
	public int getFieldCount() {
		
		return this.fields.size();
	}
	
	public SchemaComponent getField(int i) {
		
		// Indexes past the end give null; a negative index throws from Vector.get.
		if (i < this.fields.size())
			return (SchemaComponent)this.fields.get(i);
		else
			return null;
	}
	
	public CompositeElement getCompositeField(int i) {
		
		// Casts the field, so a field of another class throws ClassCastException.
		return (CompositeElement)this.getField(i);
	}
	
	public void addField(SchemaComponent field) {
		
		this.fields.add(field);
	}
	
	public void addField(String name, int type, int minLength, int maxLength) {
		
		this.addField(name, type, minLength, maxLength, false);
	}
	
	public void addField(String name, int type, int minLength, int maxLength, boolean optional) {
		
		this.addField(name, type, minLength, maxLength, optional, "");
	}
	
	public void addField(String name, int type, int minLength, int maxLength, boolean optional, String comments) {
		
		SimpleDataType simpleField = new SimpleDataType();
		simpleField.setName(name);
		simpleField.setType(type);
		simpleField.setMinLength(minLength);
		simpleField.setMaxLength(maxLength);
		simpleField.setComments(comments);
		// An optional field gets minOccurs 0; otherwise the new field keeps its own default.
		if (optional)
			simpleField.setMinOccurs(0);
		
		this.addField(simpleField);
	}
	
	public void addCompositeField(String name, boolean optional) {
		
		this.addCompositeField(name, optional, "");
	}
	
	public void addCompositeField(String name, boolean optional, String comments) {
		
		CompositeElement compositeField = new CompositeElement();
		compositeField.setName(name);
		compositeField.setComments(comments);
		if (optional)
			compositeField.setMinOccurs(0);
		
		this.addField(compositeField);
	}
	
	public int getTotalLength() {
		
		int totalLen = 0;
		// Adds up each field's own length; a segment with no fields gives 0.
		for (int i = 0; i < this.fields.size(); i++)
			totalLen += ((SchemaComponent)this.fields.get(i)).getLength();
		
		return totalLen;
	}
	
	public String getDescription() {
		
		// A segment definition keeps no description of its own; its name stands for it.
		return this.getName();
	}
	
	public String getNextName() {
		
		// The bare tag: SchemaConverter appends the field position itself.
		return this.getTag();
	}
	
	public void addConstraint(RelationRule constraint) {
		
		this.constraints.add(constraint);
	}
	
	public void validate(Node segment, int index, String id, int type, ErrorHandler errorHandler) {
		
		// Rules run in the order they were added, and each reports through the same handler.
		for (int i = 0; i < this.constraints.size(); i++)
			((RelationRule)this.constraints.get(i)).validate(segment, index, id, type, errorHandler);
	}
	
	@Override
	public XmlElement toXml() {
		
		Vector attributes = new Vector();
		attributes.add(NodeFactory.createAttribute("tag", this.getTag()));
		attributes.add(NodeFactory.createAttribute("name", this.getName()));
		attributes.add(NodeFactory.createIntAttribute("minOccurs", this.getMinOccurs()));
		attributes.add(NodeFactory.createIntAttribute("maxOccurs", this.getMaxOccurs()));

		XmlElement newXmlElement = NodeFactory.createNode("seg", attributes, "");
		
		// Fields are written before constraints in the output.
		for (int i = 0; i < this.getFieldCount(); i++)
			newXmlElement.addChild(this.getField(i).toXml());
		
		for (int i = 0; i < this.constraints.size(); i++)
			newXmlElement.addChild(((RelationRule)this.constraints.get(i)).toNode());
		
		return newXmlElement;
	}
}
