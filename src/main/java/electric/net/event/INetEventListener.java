/*
 * Callbacks for events added to, removed from or cleared from the NetLog.
 */
package electric.net.event;

/**
 * Told of the changes to the NetLog.
 */
public interface INetEventListener
{
	void addedEvent( NetEvent event );

	void removedEvent( NetEvent event );

	void clearedEvents();
}
