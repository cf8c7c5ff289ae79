// Stand-in for the exception of TIBCO's admin API for a name in use, which no registry serves.
package com.tibco.tibjms.admin;

public class TibjmsAdminNameExistsException extends TibjmsAdminException
{
    public TibjmsAdminNameExistsException( String message )
    {
        super( message );
    }
}
