/*
 * Models a tree node whose siblings form a doubly linked list and whose parent link is set by the
 * parent. Its defaults for children, name and attributes are empty, and container subclasses
 * override them. select resolves path tokens from a Tokenizer one step at a time. The first step
 * is checked against this node, and each later step picks a child by name, position, last() offset
 * or attribute predicate, then recurses into that child. getPath goes the other way, building a
 * name[index] path up through each parent's getPathTo.
 */
package RenveTec;

class XmlNode extends NodeBase
{
	private XmlNode parent=null;
	private XmlNode nextSibling=null;
	private XmlNode previousSibling=null;

	public XmlNode getParent()
	{
		return parent;
	}

	public void setParent(XmlNode parent)
	{
		this.parent=parent;
	}

	public int getChildCount()
	{
		return 0;
	}

	public XmlNode getFirstChild()
	{
		return null;
	}

	public XmlNode getLastChild()
	{
		return null;
	}

	public String getName()
	{
		return "";
	}

	public String getValue()
	{
		return "";
	}

	public int getKind()
	{
		return 0;
	}

	public XmlNode getNextSibling()
	{
		return nextSibling;
	}

	/**
	 * Also links the new neighbor back to this node, so both directions agree.
	 */
	public void setNextSibling(XmlNode nextSibling)
	{
		// Manage the next and
		// previous siblings
		this.nextSibling=nextSibling;

		if(nextSibling != null)
		  nextSibling.previousSibling=this;
	}

	public void setPreviousSibling(XmlNode previousSibling)
	{
		// Manage the next and
		// previous siblings
		this.previousSibling=previousSibling;

		if(previousSibling != null)
		  previousSibling.nextSibling=this;
	}

	public void appendChild(XmlNode child)
	{
	}

	public void insertChild(XmlNode child, int index)
	{
	}

	public Segment getAttributeMap()
	{
		return null;
	}

	public Segment getAttributes()
	{
		return null;
	}

	/**
	 * Compares the element's current value ignoring case, and gives false when there is no
	 * attribute map or no such element.
	 */
	public boolean attributeEquals(String name, String value)
	{
		Segment map=getAttributes();
		if(map == null) return false;

		RepeatingElement element=map.findElement(name);
		if(element == null) return false;
		return value.equalsIgnoreCase(element.getCurrentValue());
	}

	/**
	 * Works like attributeEquals, except that a null value means the attribute only has to exist.
	 */
	public boolean attributeMatches(String name, String value)
	{
		Segment map=getAttributes();
		if(map == null) return false;

		RepeatingElement element=map.findElement(name);
		if(element == null) return false;
		return (value == null) ? true : value.equalsIgnoreCase(element.getCurrentValue());
	}

	/**
	 * A null, empty or "*" name matches any node; otherwise the name may equal either the node's
	 * name or its value, ignoring case.
	 */
	public boolean matchesName(String name)
	{
		if((name == null) || (name.length() == 0) || name.equals("*")) return true;
		if(name.equalsIgnoreCase(getName())) return true;
		return name.equalsIgnoreCase(getValue());
	}

