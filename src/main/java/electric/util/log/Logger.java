/*
 * Base for log sinks: holds the mask of logged event codes, which Log reads and changes directly,
 * and declares the callback that each logged event reaches.
 */
package electric.util.log;

import java.util.Date;

/**
 * Receives the events that Log logs. Its event mask holds the codes of the events being logged.
 */
public abstract class Logger
{
	long eventMask;

	public Logger( long eventMask )
	{
		this.eventMask = eventMask;
	}

	/**
	 * @return true if any event is being logged
	 */
	public boolean isEnabled()
	{
		return eventMask != 0;
	}

	/**
	 * Logs struct, an event of the given symbol that occurred at eventDate.
	 */
	public abstract void event( String symbol, Object struct, Date eventDate );
}
