/*
 * Selects an object whose identifier bag matches the identifier, leaving the matching rule to
 * Identifier.matches.
 */
package electric.uddi.selectors;

import electric.uddi.IIdentified;
import electric.uddi.IUDDIServer;
import electric.uddi.Identifier;
import electric.uddi.UDDIException;

/**
 * Selects a business or tModel with the identifier in its identifier bag.
 */
public final class IdentifierSelector implements ISelector
{
  private Identifier identifier;

  public IdentifierSelector( Identifier identifier )
  {
    this.identifier = identifier;
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // The object must implement IIdentified, or the cast fails.
    return identifier.matches( ((IIdentified) object).getIdentifiers() );
  }
}
