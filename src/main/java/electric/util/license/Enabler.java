/*
 * Switches optional product features on or off by name, but only after the installed license has
 * been checked. enableFeature runs License.verifyLicense once per class loader and, on success,
 * reflectively calls a static no-argument "enable" method on the named class; disableFeature calls
 * "disable" the same way without any license check. enable is a stack-based guard that features
 * can consult to see whether they are being switched on through this class.
 */
package electric.util.license;

import electric.util.ExceptionUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.product.IProductConfig;
import electric.util.product.Product;

import java.lang.reflect.InvocationTargetException;

public final class Enabler implements ILoggingConstants
{
    /**
     * Set only after a successful check, so a failed check is retried on the next call while a
     * passing one is never repeated.
     */
    private static boolean validated = false;

	public static void enableFeature( String featureComponentName, IProductConfig productConfig )
	{
	    // With no product configuration loaded, features are left untouched.
	    if ( Product.getProductConfig() == null )
	    {
	        return;
	    }

 	    if ( !validated )
	    {   
            try
            {
                License.verifyLicense( productConfig );
                validated = true;
            }
            catch ( Throwable e )
            {
                // can't enforce license requirements
                if ( Log.isLogging( ERROR_EVENT ) )
                {
                    Log.log( ERROR_EVENT, "invalid or expired activation information. " + featureComponentName + " is disabled" );
                }
                // A license failure disables only this feature; it is logged, not thrown.
                return;
            }
		}
		
        try
        {
    	    // Invoking with a null target means the enable method must be static; a class missing
    	    // from the classpath is skipped without logging.
    	    ClassLoaders.loadClass( featureComponentName ).getMethod( "enable", new Class[]{} ).invoke( null, new Object[]{} );
        }
		catch ( ClassNotFoundException e )
		{		    
		}
		catch ( NoClassDefFoundError e )
		{
		}        
		catch ( Throwable e )
		{
		    if ( e instanceof InvocationTargetException )
		    {
		        // Unwrapping logs the exception thrown inside enable rather than the reflection
		        // wrapper.
		        e = ((InvocationTargetException)e).getTargetException();
		    }
		    
			if ( Log.isLogging( ERROR_EVENT ) )
			{
	    		Log.log( ERROR_EVENT, featureComponentName + " feature cannot be enabled due to exception", e );
			}
		}
	}	
	
	
	
	public static boolean enable()
	{
	    if ( Product.getProductConfig() == null )
	    {
	        return false;
	    }

	    int enablerIndex = ExceptionUtil.getStackTracePos( "electric.util.license.Enabler" );
	    int commandIndex = ExceptionUtil.getStackTracePos( "electric.util.command.Command" );
	    
	    if ( enablerIndex != -1 )
	    {
	        if ( commandIndex == -1 )
	        {
	            // True when this class is on the current call stack and Command is not, or when
	            // this class appears at a lower stack position than Command.
	            return true;
	        }
	        else
	        {
	            return enablerIndex < commandIndex;
	        }
	    }
	    else
	    {
	        return false;
	    }
	}
	
	
	
	public static void disableFeature( String featureComponentName )
	{
		try
		{
    	    // Performs no license check, unlike enableFeature.
    	    ClassLoaders.loadClass( featureComponentName ).getMethod( "disable", new Class[]{} ).invoke( null, new Object[]{} );
		}
		catch ( ClassNotFoundException e )
		{		    
		}
		catch ( NoClassDefFoundError e )
		{
		}        
		catch ( Throwable e )
		{
		    if ( e instanceof InvocationTargetException )
		    {
		        e = ((InvocationTargetException)e).getTargetException();
		    }

			if ( Log.isLogging( ERROR_EVENT ) )
			{
				Log.log( ERROR_EVENT,  featureComponentName + " feature cannot be disabled due to exception", e );
			}
		}
	}	
}
