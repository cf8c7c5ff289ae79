/*
 * Builds objects by calling a static factory method instead of a constructor, reusing the class
 * name, arguments and XML handling of Constructor. The method is looked up through MethodLookup by
 * its name and the argument count on every use. Its parameter types drive the string conversion.
 */
package electric.util.constructor;

import electric.util.reflect.MethodLookup;
import electric.xml.Element;

import java.lang.reflect.Method;

/**
 * Makes instances through a public static factory method that takes as many arguments as given.
 * Described in XML like a Constructor, inside &lt;factory> and with a &lt;method> child.
 */
public final class Factory extends Constructor
{
  private String method;

  public Factory( String className, String method, String[] args )
    {
    super( className, args );
    this.method = method;
    }

  public Factory( Element element )
    {
    super( element );
    if ( element != null )
      method = element.getString( "method" ).trim();
    }

  public Object newInstance() throws Exception
    {
    Method factory = getMethod();
    return factory.invoke( null, convert( factory.getParameterTypes() ) );
    }

  /**
   * The return type of the factory method.
   */
  public Class getReturnType() throws ClassNotFoundException
    {
    try
      {
      return getMethod().getReturnType();
      }
    catch ( NoSuchMethodException ex )
      {
      // Rewrapped because getReturnType may throw only ClassNotFoundException.
      throw new ClassNotFoundException( ex.toString() );
      }
    }

  private Method getMethod() throws ClassNotFoundException, NoSuchMethodException
    {
    return MethodLookup.getMethod( getJavaClass(), method, args.length );
    }

  public void writeDescriptor( Element service )
    {
    Element element = service.addElement( "factory" );
    writeElements( element );
    // The method child follows the class and args children inside the factory element.
    element.addElement( "method" ).setText( method );
    }
}
