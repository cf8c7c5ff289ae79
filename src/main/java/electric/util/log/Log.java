/*
 * Keeps a registry of event names, each mapped to one bit, and a current Logger whose mask says
 * which bits are logged. Any method taking a name registers it on first use, so codes depend on
 * the order in which names are first seen. The static block reads the system property and turns
 * those events on, and the log methods filter by the mask before handing a timestamped message to
 * the logger.
 */
package electric.util.log;

import electric.util.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Logs events. Each event name gets its own bit as code (getCode), so codes can be or-ed. Nothing
 * is logged until startLogging; the system property electric.logging names the events to log
 * from the start, e.g. "SOAP,HTTP".
 */
public final class Log implements ILoggingConstants
{
	// event names, the code of each is 1 << its index
	private static final Vector names = new Vector();
	/**
	 * Must be declared before the static block, which calls startLogging and so changes this
	 * logger's mask.
	 */
	private static Logger logger = new WriterLogger();

	static
	{
		String events = Context.getSystemProperty( ELECTRIC_LOGGING_PROPERTY );

		if ( events != null )
			for ( StringTokenizer tokens = new StringTokenizer( events, ", " ); tokens.hasMoreTokens(); )
				startLogging( tokens.nextToken() );
	}

	/**
	 * @return the code of the event name, a new one the first time the name is seen
	 */
	public static synchronized long getCode( String name )
	{
		// Synchronized so that two threads cannot register the same new name at different indexes.
		int index = names.indexOf( name );

		if ( index == -1 )
		{
			index = names.size();
			names.addElement( name );
		}

		return 1L << index;
	}

	/**
	 * @return true if any of the events in code is being logged
	 */
	public static boolean isLogging( long code )
	{
		// Reads the mask without locking.
		return (logger.eventMask & code) != 0;
	}

	public static boolean isLogging( String name )
	{
		return isLogging( getCode( name ) );
	}

	public static synchronized void startLogging( long code )
	{
		logger.eventMask |= code;
	}

	public static void startLogging( String name )
	{
		startLogging( getCode( name ) );
	}

	public static synchronized void stopLogging( String name )
	{
		logger.eventMask &= ~getCode( name );
	}

	/**
	 * Sends the events from now on to logger, which logs the events being logged as well.
	 */
	public static synchronized void setLogger( Logger logger )
	{
		// The new logger gains the current mask, OR-ed into its own; the previous logger is left
		// as it was.
		logger.eventMask |= Log.logger.eventMask;
		Log.logger = logger;
	}

	/**
	 * Logs message as event code if code is being logged; a Throwable with its stack trace.
	 */
	public static void log( long code, Object message )
	{
		long logged = code & logger.eventMask;

		// When several bits of code are logged, the lowest names the event, e.g. code 6 with mask
		// 4 logs under the name at index 2.
		if ( logged != 0 )
			logger.event( (String) names.elementAt( Long.numberOfTrailingZeros( logged ) ), message instanceof Throwable ? getTrace( (Throwable) message ) : message, new Date() );
	}

	public static void log( long code, Object message, Throwable throwable )
	{
		// The message and trace are joined with EOL into one text before the mask is checked.
		log( code, message + WriterLogger.EOL + getTrace( throwable ) );
	}

	public static void log( String name, Object message )
	{
		log( getCode( name ), message );
	}

	/**
	 * Logs message as a comment.
	 */
	public static void log( String message )
	{
		log( COMMENT_EVENT, message );
	}

	private static String getTrace( Throwable throwable )
	{
		StringWriter trace = new StringWriter();
		throwable.printStackTrace( new PrintWriter( trace ) );
		return trace.toString().trim();
	}
}
