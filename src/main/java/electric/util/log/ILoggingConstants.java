package electric.util.log;

public interface ILoggingConstants
{
	String ELECTRIC_LOGGING_PROPERTY = "electric.logging";

	/**
	 * This event is fired each time a class is located by the classloader
	 */
	long CLASSLOADER_EVENT = Log.getCode( "CLASSLOADER" );

	/**
	 * These are not compile-time constants. Each one calls Log.getCode when the interface is first
	 * initialized, so touching any field runs every call in this list.
	 */
	long COMMAND_EVENT = Log.getCode( "COMMAND" );

	long COMMENT_EVENT = Log.getCode( "COMMENT" );

	long ERROR_EVENT = Log.getCode( "ERROR" );

	/**
	 * This event is fired each time an exception occurs
	 */
	long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	long SECURITY_EVENT = Log.getCode( "SECURITY" );

	long SOURCE_EVENT = Log.getCode( "SOURCE" );

	/**
	 * This event is fired when the Electric server starts
	 */
	long STARTUP_EVENT = Log.getCode( "STARTUP" );

	/**
	 * This event is fired when the Electric server shuts down
	 */
	long SHUTDOWN_EVENT = Log.getCode( "SHUTDOWN" );

	/**
	 * This event is fired when a warning occurs
	 */
	long WARNING_EVENT = Log.getCode( "WARNING" );

	long FILE_EVENT = Log.getCode( "FILE" );

	long CONFIG_EVENT = Log.getCode( "CONFIG" );

	long DEBUG_EVENT = Log.getCode( "DEBUG" );

	long LICENSE_EVENT = Log.getCode( "LICENSE" );

	long RESOURCES_EVENT = Log.getCode( "RESOURCES" );
}
