/*
 * Log event codes for schema and mapping events, obtained from Log.getCode by name.
 */
package electric.xml;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

public interface IEXMLLoggingConstants extends ILoggingConstants
{
    long SCHEMA_EVENT = Log.getCode( "SCHEMA" );

    long MAPPING_EVENT = Log.getCode( "MAPPING" );
}
