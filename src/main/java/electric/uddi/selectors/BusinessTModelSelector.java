/*
 * Reuses the service-level tModel check on every service of a business and selects the business as
 * soon as one service passes.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.UDDIException;

/**
 * Selects a business with a service that has a binding implementing the tModel.
 */
public final class BusinessTModelSelector extends ServiceTModelSelector
{
  public BusinessTModelSelector( String tModelKey )
  {
    super( tModelKey );
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // The object must be a Business, or the cast throws a ClassCastException.
    Service[] services = ((Business) object).getServices();

    for ( int i = 0; i < services.length; i++ )
    {
      // The inherited check looks through this service's bindings for the tModel key, and the loop
      // stops at the first match.
      if ( super.selects( server, services[i] ) )
      {
        return true;
      }
    }

    return false;
  }
}
