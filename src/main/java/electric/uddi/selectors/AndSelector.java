/*
 * Combines child selectors into a conjunction, and reuses the same loop for a disjunction through
 * the all flag that OrSelector clears. The loop stops at the first child whose answer differs from
 * all.
 */
package electric.uddi.selectors;

import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;
import electric.util.array.ArrayUtil;

/**
 * Selects what all its selectors select; without selectors, everything.
 */
public class AndSelector implements ISelector
{
  /**
   * Grows one element per addSelector call, and the children are asked in the order they were
   * added.
   */
  private ISelector[] selectors = new ISelector[0];
  /**
   * true gives AND behavior and false gives OR behavior; with no children the method returns this
   * value itself.
   */
  boolean all = true;

  public void addSelector( ISelector selector )
  {
    selectors = (ISelector[]) ArrayUtil.addElement( selectors, selector );
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // the first selector that does not agree with all decides
    for ( int i = 0; i < selectors.length; i++ )
    {
      // With all false, the first child that answers true makes the result true; if none does, the
      // result is false.
      if ( selectors[i].selects( server, object ) != all )
      {
        return !all;
      }
    }

    return all;
  }
}
