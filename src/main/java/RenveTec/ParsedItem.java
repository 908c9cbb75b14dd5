package RenveTec;

/**
 * A named item of a nested scope.
 */
class ParsedItem {
	private String name;

	public String getName() { return name; }
}
