/*
 * Each API call is a serializable element that also carries its own execution against an
 * IUDDIServer.
 */
package electric.uddi;

import electric.xml.io.ISerializable;

/**
 * A UDDI API call: it writes and reads itself as its API element and runs against a registry.
 */
public interface ICommand extends ISerializable, IUDDIConstants
{
  /**
   * False lets the call run without an Authorization, as get_authToken does.
   */
  boolean needsAuthorization();

  /**
   * Returns the lowest UDDI version, "1.0" or "2.0", that has this call in this form.
   */
  String getVersion();

  Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException;
}
