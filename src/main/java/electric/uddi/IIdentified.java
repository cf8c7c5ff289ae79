/*
 * Lets code read the identifier bag of any entity that has one.
 */
package electric.uddi;

/**
 * An entity with an identifier bag.
 */
public interface IIdentified
{
  Identifier[] getIdentifiers();
}
