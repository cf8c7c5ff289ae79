package electric.servlet;

import electric.util.comparators.IComparator;

/**
 * Orders contexts by path length, longest first, so that the first context whose path prefixes
 * a request is the one that matches it best.
 */
public final class ContextComparator implements IComparator
{
	public int compare( Object object1, Object object2 )
	{
		return ((HTTPContext) object2).getPath().length() - ((HTTPContext) object1).getPath().length();
	}
}
