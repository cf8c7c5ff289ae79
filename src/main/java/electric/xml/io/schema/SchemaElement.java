/*
 * Declares one element of a type or of a schema and moves its value between a Java object and XML.
 * The occurrence bounds decide the shape. With maxOccurs 1, a single child is read and written.
 * With a larger maxOccurs, every child with the name is read into an array of the type's Java
 * class, and one child is written per array member. When the element is qualified and has a
 * namespace, writing takes a prefix from the writer's element; it can also ask the writer not to
 * omit the type. writeSchema emits the declaration, and appendSchema puts it into the xsd:schema
 * element of its namespace.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.xpath.TMEXPath;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An element declaration. An element with maxOccurs above one holds an array whose members are
 * written as repeated elements; a bare element is read from the reader's own element rather than
 * from a child.
 */
public class SchemaElement extends SchemaEntry
{
  /**
   * The parsing constructor overwrites it. The other constructors keep the static default that is
   * current when they run, so setDefaultMinOccurs affects only elements built afterwards.
   */
  private int minOccurs = defaultMinOccurs;
  private int maxOccurs = 1;
  private boolean nillable;
  private boolean bare;
  private boolean disableTypeOmission;

  /**
   * A global element, or one of a model group, read from its declaration.
   */
  public SchemaElement( Schema schema, Element element ) throws SchemaException
    {
    this( schema, null, element );
    }

  /**
   * An element of the type, read from its declaration.
   */
  public SchemaElement( Type owner, Element element ) throws SchemaException
    {
    this( owner.getSchema(), owner, element );
    }

  private SchemaElement( Schema schema, Type owner, Element element ) throws SchemaException
    {
    super( schema, owner, element );
    String min = element.getAttributeValue( "minOccurs" );
    String max = element.getAttributeValue( "maxOccurs" );
    minOccurs = min == null ? 1 : Integer.parseInt( min );
    // Example: maxOccurs "unbounded" or "*" gives Integer.MAX_VALUE and "5" gives 5. A missing
    // attribute gives 1 for either bound, and a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    maxOccurs = max == null ? 1 : max.equals( "unbounded" ) || max.equals( "*" ) ? Integer.MAX_VALUE : Integer.parseInt( max );
    nillable = "true".equals( element.getAttributeValue( "nillable" ) );
    }

  public SchemaElement( Schema schema, String name, Type type )
    {
    super( schema, null, name, type, null );
    }

  /**
   * An element of the type's schema whose name is qualified by its namespace if asked.
   */
  public SchemaElement( String name, Type type, boolean qualified )
    {
    super( type.getSchema(), null, name, type, null );
    this.qualified = qualified;
    }

  /**
   * The element of a Java field or property, whose type is looked up on first use.
   */
  public SchemaElement( Type owner, String name, Class javaClass )
    {
    super( owner.getSchema(), owner, name, null, javaClass );
    // Elements for fields and properties follow the schema's elementFormDefault.
    qualified = owner.getSchema().getQualifyElements();
    }

  public String getNamespace()
    {
    // An element with an owner takes the owner's namespace rather than the schema's target
    // namespace.
    return owner != null ? owner.getNamespace() : super.getNamespace();
    }

  public int getMinOccurs()
    {
    return minOccurs;
    }

  public void setMinOccurs( int minOccurs )
    {
    this.minOccurs = minOccurs;
    }

  public int getMaxOccurs()
    {
    return maxOccurs;
    }

  public void setMaxOccurs( int maxOccurs )
    {
    this.maxOccurs = maxOccurs;
    }

  public void setBare( boolean bare )
    {
    this.bare = bare;
    }

  public void setDisableTypeOmission( boolean disableTypeOmission )
    {
    this.disableTypeOmission = disableTypeOmission;
    }

  /**
   * An element that repeats holds an array of its type.
   */
  public String getAccessibleJavaName() throws SchemaException
    {
    // Example: with maxOccurs 3 and a type whose Java name is "int", the result is "int[]".
    return maxOccurs > 1 ? getType().getJavaName() + "[]" : getType().getJavaName();
    }

