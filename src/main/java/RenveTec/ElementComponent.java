/*
 * Models one component of an EDI element, which is either a simple value or a composite whose
 * subcomponents are child ElementComponents held in the inherited list. The data text lives in
 * name, while value and altValue hold the schema's code and alternate code. A SchemaComponent,
 * when present, decides whether the component is composite and what its data type is. setSchema
 * and addChild push the matching composite schema components down to the children by position.
 * appendTo writes children with the subcomponent separator, and validate reports problems through
 * an ErrorHandler.
 */
package RenveTec;

class ElementComponent extends ComponentList
{
	public ElementComponent()
	{
		schema = null;
		useAlternate = false;
		index = 0;
	}
	
	private SchemaComponent schema;
	private String name;
	private String value;
	private String altValue;
	private boolean useAlternate;
	private int index;
	
	public void reset(SchemaComponent schema)
	{
		// Passing an empty string clears the data text as well as the children, so only the
		// schema's codes remain.
		initialize(schema, "");
	}
	
	public void initialize(SchemaComponent schema, String value)
	{
		this.schema = schema;
		// The second argument becomes the data text (name), not the code in value; null is stored
		// as an empty string.
		this.name = value == null ? "" : value;
		index = 0;
		// Children are dropped so that a reused component starts with no subcomponents.
		super.clearChildren();
		if (this.schema != null)
		{
			this.value = this.schema.getCode();
			this.altValue = this.schema.getAlternateCode();
		}
		else
		{
			this.value = "";
			this.altValue = "";
		}
	}
	
