package electric.util.comparators;

/**
 * Orders two objects.
 */
public interface IComparator
{
	/**
	 * @return a negative number, zero or a positive number as object1 comes before, with or after
	 * object2
	 */
	int compare( Object object1, Object object2 );
}
