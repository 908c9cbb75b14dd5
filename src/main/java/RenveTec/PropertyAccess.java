/*
 * Parses one setting string once into a name, a value and a read flag; every accessor returns one
 * of these three, and only getBoolean and getInt interpret the value.
 */
package RenveTec;

/**
 * One configuration setting: "Name=value" sets, "Name" alone reads. Names match ignoring case.
 */
class PropertyAccess {
	private final String name;
	private final String value;
	private final boolean read;

	PropertyAccess(String setting) {
		// Only the first '=' splits, so "A=b=c" gives name "A" and value "b=c".
		int eq = setting.indexOf('=');
		read = eq < 0;
		name = (read ? setting : setting.substring(0, eq)).trim();
		// The value is kept untrimmed: "Port= 5" gives value " 5", which getInt still reads as 5.
		value = read ? "" : setting.substring(eq + 1);
	}
	public String getName() { return name; }
	public boolean hasName(String n) { return name.equalsIgnoreCase(n); }
	public boolean nameEquals(String n) { return hasName(n); }
	public boolean isNamed(String n) { return hasName(n); }
	public boolean isProperty(String n) { return hasName(n); }
	public boolean isRead() { return read; }
	public boolean isGetter() { return read; }
	public boolean isGet() { return read; }
	public String getValue() { return value; }
	public String getString() { return value; }
	public String getRawValue() { return value; }
	/**
	 * Only "true" in any case or "1" are true; "yes" reads as false.
	 */
	public boolean getBoolean() { String v = value.trim(); return v.equalsIgnoreCase("true") || v.equals("1"); }
	public boolean getBooleanValue() { return getBoolean(); }
	public int getInt() {
		try { return Integer.parseInt(value.trim()); }
		catch (NumberFormatException e) { throw new EdiException(e, 1099, "Invalid value for property " + name + ": " + value); }
	}
}
