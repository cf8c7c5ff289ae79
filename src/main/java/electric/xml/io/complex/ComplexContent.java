/*
 * Models derivation from a base complex type. The base type is resolved lazily and cached, either
 * from a Java superclass given to setBaseType or from the base QName read from the schema. Reading
 * and writing first delegate to the base ComplexType's content (its attributes and model) and then
 * to this model, so the base members come first. The same base also drives the extension element
 * in the schema, the superclass in generated Java, the dependencies and a fallback lookup of
 * entries.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.model.All;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;

import java.io.IOException;
import java.util.Vector;

/**
 * Complex content that extends a base type: the base type's content comes first, then this
 * model's elements; in Java the base type is the superclass.
 */
public class ComplexContent implements IModel
{
  /**
   * The owning type, which receives the derivation's attributes and is used to resolve types.
   */
  private ComplexType owner;
  private Class baseClass;
  private String baseQName;
  private Type baseType;
  /**
   * Null when the derivation has no sequence, all or choice.
   */
  private All model;

  public ComplexContent( ComplexType owner )
    {
    this.owner = owner;
    }

  /**
   * Reads a complexContent element; the attributes of its extension or restriction go to the
   * owner.
   */
  public ComplexContent( ComplexType owner, Element content ) throws SchemaException
    {
    this( owner );
    // An extension is preferred, but a restriction is handled the same way.
    Element derivation = content.getElement( "extension" );
    if ( derivation == null )
      derivation = content.getElement( "restriction" );

    // The base QName is resolved against the prefixes in scope on the derivation element.
    baseQName = derivation.getQName( derivation.getAttributeValue( "base" ) );
    for ( Elements children = derivation.getElements(); children.hasMoreElements(); )
      {
      Element child = children.next();
      if ( child.getName().equals( "sequence" ) )
        model = new Sequence( owner, child );
      else if ( child.getName().equals( "all" ) )
        model = new All( owner, child );
      else if ( child.getName().equals( "choice" ) )
        model = new Group( owner, child );
      else
        owner.addAttribute( child );
      }
    }

  public void setBaseType( Class baseClass )
    {
    this.baseClass = baseClass;
    // Clears the cache so that the next getBaseType resolves the new class.
    baseType = null;
    }

  public synchronized Type getBaseType() throws SchemaException
    {
    if ( baseType == null )
      baseType = baseClass != null ? owner.getType( baseClass ) : owner.getNamespaces().getTypeWithQName( baseQName );

    return baseType;
    }

  public void setModel( All model )
    {
    this.model = model;
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    // Only a ComplexType base contributes content; any other base adds nothing here.
    if ( getBaseType() instanceof ComplexType )
      ((ComplexType)getBaseType()).writeContent( writer, object );
    if ( model != null )
      model.writeObject( writer, object );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    if ( getBaseType() instanceof ComplexType )
      ((ComplexType)getBaseType()).readContent( reader, value );
    if ( model != null )
      model.readObject( reader, value );
    }

  public Element writeSchema( Element complexType, boolean annotate ) throws SchemaException
    {
    String prefix = complexType.getPrefix();
    // Always written as an extension, even when it was read from a restriction.
    Element extension = complexType.addElement( prefix, "complexContent" ).addElement( prefix, "extension" );
    SchemaLocations.appendImport( extension, getBaseType() );
    extension.setAttribute( "base", getBaseType().getName( extension ) );
    if ( model != null )
      model.writeSchema( extension, annotate );

    return extension;
    }

  public void writeJava( JavaSource source ) throws SchemaException
    {
    source.setSuperclass( getBaseType().getJavaName() );
    if ( model != null )
      model.writeJava( source );
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    dependencies.addElement( getBaseType() );
    if ( model != null )
      model.addDependencies( dependencies );
    }

  public SchemaEntry getSchemaEntry( String name ) throws SchemaException
    {
    SchemaEntry entry = model == null ? null : model.getSchemaEntry( name );
    if ( entry == null && getBaseType() instanceof ComplexType )
      entry = ((ComplexType)getBaseType()).getModel() == null ? null : ((ComplexType)getBaseType()).getModel().getSchemaEntry( name );

    return entry;
    }
}
