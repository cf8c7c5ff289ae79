// Stand-in for the exception of TIBCO's admin API, which no registry serves.
package com.tibco.tibjms.admin;

public class TibjmsAdminException extends Exception
{
    public TibjmsAdminException( String message )
    {
        super( message );
    }
}
