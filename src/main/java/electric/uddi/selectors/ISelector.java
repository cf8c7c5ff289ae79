package electric.uddi.selectors;

import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;

/**
 * A criterion of a UDDI search: whether it selects a business, service or tModel.
 */
public interface ISelector
{
  /**
   * @param server the registry, or null
   */
  boolean selects( IUDDIServer server, Object object ) throws UDDIException;
}
