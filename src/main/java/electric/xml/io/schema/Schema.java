/*
 * Holds the schema of one target namespace. It keeps the qualification defaults, the XML schema
 * namespace it is written in, the set of types registered with it, and the xsd:schema elements it
 * was parsed from. The parsing constructor caches the schema in the Namespaces before it parses.
 * parseSchema hands each named complexType or simpleType to the Namespaces to build, and adds each
 * named global element to the Namespaces as an item. getDefinition later searches those same
 * elements for a definition by name.
 */
package electric.xml.io.schema;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * An XML schema: a target namespace with its types and global elements, and the schema elements
 * it was read from.
 */
public final class Schema implements ISchemaConstants
{
  private Namespaces namespaces;
  private String targetNamespace;
  private String version;
  private boolean qualifyElements;
  private boolean qualifyAttributes;
  /**
   * An identity-based set: two Type objects that are equal but distinct are both kept, and
   * removeSchemaType removes only the same instance.
   */
  private Set types = Collections.newSetFromMap( new IdentityHashMap() );
  /**
   * Every xsd:schema element passed to parseSchema, in order; getDefinition searches them.
   */
  private Vector definitions = new Vector();

  /**
   * A schema of the namespace that belongs to no namespaces yet.
   */
  public Schema( String targetNamespace )
    {
    // No namespaces, and elements and attributes are unqualified; the XML schema version is the
    // default from SchemaProperties.
    this( null, targetNamespace, SchemaProperties.getDefaultSchema(), false, false );
    }

  /**
   * A new schema, cached in the namespaces unless they are null.
   */
  public Schema( Namespaces namespaces, String targetNamespace, String version, boolean qualifyElements, boolean qualifyAttributes )
    {
    this.namespaces = namespaces;
    this.targetNamespace = targetNamespace;
    this.version = version;
    this.qualifyElements = qualifyElements;
    this.qualifyAttributes = qualifyAttributes;
    if ( namespaces != null )
      namespaces.cacheSchema( this );
    }

  /**
   * Reads an xsd:schema element into the namespaces; the schema is cached there under its target
   * namespace.
   */
  public Schema( Namespaces namespaces, Element schema ) throws SchemaException
    {
    // The version is the namespace of the schema element itself. A form default counts as
    // qualified only when set to exactly "qualified"; any other value, or none, means unqualified.
    this( namespaces, getTargetNamespace( schema ), schema.getNamespace(),
      "qualified".equals( schema.getAttributeValue( "elementFormDefault" ) ),
      "qualified".equals( schema.getAttributeValue( "attributeFormDefault" ) ) );
    parseSchema( schema );
    }

  private static String getTargetNamespace( Element schema )
    {
    String targetNamespace = schema.getAttributeValue( "targetNamespace" );
    // A schema without targetNamespace gets the empty namespace rather than null, so callers can
    // compare it with "" without a null check.
    return targetNamespace == null ? "" : targetNamespace;
    }

  /**
   * Adds the named types and global elements of another xsd:schema element of the same target
   * namespace.
   */
  public void parseSchema( Element schema ) throws SchemaException
    {
    definitions.addElement( schema );
    Elements children = schema.getElements();
    while ( children.hasMoreElements() )
      {
      Element child = children.next();
      String name = child.getAttributeValue( "name" );
      // Children without a name attribute are skipped.
      if ( name == null )
        continue;

      // Named children other than complexType, simpleType and element are ignored.
      if ( child.getName().equals( "complexType" ) || child.getName().equals( "simpleType" ) )
        namespaces.getTypeWithSchema( targetNamespace, name, child );
      else if ( child.getName().equals( "element" ) )
        namespaces.addItem( new SchemaElement( this, child ) );
      }
    }

  /**
   * Returns the complexType or simpleType element that defines the named type, or null.
   */
  public Element getDefinition( String name )
    {
    // Searches the schema elements in the order they were parsed; the first match wins, so a name
    // defined twice resolves to the earlier definition. Example: a global element "Order" and a
    // complexType "Order" both match by name, but the element fails the tag check and the
    // complexType is returned.
    for ( int i = 0; i < definitions.size(); i++ )
      {
      Elements children = ((Element)definitions.elementAt( i )).getElements();
      while ( children.hasMoreElements() )
        {
        Element child = children.next();
        if ( name.equals( child.getAttributeValue( "name" ) ) && (child.getName().equals( "complexType" ) || child.getName().equals( "simpleType" )) )
          return child;
        }
      }

    return null;
    }

  public Namespaces getNamespaces()
    {
    return namespaces;
    }

  public void setNamespaces( Namespaces namespaces )
    {
    this.namespaces = namespaces;
    }

  public String getTargetNamespace()
    {
    return targetNamespace;
    }

  /**
   * The XML schema namespace the schema is written in.
   */
  public String getVersion()
    {
    return version;
    }

  public boolean getQualifyElements()
    {
    return qualifyElements;
    }

  public boolean getQualifyAttributes()
    {
    return qualifyAttributes;
    }

  public void addSchemaType( Type type )
    {
    types.add( type );
    }

  public void removeSchemaType( Type type )
    {
    types.remove( type );
    }
}