	public XmlNode select(Tokenizer tokens, boolean first)
	{
		// Reads the next token from the tokenizer and finds the node it
		// refers to.
		XmlNode selected=null;

		// A step may carry a predicate in brackets, as in Seg[2], Seg[@Code='X'], Seg[last()-1] or
		// Seg[Code].
		String token=tokens.readToken();

		if(token.equals("."))
		{
			// Return this node
		  selected=this;
		}
		else if(token.equals(".."))
		{
			// Return the parent node
		  selected=parent;
		}
		else
		{
			int pos=0;
			String name=token;
			String pred="";
			int openBracket=0;

			// Splits "Seg[2]" into name "Seg" and predicate "2"; an unclosed bracket makes the
			// whole select return null.
			if((openBracket=name.indexOf("[")) > -1)
			{
				int closeBracket = name.indexOf("]",openBracket);
				if(closeBracket < 0) return null;
				pred=name.substring(openBracket+1,closeBracket).trim();
				name=name.substring(0,openBracket).trim();
			}

			if(name.length() > 0)
			{
				// On the first step the name must fit this node itself rather than a child.
				if(first && !matchesName(name)) return null;
			}

			if((pred.length() > 0) && (getFirstChild() != null))
			{
				if(isNumeric(pred))
				{
					pos=parseIndex(pred);

					// The range check uses the total child count, not the count of children with
					// the matching name.
					if((pos < 1) || (pos > getChildCount()))
						return null;

					if(!first)
					{
						// Contextless position ... find the nth child with matching name
						selected=getFirstChild();

						// pos counts down on each matching child. For Seg[2] over children A, Seg,
						// B, Seg it reaches 0 at the fourth child, and the result is null if fewer
						// children match.
						while(selected != null)
						{
							if(selected.matchesName(name))
							 --pos;
							if(pos == 0)
							  break;
							selected=selected.getNextSibling();
						}
					}
					else if(pos != 1)
					  return null;
				}
				else if(pred.startsWith("@"))
				{
					// Attribute reference
					String attrName="";
					String attrValue="";
					int assignment;

					// At least one name character must follow the @; for @Code='AB' this gives
					// name Code and value AB.
					if((assignment=pred.indexOf("=",1)) > 1)
					{
						attrName=pred.substring(1,assignment).trim();

						pos=assignment+1;
						assignment=pred.length()-1;

						// Quotes are stripped only when the last character is a quote, and then
						// only leading copies of that same character.
						char delimiter=pred.charAt(assignment);
						if((delimiter == '\"') || (delimiter == '\''))
						{
							while((pos < assignment) && (pred.charAt(pos) == delimiter))
							  ++pos;
						}

						delimiter=pred.charAt(assignment);
						if((delimiter == '\"') || (delimiter == '\''))
						{
							while((assignment >= pos) && (pred.charAt(assignment) == delimiter))
							  --assignment;
						}

						attrValue=pred.substring(pos,assignment+1).trim();

					}
					else attrName=pred.substring(1).trim();

					// Without '=' attrValue stays empty, so only an attribute whose current value
					// is empty satisfies @Name.
					if(!first)
					{
						// Contextless position ... find the first child with matching name and attribute
						selected=getFirstChild();
						while((selected != null) && !(selected.matchesName(name) && selected.attributeEquals(attrName,attrValue)))
						  selected=selected.getNextSibling();
					}
					else if(!attributeEquals(attrName,attrValue))
					  return null;

				}
				else if(pred.startsWith("last()"))
				{
					pos=0;
					int minus;

					// For last()-1, pos becomes 1, so the second-to-last matching child is chosen.
					// An empty offset, as in last()-, passes isNumeric and acts like last().
					if((minus=pred.indexOf("-")) > -1)
					{
						// Offset from the last matching child
						String offset=pred.substring(minus+1).trim();

						if(!isNumeric(offset)) return null;
						pos=parseIndex(offset);
					}

					selected=getLastChild();
					// Walks backward from the last child, passing over pos matching children
					// before stopping on the next match.
					while(selected != null)
					{
						if(selected.matchesName(name))
						{
							if(pos == 0)
							 break;
							--pos;
						}

						selected=selected.previousSibling;
					}

				}
				else
				{
					// Attribute reference
					String attrName="";
					// With no '=', the value stays null, so attributeMatches accepts any child
					// that merely has the attribute.
					String attrValue=null;

					int assignment;
					if((assignment=pred.indexOf("=")) > 0)
					{
						attrName=pred.substring(0,assignment).trim();

						pos=assignment+1;
						assignment=pred.length()-1;

						char delimiter=pred.charAt(assignment);
						if((delimiter == '\"') || (delimiter == '\''))
						{
							while((pos < assignment) && (pred.charAt(pos) == delimiter))
							  ++pos;
						}

						delimiter=pred.charAt(assignment);
						if((delimiter == '\"') || (delimiter == '\''))
						{
							while((assignment >= pos) && (pred.charAt(assignment) == delimiter))
							  --assignment;
						}

						attrValue=pred.substring(pos,assignment+1).trim();
					}
					else attrName=pred.trim();

					if(!first)
					{
						// Contextless position ... find the first child with matching name and attribute
						selected=getFirstChild();
						while((selected != null) && !(selected.matchesName(name) && selected.attributeMatches(attrName,attrValue)))
						  selected=selected.getNextSibling();
					}
					else if(!attributeMatches(attrName,attrValue)) return null;
				}
			}
			else
			{
				if(!first)
				{
					// Contextless name ... find the first child with matching name
					selected=getFirstChild();
					while((selected != null) && !selected.matchesName(name))
					  selected=selected.getNextSibling();
				}
			}
		}

		// The first step always refers to this node
		if(first) selected=this;

		// Each remaining token is resolved among the chosen node's children, and a null pick ends
		// the walk with null.
		if(tokens.hasMoreTokens() && (selected != null))
		  return selected.select(tokens,false);
			return selected;
	}

	public String getPath()
	{
		return (parent != null) ? parent.getPathTo(this) : "";
	}

	/**
	 * Appends /name[index] to this node's path, where index counts same-named children from 1 up
	 * to the node. For the second Seg among A, Seg, B, Seg the result ends in /Seg[2]; a node not
	 * found among the children yields just this node's path.
	 */
	protected String getPathTo(XmlNode node)
	{
		// Get a fully qualified path to a particular node
		String path=getPath();
		int index=0;
		String name=node.getName();
		XmlNode current=getFirstChild();

		while(current != null)
		{
			if(name.equalsIgnoreCase(current.getName()))
			  ++index;
			if(current == node) return path+"/"+name+"["+index+"]";
			current=current.getNextSibling();
		}

		return path;
	}

	private static boolean isNumeric(String s)
	{
		// Check for a string's numeric composition
		boolean numeric=true;

		// An empty string counts as numeric.
		for(int index=0,limit=s.length(); numeric && (index<limit); ++index)
		{
			numeric=Character.isDigit(s.charAt(index));
		}

		return numeric;
	}

	/**
	 * Expects only digits, as checked by isNumeric; "12" gives 1, then 12.
	 */
	private static int parseIndex(String s)
	{
		// Convert a decimal string into a number.
		int id=0;
		for(int index=0,limit=s.length(); index<limit; ++index)
		{
			id=(10*id)+(s.charAt(index)-'0');
		}

		return id;
	}
}
