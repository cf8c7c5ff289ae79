/*
 * Handles an xsd:anyAttribute wildcard inside a complex type. The constructor records minOccurs,
 * maxOccurs, namespace and processContents from the schema element and binds an unbound accessor
 * to the field anyAttributeReference. readObject copies the reader element's attributes into that
 * field, either as one Attribute or, when maxOccurs exceeds one, as an Attribute array.
 * writeObject emits them onto the writer element, and writeSchema and writeJava regenerate the
 * schema and the source. A static switch shared by all instances is checked first by construction,
 * reading, writing, schema and source output, and after disable runs, enable can no longer be
 * called.
 */
package electric.xml.io.complex.any;

import electric.glue.IGLUELoggingConstants;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaNames;
import electric.util.java.JavaSource;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;

public class AnyAttributeHandler implements ISchemaConstants, IAccessible
{
  /**
   * Resolved once at class load; a missing class surfaces as NoClassDefFoundError through
   * classForName.
   */
  private static final Class ATTRIBUTE_CLASS = classForName("electric.xml.Attribute" );
  /**
   * A zero-length array is created only to obtain the Attribute[] class object.
   */
  private static final Class ATTRIBUTE_ARRAY_CLASS = Array.newInstance( ATTRIBUTE_CLASS, 0 ).getClass();

  /**
   * getAccessibleJavaName returns this as the field's declared type, appending "[]" when more than
   * one attribute may occur.
   */
  private static String defaultType = "electric.xml.Attribute";
  /**
   * Starts false, so constructing a handler throws until enable succeeds.
   */
  private static boolean enabled;
  private static boolean allowEnable = true; //specifies whether of not the enable/disable methods can still be called
  
  Type parentType;
  String processContents;
  String namespace;
  int minOccurs = 0;
  /**
   * With no occurrence attributes in the schema, zero or one attribute is allowed; maxOccurs alone
   * decides whether a single Attribute or an array is read.
   */
  int maxOccurs = 1;

  Accessor accessor;
  
  public AnyAttributeHandler( Element element, Type parentType )
    throws SchemaException
  {
    checkEnabled();
    this.parentType = parentType;

    //the <xsd:anyAttribute> element does not specify a java name; 
    //it always maps to the field anyAttributeReference of type electric.xml.Attribute or 
    //electric.xml.Attribute[], so an UnboundAccessor is created directly
    accessor = new UnboundAccessor( this, "anyAttributeReference", element );

    String min = element.getAttributeValue( "minOccurs" );
    if( min != null )
      minOccurs = Integer.parseInt(min);
    
    String max = element.getAttributeValue( "maxOccurs" );
    if( max != null )
    {
      // Both "unbounded" and "*" become Integer.MAX_VALUE, which writeSchema turns back into
      // "unbounded".
      if( max.equals( "unbounded" ) || max.equals("*") )
        maxOccurs = Integer.MAX_VALUE;
      else
        maxOccurs = Integer.parseInt(max);      
    }

    // These two are only echoed into the generated schema; reading does not filter attributes by
    // namespace.
    processContents = element.getAttribute( "processContents" );
    namespace = element.getAttribute( "namespace" );
  }
  
  public void readObject( IReader reader, Value value)
    throws IOException
  {
    checkEnabled();
    // Dispatches on the accessor's Java type name; both the single and the array form delegate to
    // readAttribute, which chooses the shape from maxOccurs.
    if( accessor.getJavaName().equals( JavaNames.getJavaName(ATTRIBUTE_CLASS) ) )
    {
      readAttribute( reader, value );
    }

    if( accessor.getJavaName().equals( JavaNames.getJavaName(ATTRIBUTE_ARRAY_CLASS) ) )
    {
      //its ok to set a single attribute to an array property
      readAttribute( reader, value );
    }
  }
  
