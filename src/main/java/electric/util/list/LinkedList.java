/*
 * Keeps a doubly linked list of nodes that carry their own prev, next and list links. Each
 * insertion calls the node's remove first, then relinks it and updates first or last when it lands
 * at an end.
 */
package electric.util.list;

public final class LinkedList
{
	ListNode first;
	ListNode last;


	public synchronized boolean isEmpty()
	{
		return first == null;
	}

	public synchronized void add( ListNode node )
	{
		node.remove();

		node.list  = this;
		node.prev = last;
		node.next = null;

		if ( first == null )
		{
			// first node	
			first = node;
		}
		else
		{
			// insert after the last node
			last.next = node;
		}

		last = node;
	}

	/**
	 * The node is taken to belong to this list. Its own prev and next stay as they were; only its
	 * list field is cleared.
	 */
	public synchronized void remove( ListNode node )
	{
		if ( node.prev == null )
		{
			// removing the first node
			first = node.next;
		}
		else
		{
			node.prev.next = node.next;
		}

		if ( node.next == null )
		{
			// removing the last node
			last = node.prev;
		}
		else
		{
			node.next.prev = node.prev;
		}

		node.list = null;
	}

	public synchronized void replace( ListNode old, ListNode nw )
	{
		nw.remove();

		nw.list = this;

		if ( old.prev == null )
		{
			// replacing the first node
			first = nw;
		}
		else
		{
			old.prev.next = nw;
		}

		if ( old.next == null )
		{
			// replacing the last node
			last = nw;
		}
		else
		{
			old.next.prev = nw;
		}

		// These are set only after the neighbours are repointed. The old node keeps its links and
		// its list field.
		nw.prev = old.prev;
		nw.next = old.next;
	}

	public synchronized void add( ListNode at, ListNode node )
	{
		node.remove();

		node.list = this;

		node.next = at.next;
		node.prev = at;

		if ( at.next == null )
		{
			//appending after the last node
			last = node;
		}
		else 
		{
			at.next.prev = node;
		}

		at.next = node;
	}

	public synchronized void insert( ListNode at, ListNode node )
	{
		node.remove();

		node.list = this;

		node.prev = at.prev;
		node.next = at;

		if ( at.prev == null )
		{
			// inserting before the first node
			first = node;
		}
		else
		{
			at.prev.next = node;
		}

		at.prev = node;
	}

	public ListNode getFirst()
	{
		return first;
	}

	public ListNode getLast()
	{
		return last;
	}

	/**
	 * Counts by walking from first, so a three-node list takes three steps.
	 */
	public synchronized int size()
	{
		int size = 0;

		ListNode node = first;

		while( node != null )
		{
			size++;
			node = node.next;
		}
		return size;
	}

	public synchronized void clear()
	{
		// Only the head and tail are dropped; the nodes keep their links.
		first = null;
		last = null;
	}

	public synchronized ListEnumeration elements()
	{
		return new ListEnumeration( this );
	}
}
