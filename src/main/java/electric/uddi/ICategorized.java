/*
 * Lets code read the category bag of any entity that has one.
 */
package electric.uddi;

/**
 * An entity with a category bag.
 */
public interface ICategorized
{
  Category[] getCategories();
}
