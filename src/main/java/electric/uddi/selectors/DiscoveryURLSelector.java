/*
 * Selects a business when its discovery URLs contain the given URL.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.DiscoveryURL;
import electric.uddi.IUDDIServer;
import electric.uddi.UDDIException;
import electric.util.array.ArrayUtil;

/**
 * Selects a business with the discovery URL.
 */
public final class DiscoveryURLSelector implements ISelector
{
  private DiscoveryURL url;

  public DiscoveryURLSelector( DiscoveryURL url )
  {
    this.url = url;
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // Membership is decided by ArrayUtil.contains over the business's list, and the object must be
    // a Business.
    return ArrayUtil.contains( url, ((Business) object).getDiscoveryURLs() );
  }
}
