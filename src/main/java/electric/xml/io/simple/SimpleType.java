/*
 * Converts values to and from text for types whose content is text only. A built-in type has no
 * base name and works on its own Java class. A type read from a schema definition keeps the
 * qualified name of its base, resolves it on first use, and passes toString, valueOf, Java name
 * and dependencies down the chain of bases until a built-in type handles them. Only such defined
 * types write a simpleType definition to a schema; built-in types write nothing.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.util.reflect.Wrappers;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/**
 * A type whose value is text. Built-in types convert text to and from their Java class (primitives
 * as their wrappers); a type defined in a schema restricts a base type, whose Java class it
 * shares, possibly to enumerated values.
 */
public class SimpleType extends Type
{
  /**
   * Resolved on first use by getBaseType, not in the constructor.
   */
  private Type baseType;
  /**
   * Null exactly for built-in types; isStandard and writeSchema depend on that.
   */
  private String baseQName;
  /**
   * Stays empty unless the definition has a restriction with enumeration children.
   */
  private String[] enumeration = new String[ 0 ];

  public SimpleType()
    {
    }

  /**
   * Reads a simpleType definition; a list or union is taken as a string.
   */
  public SimpleType( Namespaces namespaces, String namespace, String name, Element definition )
    {
    super( namespaces.findSchema( namespace ), name, null );
    setInhibit( true );
    Element restriction = definition.getElement( "restriction" );
    // When there is no restriction, or the restriction has no base attribute, the base is string
    // qualified by the schema's version; otherwise getQName resolves the prefix of base, as in
    // base="xsd:int".
    baseQName = restriction == null || restriction.getAttributeValue( "base" ) == null ? getSchema().getVersion() + ":string" : restriction.getQName( restriction.getAttributeValue( "base" ) );
    if ( restriction != null )
      {
      Vector values = new Vector();
      for ( Elements elements = restriction.getElements( "enumeration" ); elements.hasMoreElements(); )
        values.addElement( elements.next().getAttributeValue( "value" ) );

      // Values keep document order; for example, enumeration values "a" and "b" give {"a", "b"}.
      // toArray is handed the empty array, so it allocates one of the right size.
      enumeration = (String[])values.toArray( enumeration );
      }
    }

  public boolean isStandard()
    {
    return baseQName == null;
    }

  public boolean isMultiReference()
    {
    return false;
    }

  /**
   * The base type of a type defined in a schema, otherwise null.
   */
  public synchronized Type getBaseType() throws SchemaException
    {
    // The lookup runs once it succeeds; while it returns null it is tried again on the next call.
    // The method is synchronized so that concurrent first calls do not both run the lookup.
    if ( baseType == null && baseQName != null )
      baseType = getNamespaces().getTypeWithQName( baseQName );

    return baseType;
    }

  public String getJavaName() throws SchemaException
    {
    // Follows the chain of bases to the built-in type at its end, so a restriction of int reports
    // the Java name of int.
    return getBaseType() != null ? getBaseType().getJavaName() : javaName;
    }

  protected Class findJavaClass() throws SchemaException
    {
    Class primitive = Wrappers.getPrimitiveClass( getJavaName() );
    // A Java name that names a primitive gives that primitive class; any other name goes to the
    // lookup in Type.
    return primitive != null ? primitive : super.findJavaClass();
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    if ( getBaseType() != null )
      dependencies.addElement( getBaseType() );
    }

  /**
   * Returns the text of a value.
   */
  public String toString( Object value ) throws SchemaException
    {
    // Passed down the chain of bases; at a built-in type, where the base is null, the text is
    // value.toString().
    return getBaseType() instanceof SimpleType ? ((SimpleType)getBaseType()).toString( value ) : value.toString();
    }

  /**
   * Returns the value of a text.
   */
  public Object valueOf( String text ) throws SchemaException
    {
    // At a built-in type Reflect.valueOf builds the value of the Java class, and its
    // IllegalArgumentException is reported as a SchemaException with the same message.
    if ( getBaseType() instanceof SimpleType )
      return ((SimpleType)getBaseType()).valueOf( text );

    try
      {
      return Reflect.valueOf( text, getJavaClass() );
      }
    catch ( IllegalArgumentException ex )
      {
      throw new SchemaException( ex.getMessage() );
      }
    }

  public void writeObject( IWriter writer, Object value ) throws IOException
    {
    writer.writeText( toString( value ) );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    value.setObject( valueOf( reader.readString() ) );
    }

  /**
   * Writes the restriction of a type defined in a schema; built-in types have no definition.
   */
  public void writeSchema( Element schema ) throws SchemaException
    {
    // Built-in types have no baseQName, so nothing is written for them.
    if ( baseQName == null )
      return;

    String xsd = getXSDPrefix( schema );
    Element simpleType = schema.addElement( xsd, "simpleType" );
    if ( !isAnonymous() )
      simpleType.setAttribute( "name", getName() );

    Element restriction = simpleType.addElement( xsd, "restriction" );
    // The base is named by asking the base type for its name relative to the restriction element.
    restriction.setAttribute( "base", getBaseType().getName( restriction ) );
    for ( int i = 0; i < enumeration.length; i++ )
      restriction.addElement( xsd, "enumeration" ).setAttribute( "value", enumeration[ i ] );
    }
}
