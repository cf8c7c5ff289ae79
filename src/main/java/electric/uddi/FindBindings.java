/*
 * Implements find_binding as an inquiry. invoke reads the service, fails with E_invalidKeyPassed
 * when it is absent, and filters its bindings by tModel keys according to the qualifier. write and
 * read carry the service key as an attribute, the qualifier, and the keys in a tModelBag. A
 * missing bag means no key filter.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * FindBindings represents a UDDI find_binding command: the bindings of a service that implement
 * all the tModels, or any of them with the orAllKeys qualifier.
 */
public final class FindBindings implements IInquiryCommand
{
  private String    serviceKey;
  private String[]  tModelKeys = new String[0];
  private Qualifier qualifier  = Qualifier.DEFAULT;

  public FindBindings()
  {}

  public FindBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier )
  {
    this.serviceKey = serviceKey;
    this.tModelKeys = tModelKeys;
    this.qualifier  = qualifier != null ? qualifier : Qualifier.DEFAULT;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  public String getVersion()
  {
    return "1.0";
  }

  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    Service service = server.readService( serviceKey );

    if ( service == null )
    {
      throw new UDDIException( 10210, serviceKey );
    }

    // When the qualifier's comparison strategy is 3, one matching key is enough; otherwise every
    // key must match.
    boolean any = qualifier.getComparisonStrategy() == 3;
    Binding[] bindings = new Binding[0];

    for ( int i = 0; i < service.getBindings().length; i++ )
    {
      Binding binding = service.getBindings()[i];
      // With no keys, every binding is selected in either mode.
      boolean selected = !any || tModelKeys.length == 0;

      // The loop stops once selected differs from any: in all mode at the first missing key, in
      // any mode at the first match. For example, with keys {T1,T2} and a binding that has only
      // T1, all mode ends false at T2, while any mode stops true at T1.
      for ( int j = 0; j < tModelKeys.length && selected != any; j++ )
      {
        selected = ArrayUtil.contains( tModelKeys[j], binding.getTModelKeys() );
      }

      if ( selected )
      {
        bindings = (Binding[]) ArrayUtil.addElement( bindings, binding );
      }
    }

    return new Bindings( bindings );
  }

  public void write( IWriter out ) throws IOException
  {
    IWriter writer = out.writeElement( "find_binding" );
    writer.writeAttribute( "serviceKey", serviceKey );
    qualifier.write( writer );
    TModel.writeKeyList( writer, tModelKeys );
  }

  public void read( IReader input ) throws IOException
  {
    serviceKey = input.readAttributeValue( "serviceKey" );
    qualifier  = Qualifier.readQualifier( input );
    IReader reader = input.getReader( "tModelBag" );
    tModelKeys = reader == null ? new String[0] : TModel.readKeyList( reader );
  }
}
