/*
 * Holds the delimiter characters of an EDI document, with 0 meaning a delimiter is unset. The
 * predicates build on each other: basic delimiters, then component, then sub-component checks,
 * each adding one more separator to the set before. appendEscaped uses isAnySpecialCharacter to
 * put the release character before every special character it writes, and fails if a special
 * character appears while no release character is set. copyFrom copies the raw fields, so a copy
 * keeps the same unset and fallback behaviour.
 */
package RenveTec;

public class Delimiters extends NodeBase 
{
	/**
	 * Every delimiter starts at 0. isSegmentTerminator then accepts CR and LF, and getTagSeparator
	 * falls back to the element separator.
	 */
	public Delimiters()
	{
		segmentTerminator = 0;
		elementSeparator = 0;
		componentSeparator = 0;
		subComponentSeparator = 0;
		repetitionSeparator = 0;
		releaseCharacter = 0;
		tagSeparator = 0;
	}

	
	public char getReleaseCharacter()
	{
		return releaseCharacter;
	}
	public void setReleaseCharacter(char value)
	{
		releaseCharacter = value;
	}
	private char releaseCharacter;

	public char getRepetitionSeparator()
	{
		return repetitionSeparator;
	}
	public void setRepetitionSeparator(char value)
	{
		repetitionSeparator = value;
	}
	private char repetitionSeparator;
	
	public char getComponentSeparator()
	{
		return componentSeparator;
	}
	public void setComponentSeparator(char value)
	{
		componentSeparator = value;
	}
	private char componentSeparator;

	public char getSubComponentSeparator()
	{
		return subComponentSeparator;
	}
	public void setSubComponentSeparator(char value)
	{
		subComponentSeparator = value;
	}
	private char subComponentSeparator;
	
	public char getElementSeparator()
	{
		return elementSeparator;
	}
	public void setElementSeparator(char value)
	{
		elementSeparator = value;
	}
	private char elementSeparator;

	public char getSegmentTerminator()
	{
		return segmentTerminator;
	}
	public void setSegmentTerminator(char value)
	{
		segmentTerminator = value;
	}
	private char segmentTerminator;

	public char getTagSeparator()
	{
		// An unset tag separator falls back to the element separator. It reads as 0 only
		// when both are unset.
		return tagSeparator == 0 ? getElementSeparator() : tagSeparator;
	}
	public void setTagSeparator(char value)
	{
		tagSeparator = value;
	}
	private char tagSeparator;
	
	/**
	 * Release, component and sub-component characters are not basic delimiters. With no terminator set,
	 * CR and LF count as basic delimiters.
	 */
	public boolean isBasicDelimiter(char c)
	{
		return isSegmentTerminator(c) || c == getElementSeparator() || c == getRepetitionSeparator() ||
				c == getTagSeparator();
	}
	/**
	 * Compares the stored tag separator field, not its fallback. A fresh instance is unset until
	 * something assigns a delimiter.
	 */
	public boolean isUnset()
	{
		return segmentTerminator == 0 && elementSeparator == 0 &&
				componentSeparator == 0 && subComponentSeparator == 0 && repetitionSeparator == 0 &&
				releaseCharacter == 0 && tagSeparator == 0;
	}
	public boolean isComponentOrBasicDelimiter(char c)
	{
		return isComponentSeparator(c) || isBasicDelimiter(c);
	}
	
	public boolean isSubComponentOrAnyDelimiter(char c)
	{
		return isSubComponentSeparator(c) || isComponentOrBasicDelimiter(c);
	}
	
	public boolean isSegmentTerminator(char c)
	{
		// The stored terminator always matches. CR and LF match only while it is 0. With
		// terminator '\'' a '\n' is ordinary text, and with 0 the char 0 also matches.
		return c == getSegmentTerminator() || (getSegmentTerminator() == 0 && (c == '\r' || c == '\n'));
	}
	public boolean isReleaseCharacter(char c)
	{
		return c == getReleaseCharacter();
	}
	public boolean isComponentSeparator(char c)
	{
		return c == getComponentSeparator();
	}
	public boolean isSubComponentSeparator(char c)
	{
		return c == getSubComponentSeparator();
	}
	public boolean isAnySpecialCharacter(char c)
	{
		// Unset delimiters are 0, so a char 0 in the text counts as special. Unlike
		// isSegmentTerminator there is no CR/LF fallback, so CR and LF are never escaped here. The
		// tag separator check goes through its getter, so an unset tag separator matches the
		// element separator.
		return c == getSegmentTerminator() || c == getRepetitionSeparator() || c == getElementSeparator() ||
				c == getReleaseCharacter() || c == getComponentSeparator() || c == getSubComponentSeparator() ||
				c == getTagSeparator();
	}
	/**
	 * Example with release '?' and element separator '+': "A+B" appends "A?+B". A null string
	 * appends nothing.
	 */
	public void appendEscaped(String s, StringBuffer sb)
	{
		if (s == null)
			return;
		
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			if (isAnySpecialCharacter(c))
			{
				// The check runs per character, so text without special characters is written even
				// when no release character is set. When it throws, the characters before the
				// delimiter are already in sb.
				if (getReleaseCharacter() == 0)
				{
					String uneEscaped = "A delimiter is present in the document (" + c + "), but no release character has been set, " +
							"or this standard does not support it. If the standard allows for a release character, define it, " +
							"or remove the delimiter (" + c + ") from the values to translate this document.";
					throw new EdiException(1099, uneEscaped);
				}
				
				sb.append(getReleaseCharacter());
			}
			
			sb.append(c);
		}
	}
	/**
	 * Copies the stored tag separator, 0 included, so the fallback behaves the same in the
	 * copy.
	 */
	public void copyFrom(Delimiters src)
	{
		super.copyFrom(src);
		segmentTerminator = src.segmentTerminator;
		elementSeparator = src.elementSeparator;
		componentSeparator = src.componentSeparator;
		subComponentSeparator = src.subComponentSeparator;
		repetitionSeparator = src.repetitionSeparator;
		releaseCharacter = src.releaseCharacter;
		tagSeparator = src.tagSeparator;
	}
}
