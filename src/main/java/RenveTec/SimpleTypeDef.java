package RenveTec;

/**
 * A string type with length limits, written once at the end of an exported XML schema and shared
 * by every element with the same limits.
 */
class SimpleTypeDef
{
	private int minLength;
	private int maxLength;

	SimpleTypeDef(int minLength, int maxLength)
	{
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	/**
	 * No limits (SimpleDataType's defaults are 0 and -1): the element uses xs:string itself.
	 */
	boolean isPlainString()
	{
		return minLength <= 0 && maxLength <= 0;
	}

	/**
	 * Equal limits mean one shared type, so elements with the same limits write a single
	 * definition.
	 */
	boolean matches(SimpleTypeDef other)
	{
		return minLength == other.minLength && maxLength == other.maxLength;
	}

	String getTypeName()
	{
		// Example: limits 1 and 35 give the name string_1_35.
		return "string_" + minLength + "_" + maxLength;
	}

	void writeTo(StringBuffer result, String indent)
	{
		result.append(indent + "<xs:simpleType name=\"" + getTypeName() + "\">\r\n");
		result.append(indent + "  <xs:restriction base=\"xs:string\">\r\n");

		// A limit of 0 or less writes no facet; limits 0 and 10 write only maxLength 10.
		if (minLength > 0)
			result.append(indent + "    <xs:minLength value=\"" + minLength + "\"/>\r\n");

		if (maxLength > 0)
			result.append(indent + "    <xs:maxLength value=\"" + maxLength + "\"/>\r\n");

		result.append(indent + "  </xs:restriction>\r\n");
		result.append(indent + "</xs:simpleType>\r\n");
	}
}
