/*
 * Holds idle channels per endpoint for reuse: put appends a channel to its endpoint's list and get
 * takes the last one back, while one count across all endpoints caps the total. The methods
 * synchronize on the pool so the count and the lists change together.
 */
package electric.net.channel;

import electric.util.XURL;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches idle kept-alive channels by the endpoint they are connected to. A channel put while
 * the pool holds maxCacheSize channels is closed instead.
 */
public final class ChannelPool
{
	private Hashtable endpointToChannels = new Hashtable();
	private int size;
	private int maxCacheSize = 5;

	/**
	 * @return a cached channel for the endpoint, removed from the pool, or null if none
	 */
	public synchronized IChannel get( XURL endpoint )
	{
		Vector channels = (Vector) endpointToChannels.get( endpoint );

		if( channels == null || channels.isEmpty() )
			return null;

		// The count drops only when a channel is handed out; a list emptied this way stays in the
		// table.
		size--;
		return (IChannel) channels.remove( channels.size() - 1 );
	}

	public synchronized void put( XURL endpoint, IChannel channel )
	{
		if( size >= maxCacheSize )
		{
			try
			{
				channel.close();
			}
			catch( Exception e )
			{
			}

			return;
		}

		Vector channels = (Vector) endpointToChannels.get( endpoint );

		if( channels == null )
			endpointToChannels.put( endpoint, channels = new Vector() );

		channels.addElement( channel );
		size++;
	}

	public synchronized void setMaxCacheSize( int maxCacheSize )
	{
		this.maxCacheSize = maxCacheSize;
	}
}
