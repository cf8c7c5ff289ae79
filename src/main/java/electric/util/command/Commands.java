/*
 * Reads an XML command file and runs each command in document order. The only known command,
 * invoke, looks up a public static method by name and by String arity, and calls it with the texts
 * of the arg children. An unknown command or a missing method stops the run with an exception,
 * after the earlier commands have already taken effect.
 */
package electric.util.command;

import electric.util.classloader.ClassLoaders;
import electric.util.resourceloader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Executes a command file: each child of the root is a command. The one command, invoke, calls a
 * public static method with String arguments:
 * <pre>
 * &lt;commands&gt;
 *   &lt;invoke class="electric.xml.io.Mappings" method="readMappings"&gt;
 *     &lt;arg&gt;maps&lt;/arg&gt;
 *   &lt;/invoke&gt;
 * &lt;/commands&gt;
 * </pre>
 * Enabler does not enable a feature from within a command.
 */
public final class Commands
{
	/**
	 * Executes the command file at path, a resource name or URL.
	 */
	public static void execute( String path )
		throws Throwable
	{
		execute( new Document( ResourceLoaders.loadResource( path ) ) );
	}

	public static void execute( Document document )
		throws Throwable
	{
		for ( Elements commands = document.getRoot().getElements(); commands.hasMoreElements(); )
		{
			Element command = commands.next();

			if ( !command.getName().equals( "invoke" ) )
				throw new IllegalArgumentException( "unknown command " + command.getName() );

			invoke( command );
		}
	}

	private static void invoke( Element command )
		throws Throwable
	{
		String className = command.getAttributeValue( "class" );
		String methodName = command.getAttributeValue( "method" );
		Elements elements = command.getElements( "arg" );
		String[] args = new String[ elements.size() ];

		// Arguments keep document order; two arg children select a method with two String
		// parameters.
		for ( int i = 0; i < args.length; i++ )
			args[ i ] = elements.next().getString();

		// getMethods lists public methods, inherited ones included; the first static one with the
		// right name and String parameters is called.
		Method[] methods = ClassLoaders.loadClass( className ).getMethods();

		for ( int i = 0; i < methods.length; i++ )
			if ( methods[ i ].getName().equals( methodName ) && Modifier.isStatic( methods[ i ].getModifiers() ) && isStrings( methods[ i ].getParameterTypes(), args.length ) )
				try
				{
					methods[ i ].invoke( null, (Object[]) args );
					return;
				}
				catch( InvocationTargetException e )
				{
					// Unwrapped so the caller sees the exception that the method itself threw.
					throw e.getTargetException();
				}

		throw new NoSuchMethodException( className + "." + methodName + " with " + args.length + " String arguments" );
	}

	private static boolean isStrings( Class[] types, int count )
	{
		if ( types.length != count )
			return false;

		for ( int i = 0; i < count; i++ )
			if ( types[ i ] != String.class )
				return false;

		return true;
	}
}
