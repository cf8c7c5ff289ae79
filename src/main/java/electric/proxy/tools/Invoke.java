/*
 * Command-line tool that calls one web service method and prints what it returns. processArgs
 * fills the three static fields from the arguments, then the product runtime is started, then
 * invoke binds to the WSDL url through Registry and calls the method with the collected strings.
 * The fields are shared state, so processArgs must run before invoke. Options such as -D and -i
 * are acted on immediately as they are met, wherever they appear.
 */
package electric.proxy.tools;

import electric.registry.Registry;
import electric.util.array.ArrayUtil;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.util.tool.ToolUtil;
import electric.xml.io.Mappings;

/**
*
*	Client usage:
*
*		Invoke( url, method, arguments )
*
*/

public class Invoke
{


/**
 * First positional argument, the WSDL url handed to Registry.bind.
 */
static private String path = null;
static private String method = null;
/**
 * Starts empty so that each positional argument after the method name can be appended; all
 * arguments are passed as strings.
 */
static private String[] parameters = new String[0];


public static void main( String[] args )
{
	// With no arguments at all, usage is shown and the program returns normally rather than
	// exiting with an error code.
	if ( args.length == 0 )
	{
		printUsage();
		return;
	}
	
	try
	{
		processArgs( args );
		
		// Runs after processArgs, so any system properties set with -D are already in place during
		// startup.
		Product.startup();
						

		invoke();
	}
	catch ( Throwable e )
	{
		// Parsing and startup failures end here with exit code -1; failures while invoking are
		// caught inside invoke and never reach this handler.
		System.out.println( "error: " + e.getMessage() );
		printUsage();
		System.exit( -1 );
	}
}


private static void printUsage()
{
	System.out.println( "usage: invoke [-Dname=value]* url method arg1 arg2 ... [-i path]" );
	System.out.println();
	System.out.println( "where:" );
	System.out.println( "  -Dname=value = set java system property" );
	System.out.println( "  url          = url of wsdl for web service" );
	System.out.println( "  method       = name of the method to invoke" );
	System.out.println( "  argX         = the Xth argument, expressed as a string" );
	System.out.println( "  -i path      = input path for map files, '.' by default" );
	System.out.println();
	System.out.println( "examples:" );
	System.out.println();
	System.out.println( "invoke http://localhost:8004/glue/exchange.wsdl getRate usa japan" );
	System.out.println( "  invoke getRate( \"usa\", \"japan\" ) on web service with specified WSDL address" );
}


private static void processArgs( String[] args )
	throws Throwable
{
	for ( int i=0; i<args.length; i++ )
	{
		String arg = args[ i ];
		
		if ( !arg.startsWith( "-" ) )
		{
			// Positional arguments fill path, then method, then parameters, so "url getRate usa
			// japan" gives path=url, method=getRate and parameters=[usa, japan].
			if ( path == null )
				path = arg;
			else
			if ( method == null )
				method = arg;
			else
				parameters = (String[]) ArrayUtil.addElement( parameters, arg );
			
			continue;
		}
		
		// arg is an option
		
		if ( arg.length() == 1 )
			throw new IllegalArgumentException( "a plain - is not a valid argument" );
		
		switch ( arg.charAt( 1 ) )
		{
			case 'D':	// set java system property
				ToolUtil.setProperty( arg );
				break;

			case 'i':	// path for input map files
				// -i takes the next argument as its value, and advancing i stops that value from
				// also being read as a positional argument.
				i++;
				Mappings.readMappings( Strings.getString( "i", args, i ) );
				break;
			
			default:
				throw new IllegalArgumentException( "illegal argument " + arg.charAt( 1 ) );
		}
	}
}


private static void invoke()
{
	try
	{
		// Any bind or call failure is printed rather than rethrown, so the process still exits
		// normally.
		Object result = Registry.bind( path ).invoke( method, parameters );
		System.out.println( "result = " + result );
	}
	catch ( Throwable e )
	{
		System.out.println( "exception: " + e.toString() );
	}
}


}
