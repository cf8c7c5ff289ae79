/*
 * Maps a complex schema type to a Java class. It is built either from a class, whose members go
 * into a Sequence and whose superclass becomes a ComplexContent base, or from a complexType
 * element, whose particle becomes the model while attributes are collected. readObject has the
 * factory make an instance when the Value holds none, then readContent handles attributes,
 * anyAttribute and the model in that order; writing uses the same order. The same parts drive
 * schema output, Java source, dependencies and the lookup of entries by name.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.any.AnyAttributeHandler;
import electric.xml.io.complex.factories.CustomFactory;
import electric.xml.io.complex.factories.DefaultFactory;
import electric.xml.io.model.All;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Vector;

/**
 * A type with attributes and a content model, mapped to a Java class whose fields or bean
 * properties hold the values. Its objects are made by a factory: the class's no-argument
 * constructor, or the map:factory of a map file.
 */
public class ComplexType extends Type
{
  /**
   * Null when there is no particle or content; every method then skips it.
   */
  private IModel model;
  /**
   * Grows by copying on each addAttribute and keeps declaration order.
   */
  private SchemaAttribute[] attributes = new SchemaAttribute[ 0 ];
  /**
   * Set only when an anyAttribute appears and the handler is enabled.
   */
  private AnyAttributeHandler anyAttribute;
  /**
   * Replaced by a CustomFactory when the definition has a map:factory attribute.
   */
  private IFactory factory = new DefaultFactory( this );

  public ComplexType( Schema schema )
    {
    super( schema, null, null );
    }

  /**
   * The type of a Java class, named after the class in the namespace of its package. A superclass
   * outside the java packages becomes the base type.
   */
  public ComplexType( Namespaces namespaces, Class javaClass )
    {
    // The schema is the one for the namespace mapped from the class, and the type takes the
    // class's local name.
    super( namespaces.findSchema( Mappings.getNamespace( javaClass ) ), Strings.getLocalJavaName( javaClass.getName() ), javaClass );
    All all = new Sequence( this );
    all.addMembers( javaClass );
    Class superclass = javaClass.getSuperclass();
    // A class with no superclass, or one under java., gets a plain Sequence; any other superclass
    // becomes the base of a ComplexContent that wraps this class's own members.
    if ( superclass == null || superclass.getName().startsWith( "java." ) )
      model = all;
    else
      {
      ComplexContent content = new ComplexContent( this );
      content.setBaseType( superclass );
      content.setModel( all );
      model = content;
      }
    }

  /**
   * Reads a complexType definition. The Java class is the map:java annotation, or the name of the
   * type in the package of its namespace.
   */
  public ComplexType( Namespaces namespaces, String namespace, String name, Element definition ) throws SchemaException
    {
    super( namespaces.findSchema( namespace ), name, null );
    // The map:java attribute, in the map namespace that SchemaProperties gives, takes precedence
    // over the name derived from the namespace.
    javaName = definition.getAttributeValue( SchemaProperties.getTmeMap(), "java" );
    if ( javaName == null )
      javaName = Mappings.getJavaName( namespace, name );

    // If there are several particle children the last one wins; all other children go to
    // addAttribute.
    for ( Elements children = definition.getElements(); children.hasMoreElements(); )
      {
      Element child = children.next();
      String tag = child.getName();
      if ( tag.equals( "sequence" ) )
        model = new Sequence( this, child );
      else if ( tag.equals( "all" ) )
        model = new All( this, child );
      else if ( tag.equals( "choice" ) )
        model = new Group( this, child );
      else if ( tag.equals( "complexContent" ) )
        model = new ComplexContent( this, child );
      else if ( tag.equals( "simpleContent" ) )
        model = new SimpleContent( this, child );
      else
        addAttribute( child );
      }

    // The custom factory takes its settings from the same definition.
    if ( definition.getAttributeValue( SchemaProperties.getTmeMap(), "factory" ) != null )
      factory = new CustomFactory( this, definition );
    }

