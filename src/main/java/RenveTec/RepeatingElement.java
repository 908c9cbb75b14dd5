/*
 * Models one EDI element that may repeat. Each repeat has its own value string in values and its
 * own ComponentList in components, and the two lists are kept index-aligned. repeatIndex selects
 * the current repeat, and the value and component accessors act only on that repeat, so callers
 * switch with setCurrentRepeat or addRepeat before reading or writing. currentIndex is a separate
 * cursor over the current repeat's components. The schema decides whether the element is simple or
 * composite, and composite components are created or matched to schema components by position.
 * validate, validateAgainst and validateRepeats walk every repeat and report through an
 * ErrorHandler, and appendTo writes the current repeat with the component separator.
 */
package RenveTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RepeatingElement extends Node
{
	public RepeatingElement()
	{
		schema = null;
		currentIndex = 0;
		repeatCount = 1;
		repeatIndex = 0;
		// Starts with one repeat that holds an empty value and an empty component list, so repeat
		// 0 exists from construction.
		ComponentList components = new ComponentList();
		this.components.add(components);
		this.values.add("");
		useAlternate = false;
	}
	
	private SchemaComponent schema;
	private String value = "";
	private String altValue = "";
	private List<String> values = new ArrayList<String>();
	/**
	 * Holds one ComponentList per repeat, at the same index as that repeat's entry in values.
	 */
	private Vector components = new Vector();
	/**
	 * Cursor over the components of the current repeat; setCurrentRepeat resets it to 0.
	 */
	private int currentIndex;
	/**
	 * Number of repeats; it starts at 1 and grows only through addRepeat.
	 */
	private int repeatCount;
	private int repeatIndex;
	private boolean useAlternate;
	
	public void reset(SchemaComponent schema)
	{
		initialize(schema, "");
	}
	
	public void initialize(SchemaComponent schema, String value)
	{
		// Every existing repeat is discarded and a single fresh repeat is built whose value is the
		// given string.
		this.currentIndex = 0;
		this.repeatIndex = 0;
		this.repeatCount = 1;
		this.schema = schema;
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
		ComponentList components = new ComponentList();
		this.values.clear();
		this.components.clear();
		this.components.add(components);
		this.values.add(value);
	}
	
	public String getValue()
	{
		if (this.useAlternate && this.altValue.length() > 0)
		{
			return this.altValue;
		}
		return this.value;
	}
	
	public void setValue(String v)
	{
		this.value = v;
	}
	
	public String getAltValue()
	{
		return this.altValue;
	}
	
	public ComponentList getCurrentComponents()
	{
		return (ComponentList)this.components.get(this.getCurrentRepeat());
	}
	
	public void setUseAlternate(boolean value)
	{
		this.useAlternate = value;
		
		// Every repeat's components receive the flag, not just the current repeat's.
		for (int i = 0; i < this.components.size(); i++)
		{
			ComponentList list = (ComponentList)this.components.get(i);
			for (int n = 0; n < list.size(); n++)
				list.get(n).setUseAlternate(this.useAlternate);
		}
	}
	
	public String getCurrentValue()
	{
		return this.values.get(this.getCurrentRepeat());
	}
	
	public void setCurrentValue(String value)
	{
		// null is stored as an empty string.
		if (value == null)
			value = "";
		this.values.set(this.getCurrentRepeat(), value);
	}
	
	public char getCurrentChar()
	{
		String s = this.getCurrentValue();
		if (s != null && s.length() > 0)
		{
			return s.charAt(0);
		}
		// An empty or null value yields the NUL character.
		return 0;
	}
	
	public int getCurrentInt()
	{
		return EdiUtil.toInt(this.getCurrentValue());
	}
	
	public String getRawValue()
	{
		return this.getCurrentValue();
	}
	
	public String getValueAt(int index) throws EdiException
	{
		// Reads are bounded by the components present in the current repeat, whereas setValueAt is
		// bounded by the schema and creates missing components.
		if (index < 0 || index >= this.getComponentCount())
		{
			throw EdiUtil.indexError(this.getValue(), index);
		}
		// Returns the component's data text (name), not its schema code.
		return this.getComponent(index).getName();
	}
	
	public void setValueAt(int index, String value) throws EdiException
	{
		if (index < 0 || index >= this.getMaxComponents())
		{
			throw EdiUtil.indexError(this.getValue(), index);
		}
		this.getOrCreateComponent(index).setName(value);
	}
	
	public void setComponentAt(int index, int component, String value) throws EdiException
	{
		if (index < 0 || index >= this.getMaxComponents())
		{
			throw EdiUtil.indexError(this.getValue(), index);
		}
		// The component at index is created if needed; the inner component index is checked by
		// ElementComponent.setComponentValue.
		this.getOrCreateComponent(index).setComponentValue(component, value);
	}
	
	public SchemaComponent getSchema()
	{
		return this.schema;
	}
	
	public void setSchema(SchemaComponent value)
	{
		this.schema = value;
		if (this.schema == null)
		{
			return;
		}
		this.value = this.schema.getCode();
		this.altValue = this.schema.getAlternateCode();
		
		if (!this.schema.isComposite())
		{
			return;
		}
		CompositeElement composite = (CompositeElement)this.schema;
		// values and components have the same length, so count covers every repeat's list.
		int count = values.size();
		for (int i = 0; i < count; i++)
		{
			ComponentList list = (ComponentList)this.components.get(i);
			for (int n = 0; n < list.size(); n++)
				list.get(n).setSchema(composite.getComponent(n));
		}
	}
	
	public int getRepeatCount()
	{
		// A single repeat is reported as 0, so only real repetition yields a count; for example 2
		// repeats return 2 and 1 repeat returns 0.
		if (this.repeatCount > 1)
		{
			return this.repeatCount;
		}
		return 0;
	}
	
	public int trimTrailingRepeats()
	{
		// Returns how many repeats remain once trailing empty ones are ignored, without removing
		// any. It makes each repeat current from the last backward and stops at one with a
		// non-empty component or a non-blank value. Example: three repeats where only the first
		// has data give 1. The original repeat is restored afterwards, but setCurrentRepeat leaves
		// the component cursor at 0.
		int length = this.repeatCount;
		
		int trueIndex = this.getCurrentRepeat();
		for (; length > 0; length--)
		{
			this.setCurrentRepeat(length - 1);
			if ((this.isComposite() && this.findLastNonEmptyComponent() > 0) || (this.isComposite() == false && this.isEmptyValue() == false))
				break;
		}
		this.setCurrentRepeat(trueIndex);
		
		return length;
	}
	
	public int getCurrentRepeat()
	{
		return this.repeatIndex;
	}
	
	public void setCurrentRepeat(int value)
	{
		// Valid indexes run from 0 to repeatCount - 1; anything else raises error 1022.
		if (value < 0 || value >= this.repeatCount)
		{
			throw new EdiException(1022, "Invalid repeat index value.");
		}
		this.repeatIndex = value;
		// The cursor is reset because the newly selected repeat may have fewer components.
		this.currentIndex = 0;
	}
	
	public boolean isComposite()
	{
		if (this.schema != null)
			return this.schema.isComposite();
		// Without a schema, compositeness follows whether the current repeat has components.
		return this.getComponentCount() > 0;
	}
	
	public ElementComponent getComponent(int index)
	{
		ComponentList list = this.getCurrentComponents();
		// Returns null past the end instead of throwing.
		if (list.size() <= index)
			return null;
		return list.get(index);
	}
	
	public int getComponentCount()
	{
		return this.getCurrentComponents().size();
	}
	
	public int findLastNonEmptyComponent()
	{
		int count = this.getComponentCount();
		// Same rule as ElementComponent.findLastNonEmpty, applied to the current repeat's
		// components: it stops at a component with data or one that both this element and that
		// component require.
		for (; count > 0; count--)
		{
			ElementComponent component = this.getComponent(count - 1);
			if (component.isEmpty() == false || (this.isOptional() == false && component.isOptional() == false))
				break;
		}
		return count;
	}
	
	public boolean isOptional()
	{
		return this.schema == null || this.schema.isOptional();
	}
	
	public boolean isEmptyValue()
	{
		return EdiUtil.isBlank(this.getCurrentValue());
	}
	
	public String getDataTypeString()
	{
		return EdiUtil.toText(this.getDataType());
	}
	
	public int getDataType()
	{
		if (this.schema == null)
			return 0;
		if (this.isComposite())
		{
			return 9;
		}
		return ((SimpleDataType)this.schema).getType();
	}
	
	public int getCurrentIndex()
	{
		return this.currentIndex;
	}
	
	public void setCurrentIndex(int value) throws EdiException
	{
		if (value < 0 || value >= this.getComponentCount())
		{
			throw EdiUtil.indexError(this.value, this.currentIndex);
		}
		this.currentIndex = value;
	}
	
	public String getCurrentComponentValue()
	{
		if (this.isComposite())
		{
			// Returns the schema code of the component at the cursor, not its data; simple
			// elements give an empty string.
			return this.getComponent(this.currentIndex).getValue();
		}
		return "";
	}
	
	public String getCurrentComponentCode()
	{
		int dataType = 0;
		if (this.isComposite())
		{
			// Simple elements pass 0 to EdiUtil.toText.
			dataType = this.getComponent(this.currentIndex).getDataType();
		}
		return EdiUtil.toText(dataType);
	}
	
	public String getCurrentOrValue()
	{
		if (this.isComposite())
		{
			// Composite elements give the cursor component's data text; simple ones give the
			// current repeat's value.
			return this.getComponent(this.currentIndex).getName();
		}
		return this.getCurrentValue();
	}
	
	public String getCurrentSchemaName()
	{
		SchemaComponent s = this.getCurrentSchema();
		if (s != null)
		{
			return s.getName();
		}
		return "";
	}
	
	public String getCurrentSchemaId()
	{
		SchemaComponent s = this.getCurrentSchema();
		if (s != null)
		{
			return s.getId();
		}
		return "";
	}
	
	public String getSchemaId()
	{
		if (this.schema != null)
		{
			return this.schema.getId();
		}
		return "";
	}
	
	public String getSchemaName()
	{
		if (this.schema != null)
		{
			return this.schema.getName();
		}
		return "";
	}
	
	@Override
	public boolean matchesValue(String value)
	{
		for (int i = 0; i < this.getComponentCount(); i++)
		{
			ElementComponent component = this.getComponent(i);
			// Components are matched on their code (or alternate code); the first match decides,
			// and it counts only when it holds data.
			if (EdiUtil.matches(value, component.getValue()))
			{
				return !component.isEmpty();
			}
		}
		return false;
	}
	
	public void addRepeat()
	{
		ComponentList components = new ComponentList();
		// The new list and the empty value are appended together to keep the two lists aligned,
		// and the new repeat becomes current.
		this.components.add(components);
		this.values.add("");
		this.repeatCount++;
		this.repeatIndex = this.repeatCount - 1;
	}
	
	public void addComponent(ElementComponent child)
	{
		ComponentList components = this.getCurrentComponents();
		// The child's schema position is its index within the current repeat.
		int index = components.size();
		if (child.getSchema() == null && this.schema != null)
		{
			if (!this.schema.isComposite())
			{
				String message = "Schema says element " + this.getValue() + " is simple, but document contains composites.";
				throw new EdiException(1099, message);
			}
			
			child.setSchema(((CompositeElement)this.schema).getComponent(index));
		}
		components.add(child);
	}
	
	public void appendTo(Delimiters formatting, boolean trailingDelims, StringBuffer buffer)
	{
		if (!isComposite())
		{
			if (!isOptional() || !isEmptyValue())
				EdiFormatBase.appendValue((SimpleDataType)schema, getCurrentValue(), formatting, buffer);
			return;
		}
		// Same cut as in ElementComponent.appendTo, but separators here are component separators
		// rather than subcomponent separators.
		int length = trailingDelims ? getComponentCount() : findLastNonEmptyComponent();
		for (int i = 0; i < length; i++)
		{
			getComponent(i).appendTo(formatting, trailingDelims, buffer);
			if (i < length - 1)
				buffer.append(formatting.getComponentSeparator());
		}
	}
	
	public void validate(Segment segment, int fieldNum, ErrorHandler errorHandler)
	{
		// Nothing is checked unless both a schema and a handler are present.
		if (schema == null || errorHandler == null)
			return;
		// Too many repeats are reported once as error 32, and every repeat is still validated
		// afterwards.
		if (this.repeatCount > this.schema.getMaxRepeats())
		{
			errorHandler.report(32,
					"Field " + this.getValue() + " has " + this.repeatCount + " repetitions, but schema only allows " + this.schema.getMaxRepeats() + ".",
					segment.getCount(), segment.getSegmentId(), "000", "8", "12", fieldNum);
		}
		
		// Each repeat is made current in turn so the per-repeat accessors see its data.
		for (int i = 0; i < repeatCount; i++)
		{
			this.setCurrentRepeat(i);
			if (this.isComposite())
			{
				validateComponents(segment, fieldNum, errorHandler);
			}
			else
			{
				Segment.validateSimple(segment, errorHandler, (SimpleDataType)schema, getCurrentValue(), fieldNum, 0);
			}
		}
		// Repeat 0 is left current afterwards, whichever repeat was current before.
		this.setCurrentRepeat(0);
	}
	
	public void validateAgainst(SchemaComponent schema, int fieldNum, Segment segment, ErrorHandler errorHandler)
	{
		// Validates against the schema passed in rather than the stored one.
		if (schema == null || errorHandler == null)
			return;
		if (this.repeatCount > schema.getMaxRepeats())
		{
			errorHandler.report(32,
					"Field " + this.getValue() + " has " + this.repeatCount + " repetitions, but schema only allows " + schema.getMaxRepeats() + ".",
					segment.getCount(), segment.getSegmentId(), "000", "8", "12", fieldNum);
		}
		
		for (int i = 0; i < repeatCount; i++)
		{
			this.setCurrentRepeat(i);
			if (schema.isComposite())
			{
				// The components come from getCurrentComponentsOrCreate, so a plain value is
				// wrapped as a component before the composite check.
				Segment.validateComposite(segment, errorHandler, (CompositeElement)schema, fieldNum, this.getCurrentComponentsOrCreate());
			}
			else
			{
				Segment.validateSimple(segment, errorHandler, (SimpleDataType)schema, getCurrentValue(), fieldNum, 0);
			}
		}
		this.setCurrentRepeat(0);
	}
	
	public void validateRepeats(int fieldNum, String symbol, int index, ErrorHandler errorHandler)
	{
		if (this.schema == null || errorHandler == null)
		{
			return;
		}
		// Only composites are walked here; simple elements produce no reports.
		if (this.isComposite())
		{
			CompositeElement element = (CompositeElement)this.schema;
			for (int i = 0; i < this.repeatCount; i++)
			{
				this.setCurrentRepeat(i);
				// CompositeElement.validate receives this element with each repeat made current in
				// turn, and repeat 0 is current at the end.
				element.validate(this, fieldNum, symbol, index, errorHandler);
			}
			this.setCurrentRepeat(0);
		}
	}
	
	private ElementComponent getOrCreateComponent(int index)
	{
		ComponentList components = this.getCurrentComponents();
		CompositeElement composite = (CompositeElement)this.schema;
		
		int count = components.size();
		ElementComponent child = null;
		if (index < count)
		{
			child = components.get(index);
		}
		// A new component is made when the slot is past the end or holds null. Gaps are filled
		// with schema-initialized empties; for example, with 1 component and index 3, fillers go
		// in at 1 and 2 and the new component at 3.
		if (child == null)
		{
			ElementComponent newComponent = new ElementComponent();
			initComponent(newComponent, composite, index);
			if (index < count)
			{
				components.set(newComponent, index);
			}
			else if (index >= count)
			{
				for (int i = count; i < index; i++)
				{
					ElementComponent comp = new ElementComponent();
					initComponent(comp, composite, i);
					components.add(comp);
				}
				
				components.add(newComponent);
			}
			child = components.get(index);
		}
		return child;
	}
	
	private SchemaComponent getCurrentSchema()
	{
		// Only composites have a per-component schema, and the cursor picks which component.
		if (this.isComposite())
		{
			return this.getComponent(this.currentIndex).getSchema();
		}
		return null;
	}
	
	private int getMaxComponents()
	{
		if (schema == null)
		{
			return 999999999;
		}
		// A non-null schema is cast to CompositeElement here.
		return ((CompositeElement)schema).getComponentCount();
	}
	
	private void initComponent(ElementComponent component, CompositeElement composite, int index)
	{
		if (composite != null)
		{
			component.reset(composite.getComponent(index));
		}
	}
	
	private void validateComponents(Segment segment, int fieldNum, ErrorHandler errorHandler)
	{
		// Plain values are first wrapped into components, so a composite parsed without component
		// separators is still validated.
		ensureComponents();
		
		SchemaComponent s = null;
		
		if (errorHandler == null)
			return;
		// an optional composite whose first component is empty is not validated
		if (this.isOptional())
		{
			if (this.getComponentCount() <= 0)
				return;
			if (this.getComponent(0).isEmpty())
				return;
		}
		for (int i = 0; i < this.getComponentCount(); i++)
		{
			ElementComponent component = this.getComponent(i);
			// Component positions are reported one-based.
			component.validate(segment, i + 1, errorHandler);
		}
		
		// check for missing component required
		if (this.schema != null)
		{
			CompositeElement section = (CompositeElement)this.schema;
			// Every schema component beyond those present is checked, and each required one is
			// reported as error 13.
			for (int i = this.getComponentCount(); i < section.getComponentCount(); i++)
			{
				s = section.getComponent(i);
				if (!s.isOptional())
					this.reportError(errorHandler, 13, "Component " + s.getCode() + " is required, but it's missing.", segment, "1", fieldNum);
			}
		}
	}
	
	private void reportError(ErrorHandler handler, int error, String msg, Segment segment, String segId, int field)
	{
		handler.report(error, msg, segment.getCount(), segment.getSegmentId(), "000", "8", segId, field);
	}
	
	private ComponentList getCurrentComponentsOrCreate()
	{
		ComponentList components = null;
		// If fetching the current list throws, components stays null and the method returns null.
		try
		{
			components = this.getCurrentComponents();
		}
		catch (Exception ex)
		{
		}
		// A repeat that has a non-blank value but no components gets one component, without a
		// schema, that holds the value.
		if (components != null && components.size() <= 0 && EdiUtil.isBlank(this.getCurrentValue()) == false)
		{
			ElementComponent c = new ElementComponent();
			c.setName(this.getCurrentValue());
			
			components.add(c);
		}
		return components;
	}
	
	private void ensureComponents()
	{
		if (this.isComposite() == false)
			return;
		
		CompositeElement element = (CompositeElement)this.getSchema();
		
		// Wrapped values take the first schema component as their schema.
		SchemaComponent c0 = element.getComponent(0);
		int count = this.values.size();
		// Walks every repeat, not only the current one, and adds empty lists wherever components
		// is shorter than values.
		for (int i = 0; i < count; i++)
		{
			while (components.size() <= i)
				components.add(new ComponentList());
			
			ComponentList list = (ComponentList)components.get(i);
			if (list.size() <= 0 && EdiUtil.isBlank(this.values.get(i)) == false)
			{
				ElementComponent c = new ElementComponent();
				c.setName(this.values.get(i));
				c.setSchema(c0);
				
				list.add(c);
			}
		}
	}
	
	@Override
	public Object clone()
	{
		// The clone starts with the single repeat from its constructor; addComponent gives a
		// schema only to cloned components that lack one.
		RepeatingElement element = new RepeatingElement();
		element.schema = this.schema;
		element.value = this.value;
		element.altValue = this.altValue;
		element.setUseAlternate(this.useAlternate);
		// Only the current repeat is copied; each of its components is cloned.
		if (isComposite())
		{
			for (int i = 0; i < this.getComponentCount(); i++)
				element.addComponent((ElementComponent)this.getComponent(i).clone());
		}
		else
		{
			element.setCurrentValue(this.getCurrentValue());
		}
		
		return element;
	}
}
