package RenveTec;

/**
 * The bytes last written to memory.
 */
class OutputBuffer {
	/**
	 * Starts as an empty array, not null, so getData gives zero bytes before any write.
	 */
	private byte[] data = new byte[0];

	/**
	 * The array is kept as given, not copied, so later changes to it show here.
	 */
	void setData(byte[] value) { data = value; }
	byte[] getData() { return data; }
	void clear() { data = new byte[0]; }
}
