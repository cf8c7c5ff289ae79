package electric.soap.security;

import electric.glue.IGLUELoggingConstants;
import electric.util.license.Enabler;
import electric.util.license.LicensingException;
import electric.util.log.Log;
import electric.util.product.Product;

/**
 * Use this class to configure the WS-Security settings
 */

public class WSSContext implements IGLUELoggingConstants 
{
	private static boolean enabled;
	/**
	 * One-way latch: cleared by disable() and never set again.
	 */
	private static boolean enable = true;

	/**
	 * configures the out message
	 */
	public WSSContextOut out = new WSSContextOut();

	/**
	 * configures the in message
	 */
	public WSSContextIn in = new WSSContextIn();


	static
	{
		enabled = false;
	}

	/**
	 * Fails unless enable() has already succeeded, and after disable().
	 */
	public WSSContext()
	{
		Product.startup();

		if (!isEnabled())
			throw new LicensingException( "WS-Security" );
	}

  /**
   * Enables WS-Security if the license allows it.
   * Fails once disable() has been called.
   * @see #disable()
   */
	public static void enable()
	{
		// Skips the licence check again once it has succeeded.
		if (enabled)
		 	//ignore duplicate calls to this method
		 	return;

	 	if (!enable)
	 		throw new IllegalStateException( "WS-Security cannot be enabled once it is disabled" );

   	// A false result leaves WS-Security off; enable() may be called again.
   	enabled = Enabler.enable();
	}

	/**
	 * Returns true if WS-Security is enabled
	 */
	public static final boolean isEnabled()
	{
		return enabled;
	}

  /**
   * this method disables WS-Security and prevents anyone from enabling it again.
   * @see #enable()
   */
	public static void disable()
	{
		// Clearing both flags makes later enable() calls throw.
		enabled = false;	
		enable = false;	

		Log.log( WARNING_EVENT, "WS-Security disabled" );
	}
}
