/*
 * Selects any object whose category bag matches the category, leaving the matching rule to
 * Category.matches.
 */
package electric.uddi.selectors;

import electric.uddi.Category;
import electric.uddi.ICategorized;
import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;

/**
 * Selects a business, service or tModel with the category in its category bag.
 */
public class CategorySelector implements ISelector
{
  /**
   * Protected so that subclasses can apply the same category to a business or to its services.
   */
  protected Category category;

  public CategorySelector( Category category )
  {
    this.category = category;
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // The object must implement ICategorized, or the cast fails.
    return category.matches( ((ICategorized) object).getCategories() );
  }
}
