// Stand-in for the connection factory description of TIBCO's admin API, which no registry serves.
package com.tibco.tibjms.admin;

import java.util.Map;

/**
 * Every factory made here connects to the embedded broker of TibjmsAdmin, so the url, client id,
 * type and SSL parameters are not kept.
 */
public class ConnectionFactoryInfo
{
    /**
     * TIBCO's ConnectionFactoryInfo keeps these values for its getters; this empty constructor
     * ignores all four arguments.
     */
    public ConnectionFactoryInfo( String url, String clientId, int type, Map sslParams )
    {
    }
}
