/*
 * Sends the businessKey list under get_businessDetailExt but inherits read and invoke, so the
 * reply is a plain Businesses detail.
 */
package electric.uddi;

/**
 * A get_businessDetailExt command. This registry keeps no extensions, so the reply is the
 * businessDetail.
 */
public final class GetBusinessesExtended extends GetBusinesses
{
  public GetBusinessesExtended()
  {
    this( new String[0] );
  }

  public GetBusinessesExtended( String[] businessKeys )
  {
    super( "get_businessDetailExt", businessKeys );
  }
}