	public String getValue()
	{
		// When useAlternate is set but the alternate code is empty, the primary code is returned.
		if (this.useAlternate && this.altValue.length() > 0)
		{
			return this.altValue;
		}
		return this.value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public void setUseAlternate(boolean value)
	{
		this.useAlternate = value;
		
		// The flag is pushed into every child, and each child pushes it further, so a whole
		// composite tree switches codes together.
		for (int i = 0; i < size(); i++)
			get(i).setUseAlternate(useAlternate);
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String v)
	{
		this.name = v;
		if (this.name == null)
		{
			this.name = "";
		}
	}
	
	public void setComponentValue(int index, String value) throws EdiException
	{
		// The upper bound is the schema's component count, or 999999999 when there is no schema;
		// indexes are zero-based.
		if (index < 0 || index >= getMaxChildren())
		{
			throw EdiUtil.indexError(getValue(), index);
		}
		
		// Any missing children up to index are created first, then the value is stored as that
		// child's data text.
		this.getOrCreateChild(index).setName(value);
	}
	
	public SchemaComponent getSchema()
	{
		return this.schema;
	}
	
	public void setSchema(SchemaComponent schema)
	{
		this.schema = schema;
		if (this.schema != null)
		{
			this.value = this.schema.getCode();
			this.altValue = this.schema.getAlternateCode();
			
			// Children are re-pointed by position: child i receives composite component i.
			if (this.schema.isComposite())
			{
				CompositeElement composite = (CompositeElement)this.schema;
				for (int i = 0; i < size(); i++)
					get(i).setSchema(composite.getComponent(i));
			}
		}
	}
	
	public boolean isComposite()
	{
		if (this.schema != null)
			return this.schema.isComposite();
		// Without a schema, a component counts as composite only once it has children.
		return size() > 0;
	}
	
	public ElementComponent getChildOrNull(int index)
	{
		// Returns null when index is past the end instead of letting get throw.
		if (size() <= index)
			return null;
		return get(index);
	}
	
	public int getChildCount()
	{
		return size();
	}
	
	public int findLastNonEmpty()
	{
		int length = size();
		// Walks back from the last child and stops at the first one that has data, or at one that
		// must be kept because both this component and that child are required. Example: an
		// optional composite with children A, empty, empty returns 1.
		for (; length > 0; length--)
		{
			ElementComponent child = get(length - 1);
			if (child.isEmpty() == false || (isOptional() == false && child.isOptional() == false))
				break;
		}
		return length;
	}
	
	public boolean isOptional()
	{
		return this.schema == null || this.schema.isOptional();
	}
	
	public boolean isEmpty()
	{
		return this.name == null || this.name.length() == 0;
	}
	
	public int getDataType()
	{
		// Returns 0 when there is no schema and 9 for composites; otherwise the type code comes
		// from the simple schema, which is cast to SimpleDataType.
		if (this.schema == null)
			return 0;
		if (this.isComposite())
		{
			return 9;
		}
		return ((SimpleDataType)this.schema).getType();
	}
	
	public void addChild(ElementComponent child)
	{
		// The new child's position is the current size, and that position selects the composite
		// schema component it is matched to.
		int index = size();
		// A child that already has a schema keeps it; only children without one are matched.
		if (child.getSchema() == null && this.schema != null)
		{
			if (!this.schema.isComposite())
			{
				String message = "Schema says component " + this.getValue() + " is simple, but document contains composites.";
				// A simple schema cannot take children, so the structure is rejected with error
				// 1099.
				throw new EdiException(1099, message);
			}
			child.setSchema(((CompositeElement)this.schema).getComponent(index));
		}
		
		add(child);
	}
	
	public void validate(Segment segment, int fieldNum, ErrorHandler handler)
	{
		if (isComposite())
		{
			validateChildren(segment, fieldNum, handler);
		}
		else
		{
			Segment.validateSimple(segment, handler, (SimpleDataType)this.schema, getName(), fieldNum, 0);
		}
	}
	
	public void appendTo(Delimiters formatting, boolean trailingDelims, StringBuffer buffer)
	{
		if (!isComposite())
		{
			// An optional empty simple component writes nothing; a required one writes its data
			// even when that data is empty.
			if (!isOptional() || !isEmpty())
				EdiFormatBase.appendValue((SimpleDataType)schema, getName(), formatting, buffer);
			return;
		}
		// With trailingDelims every child is written; otherwise trailing empty optional children
		// are cut. Example: children A, empty, empty give A followed by two separators with
		// trailingDelims, and just A without.
		int length = trailingDelims ? size() : findLastNonEmpty();
		for (int i = 0; i < length; i++)
		{
			get(i).appendTo(formatting, trailingDelims, buffer);
			if (i < length - 1)
				buffer.append(formatting.getSubComponentSeparator());
		}
	}
	
	@Override
	public Object clone()
	{
		ElementComponent child = new ElementComponent();
		child.schema = this.schema;
		child.value = this.value;
		child.altValue = this.altValue;
		// The clone has no children yet at this point, so the flag reaches only the clone itself;
		// each cloned child carries its own flag from its own clone call.
		child.setUseAlternate(useAlternate);
		if (isComposite()) {
			// The children are cloned; addChild gives them a schema only when they have none.
			for (int i = 0; i < this.size(); i++)
				child.addChild((ElementComponent)this.get(i).clone());
		}
		else {
			child.name = this.name;
		}
		return child;
	}
	
	private ElementComponent getOrCreateChild(int index)
	{
		// With no schema the cast yields null, and initChild then leaves new children without a
		// schema.
		CompositeElement composite = (CompositeElement)this.schema;
		
		int count = size();
		ElementComponent child = null;
		if (index < count)
		{
			child = get(index);
		}
		// A stored child is reused; a new one is made when the slot is past the end or holds null.
		if (child == null)
		{
			ElementComponent newChild = new ElementComponent();
			initChild(newChild, composite, index);
			if (index < count)
			{
				set(newChild, index);
			}
			else if (index >= count)
			{
				// Gaps before index are filled with schema-initialized empty children, so
				// positions stay aligned with the composite schema. Example: size 1 and index 3
				// add fillers at 1 and 2, then the new child at 3.
				for (int i = count; i < index; i++)
				{
					ElementComponent comp = new ElementComponent();
					initChild(comp, composite, i);
					add(comp);
				}
				
				add(newChild);
			}
			child = get(index);
		}
		return child;
	}
	
	private int getMaxChildren()
	{
		if (schema == null)
		{
			return 999999999;
		}
		// A non-null schema is cast to CompositeElement here.
		return ((CompositeElement)schema).getComponentCount();
	}
	
	private void initChild(ElementComponent child, CompositeElement composite, int index)
	{
		if (composite != null)
		{
			child.reset(composite.getComponent(index));
		}
	}
	
	private void reportError(ErrorHandler handler, int error, String msg, Segment segment, String segId, int field)
	{
		// Every report uses technical code "000" and segment code "8", with the segment's count
		// and id taken from the Segment.
		handler.report(error, msg, segment.getCount(), segment.getSegmentId(), "000", "8", segId, field);
	}
	
	private void validateChildren(Segment segment, int fieldNum, ErrorHandler errorHandler)
	{
		SchemaComponent s = null;
		
		// Without a handler nothing can be reported, so the children are not checked at all.
		if (errorHandler == null)
			return;
		// an optional composite whose first child is empty is not validated
		if (this.isOptional())
		{
			if (this.size() <= 0)
				return;
			if (this.get(0).isEmpty())
				return;
			
		}
		
		for (int i = 0; i < size(); i++)
		{
			ElementComponent child = get(i);
			// Child positions are reported one-based.
			child.validate(segment, i + 1, errorHandler);
		}
		
		// check for missing children required
		if (this.schema != null)
		{
			CompositeElement section = (CompositeElement)this.schema;
			// Every missing schema component is checked, so a required one after an optional one is
			// reported too.
			for (int i = this.size(); i < section.getComponentCount(); i++)
			{
				s = section.getComponent(i);
				if (!s.isOptional())
					this.reportError(errorHandler, 13, "Sub component " + s.getCode() + " is required, but it's missing.", segment, "1", fieldNum);
			}
		}
	}
}
