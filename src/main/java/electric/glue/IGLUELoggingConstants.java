/*
 * Log event codes, each obtained from Log.getCode by name when the interface is initialised and
 * tested with Log.isLogging before logging.
 */
package electric.glue;

import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;

/**
 * Log events of the platform, added to those of the XML engine.
 */
public interface IGLUELoggingConstants extends IEXMLLoggingConstants
{
    /**
     * This event is fired when applications, services and servlets are deployed
     */
    long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );

    long HTTP_EVENT = Log.getCode( "HTTP" );

    long SOAP_EVENT = Log.getCode( "SOAP" );

    long JMS_EVENT = Log.getCode( "JMS" );

    long SECURITY_DEBUG_EVENT = Log.getCode( "SECURITY_DEBUG" );

    long SECURITY_DETAIL_EVENT = Log.getCode( "SECURITY_DETAIL" );
}
