package electric.gaia;

import electric.util.log.Log;

/**
 * Constants of the HTTP communication layer.
 */
public interface IGAIAConstants
{
    /**
     * This event is fired when a reference fails over to another endpoint
     */
    long FAILOVER_EVENT = Log.getCode( "FAILOVER" );
}
