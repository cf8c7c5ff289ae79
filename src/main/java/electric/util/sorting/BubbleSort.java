/*
 * Repeated passes of adjacent swaps order the array ascending by the comparator.
 */
package electric.util.sorting;

import electric.util.comparators.IComparator;

/**
 * Sorts an array in place. The sort is stable, so elements that compare equal keep their order.
 */
public final class BubbleSort
{
	public static void sort( Object[] array, IComparator comparator )
	{
		// After each pass the largest element of array[ 0..end ] sits at end, so the next pass
		// stops one place earlier.
		for( int end = array.length - 1; end > 0; end-- )
		{
			boolean swapped = false;

			for( int i = 0; i < end; i++ )
			{
				// Only a strictly greater pair swaps, which is what keeps equal elements in order.
				if( comparator.compare( array[ i ], array[ i + 1 ] ) > 0 )
				{
					Object temp = array[ i ];
					array[ i ] = array[ i + 1 ];
					array[ i + 1 ] = temp;
					swapped = true;
				}
			}

			// An already sorted array finishes after one pass.
			if( !swapped )
				return;
		}
	}
}
