/*
 * Describes how to build an object from a class name and string arguments, reads and writes that
 * description as XML, and builds the object by reflection. newInstance finds the class through the
 * optional class loader and picks a public constructor by argument count alone. Each string is
 * then converted with Reflect.valueOf to that constructor's parameter type. Subclasses change how
 * objects are built by overriding getReturnType, getJavaClass or newInstance.
 */
package electric.util.constructor;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Makes instances through the public constructor that takes as many arguments as given; each
 * string argument is converted to its parameter's class. Described in XML as
 * &lt;constructor>&lt;class>name&lt;/class>&lt;args>&lt;arg>value&lt;/arg>...&lt;/args>&lt;/constructor>.
 */
public class Constructor implements IInstantiator
{
  protected String className;
  protected String[] args;
  protected ClassLoader classLoader;

  public Constructor( String className, String[] args )
    {
    this.className = className;
    // A null argument list becomes empty, so the other methods can read args.length.
    this.args = args == null ? new String[ 0 ] : args;
    }

  /**
   * Reads the class and args children; a null element leaves both unset.
   */
  public Constructor( Element element )
    {
    args = new String[ 0 ];
    if ( element == null )
      return;

    // Trimmed so that indentation around the class name in the XML is ignored.
    className = element.getString( "class" ).trim();
    Element argsElement = element.getElement( "args" );
    if ( argsElement != null )
      {
      Elements elements = argsElement.getElements( "arg" );
      args = new String[ elements.size() ];
      for ( int i = 0; i < args.length; i++ )
        args[ i ] = elements.next().getString();
      }
    }

  public Object newInstance() throws Exception
    {
    java.lang.reflect.Constructor[] constructors = getReturnType().getConstructors();
    for ( int i = 0; i < constructors.length; i++ )
      if ( constructors[ i ].getParameterTypes().length == args.length )
        return constructors[ i ].newInstance( convert( constructors[ i ].getParameterTypes() ) );

    throw new NoSuchMethodException( className + " has no public constructor with " + args.length + " arguments" );
    }

  public Class getReturnType() throws ClassNotFoundException
    {
    return getJavaClass();
    }

  protected Class getJavaClass() throws ClassNotFoundException
    {
    return ClassLoaders.loadClass( className, classLoader );
    }

  protected Object[] convert( Class[] types )
    {
    Object[] values = new Object[ args.length ];
    // types must be at least as long as args; callers pass the parameter types of a member chosen
    // by the same count.
    for ( int i = 0; i < args.length; i++ )
      values[ i ] = Reflect.valueOf( args[ i ], types[ i ] );

    return values;
    }

  public ClassLoader getClassLoader()
    {
    return classLoader;
    }

  public void setClassLoader( ClassLoader classLoader )
    {
    this.classLoader = classLoader;
    }

  public void writeDescriptor( Element service )
    {
    writeElements( service.addElement( "constructor" ) );
    }

  /**
   * Writes the class and args children into the element.
   */
  protected void writeElements( Element element )
    {
    element.addElement( "class" ).setText( className );
    // No args element is written when there are no arguments, and the element constructor reads
    // that back as an empty list.
    if ( args.length == 0 )
      return;

    Element argsElement = element.addElement( "args" );
    for ( int i = 0; i < args.length; i++ )
      argsElement.addElement( "arg" ).setText( args[ i ] );
    }
}
