package RenveTec;

import java.util.Vector;

/**
 * Represents a message or partly parsed segment. 
 * 
 * Invariants:
 *   schema is the schema definition of the Segment
 * 
 */
public class Segment extends Node
{
	private String segmentId;
	private String label; // current label
	private Vector elements = new Vector(); 
	private SegmentDef schema;
	private int	count;

	/**
	 * Creates an empty segment without a schema.
	 */
	public Segment()
    {
		schema = null;
		count = 0;
	}
	/**
	 * Resets this segment to a new message context as the parse is reset.
	 * 
	 * @param def the segment schema definition
	 */
	public void loadSchema(SegmentDef def)
    {
		// Clears all parsed state, so this segment object can be reused for the next segment in
		// the parse.
		schema = def;
		count = 0;
		if (schema != null)
			segmentId = schema.getName();
		else
			segmentId = null;
		elements.clear();
		label = null;
	}
	/**
	 * Returns the vector of elements
	 * 
	 * @return the vector of raw elements in this segment
	 */
	public Vector getElements()
    {
		return elements;
	}
	public int 	getCount()
    {
		return count;
	}
	public void setCount(int n)
    {
		count = n;
	}
	/**
	 * Returns the segment definition associated with this segment.
	 * 
	 * @return the current schema definition
	 */
	public SegmentDef getSchema()
    {
		return schema;
	}
	/**
	 * Links this segment to a schema definition. The schema definition of this
	 * segment is set to the given value and each element is set to its corresponding
	 * schema component.
	 * 
	 * @param def the segment node definition
	 */
	public void linkSchema(SegmentDef def)
    {
		schema = def;
		if (schema == null)
        {
			return;
        }
		// Elements beyond the schema's element count keep their previous schema.
		int size = this.getElementCount();
		if (size <= 0)
        {
			return;
        }
		for (int i = 0; i < size; i++)
        {
			if (i >= schema.getFieldCount())
            {
				break;
            }
			SchemaComponent compdef = schema.getField(i);
			RepeatingElement segelem = getElement(i);
			segelem.setSchema(compdef);
		}
	}
	/**
	 * Gets the name of the schema loop that contains this segment.
	 * 
	 * @return the loop name, or an empty string
	 */
	public String getLoopName()
    {
		if (schema == null)
        {
			return "";
        }
		ContainerNode tag = schema.getParent();
		// A loop name exists only when the container node has kind 2. Otherwise the result is an
		// empty string.
		if (tag == null || tag.getType() != 2)
        {
			return "";
        }
		return tag.getName();
	}
	/**
	 * Returns the schema label of this segment as the display name, or the
	 * segment ID if there is no schema.
	 * 
	 * @return the display name
	 */
	public String getDisplayName()
    {
		if (schema != null)
        {
			return schema.getName();
        }
		return getSegmentId();
	}
	/**
	 * Gets the segment ID, which is also known as the tag.
	 * 
	 * @return the segment tag 
	 */
	public String getSegmentId()
    {
		return segmentId;
	}
	public void setSegmentId(String tag)
    {
		this.segmentId = tag;
	}
	/**
	 * Gets the label of this segment
	 * 
	 * @return the segment label
	 */
	public String getLabel()
    {
		return label;
	}
	public void setLabel(String label)
    {
		this.label = label;
	}
	/**
	 * Searches for the segment element having the given value. The desired
	 * value will be matched against either the primary value or the alternate
	 * value. 
	 * 
	 * @param value the value to find
	 * @return the corresponding data element
	 */
	public RepeatingElement findElement(String value)
    {
		for (int i=0; i < elements.size(); i++)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(i);
			if (EdiUtil.namesEqual(value, elem.getValue()))
            {
				return elem;
            }
			if (EdiUtil.namesEqual(value, elem.getAltValue()))
            {
				return elem;
            }
		}
		return null;
	}
	/**
	 * Gets an element by its zero-based index.
	 * 
	 * @param index the zero-based element index
	 * 
	 * @return the corresponding element
	 */
	public RepeatingElement getElement(int index)
    {
		return (RepeatingElement) elements.get(index);
	}
	/**
	 * Gets the untrimmed element count for this segment.
	 * 
	 * @return the number of elements
	 */
	public int getElementCount()
    {
		return elements.size();
	}
	/**
	 * Trims any empty trailing elements from this segment. Checks repeated
	 * and composite elements for trimming.
	 * 
	 * @return the number of nontrivial elements in the segment
	 */
	public int getTrimmedCount()
    {
		int n = this.getElementCount();
		// Walks back from the last element and stops at the first one that is either required or
		// still holds a repeat after trimming. A required empty element therefore keeps every
		// element before it. For example, with five elements where only the second is required and
		// the last three are optional and empty, the result is 2.
		while (n > 0)
        {
			RepeatingElement elem = getElement(n - 1);
			// A null slot counts as trailing and is trimmed like an optional empty element.
			if (elem != null && (!elem.isOptional() || elem.trimTrailingRepeats() > 0))
            {
				return n;
            }
			n--;
		}
		return n;
	}
	/**
	 * Gets the last element of this segment.
	 * 
	 * @return the last element in the segment
	 */
	public RepeatingElement getLastElement()
    {
		if (elements.size() > 0)
        {
			return (RepeatingElement) elements.get(elements.size() - 1);
        }
		return null;
	}
	/**
	 * Checks whether a specified element position has any value.
	 * 
	 * @param index the zero-based element index
	 * 
	 * @return true if the element has any data, false otherwise
	 */
	public boolean hasValue(int index)
    {
		if (index < 0 || index >= this.getElementCount())
        {
			return false;
        }
		return !EdiUtil.isBlank(getElement(index).getRawValue());
	}
	/**
	 * Gets the value of the given element. If there is no such element in 
	 * scope, then an exception is thrown. This method provides quick access
	 * to the value of simple elements. Should only be called for schema elements
	 * known to be simple.
	 * 
	 * @param index the zero-based element index
	 * 
	 * @return the corresponding element value
	 */
	public String getValue(int index)
		throws EdiException
    {
		if (index < 0 || index >= this.getElementCount())
        {
			throw EdiUtil.positionException(getDisplayName(), index);
        }
		return getElement(index).getRawValue();
	}
	/**
	 * Sets an integer value for a top level element
	 */
	public void setValue(int index, int n) throws EdiException {
		setValue(index, "" + n);
	}
	/**
	 * Sets a top level element of this segment to the given value. The
	 * corresponding field of the segment is lazily allocated. Should only
	 * be called for simple elements.
	 * 
	 * @param index the zero-based element index
	 * @param value the desired element value
	 */
	public void setValue(int index, String value)
		throws EdiException
    {
		RepeatingElement elem = ensureElement(index);
		if (elem == null)
        {
			throw EdiUtil.positionException(getDisplayName(), index);
        }
		if (elem.isComposite())
        {
			throw EdiUtil.compositeValueError(getDisplayName(), index);
        }
		elem.setCurrentValue(value);
	}
	/**
	 * Sets a qualified subelement of this element to the desired value. The data element or
	 * subelement is automatically constructed if needed.    
	 *
	 * @param elemIndex element position, zero based
	 * @param index subcomponent sequence in composite (zero based) 
	 * @param value the desired value
	 */
	public void setComponentValue(int elemIndex, int index, String value)
		throws EdiException
    {
		RepeatingElement compElem = ensureElement(elemIndex);
		if (compElem == null)
        {
			throw EdiUtil.positionException(getDisplayName(), elemIndex);
        }
		if (compElem.getSchema() != null && !compElem.isComposite())
        {
			throw EdiUtil.simpleValueError(getDisplayName(), elemIndex);
        }
		compElem.setValueAt(index, value);
	}
	/**
	 * Sets a qualified subelement of this element to the desired value. The data element or
	 * subelement is automatically constructed if needed.
	 *
	 * @param elemIndex element position, zero based
	 * @param index subcomponent sequence in composite (zero based) 
	 * @param subcompIndex zero-based sequence in subcomponent
	 * @param value the desired value
	 */
	public void setSubComponentValue(int elemIndex, int index, int subcompIndex, String value)
		throws EdiException
    {
		RepeatingElement compElem = ensureElement(elemIndex);
		if (compElem == null)
        {
			throw EdiUtil.positionException(getDisplayName(), elemIndex);
        }
		if (compElem.getSchema() != null && !compElem.isComposite())
        {
			throw EdiUtil.simpleValueError(getDisplayName(), elemIndex);
        }
		compElem.setComponentAt(index, subcompIndex, value);
	}
	/**
	 * @param index the element index in the segment (zero based)
	 * @return the corresponding schema component
	 */
	public SchemaComponent getSchemaElement(int index)
    {
		if (schema == null)
        {
			return null;
        }
		return schema.getField(index);
	}
	/**
	 * Appends a repeating element to this segment. An element without a
	 * value is given an ID built from the segment ID and its position.
	 * 
	 * @param elem the new repeating element
	 */
	public void addElement(RepeatingElement elem)
    {
		// Each element gets an ID with a 1-based position, for example the third element added
		// gets position 3.
		if (EdiUtil.isBlank(elem.getValue()))
        {
			elem.setValue(EdiUtil.elementId(getSegmentId(), getElementCount() + 1));
        }
		this.elements.add(elem);
	}
	/**
	 *  Appends a component to the current data element.
	 */
	public void addComponent(ElementComponent component)
    {
		// With no elements present, the component is dropped silently.
		if (elements.size() > 0)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(elements.size() - 1);
			elem.addComponent(component);
		}
	}
	/**
	 *  Appends a subcomponent to the most recent component.
	 */
	public void addRepetitionComponent(ElementComponent component)
    {
		if (elements.size() > 0)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(elements.size() - 1);
			ComponentList list = elem.getCurrentComponents();
			// Does nothing when the last element has no current components to attach the child to.
			if (list != null && list.size() > 0)
            {
				ElementComponent parent = list.get(list.size() - 1);
				parent.addChild(component);
			}
		}
	}
	/**
	 * Closes the last repeating element by marking its contents as a
	 * complete repeat.
	 *
	 */
	public void closeLastElement()
    {
		if (elements.size() > 0)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(elements.size() - 1);
			elem.addRepeat();
		}
	}
	/**
	 * Flattens the components of the last element into its current value.
	 *
	 */
	public void formatLastElement(Delimiters delim)
    {
		if (elements.size() > 0)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(elements.size() - 1);
			StringBuffer buffer = new StringBuffer();
			elem.appendTo(delim, true, buffer);
			elem.setCurrentValue(buffer.toString());
		}
	}
	/**
	 * Closes the last component of the last element and flattens the 
	 * internal components into its value.
	 * 
	 */
	public void formatLastComponent(Delimiters delim)
    {
		if (elements.size() > 0)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(elements.size() - 1);
			ComponentList compList = elem.getCurrentComponents();
			if (compList != null && compList.size() > 0)
            {
				ElementComponent comp = compList.get(compList.size() - 1);
				StringBuffer buffer = new StringBuffer();
				comp.appendTo(delim, true, buffer);
				// The flattened text replaces the component's name, and this is the value that
				// validateComposite later checks.
				comp.setName(buffer.toString());
			}
		}
	}
	/**
	 *  Sets all repetitions to the default repetition index.
	 */
	public void resetRepetitions()
    {
		int size = this.getElementCount();
		for (int i = 0; i < size; i++)
        {
			RepeatingElement mine = getElement(i);
			// Puts every element back to repeat 0 after formatting has moved the current repeats.
			mine.setCurrentRepeat(0);
		}
	}
	/**
	 * Ensures that the given position is defined. If the element is not present,
	 * this element will be allocated.
	 * 
	 * @param elemIndex zero-based index of position
	 */
	public void requireElement(int elemIndex)
    {
		RepeatingElement element = ensureElement(elemIndex);
		if (element == null)
        {
			throw EdiUtil.positionException(getDisplayName(), elemIndex);
        }
	}
	/**
	 * Returns the display name of the segment
	 * 
	 * @return segment display name
	 */
	@Override
	public String toString()
    {
		return getDisplayName();
	}
	/**
	 * Checks whether the first element whose ID matches the supplied value
	 * has a value.
	 * 
	 * @param value the element ID to look for
	 * 
	 * @return true if a matching element was found and is not empty
	 */
	@Override
	public boolean matchesValue(String value)
    {
		int size = elements.size();
		for (int i=0; i < size; i++)
        {
			RepeatingElement elem = (RepeatingElement) elements.get(i);
			// Only the first element with a matching ID is checked. Alternate values are not
			// matched here, unlike findElement.
			if (EdiUtil.namesEqual(value, elem.getValue()))
            {
				return !elem.isEmptyValue();
            }
		}
		return false;
	}
	/**
	 * Dumps the data element values to the supplied string buffer.
	 * 
	 * @param delim character delimiters used to parse the stream
	 * @param delimIndex index of the first element to write
	 * @param structure true to write all elements, false to skip empty trailing ones
	 * @param buffer the target data buffer
	 */
	public void formatSegment (Delimiters delim, int delimIndex, boolean structure, StringBuffer buffer)
    {
		buffer.append(getSegmentId());
		// When structure is false, empty trailing elements and repeats are left out. This means an
		// optional empty tail never produces dangling separators.
		int size = (structure) ? getElementCount() : getTrimmedCount();
		// Elements before delimIndex are skipped entirely, and the first written element is
		// preceded by the tag separator instead of the element separator.
		for (int index = delimIndex; index < size; index++)
        {
			// A NUL tag separator falls through to the element separator, so the segment ID is
			// still separated from the first element.
			if (index == delimIndex && delim.getTagSeparator() != '\0')
            {
				buffer.append(delim.getTagSeparator());
            }
			else if (delim.getElementSeparator() != '\0')
            {
				buffer.append(delim.getElementSeparator());
            }
			RepeatingElement elem = getElement(index);
			if (elem != null)
            {
				// Every repeat is written with the repeat separator between repeats but not after
				// the last one. A count of zero still writes the element once, in its current
				// state.
				int rcount = ((structure) ? elem.getRepeatCount() : elem.trimTrailingRepeats());
				if (rcount > 0)
                {
					for (int i = 0; i < rcount; i++)
                    {
						// This leaves the element's current repeat at the last one written. Call
						// resetRepetitions to return every element to repeat 0.
						elem.setCurrentRepeat(i);
						elem.appendTo(delim, structure, buffer);
						if (i < rcount - 1)
                        {
							buffer.append(delim.getRepetitionSeparator());
                        }
					}
				}
				else
                {
					elem.appendTo(delim, structure, buffer);
                }
			}
		}
		char terminator = delim.getSegmentTerminator();
		// A NUL terminator means that no terminator character is written.
		if (terminator != '\0')
        {
			buffer.append(terminator);
        }
	}
	/**
	 * Validates a single segment against its own schema and reports the
	 * problems found to the given handler.
	 * 
	 * @param listener the report handler
	 * @param allowTrailingSeparator true if a trailing delimiter is not reported
	 */
	public void validateSegment(ErrorHandler listener, boolean allowTrailingSeparator)
    {
		if (schema == null || listener == null)
        {
			return;
        }

		int numElements = this.getElementCount();
		for (int i=0; i < numElements; i++)
		{
			RepeatingElement elem = getElement(i);
			// Element positions are passed 1-based to validation and reporting.
			elem.validate(this, i+1, listener);

			//Check for trailing delimiter, can only occur at the last element.
			if (!allowTrailingSeparator && ((i + 1) == numElements) && elem.isEmptyValue() && elem.isOptional())
			{
				listener.reportError(14,
					"Segment has trailing delimiter.", this.getCount(), this.getSegmentId(),
					"000", "8", 
					"6", numElements);
			}
		}

		SchemaComponent sComp;

		// Report the first missing element that the schema requires.
		if (schema.getFieldCount() > this.getElementCount())
		{
			sComp = schema.getField(this.getElementCount());
			if (!sComp.allowsEmpty())
			{
				listener.reportError(10,
					"Data Element " + sComp.getName() + " is required, but it's missing.", this.getCount(),
					this.getSegmentId(), "000", "8", 
					"1", this.getElementCount() + 1);
			}
		}
	}
	/**
	 * Validates a single segment against its schema using the
	 * given report format handler.
	 * 
	 * @param def the schema for this segment
	 * @param listener the report handler
	 */
	public void validateAgainstSchema(SegmentDef def, ErrorHandler listener)
    {
		if (def == null || listener == null)
        {
			return;
        }
		SchemaComponent sComp;
		int size = this.getElementCount();
		for (int i=0; i < size; i++)
		{
			RepeatingElement elem = getElement(i);
			// The supplied definition is used per element instead of this segment's own schema.
			// The loop does not check the definition's length here, and any surplus elements are
			// reported separately below.
			elem.validateAgainst(def.getField(i), i+1, this, listener);
		}
		if (def.getFieldCount() > this.getElementCount())
		{
			sComp = def.getField(this.getElementCount());
			if (!sComp.allowsEmpty())
			{
				listener.reportError(10,
					"Data Element " + sComp.getName() + " is required, but it's missing.", this.getCount(),
					this.getSegmentId(), "000", "8", 
					"1", this.getElementCount() + 1);
			}
		}
		else if (def.getFieldCount() < this.getElementCount())
		{
			size = def.getFieldCount();
			// Each element beyond the definition is reported with its 1-based position and its ID.
			for (int i=size; i < this.getElementCount(); i++)
			{
				RepeatingElement elem = getElement(i);
				listener.reportError(14,
					"Element " + elem.getValue() + " is not defined in the schema, but is present.", this.getCount(),
					this.getSegmentId(), "000", "8", 
					"13", i + 1);
			}
		}
	}
	/**
	 * Checks the repeat frequencies for each element
	 * 
	 * @param listener report
	 */
	public void validate(ErrorHandler listener)
    {
		if (schema == null || listener == null)
			return;
		schema.validate(this, this.getCount(), this.getSegmentId(), 0, listener);
		// Repeat counts are checked after the whole-segment structure check, using 1-based
		// positions.
		for (int i=0; i < this.getElementCount(); i++)
		{
			RepeatingElement elem = getElement(i);
			elem.validateRepeats(this.getCount(), this.getSegmentId(), i + 1, listener);
		}
	}
	/**
	 * @param comp composite was an element in the segment at the specified position (1-based).
	 */
	public static void validateComposite (Segment entity, ErrorHandler listener, CompositeElement comp, int position, ComponentList compRead)
    {
		if (comp == null || listener == null || compRead == null || !comp.isComposite())
        {
			return;
        }
		int i;
		ElementComponent subComp = null;
		SchemaComponent sComp;
		// An optional composite whose first component is empty is not checked further.
		if (comp.allowsEmpty())
		{
			if (compRead.size() > 0)
			{
				subComp = compRead.get(0);
				if (subComp.isEmpty())
				{
					return;
				}
			}
			else
			{
				return;
			}
		}
		for (i=0; i < compRead.size(); i++)
		{
			subComp = compRead.get(i);
			if ((sComp = comp.getComponent(i)) != null)
			{
				if (sComp.isComposite())
				{
					// A nested composite receives its own 1-based index as the position, not the
					// outer element's position.
					entity.validateComposite(entity, listener, (CompositeElement)sComp, i+1, subComp);
				}
				else
				{
					entity.validateSimple(entity, listener, (SimpleDataType)sComp, subComp.getName(), position, i+1);
				}
			}
			else
			{
				// A component with no schema at its index is reported with a 0-based index in the
				// message but the 1-based element position as the location.
				listener.reportError(0,
					"Component at " + (i) + " is not required, but is present.",
					entity.getCount(), entity.getSegmentId(), "000", "8",
					"13", position);
			}
		}
		//Check trailing component validation
		for (i=compRead.size(); i < comp.getComponentCount(); i++)
		{
			sComp = comp.getComponent(i);
			if (!sComp.allowsEmpty())
			{
				listener.reportError(13,
					"Component " + sComp.getName() + " is required, but it's missing.",
					entity.getCount(), entity.getSegmentId(), "000", "8",
					"1", position);
			}
		}
	}
	public static void validateSimple(Segment entity, ErrorHandler listener, SimpleDataType def, String value, int position, int compPosition)
    {
		if (listener == null || def == null)
        {
			return;
        }
		if (!isLengthValid(value, def.getMinLength(), def.getMaxLength(), def.allowsEmpty()))
		{
			listener.reportError(11,
				"Value for field " + def.getName() + " has length (" + value.length()
				+ ") outside of range [" + def.getMinLength() + "," + def.getMaxLength() + "].", entity.getCount(),
				entity.getSegmentId(), "000", "8", 
				(value.length() < def.getMinLength()) ? "4" : "5",
				position);
		}
		if (!def.isValidValue(value))
		{
			listener.reportError(12,
				"Value for field " + def.getName() + " has value (" + value
				+ ") not included in enumeration.", entity.getCount(),
				entity.getSegmentId(), "000", "8", 
				"7", position);
		}
	}
	/**
	 * A max of zero or less means there is no upper bound. An empty value passes regardless of min
	 * only when allowEmpty is true.
	 */
	private static boolean isLengthValid(String value, int min, int max, boolean allowEmpty)
    {
		if (value.length() <= 0 && allowEmpty)
        {
			return true;
        }
		if (value.length() < min)
        {
			return false;
        }
		if (max > 0 && value.length() > max)
        {
			return false;
        }
		return true;
	}
	/**
	 * Ensures that the specified element position is available
	 * to be manipulated.
	 */
	private RepeatingElement ensureElement(int elemIndex)
    {
		int size = elements.size();
		RepeatingElement elem = null;
		// A slot can hold null inside the list. Such a slot is replaced in place rather than
		// appended to.
		if (elemIndex < size)
        {
			elem = (RepeatingElement) elements.get(elemIndex);
        }
		if (elem != null)
        {
			return elem;
        }
		elem = new RepeatingElement();
		initElement(elemIndex, elem);
		//Check if we are replacing the element or adding a new element.
		if (elemIndex < size)
        {
			elements.setElementAt(elem, elemIndex);
        }
		//New element and everything up to this element must be added.
		else if (elemIndex >= size)
        {
	        // Everything between the old position and the current position
			// must be padded with empty repeating elements.
			for (int i = size; i < elemIndex; i++)
            {
                RepeatingElement child = new RepeatingElement();
                initElement(i, child);
				elements.add(child);
            }
			//Add new element.
			elements.add(elem);
		}
		elem = (RepeatingElement) elements.get(elemIndex);
		return elem;
	}
	/**
	 * Fills in the schema for the given element based on information from the 
	 * segment schema definition.
	 */
	private void initElement(int elemIndex, RepeatingElement repel)
    {
		// Without a schema the element keeps its default state.
		if (schema == null)
        {
			return;
        }
		repel.reset(schema.getField(elemIndex));
	}	
}
