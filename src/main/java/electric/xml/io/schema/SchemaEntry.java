/*
 * Base of element and attribute declarations, holding the name, the owner, the accessor and a type
 * that is resolved lazily. A declaration read from a schema either records a QName string or, for
 * an anonymous definition, builds its type at once. An entry made from Java holds a class instead.
 * getType turns whichever of these is present into a Type through the Namespaces, and only once.
 * getValue and readValue move values between the owner's objects and XML through the accessor,
 * wrapping any failure that is not an IOException in a SchemaException.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.util.named.IQNamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;
import electric.xml.io.accessors.UnboundAccessor;

import java.io.IOException;

/**
 * An element or attribute declaration: its name, its type (resolved on first use from a Java
 * class or a QName), the type that owns it and the accessor of its value in the owner's objects.
 */
public abstract class SchemaEntry implements IQNamed, IAccessible
{
  /**
   * Static settings shared by all entries; they affect only entries created after they change.
   */
  static String anonymousSuffix = "";
  static int defaultMinOccurs = 1;

  protected Schema schema;
  protected Type owner;
  protected String name;
  protected boolean qualified;
  protected Accessor accessor;
  private Type type;
  /**
   * Names a type by its QName. With a leading "#" it names a global element whose type is
   * borrowed.
   */
  private String typeQName;
  private Class javaClass;

  /**
   * Names the type of anonymous types: the element or attribute name followed by this suffix.
   */
  public static void setAnonymousSuffix( String anonymousSuffix )
    {
    SchemaEntry.anonymousSuffix = anonymousSuffix;
    }

  /**
   * The minOccurs of elements made for Java fields and properties.
   */
  public static void setDefaultMinOccurs( int defaultMinOccurs )
    {
    SchemaEntry.defaultMinOccurs = defaultMinOccurs;
    }

  protected SchemaEntry( Schema schema, Type owner, String name, Type type, Class javaClass )
    {
    this.schema = schema;
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.javaClass = javaClass;
    }

  /**
   * Reads the declaration: name or ref, a type attribute or an anonymous type, and the map:
   * annotations of its accessor.
   */
  protected SchemaEntry( Schema schema, Type owner, Element element ) throws SchemaException
    {
    this.schema = schema;
    this.owner = owner;
    name = element.getAttributeValue( "name" );
    String ref = element.getAttributeValue( "ref" );
    // A ref is used only when there is no name. Example: if getQName returns "ns:item", the name
    // becomes "item" (the text after the last colon) and typeQName becomes "#ns:item".
    if ( name == null && ref != null )
      {
      typeQName = element.getQName( ref );
      name = typeQName.substring( typeQName.lastIndexOf( ':' ) + 1 );
      typeQName = "#" + typeQName;
      }
    else if ( element.getAttributeValue( "type" ) != null )
      typeQName = element.getQName( element.getAttributeValue( "type" ) );
    else
      {
      // A complexType child is preferred over a simpleType child.
      Element definition = element.getElement( "complexType" );
      if ( definition == null )
        definition = element.getElement( "simpleType" );

      // With neither a type attribute nor a definition, the type is anyType of the default schema
      // version.
      if ( definition == null )
        typeQName = SchemaProperties.getDefaultSchema() + ":anyType";
      else
        {
        // The anonymous type is registered in the target namespace under the entry name plus
        // anonymousSuffix. Example: element "order" with the suffix "Type" gives "orderType".
        type = getNamespaces().getTypeWithSchema( schema.getTargetNamespace(), name + anonymousSuffix, definition );
        type.setAnonymous( true );
        }
      }

    // Every declaration read from a schema starts with an UnboundAccessor built from the same
    // element.
    accessor = new UnboundAccessor( this, name, element );
    }

  public Schema getSchema()
    {
    return schema;
    }

  protected Namespaces getNamespaces()
    {
    // Entries with an owner use the owner's Namespaces; global entries use the schema's.
    return owner != null ? owner.getNamespaces() : schema.getNamespaces();
    }

  public String getName()
    {
    return name;
    }

  public String getNamespace()
    {
    return schema.getTargetNamespace();
    }

  public String getQName()
    {
    // Example: namespace "urn:a" and name "x" give "urn:a:x", while an empty namespace gives just
    // "x".
    return getNamespace().equals( "" ) ? name : getNamespace() + ":" + name;
    }

  /**
   * Sets the type that owns this entry.
   */
  public void setOwner( Type owner )
    {
    this.owner = owner;
    }

  /**
   * Synchronized so that concurrent first calls resolve the type and store it once.
   */
  public synchronized Type getType() throws SchemaException
    {
    // The Java class is tried first. Next, a "#" reference looks up a global item of this same
    // entry class and takes that item's type. Last, the QName is resolved as a type.
    if ( type == null )
      if ( javaClass != null )
        type = getNamespaces().getTypeWithJavaClass( javaClass );
      else if ( typeQName.startsWith( "#" ) )
        type = ((SchemaEntry)getNamespaces().getItem( typeQName.substring( 1 ), getClass() )).getType();
      else
        type = getNamespaces().getTypeWithQName( typeQName );

    return type;
    }

  public Class getJavaClass() throws SchemaException
    {
    return getType().getJavaClass();
    }

  public Accessor getAccessor()
    {
    return accessor;
    }

  public void setAccessor( Accessor accessor )
    {
    this.accessor = accessor;
    }

  /**
   * The class of the owner, whose objects hold the value.
   */
  public Class getAccessibleJavaClass() throws SchemaException
    {
    return owner.getJavaClass();
    }

  public String getAccessibleJavaName() throws SchemaException
    {
    return getType().getJavaName();
    }

  /**
   * Returns the value of the owner's object.
   */
  public Object getValue( Object object ) throws IOException
    {
    try
      {
      // IOExceptions, including SchemaException, pass through unchanged; any other failure becomes
      // a SchemaException that names the entry.
      return accessor.get( object );
      }
    catch ( IOException ex )
      {
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new SchemaException( "could not get " + name + ": " + ex );
      }
    }

  /**
   * Reads the value and sets it into the owner's object, leaving it as it is when absent.
   */
  public void readValue( IReader reader, Value target ) throws IOException
    {
    // The accessor is given a separate Value, which readObject leaves untouched when nothing is
    // read.
    Value value = new Value();
    readObject( reader, value );
    try
      {
      accessor.set( target, value );
      }
    catch ( IOException ex )
      {
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new SchemaException( "could not set " + name + ": " + ex );
      }
    }

  public abstract void writeObject( IWriter writer, Object value ) throws IOException;

  public abstract void readObject( IReader reader, Value value ) throws IOException;

  /**
   * Adds the declaration to a complexType or sequence element, with map: annotations if asked.
   */
  public abstract void writeSchema( Element parent, boolean annotate ) throws SchemaException;

  /**
   * Writes the type name, importing its namespace into the schema, or the anonymous type inline.
   */
  protected void writeType( Element element, boolean annotate ) throws SchemaException
    {
    Type type = getType();
    // Anonymous types, and types that ask to be used anonymously, are written inline into the
    // declaration instead of by name.
    if ( type.useAnonymous() || type.isAnonymous() )
      {
      type.writeSchema( element, annotate );
      return;
      }

    // The type's namespace is imported into the enclosing schema before the type attribute refers
    // to it.
    SchemaLocations.appendImport( element, type );
    element.setAttribute( "type", type.getName( element ) );
    }
}