  /**
   * Writes the value as a child element, or each member of it where the element repeats.
   */
  public void writeObject( IWriter writer, Object value ) throws IOException
    {
    Type type = getType();
    // The prefix comes from the writer's current element, with "n" as the suggested prefix; an
    // unqualified element, or one with an empty namespace, gets no prefix.
    String prefix = qualified && !getNamespace().equals( "" ) ? writer.getElement().getPrefix( getNamespace(), "n" ) : null;
    // A null value is written once even for a repeating element, because Array.getLength cannot
    // take null.
    if ( maxOccurs == 1 || value == null )
      write( writer, prefix, value, type );
    else
      for ( int i = 0; i < Array.getLength( value ); i++ )
        write( writer, prefix, Array.get( value, i ), type );
    }

  private void write( IWriter writer, String prefix, Object value, Type type ) throws IOException
    {
    // The four writer calls cover each combination of disabled type omission and prefix.
    if ( disableTypeOmission )
      if ( prefix == null )
        writer.writeObjectDisablingTypeOmission( name, value, type );
      else
        writer.writeObjectDisablingTypeOmission( prefix, name, value, type );
    else if ( prefix == null )
      writer.writeObject( name, value, type );
    else
      writer.writeObject( prefix, name, value, type );
    }

  /**
   * Reads the child element (all of them where the element repeats) into the value; an absent
   * element leaves the value as it is.
   */
  public void readObject( IReader reader, Value value ) throws IOException
    {
    Type type = getType();
    if ( maxOccurs > 1 )
      {
      // Example: three children named "item" give an array of length three. No such children give
      // an empty array, which is still set, unlike in the single case.
      IReader[] readers = reader.getReaders( name );
      // A primitive Java class such as int produces an int[], and Array.set unwraps each value
      // read into it.
      Object array = Array.newInstance( type.getJavaClass(), readers.length );
      for ( int i = 0; i < readers.length; i++ )
        Array.set( array, i, readers[ i ].readObject( type ) );

      value.setObject( array );
      return;
      }

    // A bare element is read from the reader's own element. Otherwise, when getReader gives null
    // for a missing child, the value is left unchanged.
    IReader child = bare ? reader : reader.getReader( name );
    if ( child != null )
      value.setObject( child.readObject( type ) );
    }

  public void writeSchema( Element parent, boolean annotate ) throws SchemaException
    {
    Element element = parent.addElement( parent.getPrefix(), "element" );
    element.setAttribute( "name", name );
    writeType( element, annotate );
    // A bound of 1 is not written, which matches the value the parsing constructor assumes when
    // the attribute is absent.
    if ( minOccurs != 1 )
      element.setAttribute( "minOccurs", "" + minOccurs );
    if ( maxOccurs != 1 )
      element.setAttribute( "maxOccurs", maxOccurs == Integer.MAX_VALUE ? "unbounded" : "" + maxOccurs );
    if ( nillable )
      element.setAttribute( "nillable", "true" );
    if ( annotate && accessor != null )
      accessor.annotateSchema( element );
    }

  /**
   * Adds the global element to the xsd:schema element of its namespace under the results,
   * creating that schema element if there is none.
   */
  public void appendSchema( Element results, boolean annotate ) throws SchemaException
    {
    // An element with a namespace looks anywhere in the results document for a schema element with
    // that targetNamespace. The empty namespace always gets a new schema element.
    Element schemaElement = getNamespace().equals( "" ) ? null : results.getRoot().getElement( new TMEXPath( "//schema[@targetNamespace='" + getNamespace() + "']" ) );
    if ( schemaElement == null )
      {
      // A new schema element declares "xsd" as the schema's version namespace, gets a
      // targetNamespace only when the namespace is not empty, and is then named xsd:schema.
      schemaElement = results.addElement();
      schemaElement.setNamespace( "xsd", schema.getVersion() );
      if ( !getNamespace().equals( "" ) )
        schemaElement.setAttribute( "targetNamespace", getNamespace() );
      schemaElement.setName( "xsd", "schema" );
      }

    writeSchema( schemaElement, annotate );
    }
}
