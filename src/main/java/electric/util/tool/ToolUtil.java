/*
 * Sets a system property from an argument like "-Dkey=value", skipping its first two characters.
 */
package electric.util.tool;

public final class ToolUtil
{
	public static void setProperty( String arg )
	{
		int index = arg.indexOf("=");
		
		System.getProperties().setProperty(
			arg.substring(2, index),
			arg.substring(index + 1)
		);
	}
}
