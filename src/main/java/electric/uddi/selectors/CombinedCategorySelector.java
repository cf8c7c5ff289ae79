/*
 * Selects a business if its own category bag matches, or else if any of its services matches
 * through the inherited service scan.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.Category;
import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;

/**
 * Selects a business that has the category, itself or in one of its services.
 */
public final class CombinedCategorySelector extends ServiceCategorySelector
{
  public CombinedCategorySelector( Category category )
  {
    super( category );
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // The business's own bag is checked first, and the service scan runs only when that check
    // fails.
    return category.matches( ((Business) object).getCategories() ) || super.selects( server, object );
  }
}
