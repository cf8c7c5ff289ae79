/*
 * Tracks open channels in a linked list, with a table from each channel to its node so that remove
 * finds the node directly instead of walking the list. Both structures change under the same lock,
 * so they stay in step.
 */
package electric.net.channel;

import electric.util.list.LinkedList;
import electric.util.list.ListNode;

import java.util.Hashtable;

/**
 * The channels open at a moment, as a list whose nodes each hold one channel.
 */
public final class ChannelsInUse
{
	private LinkedList channels = new LinkedList();
	private Hashtable channelToNode = new Hashtable();

	public synchronized void add( IChannel channel )
	{
		ChannelNode node = new ChannelNode( channel );
		channelToNode.put( channel, node );
		channels.add( node );
	}

	public synchronized void remove( IChannel channel )
	{
		// Removing a channel that was never added, or removing it twice, finds no node and does
		// nothing.
		ChannelNode node = (ChannelNode) channelToNode.remove( channel );

		if( node != null )
			channels.remove( node );
	}

	public LinkedList getChannels()
	{
		return channels;
	}

	/**
	 * a node of the list, holding its channel
	 */
	private static final class ChannelNode extends ListNode
	{
		final IChannel channel;

		ChannelNode( IChannel channel )
		{
			this.channel = channel;
		}
	}
}
