/*
 * Selects a service when any of its bindings lists the tModel key among its tModel keys.
 */
package electric.uddi.selectors;

import electric.uddi.Binding;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.UDDIException;
import electric.util.array.ArrayUtil;

/**
 * Selects a service with a binding that implements the tModel.
 */
public class ServiceTModelSelector implements ISelector
{
  private String tModelKey;

  public ServiceTModelSelector( String tModelKey )
  {
    this.tModelKey = tModelKey;
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    Binding[] bindings = ((Service) object).getBindings();

    for ( int i = 0; i < bindings.length; i++ )
    {
      // The scan stops at the first binding whose key list contains the key.
      if ( ArrayUtil.contains( tModelKey, bindings[i].getTModelKeys() ) )
      {
        return true;
      }
    }

    return false;
  }
}
