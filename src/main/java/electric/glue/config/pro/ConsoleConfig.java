/*
 * Builds the console layout and registers the console's modules, once the console has been
 * enabled. config loads the layout resource, applies the console section's title and appends its
 * modules. Every module in the merged layout is registered with ConsoleFacade. The result is kept
 * as text for getLayoutDocument, and a ConsoleFacade is published at glue.console. Until config
 * runs with the console enabled, the layout stays the empty string.
 */
package electric.glue.config.pro;

import electric.console.ConsoleServlet;
import electric.console.services.ConsoleFacade;
import electric.glue.config.IGLUEConfigConstants;
import electric.registry.Registry;
import electric.util.classloader.ClassLoaders;
import electric.util.license.Enabler;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the console section over the layout resource console/layout.xml: a title, and modules
 * (class as text, productName and consoleService attributes) that are registered with
 * ConsoleFacade. The facade is published as the console's service at glue.console.
 */
public final class ConsoleConfig implements IGLUEConfigConstants
{
	/**
	 * Set only through enable and disable; config does nothing while it is false.
	 */
	private static boolean enabled = false;
	private static String layoutDocument = "";

	public static void enable()
	{
		// Enabler.enable() decides the value, so calling enable can still leave the console off.
		enabled = Enabler.enable();
	}

	public static void disable()
	{
		enabled = false;
	}

	/**
	 * The layout the console page reads: title and modules.
	 */
	public static String getLayoutDocument()
	{
		return layoutDocument;
	}

	/**
	 * standalone (no live server passed at start-up) changes nothing here: the console is served
	 * by whichever web application maps ConsoleServlet.
	 */
	public void config( Element root, boolean standalone ) throws Throwable
	{
		if ( !enabled )
			return;

		Element console = root.getElement( CONSOLE );
		// Only an explicit false turns the console off; an absent enabled element keeps it on.
		// Returning here leaves the layout and the published service as they were.
		if ( console != null && console.hasElement( ENABLED ) && !console.getBoolean( ENABLED ) )
		{
			ConsoleServlet.disable();
			return;
		}

		// The resource supplies the base layout; the console section only overrides the title and
		// adds modules to it.
		Element layout = new Document( ClassLoaders.loadResource( "file:/console/layout.xml" ) ).getRoot();
		if ( console != null )
		{
			if ( console.hasElement( TITLE ) )
				layout.setString( TITLE, console.getString( TITLE ) );
			for ( Elements modules = console.getElements( MODULE ); modules.hasMoreElements(); )
				layout.addElement( new Element( modules.next() ) );
		}

		// The loop covers the resource's own modules as well as the appended ones, so every module
		// in the final layout is registered.
		for ( Elements modules = layout.getElements( MODULE ); modules.hasMoreElements(); )
		{
			Element module = modules.next();
			ConsoleFacade.registerService( module.getAttribute( PRODUCTNAME ), module.getAttribute( CONSOLE_SERVICE ), module.getTextString().trim() );
		}

		// The layout text is stored before the facade is published, so a console reached through
		// the service finds the finished layout.
		layoutDocument = layout.getDocument().toString();
		Registry.publish( GLUE_CONSOLE, new ConsoleFacade() );
	}
}
