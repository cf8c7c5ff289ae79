/*
 * Applies the inherited category check to each service of a business and selects the business when
 * any service matches.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.Category;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.UDDIException;

/**
 * Selects a business with a service that has the category.
 */
public class ServiceCategorySelector extends CategorySelector
{
  public ServiceCategorySelector( Category category )
  {
    super( category );
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    Service[] services = ((Business) object).getServices();

    for ( int i = 0; i < services.length; i++ )
    {
      // The inherited check reads the service's category bag, and the loop stops at the first
      // match.
      if ( super.selects( server, services[i] ) )
      {
        return true;
      }
    }

    return false;
  }
}
