/*
 * Models a complexType with simple content: the element's text is a value of the simple base type,
 * stored through an UnboundAccessor named "value". Attributes in the derivation go to the owner.
 * The base type is resolved lazily from its QName and cast to SimpleType. The class also serves as
 * its own accessor's IAccessible: the Java class is the owner's, and the Java type name is the
 * base type's.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;
import electric.xml.io.simple.SimpleType;

import java.io.IOException;
import java.util.Vector;

/**
 * Simple content: the text of the element is a value of a simple base type, held by the field
 * "value" of the owner's class (or the member its map: annotation names).
 */
public class SimpleContent implements IModel, IAccessible
{
  private ComplexType owner;
  private String baseQName;
  private Type baseType;
  private Accessor accessor;

  /**
   * Reads a simpleContent element; the attributes of its extension or restriction go to the
   * owner.
   */
  public SimpleContent( ComplexType owner, Element content ) throws SchemaException
    {
    this.owner = owner;
    Element derivation = content.getElement( "extension" );
    if ( derivation == null )
      derivation = content.getElement( "restriction" );

    baseQName = derivation.getQName( derivation.getAttributeValue( "base" ) );
    accessor = new UnboundAccessor( this, "value", derivation );
    // Every child of the derivation goes to the owner, which keeps attribute and anyAttribute
    // declarations and ignores the rest.
    for ( Elements children = derivation.getElements(); children.hasMoreElements(); )
      owner.addAttribute( children.next() );
    }

  private synchronized SimpleType getBaseType() throws SchemaException
    {
    if ( baseType == null )
      baseType = owner.getNamespaces().getTypeWithQName( baseQName );

    // A base that is not a SimpleType makes this cast throw ClassCastException.
    return (SimpleType)baseType;
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    try
      {
      Object value = accessor.get( object );
      // A null value writes no text, which leaves the element empty.
      if ( value != null )
        writer.writeText( getBaseType().toString( value ) );
      }
    catch ( IOException ex )
      {
      // IOExceptions pass through unchanged; any other failure is wrapped in a SchemaException
      // that names the owner type.
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new SchemaException( "could not get the value of " + owner.getName() + ": " + ex );
      }
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    try
      {
      // The text is parsed by the base type, wrapped in a Value, and stored through the accessor
      // into the target object.
      accessor.set( value, new Value( getBaseType().valueOf( reader.readString() ) ) );
      }
    catch ( IOException ex )
      {
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new SchemaException( "could not set the value of " + owner.getName() + ": " + ex );
      }
    }

  public Element writeSchema( Element complexType, boolean annotate ) throws SchemaException
    {
    String prefix = complexType.getPrefix();
    // Always written as an extension, even when it was read from a restriction.
    Element extension = complexType.addElement( prefix, "simpleContent" ).addElement( prefix, "extension" );
    SchemaLocations.appendImport( extension, getBaseType() );
    extension.setAttribute( "base", getBaseType().getName( extension ) );
    if ( annotate )
      accessor.annotateSchema( extension );

    return extension;
    }

  public void writeJava( JavaSource source ) throws SchemaException
    {
    accessor.writeJava( source );
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    dependencies.addElement( getBaseType() );
    }

  public SchemaEntry getSchemaEntry( String name )
    {
    // Simple content has no element entries; ComplexType searches its own attributes before it
    // asks the model.
    return null;
    }

  public Class getAccessibleJavaClass() throws SchemaException
    {
    // The owner's class is where the accessor looks for the value member.
    return owner.getJavaClass();
    }

  public String getAccessibleJavaName() throws SchemaException
    {
    // The value member's Java type is the base simple type's Java name, which is used when writing
    // Java.
    return getBaseType().getJavaName();
    }
}
