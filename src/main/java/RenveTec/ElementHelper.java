package RenveTec;

/**
 * A small code table: the standard code values of the X12 interchange envelope elements, keyed by
 * the descriptions X12Format gives those elements (spelled as X12Format spells them).
 */
class ElementHelper
{
	/**
	 * Codes are split on single spaces, so a double space would add an empty code.
	 */
	private static final String[][] CODES = {
		{ "Authorization Information Qualifier", "00 01 02 03 04 05 06 07 08" },
		{ "Security Information Qualifer", "00 01" },
		{ "Interchange ID Qualifier", "01 02 03 04 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29"
				+ " 30 31 32 33 34 35 36 37 38 AM NR SA SN ZZ" },
		{ "Acknowlegment Requested Code", "0 1 2" },
		{ "Interchange Usage Indicator Code", "I P T" } };

	/**
	 * Adds the code values of the element with this description to its enumeration, so that
	 * validation reports any other value. Other descriptions add nothing.
	 */
	public static void configure(int kind, SimpleDataType type, String description)
	{
		// kind is not read. Every row whose description is equal is applied.
		for (int i = 0; i < CODES.length; i++)
			if (CODES[i][0].equals(description))
				for (String code : CODES[i][1].split(" "))
					type.addEnumValue(code);
	}
}