  /**
   * Adds an attribute or anyAttribute declaration; anything else is ignored.
   */
  void addAttribute( Element element ) throws SchemaException
    {
    if ( element.getName().equals( "attribute" ) )
      attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, new SchemaAttribute( this, element ) );
    else if ( element.getName().equals( "anyAttribute" ) && AnyAttributeHandler.isEnabled() )
      anyAttribute = new AnyAttributeHandler( element, this );
    }

  public IModel getModel()
    {
    return model;
    }

  public void setModel( IModel model )
    {
    this.model = model;
    }

  public void replaceModel( IModel model )
    {
    // Here it does exactly what setModel does.
    setModel( model );
    }

  /**
   * Returns the element or attribute with the name.
   */
  public SchemaEntry getSchemaEntry( String name ) throws SchemaException
    {
    // Attributes are searched first, so an attribute wins over an element of the same name; a name
    // found nowhere throws instead of returning null.
    for ( int i = 0; i < attributes.length; i++ )
      if ( attributes[ i ].getName().equals( name ) )
        return attributes[ i ];

    SchemaEntry entry = model == null ? null : model.getSchemaEntry( name );
    if ( entry == null )
      throw new SchemaException( "no element or attribute " + name + " in type " + getQName() );

    return entry;
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    if ( model != null )
      model.addDependencies( dependencies );

    for ( int i = 0; i < attributes.length; i++ )
      dependencies.addElement( attributes[ i ].getType() );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    writeContent( writer, object );
    }

  /**
   * Writes the attributes and the content model of the object.
   */
  public void writeContent( IWriter writer, Object object ) throws IOException
    {
    for ( int i = 0; i < attributes.length; i++ )
      writer.writeObject( attributes[ i ], attributes[ i ].getValue( object ) );

    if ( anyAttribute != null )
      anyAttribute.writeObject( writer, object );

    if ( model != null )
      model.writeObject( writer, object );
    }

  /**
   * Makes the object unless the value holds one already, then reads its content.
   */
  public void readObject( IReader reader, Value value ) throws IOException
    {
    // A Value that already holds an object is filled in place, so no second instance is made.
    if ( value.getObject() == null )
      value.setObject( factory.newInstance( reader ) );

    readContent( reader, value );
    }

  public void readContent( IReader reader, Value value ) throws IOException
    {
    for ( int i = 0; i < attributes.length; i++ )
      attributes[ i ].readValue( reader, value );

    if ( anyAttribute != null )
      anyAttribute.readObject( reader, value );

    if ( model != null )
      model.readObject( reader, value );
    }

  /**
   * Writes the complexType, with map:java and the accessors' map: annotations if asked.
   */
  public void writeSchema( Element schema, boolean annotate ) throws SchemaException
    {
    Element complexType = schema.addElement( getXSDPrefix( schema ), "complexType" );
    if ( !isAnonymous() )
      complexType.setAttribute( "name", getName() );
    if ( annotate )
      complexType.setAttribute( "map", "java", getJavaName() );

    // Attributes go under the element that the model's writeSchema returns, which for
    // ComplexContent and SimpleContent is the extension element, or directly under complexType
    // when there is no model.
    Element parent = model == null ? complexType : model.writeSchema( complexType, annotate );
    for ( int i = 0; i < attributes.length; i++ )
      attributes[ i ].writeSchema( parent, annotate );

    if ( anyAttribute != null )
      anyAttribute.writeSchema( parent, annotate );
    }

  public void writeJava( JavaSource source ) throws SchemaException
    {
    // The package and local class name both come from the Java name.
    source.setPackageName( Strings.getJavaPackage( getJavaName() ) );
    source.setClass( "public class " + Strings.getLocalJavaName( getJavaName() ) );
    if ( model != null )
      model.writeJava( source );

    for ( int i = 0; i < attributes.length; i++ )
      attributes[ i ].getAccessor().writeJava( source );

    if ( anyAttribute != null )
      anyAttribute.writeJava( source );
    }
}
