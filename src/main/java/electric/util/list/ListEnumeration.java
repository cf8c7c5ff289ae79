/*
 * Walks a LinkedList's nodes through their next links and returns the nodes themselves, not the
 * data they carry.
 */
package electric.util.list;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the nodes of a LinkedList from the first. A node removed while it is the current
 * one keeps its next link, so the enumeration goes on.
 */
public final class ListEnumeration implements Enumeration
{
	private ListNode next;

	public ListEnumeration( LinkedList list )
	{
		next = list.first;
	}

	public boolean hasMoreElements()
	{
		return next != null;
	}

	public Object nextElement()
	{
		ListNode node = next;

		if ( node == null )
			throw new NoSuchElementException();

		// The cursor moves on before the node is returned, so the caller may remove the returned
		// node without disturbing the walk.
		next = node.next;
		return node;
	}
}
