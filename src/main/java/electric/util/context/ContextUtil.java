/*
 * Copies configuration into a Context, either from the child elements of an XML element or from
 * selected system properties.
 */
package electric.util.context;

import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Fills contexts from configuration.
 */
public final class ContextUtil
{
	/**
	 * Sets a property for each child of element: its name to its trimmed text. For example
	 * &lt;glue.home&gt;/opt/glue&lt;/glue.home&gt; sets glue.home.
	 */
	public static void populate( Context context, Element element )
	{
		for ( Elements children = element.getElements(); children.hasMoreElements(); )
		{
			Element child = children.next();
			// Text is trimmed, so indentation around a value in the XML does not reach the
			// property.
			context.setProperty( child.getName(), child.getString().trim() );
		}
	}

	/**
	 * Each row names a system property and the property of context it is copied to; a system
	 * property that is not set is skipped.
	 */
	public static void copySystemProperties( String[][] names, Context context )
	{
		for ( int i = 0; i < names.length; i++ )
		{
			// A row {"a", "b"} copies system property a into property b, so each row needs two
			// entries.
			String value = Context.getSystemProperty( names[ i ][ 0 ] );

			if ( value != null )
				context.setProperty( names[ i ][ 1 ], value );
		}
	}
}
