/*
 * Links a node into a LinkedList; list is null while the node belongs to none.
 */
package electric.util.list;

/**
 * A node of a LinkedList; subclasses carry the data.
 */
public class ListNode
{
	LinkedList list;
	ListNode prev;
	ListNode next;

	/**
	 * Removes this node from its list, if it is in one.
	 */
	public void remove()
	{
		LinkedList list = this.list;

		if ( list != null )
			list.remove( this );
	}
}
