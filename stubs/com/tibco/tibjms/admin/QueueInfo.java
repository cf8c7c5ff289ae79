// Stand-in for the queue description of TIBCO's admin API, which no registry serves.
package com.tibco.tibjms.admin;

/**
 * Holds only the name, unlike TIBCO's, which also carries queue properties.
 */
public class QueueInfo
{
    private final String name;

    public QueueInfo( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
