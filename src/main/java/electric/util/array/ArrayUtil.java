/*
 * Reflective helpers for arrays of any component type, plus searches, equality checks, type
 * inspection and byte conversion. The add, insert, grow, shrink and remove methods never write
 * into the array they are given. They build a new array with Array.newInstance using the input's
 * component type, so the result has the same runtime type as the input. The exception is a removal
 * that finds no match, which returns the input array itself.
 */
package electric.util.array;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public final class ArrayUtil {
	/**
	 * Class of byte[], used by toBytes to recognise byte arrays; isInstance is false for null.
	 */
	private static final Class BYTE_ARRAY = new byte[0].getClass();

	public static Object addElement(Object array, Object element) {
		int length = Array.getLength(array);
		// Taking the component type from the input keeps a String[] a String[]; Array.set throws
		// IllegalArgumentException if the element does not fit that type.
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), length + 1);
		System.arraycopy(array, 0, newArray, 0, length);
		Array.set(newArray, length, element);
		return newArray;
	}

	public static int[] addElement(int[] array, int element) {
		int length = array.length;
		int[] newArray = new int[length + 1];
		System.arraycopy(array, 0, newArray, 0, length);
		newArray[length] = element;
		return newArray;
	}

	public static Object addElements(Object array, Object elements) {
		int length = Array.getLength(array);
		int elementsLength = Array.getLength(elements);
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), length + elementsLength);
		System.arraycopy(array, 0, newArray, 0, length);
		System.arraycopy(elements, 0, newArray, length, elementsLength);
		return newArray;
	}

	/**
	 * The size must be at least the current length or arraycopy throws; for example, length 3 and
	 * size 5 leaves slots 3 and 4 at their default value (null or zero).
	 */
	public static Object grow(Object array, int size) {
		int length = Array.getLength(array);
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), size);
		System.arraycopy(array, 0, newArray, 0, length);
		return newArray;
	}

	/**
	 * Keeps the first size elements, so size must not exceed the current length.
	 */
	public static Object shrink(Object array, int size) {
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), size);
		System.arraycopy(array, 0, newArray, 0, size);
		return newArray;
	}

	public static Object insertElement(Object array, Object element) {
		return insertElementAt(array, element, 0);
	}

	/**
	 * The position may range from 0 to length, where length appends at the end. For example, with
	 * length 3 and position 1, element 0 is copied, slot 1 is set, and the old elements 1 and 2
	 * move to slots 2 and 3.
	 */
	public static Object insertElementAt(Object array, Object element, int position) {
		int length = Array.getLength(array);
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), length + 1);

		// The guard only skips an empty leading copy when inserting at the front.
		if (position > 0)
			System.arraycopy(array, 0, newArray, 0, position);
		Array.set(newArray, position, element);
		System.arraycopy(array, position, newArray, position + 1, length
				- position);
		return newArray;
	}

	public static Object removeElement(Object array, Object element) {
		int length = Array.getLength(array);

		for (int i = 0; i < length; i++) {
			// Only the first equal element is removed; a null element throws NullPointerException
			// here.
			if (element.equals(Array.get(array, i)))
				return removeElementAt(array, i);
		}
		return array;
	}

	public static Object removeElements(Object array, Object elements) {
		int length = Array.getLength(elements);

		for (int i = 0; i < length; i++) {
			Object element = Array.get(elements, i);
			// Each entry removes at most one occurrence, so an entry listed twice removes two
			// matching occurrences.
			array = removeElement(array, element);
		}
		return array;
	}

	public static Object removeElementIdentity(Object array, Object element) {
		int length = Array.getLength(array);

		for (int i = 0; i < length; i++) {
			if (element == Array.get(array, i))
				return removeElementAt(array, i);
		}
		return array;
	}

	/**
	 * The position must lie in 0 to length-1; on an empty array the new length is -1 and
	 * newInstance throws NegativeArraySizeException.
	 */
	public static Object removeElementAt(Object array, int position) {
		int length = Array.getLength(array);
		Object newArray = Array.newInstance(array.getClass()
				.getComponentType(), length - 1);

		System.arraycopy(array, 0, newArray, 0, position);
		System.arraycopy(array, position + 1, newArray, position, length
				- position - 1);
		return newArray;
	}

	public static int indexOf(int element, int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == element)
				return i;
		}
		return -1;
	}

	public static int indexOf(Object element, Object[] array) {
		for (int i = 0; i < array.length; i++) {
			if (equals(array[i], element))
				return i;
		}
		return -1;
	}

	public static int indexOfIdentity(Object element, Object[] array) {
		for (int i = 0; i < array.length; i++) {
			if (element == array[i])
				return i;
		}
		return -1;
	}

	public static boolean equals(Object[] array1, Object[] array2) {
		if (array1.length != array2.length)
			return false;
		for (int i = 0; i < array1.length; i++) {
			if (!equals(array1[i], array2[i]))
				return false;
		}
		return true;
	}

	public static boolean equals(byte[] array1, byte[] array2) {
		if (array1.length != array2.length)
			return false;
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] != array2[i])
				return false;
		}
		return true;
	}

	/**
	 * Two nulls count as equal; a single null never equals anything.
	 */
	public static boolean equals(Object objvalue, Object selectvalue) {
		if (objvalue == null && selectvalue == null)
			return true;
		if (objvalue == null || selectvalue == null)
			return false;
		return objvalue.equals(selectvalue);
	}

	public static boolean isPrimitiveArray(Object arrayToCheck) {
		return isPrimitiveArray(arrayToCheck.getClass());
	}

	/**
	 * All array levels are stripped first, so int[][] gives int and returns true; a plain
	 * primitive class also returns true.
	 */
	public static boolean isPrimitiveArray(Class classToCheck) {
		while (classToCheck.isArray())
			classToCheck = classToCheck.getComponentType();
		return classToCheck.isPrimitive();
	}

	public static int getNumberOfDimensions(Object arrayToCheck) {
		return getNumberOfDimensions(arrayToCheck.getClass());
	}

	/**
	 * Counts the array levels, for example String[][] gives 2 and String gives 0.
	 */
	public static int getNumberOfDimensions(Class classToCheck) {
		int dimensions = 0;

		while (classToCheck.isArray()) {
			classToCheck = classToCheck.getComponentType();
			dimensions++;
		}
		return dimensions;
	}

	public static Class getBaseClass(Object value) {
		return getBaseClass(value.getClass());
	}

	public static Class getBaseClass(Class clss) {
		while (clss.isArray())
			clss = clss.getComponentType();
		return clss;
	}

	public static boolean contains(Object value, Object[] array) {
		return indexOf(value, array) != -1;
	}

	/**
	 * A byte array is returned as it is, not copied; any other value is encoded from its toString
	 * text.
	 */
	public static byte[] toBytes(Object object, String encoding) throws UnsupportedEncodingException {
		if (BYTE_ARRAY.isInstance(object))
			return (byte[]) object;
		else {
			// This check comes after isInstance because null is not a byte array, and it encodes
			// the text "null".
			if (object == null)
				return "null".getBytes(encoding);
			return object.toString().getBytes(encoding);
		}
	}
}
