package electric.util.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs events to a Writer. 
 */
public class WriterLogger extends Logger 
{
	/**
	 * hh is the 12-hour field and there is no am/pm marker, so a morning time and an evening time
	 * print the same.
	 */
	private final static String DEFAULT_FORMAT = "MMM:dd:yyyy hh:mm:ss";

	/**
	 * System specific line separator.
	 */ 
	public final static String EOL = System.getProperty("line.separator");

	private Writer writer;
	private SimpleDateFormat dateFormatter;  
	private boolean logThreadName = false;


	/**
	 * Same as WriterLogger( new OutputStreamWriter( System.out ) )
	 */
	public WriterLogger()
	{
		this( new OutputStreamWriter( System.out ) );
	}

	/**
	 Create a WriterLogger with output to the writer.
	 */
	public WriterLogger( Writer writer )
	{
		this(writer,0);
	}

	/**
	 Same as WriterLogger( new OutputStreamWriter( System.out ), eventMask);
	 */
	public WriterLogger(long eventMask)
	{
		this( new OutputStreamWriter( System.out ), eventMask );
	}

	/**
	 Create a WriterLogger with output to the writer. 
	 @param writer write the output to the <code>writer</code>
	 @param eventMask specify the events this logger will listen for
	 */
	public WriterLogger( Writer writer, long eventMask)
	{
		super(eventMask);
		this.writer = writer;
	}

	/**
	 Create a WriterLogger with as follows;
	 <pre>
	 Writer writer;
	 if ( logToFile ) 
	 writer = new FileWriter( fileName, append );
	 else
	 writer = new OutputStreamWriter( System.out);
	 </pre>	 
	 @param logDateTime log the time and the date
	 @param dateTimeFormat null use DEFAULT_FORMAT
	 @param logThreadName log the name of the thread
	 @param logToFile log to file
	 @param fileName name of the file to log to
	 @param append append messages to the file
	 */
	public WriterLogger( boolean logDateTime, String dateTimeFormat, boolean logThreadName, boolean logToFile, String fileName, boolean append )
	{
		// Starts on System.out, so if the file cannot be opened below, output stays on standard
		// output.
		this();

		logThreadName( logThreadName );

		if ( logToFile )
		{
			try
			{
				setWriter( new FileWriter( fileName, append ) );
			}
			catch( IOException e )
			{
				// The open failure is logged rather than thrown, so construction still succeeds.
				if ( Log.isLogging( "ERROR" ) )
				{
					Log.log( "ERROR", "unable to redirect logging to a file " + e.toString() );
				}
			}
		}

		// A null dateTimeFormat falls back to DEFAULT_FORMAT. With logDateTime false,
		// dateFormatter stays null and no date is written.
		if ( logDateTime )
		{
			setLogDateTimeFormat( dateTimeFormat );
		}
	}

	/**
	 Log the date/time that the event occured. This is displayed in a
	 somewhat reasonable format (MMM:dd:yyyy hh:mm:ss).
	 @param enabled if true then log the date/time of all log entries
	 */ 
	public void logDateTime(boolean enabled)
	{
		if ( enabled )
			setLogDateTimeFormat( DEFAULT_FORMAT );
		else
			dateFormatter = null;
	}

	/**
	 Log the date/time that the event occured using the specified <code>format</code>.
	 @param format control how the date/time is formatted. For example; MMM:dd:yyyy hh:mm:ss will produce something
	 like 'May:14:2002 10:09:00'. See the API for <code>SimpleDateFormat</code> for details.  
	 */ 
	public void setLogDateTimeFormat( String format )
	{
		if ( format == null )
			format = DEFAULT_FORMAT;

		dateFormatter = new SimpleDateFormat( format );
	}

	/**
	 If <code>logThreadName</code> is true then writes (with each log entry) the name
	 of the thread that logged the event.  Default is false.
	 */
	public void logThreadName( boolean logThreadName )
	{
		this.logThreadName = logThreadName;
	}

	/**
	 @param writer set the Writer that this logger should write events to 
	 */
	public void setWriter( Writer writer )
	{
		this.writer = writer;
	}
	
	/**
	 @return the writer used to write log events
	 */
	public Writer getWriter()
	{
		return writer;
	}

	public void event(String symbol, Object struct, Date eventDate )
	{
		if ( !isEnabled() )
			return;

		try
		{
			StringBuffer buf = new StringBuffer();
			// Fields appear in this order: symbol, thread name, then date. For example, symbol
			// ERROR from thread main with no formatter gives "[ERROR, main] " followed by the
			// message.
			buf.append('[').append( symbol );
			
			if ( logThreadName )
			{
				buf.append(", ").append( Thread.currentThread().getName() );
			}					

			if ( dateFormatter != null )
			{
				buf.append(", ").append( dateFormatter.format(eventDate) );
			}
			
			buf.append("] ");
			
			// A null struct is written as the text "null".
			buf.append(struct).append(EOL);
			
			// The entry is written as one string and flushed, so each event reaches the writer
			// before this method returns.
			writer.write(buf.toString());
			writer.flush();
		}
		catch(IOException e)
		{
			// Write failures are printed to System.out and not rethrown, so the caller that logged
			// the event never sees them.
			System.out.println("WriterLogger error: "+e);
		}
	}
}
