/*
 * Creates instances of the owning complex type's Java class through its public no-argument
 * constructor, using Class.newInstance.
 */
package electric.xml.io.complex.factories;

import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;

import java.io.IOException;

public class DefaultFactory implements IFactory, IEXMLLoggingConstants
{
  //this is the complexType which owns this factory
  private ComplexType complexType;
  
  public DefaultFactory( ComplexType complexType )
  {
    this.complexType = complexType;
  }
  
  public Object newInstance( IReader reader )
    throws IOException
  {
    try
    {
      // A class-loading failure becomes an IOException with the cause's text; any other failure,
      // such as a missing or inaccessible no-argument constructor, is logged and then wrapped.
      return complexType.getJavaClassWithCheck().newInstance();
    }
    catch( ClassNotFoundException e )
    {
      throw new IOException( e.toString() );
    }
    catch( Exception e )
    {
      //catch any exception thrown while instantiating the class
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, e );
      
      throw new IOException( "no argument constructor is missing. " + e.toString() );
    }      
  }
}
