/*
 * Static helpers shared by the EDI classes: null-aware string tests, splitting, padding and
 * tag-name cleanup, mapping between data type names and integer codes, and factories for
 * EdiException with fixed error codes (1004, 1010, 1011, 1020, 1044). Most methods are pure
 * functions of their arguments. findSegmentValue is the exception: it reads and updates a per-name
 * counter in the hashtable it is given. The one-line methods at the end forward to the main
 * helpers under other names.
 */
package RenveTec;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

class EdiUtil {

	public static boolean isNullOrEmpty(String toTest)
	{
		return toTest == null || toTest.length() <= 0;
	}
	public static boolean isEqualOrBothNull(String str1, String str2)
	{
		return str1 == null ? str2 == null : str1.equals(str2);
	}
	public static boolean equalsIgnoreCase(String str1, String str2)
	{
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}
	public static int toInt(String val)
	{
		return Integer.parseInt(val);
	}
	public static String intToString(int value)
	{
		return Integer.toString(value);
	}
	/**
	 * The match ignores case, and any type starting with "N" gives 4, so "n2" and "N0" both map to
	 * numeric. Unmatched names give 0, the code that getDataTypeName reports as "None".
	 */
	public static int parseDataType(String type)
	{
		String upper = type.toUpperCase(); 
		if (upper.equals("DT"))
			return 5;
		else if (upper.equals("TM"))
			return 6;
		else if (upper.equals("R"))
			return 7;
		else if (upper.equals("ID"))
			return 1;
		else if (upper.equals("AN"))
			return 3;
		else if (upper.equals("A"))
			return 2;
		else if (upper.equals("B"))
			return 8;
		else if (upper.startsWith("N"))
			return 4;
		else
			return 0;
	}
	public static String getDataTypeName(int typeCode)
	{
		// Code 9 has no name that maps back to it in parseDataType. Unknown codes give "".
		switch (typeCode)
		{
			case 0:
				return "None";
			case 1:
				return "ID";
			case 2:
				return "A";
			case 3:
				return "AN";
			case 4:
				return "N";
			case 5:
				return "DT";
			case 6:
				return "TM";
			case 7:
				return "R";
			case 8:
				return "B";
			case 9:
				return "Composite";
		}
		return "";
	}
	/**
	 * A leading or doubled separator yields an empty string, so "a,,b" gives "a", "", "b". A
	 * trailing separator adds no empty entry, so "a," gives only "a". An empty input gives an
	 * empty array, and a null input throws NullPointerException.
	 */
	public static String[] split(String value, char separator)
	{
		String [] retVal = new String[0];
		int length = value.length();
		if (length <= 0)
			return retVal;
		ArrayList  segment = new ArrayList ();
			
		int start = 0;
		for (int i = 0; i < length; i++)
		{
			if (value.charAt(i) == separator)
			{
				segment.add(value.substring(start, i));
				start = i + 1;
			}
		}
		// Add the text after the last separator, if any
		if (start < length)
			segment.add(value.substring(start, length));

		return (String [])segment.toArray(retVal);
	}
	public static String elementId(String value, int length)
	{
		// The length is zero-padded to two digits only when it is a single digit. "UNB" and 5 give
		// "UNB05", while 12 gives "UNB12".
		String temp = intToString(length);
		if (temp.length() == 1)
			temp = '0' + temp;
		return value + temp;
	}
	public static boolean isAsciiDigit(char value)
	{
		return value >= '0' && value <= '9';
	}
	/**
	 * An empty string passes because the loop never runs. Only the ASCII digits 0 to 9 count.
	 */
	public static boolean isNumeric(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (!isAsciiDigit(s.charAt(i)))
				return false;
		}
		return true;
	}
	public static boolean isWhitespaceChar(char c)
	{
		return Character.isWhitespace(c);
	}
	/**
	 * Builds a unique name from a counter stored under baseName. With the numeric suffix, the
	 * first call gives baseName+"1", then "2", and so on. Without it, the first call returns
	 * baseName unchanged and stores 2, so later calls give "_2", "_3" and so on.
	 */
	public static String findSegmentValue(Hashtable nameHash, String baseName, boolean useNumericSuffix)
	{
		String retVal = baseName;
		Object count = MapUtils.get(nameHash, baseName);
		int index = 0;
		if (count != null)
			index = ((Integer)count).intValue();
		if (useNumericSuffix)
		{
			index++;
			retVal += index;
		}
		else
		{
			// The stored count is set to 1 and then incremented before storing. This makes the
			// second name "_2", so no name ends in "_1".
			if (index != 0)
				retVal += "_" + index;
			else
				index = 1;
			index++;
		}
		MapUtils.put(nameHash, baseName, new Integer(index));
		return retVal;
	}
	public static String padLeftNumber(int number, char paddingChar, int totalLength)
	{
		return padLeft(number + "", paddingChar, totalLength);
	}
	public static String padLeft(String source, char paddingChar, int totalLength)
	{
		int sourceLength = source.length();
		// A source already at or past totalLength comes back unchanged, not truncated. For
		// example, "7", '0' and 2 give "07".
		if (sourceLength >= totalLength)
			return source;
		String padding = "";
		for (int i = 0; i < totalLength - sourceLength; i++)
			padding += paddingChar;
		return padding + source;
	}
	/**
	 * The part is zero-padded to two digits before it is appended. "1230" and 5 give "123005".
	 */
	public static String appendTwoDigits(String dateString, int timePart)
	{
		return dateString + EdiUtil.padLeftNumber(timePart, '0', 2);
	}
	
	public static String toXmlName(String value)
	{
		return toTagName(value, '_');
	}

	/**
	 * Only the first character may get the prefix, and only when it is neither a letter nor '_'.
	 * So "123abc" with '_' becomes "_123abc". Later characters other than letters, digits, '-',
	 * '_' and '.' become '_', so "a b" gives "a_b".
	 */
	public static String toTagName(String value, char preprendChar)
	{
	    if (EdiUtil.isNullOrEmpty(value))
	        return "";

	    StringBuilder sb = new StringBuilder();

	    char c = value.charAt(0);
	    if ((c != '_' && !EdiUtil.isLetterChar(c)))
	    	sb.append(preprendChar);
	    sb.append(c);

	    int len = value.length();
	    for (int i = 1; i < len; ++i)
	    {
	        c = value.charAt(i);
	        if (EdiUtil.isLetterChar(c) || EdiUtil.isDigitChar(c) ||
	            c == '-' || c == '_' || c == '.')
	        	sb.append(c);
	        else
	        	sb.append('_');
	    }
	    return sb.toString();
	}
	public static boolean isValidDate(String dateString, String format)
	{
		try
		{
			SimpleDateFormat sd = new SimpleDateFormat(format);
			// Parsing is strict and must use the whole string; any exception counts as no match.
			sd.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			return sd.parse(dateString, pos) != null && pos.getIndex() == dateString.length();
		} catch (Throwable e)
		{
			return false;
		}
	}
	public static EdiException unknownSegment(String segmentId)
	{
		return new EdiException(1004, "The segment with tag " + segmentId +
			" was not found in the specified schema");
	}
	public static EdiException invalidState(String msg)
	{
		return new EdiException(1010, msg);
	}
	public static EdiException positionException(String segmentId, int elementIndex)
	{
		return new EdiException(1011, "Segment " + segmentId
				+ " does not have an element at position " + elementIndex);
	}
	public static EdiException compositeValueError(String segmentId, int elementIndex)
	{
		return new EdiException(1020, "Element at position " + elementIndex
				+ " in segment " + segmentId + " is a composite structure.");
	}
	public static EdiException simpleValueError(String segmentId, int elementIndex)
	{
		return new EdiException(1020, "Element at position "
			+ elementIndex + " in segment " + segmentId + " is not a composite structure.");
	}
	public static EdiException indexError(String elementDescription, int componentIndex)
	{
		return new EdiException(1011, "Element " + elementDescription
				+ " does not have a component at position " + componentIndex);
	}
	public static EdiException missingFieldValueError(String segmentDesc, String fieldDesc)
	{
		return new EdiException(1011, "Segment " + segmentDesc + " does not have a value for field " +
				fieldDesc);
	}
	public static EdiException unsupportedFeatureError(String featureDescription)
	{
		return new EdiException(1044, featureDescription);
	}

	public static boolean fileExists(String fileName)
	{
		return new File(fileName).exists();
	}

	public static boolean isLetterChar(char c)
	{
		return Character.isLetter(c);
	}
	
	public static boolean isDigitChar(char c)
	{
		return Character.isDigit(c);
	}

	/**
	 * IOException maps to code 1000 and anything else to 1099, keeping the cause. The new
	 * exception is thrown inside the method, so a caller writing "throw wrap(e)" never reaches its
	 * own throw.
	 */
	public static EdiException wrap(Throwable e)
	{
		if (e instanceof IOException)
			throw new EdiException(e, 1000, e.getMessage());
		else
			throw new EdiException(e, 1099, e.getMessage());
	}
	/**
	 * Thin aliases that forward to the helpers above with identical behaviour.
	 */
	public static boolean isEmpty(String s) { return isNullOrEmpty(s); }
	public static boolean isBlank(String s) { return isNullOrEmpty(s); }
	public static boolean isEqual(String a, String b) { return isEqualOrBothNull(a, b); }
	public static boolean matches(String a, String b) { return isEqualOrBothNull(a, b); }
	public static boolean isSegment(String a, String b) { return isEqualOrBothNull(a, b); }
	public static boolean namesEqual(String a, String b) { return isEqualOrBothNull(a, b); }
	public static boolean areEqual(String a, String b) { return isEqualOrBothNull(a, b); }
	public static int parseInt(String val) { return toInt(val); }
	public static String toText(int value) { return intToString(value); }
	public static EdiException missingValueError(String segmentDesc, String fieldDesc) { return missingFieldValueError(segmentDesc, fieldDesc); }
	public static EdiException error(String msg) { return invalidState(msg); }
	public static String generateName(String value, int length) { return elementId(value, length); }
}
