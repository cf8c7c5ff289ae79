/*
 * Builds instances of a complex type by calling a constructor or static method named in the type
 * element's factory attribute (map namespace), written as Class.method(arg1, arg2). The
 * constructor splits that string into class name, method name and argument names, and resolves
 * each argument name to a schema entry of the owning type. newInstance reads each argument from
 * the XML as a child element or an attribute, records it as a reader property, and then invokes
 * the target, which is looked up on first use and cached.
 */
package electric.xml.io.complex.factories;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.reflect.MethodLookup;
import electric.util.reflect.Reflect;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class CustomFactory implements IFactory, ISchemaConstants, ILoggingConstants
{
  private String factoryString;
  private String factoryClassName;
  private String factoryMethodName;

  private ArgData[] factoryArguments;
  
  private boolean isConstructor;
  private Method factoryStaticMethod;
  private Constructor factoryConstructor;
  
  //this is the complexType which owns this factory
  private ComplexType owner;
  
  public CustomFactory( ComplexType owner, Element typeElement )
    throws SchemaException
  {
    factoryString = typeElement.getAttributeValue( SchemaProperties.getTmeMap(), "factory" );
    
    int openParen = factoryString.indexOf( '(' );
    int closeParen = factoryString.indexOf( ')' );
    
    this.owner = owner;
    if( ( openParen == -1 ) || (closeParen == -1) )
      throw new SchemaException( "missing (...) in map:factory in type " + owner.getQName() );
    
    // The last dot before '(' separates class from method: for a.b.Point.create(x, y) the class is
    // a.b.Point and the method is create.
    int dotIndex = factoryString.lastIndexOf( '.', openParen );
    if( dotIndex == -1 )
      throw new SchemaException( "missing class name in map:factory in type " + owner.getQName() );

    // Resolving arguments needs owner.getSchemaEntry, so owner must already be assigned above.
    resolveFactoryArguments();
    
    factoryClassName = factoryString.substring( 0, dotIndex ).trim();
    factoryMethodName = factoryString.substring( dotIndex+1, openParen ).trim();
    
    // When the method name equals the simple class name, as in a.b.Point.Point(x), the string
    // names a constructor instead of a static method.
    isConstructor = Strings.tail(factoryClassName,'.').equals( factoryMethodName );
  }
  
  public String toString()
  {
    return "CustomFactory( "+factoryString+" )";
  }
  
  /**
   * The first call loads the class and finds the method whose parameter types are the Java classes
   * of the argument entries; synchronization keeps concurrent first calls consistent, and later
   * calls reuse the cached Method.
   */
  private synchronized Method getFactoryStaticMethod()
    throws ClassNotFoundException, NoSuchMethodException, SchemaException
  {
    if( factoryStaticMethod != null )
      return factoryStaticMethod;
    
    //resolve the type of the factory arguments
    Class [] arguments = new Class[ factoryArguments.length ];
    for( int i=0; i<factoryArguments.length; i++ )
    {
      arguments[ i ] = factoryArguments[i].argEntry.getJavaClass();
    }
    
    factoryStaticMethod = MethodLookup.getMethod( ClassLoaders.loadClass( factoryClassName ), factoryMethodName, arguments );
          
    return factoryStaticMethod;
  }

  private synchronized Constructor getFactoryConstructor()
    throws ClassNotFoundException, NoSuchMethodException, SchemaException
  {
    if( factoryConstructor != null )
      return factoryConstructor;
      
    //resolve the type of the factory arguments
    Class[] arguments = new Class[ factoryArguments.length ];
    for( int i=0; i<factoryArguments.length; i++ )
    {
      arguments[ i ] = factoryArguments[i].argEntry.getJavaClass();
    }
        
    factoryConstructor = MethodLookup.getConstructor( ClassLoaders.loadClass( factoryClassName ), arguments );      
      
    return factoryConstructor;
  }
  
  
  public Object newInstance( IReader reader )
    throws IOException
  {
    // Arguments absent from the XML stay null here, so the target receives null for them; for a
    // primitive parameter the invocation fails and is reported as an IOException.
    Object [] argumentObjects = new Object[ factoryArguments.length ];
    
    for( int i=0; i<argumentObjects.length; i++ )
    {
      String argName = factoryArguments[i].argName;
      Type argType = factoryArguments[i].argEntry.getType();

      //get the argument class
      Class argumentClass = argType.getJavaClass();                 
      Value argumentValue = Value.NULL;
      
      // Element arguments are read from the child reader of the same name; any other entry is
      // treated as an attribute and converted from its text with Reflect.valueOf.
      if( factoryArguments[i].argEntry instanceof SchemaElement )
      {
        IReader reader2 = reader.getReader( argName );
        if( reader2 != null )
        {  
          argumentObjects[i] = reader2.readObject( argType );
          argumentValue = new Value( argumentObjects[i], argType.getJavaClass() );
        }
      }
      else //must be a schemaAttribute
      {
        //read this argument's value from the xml stream and convert it to its java representation
        String argumentString = reader.readAttributeValue(argName);
        if( argumentString != null )
        {
          argumentObjects[i] = Reflect.valueOf( argumentString, argumentClass );
          argumentValue = new Value( argumentObjects[i], argumentClass );
        }
      }

      //add the argument value as a property of the current reader
      reader.addProperty( argName, argumentValue );
    }
    
    try
    {
      if( isConstructor )
        return getFactoryConstructor().newInstance( argumentObjects );
      else
        return getFactoryStaticMethod().invoke( null, argumentObjects );
    }
    catch( InvocationTargetException e )
    {
      Throwable target = e.getTargetException();
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "exception while invoking factory method", target );
      
      throw new IOException( target.toString() );
    }
    catch( Exception e )
    {
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "exception while invoking factory method", e );
      
      throw new IOException( e.toString() );
    }      
  }
  
  private void resolveFactoryArguments()
    throws SchemaException
  {
    // Text between the first '(' and the first ')' is split on commas; "()" yields an empty array
    // and therefore a no-argument call.
    String argumentsList = factoryString.substring( factoryString.indexOf('(')+1, factoryString.indexOf(')') ).trim();
    factoryArguments = new ArgData[0];
    for( StringTokenizer tokens=new StringTokenizer(argumentsList, ","); tokens.hasMoreTokens(); )
    {
      String argument = tokens.nextToken().trim();
      SchemaEntry entry = owner.getSchemaEntry( argument );
     
      ArgData argData = new ArgData( argument, entry );      
      
      factoryArguments = (ArgData[]) ArrayUtil.addElement( factoryArguments, argData );      
    }    
  }
}
