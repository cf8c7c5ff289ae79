/*
 * Applies the logging section of the configuration. It first installs a new global logger if a
 * logger element exists, then walks the log elements in document order, so a later entry for the
 * same event name overrides an earlier one.
 */
package electric.xml.config;

import electric.util.log.Log;
import electric.util.log.WriterLogger;
import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the logging section: a logger element with the WriterLogger settings (logToFile holds the
 * file name, which is appended to), and log elements that start or stop logging an event by name.
 */
public final class LoggingConfig implements IConfig, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element logging = config.getElement( LOGGING );
		if ( logging == null ) return;

		Element logger = logging.getElement( LOGGER );
		if ( logger != null )
		{
			String file = logger.getString( LOG_TO_FILE );
			// A missing or blank logToFile gives a logger with file logging off; the date-time and
			// thread-name flags are false unless their element is present and true.
			Log.setLogger( new WriterLogger( logger.hasElement( LOG_DATE_TIME ) && logger.getBoolean( LOG_DATE_TIME ),
				logger.getString( LOG_DATE_TIME_FORMAT ), logger.hasElement( LOG_THREAD_NAME ) && logger.getBoolean( LOG_THREAD_NAME ),
				file != null && file.trim().length() > 0, file == null ? null : file.trim(), true ) );
		}

		Elements logs = logging.getElements( LOG );
		while( logs.hasMoreElements() )
		{
			Element log = logs.next();
			String name = log.getString( NAME ).trim();

			// enabled defaults to true
			if ( !log.hasElement( ENABLED ) || log.getBoolean( ENABLED ) )
				Log.startLogging( name );
			else
				Log.stopLogging( name );
		}
	}
}
