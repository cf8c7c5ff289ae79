/*
 * Turns the AndSelector loop into a disjunction by clearing all, so it selects when any child
 * selects and selects nothing with no children.
 */
package electric.uddi.selectors;

/**
 * Selects what any of its selectors selects; without selectors, nothing.
 */
public final class OrSelector extends AndSelector
{
  public OrSelector()
  {
    all = false;
  }
}
