package electric.util.array;

/**
 * Wrapper class to represent an array of bytes that may start at an offset that
 * is not the beginning of a byte array and may end before the end the whole
 * array, has to be used, for example, when the bytes are read from a socket and
 * it is important to represent only the bytes read.
 */

public final class ByteArray {
	/**
	 * An array of bytes, not necessarily the array that represents the bytes
	 * encapsulated, can be bigger and start before <code>offset</code> and
	 * finish after <code>offset+length</code>
	 */
	public byte[] bytes;

	/**
	 * The real offset of the bytes that are represented by this object,
	 * always between <code>0</code> and <code>bytes.length</code>
	 */
	public int offset;

	/**
	 * The real length of the bytes that are represented by this object,
	 * always between <code>0</code> and
	 * <code>bytes.length-offset</code>
	 */
	public int length;

	/**
	 * Creates an empty instance.
	 */
	public ByteArray() {}

	/**
	 * Creates an instance that represents <code>byte[] bytes = byte[]
	 * bytesArray</code>
	 * 
	 * @param bytesArray
	 *            bytes to be represented
	 */
	public ByteArray(byte[] bytesArray) {
		this(bytesArray, 0, bytesArray.length);
	}

	/**
	 * Creates an instance that represents <code>byte[] bytes = byte[]
	 * byteArray, int offset, int length</code>
	 * 
	 * @param byteArray
	 *            byte array possibly bigger than <code>bytes.length</code>
	 * @param startOffset
	 *            possibly bigger than zero
	 * @param len
	 *            possibly less than <code>bytes.length-offset</code>
	 */
	public ByteArray(byte[] byteArray, int startOffset, int len) {
		// The ranges documented on the fields are not checked here.
		bytes = byteArray;
		offset = startOffset;
		length = len;
	}

	/**
	 * Creates a byte array containing the exact bytes represented by this
	 * object.
	 * 
	 * @returns the whole array if it holds exactly the represented bytes,
	 *          otherwise a new byte array with a copy of them
	 */
	public byte[] getBytes() {
		// With the documented ranges, a length equal to bytes.length forces offset 0, so the
		// backing array is returned shared and changes to it show through both.
		if (bytes.length == length)
			return bytes;
		// Copies only the window; example: offset 2, length 3 copies bytes[2..4].
		byte[] bytesArray = new byte[length];
		System.arraycopy(bytes, offset, bytesArray, 0, length);
		return bytesArray;
	}
}