  private void readAttribute( IReader reader, Value value )
    throws IOException
  {
    Value attributeValue = new Value();

    // Returns without touching the accessor when the value already holds an object.
    if( value.getObject() != null )
      return;
    
    Attributes a = reader.getElement().getAttributeObjects();
    // Above one, every attribute of the current element is gathered: two attributes give a
    // length-2 Attribute[], none gives an empty array. Otherwise only the first attribute, if any,
    // is taken.
    if( maxOccurs > 1 )
    {
      Attribute[] attributes = new Attribute[0];
      
      while(( a.hasMoreElements() ))
      {
        Attribute attribute = a.next();
        attributes = (Attribute[]) ArrayUtil.addElement( attributes, new Attribute(attribute) ); //make copies of detached attributes
      }      

      attributeValue.setObject( attributes );
    }
    else if( a.hasMoreElements() )
    {
      attributeValue.setObject( new Attribute( a.next() ) );
    }

    // IOExceptions pass through unchanged; any other accessor failure is logged and rewrapped, so
    // callers only ever see IOException.
    try
    {
      accessor.set( value, attributeValue );      
    }     
    catch( IOException e )
    {
      throw e;
    }
    catch( Exception e )
    {
      if( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT ) )
        Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT, e );
      throw new IOException( e.toString() );
    }
  }
  
  public void writeObject( IWriter writer, Object object)
    throws IOException
  {
    checkEnabled();
    if( accessor.getJavaName().equals( ATTRIBUTE_CLASS.getName() ) )
    {
      writeAttribute( writer, object );
    }

    if( accessor.getJavaName().equals( ATTRIBUTE_CLASS.getName() + "[]" ) )
    {
      //its ok to set a single attribute to an array property
      writeAttribute( writer, object );
    }        
  }
  
  /**
   * Reads the field through the accessor and writes either the single Attribute or each array
   * entry, asking the writer's element for a prefix bound to the attribute's namespace; a null
   * field writes nothing.
   */
  public void writeAttribute( IWriter writer, Object object )
    throws IOException
  {      
    try
    {
      Object value = accessor.get( object );
      
      if( value instanceof Attribute )
      {
        Attribute a = (Attribute) value;
        String prefix = writer.getElement().getPrefix(a.getNamespace(),a.getPrefix());
        writer.writeAttribute( prefix, a.getName(), a.getValue() );
      }
      
      if( value instanceof Attribute[] )
      {
        Attribute[] a = (Attribute[]) value;
        for( int i=0; i<a.length; i++ )
        {
          String prefix = writer.getElement().getPrefix(a[i].getNamespace(),a[i].getPrefix());
          writer.writeAttribute( prefix, a[i].getName(), a[i].getValue() );
        }
        
        return;
      }      
    }     
    catch( IOException e )
    {
      throw e;
    }
    catch( Exception e )
    {
      if( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT ) )
        Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT, e );
      throw new IOException( e.toString() );
    }
  }
  
  public void writeJava( JavaSource javaSource )
    throws SchemaException
  {
    checkEnabled();
    accessor.writeJava( javaSource );
  }

  public void writeSchema( Element sequence, boolean annotate )
    throws SchemaException
  {
    checkEnabled();

    String xsd = sequence.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" );
    Element element = sequence.addElement(xsd, "anyAttribute" );

    element.setAttribute( "minOccurs", ""+minOccurs );
    if( minOccurs != 1 )
      element.setAttribute( "minOccurs", Integer.toString(minOccurs) );
    
    // Integer.MAX_VALUE is written as "unbounded", and a maxOccurs of 1 is omitted.
    if( maxOccurs == Integer.MAX_VALUE )
      element.setAttribute( "maxOccurs", "unbounded" );
    else if( maxOccurs != 1 )
      element.setAttribute( "maxOccurs", Integer.toString(maxOccurs) );
    
    //add accessor annotations
    if( annotate && (accessor != null) )
      accessor.annotateSchema( element );

    if( namespace != null )
      element.setAttribute( "namespace", namespace );
    if( processContents != null )
      element.setAttribute( "processContents", processContents );
  }

  public Class getAccessibleJavaClass() throws SchemaException
  {
    //return the parent type's java class
    return parentType.getJavaClass();
  }

  /**
   * Returns Attribute when maxOccurs is 1 and Attribute[] otherwise, matching the shape
   * readAttribute stores.
   */
  public String getAccessibleJavaName() throws SchemaException
  {
    //return the java object's java name
    if( maxOccurs == 1 )
      return defaultType;
    else
      return defaultType + "[]";
  } 
  /**
   * static method that enables support for processing <anyAttribute> wildcards
   */

  public static void enable()
  {
    // Repeat calls do nothing once enabled, and calls after disable throw. Enabler.enable decides
    // the outcome; a failure only logs a warning and leaves enabled false.
    if( enabled )
      return;
    
    if( !allowEnable )
      throw new IllegalStateException( "support for <anyAttribute> wildcards cannot be enabled once it is disabled" );
    
    enabled = Enabler.enable();
    if( !enabled && Log.isLogging( IGLUELoggingConstants.WARNING_EVENT ) )
      Log.log( IGLUELoggingConstants.WARNING_EVENT, "support for <anyAttribute> wildcards could not be enabled" );
  }

  public static boolean isEnabled()
  {
    return enabled;
  }
  
  private void checkEnabled()
  {
    if( !enabled )
      throw new IllegalStateException("support for <anyAttribute> wildcards is disabled");
  }
  
  /**
   * Also clears allowEnable, so support stays off for the life of the class.
   */
  public static void disable()
  {
    enabled = false;
    allowEnable = false;
    Log.log( ILoggingConstants.WARNING_EVENT, "support for <anyAttribute> wildcards is disabled" );
  }
  
  /**
   * Turns the checked exception into an error so the lookup can run in static field initializers.
   */
  static Class classForName(String javaName) 
  {
    try 
    {
      return Class.forName(javaName);
    } 
    catch (ClassNotFoundException cnf) 
    {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }
}
