/*
 * Joins enumerations end to end: add queues one at the back, and reading drains the front one
 * before moving on. An enumeration is dropped from the queue once it is found empty, so it is
 * never asked again.
 */
package electric.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerates several enumerations, one after the other.
 */
public final class Enumerations implements Enumeration
{
	private final Vector enumerations = new Vector();

	public Enumerations()
	{
	}

	public Enumerations( Enumeration first, Enumeration second )
	{
		add( first );
		add( second );
	}

	public void add( Enumeration enumeration )
	{
		enumerations.addElement( enumeration );
	}

	public boolean hasMoreElements()
	{
		for ( ; !enumerations.isEmpty(); enumerations.removeElementAt( 0 ) )
			if ( ((Enumeration) enumerations.firstElement()).hasMoreElements() )
				return true;

		return false;
	}

	public Object nextElement()
	{
		if ( !hasMoreElements() )
			throw new NoSuchElementException();

		// hasMoreElements has just dropped the exhausted ones, so the front enumeration has an
		// element.
		return ((Enumeration) enumerations.firstElement()).nextElement();
	}
}
