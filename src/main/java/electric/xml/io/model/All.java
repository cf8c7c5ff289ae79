/*
 * Models an xsd:all group as an ordered array of SchemaElements; Sequence and Group extend it and
 * change only the schema tag and, for Group, how it writes. Elements come either from a schema
 * group element's children or from the fields and bean properties of a Java class through
 * addMembers. Writing passes each element's value to the writer in array order. Reading asks each
 * element to find its child by name and set it into the target, so the order of the XML does not
 * matter. Two static switches, set before addMembers, decide which fields and properties are
 * mapped.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.PropertyAccessor;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * An xsd:all group of elements; elements are read by name in any order.
 */
public class All implements IModel
{
  /**
   * Static and shared by every All; a change affects only addMembers calls made afterwards.
   */
  private static boolean directFieldAccess;
  private static boolean propertySuppression;

  protected Type owner;
  /**
   * Starts as an empty array, so the loops below work before any element is added. Each addElement
   * reassigns it to ArrayUtil's result.
   */
  private SchemaElement[] elements = new SchemaElement[ 0 ];

  /**
   * Whether fields that are not public are mapped, through reflection.
   */
  public static void setDirectFieldAccess( boolean directFieldAccess )
    {
    All.directFieldAccess = directFieldAccess;
    }

  /**
   * Whether bean properties are left unmapped.
   */
  public static void setPropertySuppression( boolean propertySuppression )
    {
    All.propertySuppression = propertySuppression;
    }

  public All( Type owner )
    {
    this.owner = owner;
    }

  /**
   * Reads the element declarations of a group element.
   */
  public All( Type owner, Element group ) throws SchemaException
    {
    this( owner );
    for ( Elements children = group.getElements( "element" ); children.hasMoreElements(); )
      addElement( new SchemaElement( owner, children.next() ) );
    }

  /**
   * Adds the fields (not static, transient or final; public unless direct field access is on)
   * and then the bean properties that the class declares. Classes of the java packages add none.
   */
  public void addMembers( Class javaClass )
    {
    // Classes whose name starts with "java." get no elements, so library types are never broken
    // down into their fields.
    if ( javaClass.getName().startsWith( "java." ) )
      return;

    Field[] fields = javaClass.getDeclaredFields();
    for ( int i = 0; i < fields.length; i++ )
      {
      int modifiers = fields[ i ].getModifiers();
      // Example: a private int field is mapped only when directFieldAccess is on, and a public
      // final field is never mapped.
      if ( !Modifier.isStatic( modifiers ) && !Modifier.isTransient( modifiers ) && !Modifier.isFinal( modifiers ) && (directFieldAccess || Modifier.isPublic( modifiers )) )
        {
        SchemaElement element = new SchemaElement( owner, fields[ i ].getName(), fields[ i ].getType() );
        element.setAccessor( new FieldAccessor( element, fields[ i ].getName() ) );
        addElement( element );
        }
      }

    // Suppression yields an empty array, so the loop below adds nothing.
    BeanField[] properties = propertySuppression ? new BeanField[ 0 ] : BeanField.getBeanFields( javaClass );
    // A property whose name a field has already taken is skipped, so the field accessor wins.
    for ( int i = 0; i < properties.length; i++ )
      if ( getElement( properties[ i ].name ) == null )
        {
        SchemaElement element = new SchemaElement( owner, properties[ i ].name, properties[ i ].getType() );
        element.setAccessor( new PropertyAccessor( element, properties[ i ].name ) );
        addElement( element );
        }
    }

  public void addElement( SchemaElement element )
    {
    // The owner of this group replaces whatever owner the element had.
    element.setOwner( owner );
    elements = (SchemaElement[])ArrayUtil.addElement( elements, element );
    }

  public SchemaElement[] getElements()
    {
    return elements;
    }

  private SchemaElement getElement( String name )
    {
    for ( int i = 0; i < elements.length; i++ )
      if ( elements[ i ].getName().equals( name ) )
        return elements[ i ];

    return null;
    }

  public SchemaEntry getSchemaEntry( String name )
    {
    return getElement( name );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    for ( int i = 0; i < elements.length; i++ )
      writer.writeObject( elements[ i ], elements[ i ].getValue( object ) );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    for ( int i = 0; i < elements.length; i++ )
      elements[ i ].readValue( reader, value );
    }

  /**
   * The name of the group element in schemas.
   */
  protected String getTag()
    {
    return "all";
    }

  public Element writeSchema( Element complexType, boolean annotate ) throws SchemaException
    {
    // The group is created with the complexType's prefix, so it sits in the same namespace.
    Element group = complexType.addElement( complexType.getPrefix(), getTag() );
    for ( int i = 0; i < elements.length; i++ )
      elements[ i ].writeSchema( group, annotate );

    // Returns the complexType rather than the group, so callers add attributes to the complexType.
    return complexType;
    }

  public void writeJava( JavaSource source ) throws SchemaException
    {
    for ( int i = 0; i < elements.length; i++ )
      elements[ i ].getAccessor().writeJava( source );
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    // Each element's type is added without any check for duplicates, and getType can throw when a
    // type cannot be resolved.
    for ( int i = 0; i < elements.length; i++ )
      dependencies.addElement( elements[ i ].getType() );
    }
}
