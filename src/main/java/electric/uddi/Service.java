/*
 * Models a businessService with its names, descriptions, bindings and categories. It is keyed by
 * serviceKey and linked to a business by businessKey. setServiceKey and addBinding keep each
 * binding's service key equal to this service's key, and addBinding replaces a binding that has
 * the same key instead of adding a second one. write emits a businessService element, optionally
 * without bindings, and read restores every field from that layout.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.util.named.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A businessService: a service of a business, with its binding templates.
 */
public final class Service implements ISerializable, INamed, ICategorized, IUDDIConstants
{
  private String        serviceKey   = "";
  private String        businessKey  = "";
  private Name[]        names        = new Name[0];
  private Description[] descriptions = new Description[0];
  private Binding[]     bindings     = new Binding[0];
  private Category[]    categories   = new Category[0];

  public Service()
  {}

  public Service( String name )
  {
    addName( new Name( name ) );
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  /**
   * Equal to a service with the same key.
   */
  public boolean equals( Object obj )
  {
    // Only the keys are compared, so two unsaved services whose keys are both empty count as
    // equal.
    return obj instanceof Service && serviceKey.equals( ((Service) obj).serviceKey );
  }

  public String getServiceKey()
  {
    return serviceKey;
  }

  /**
   * Sets the key, and the service key of every binding.
   */
  public void setServiceKey( String serviceKey )
  {
    this.serviceKey = serviceKey;

    for ( int i = 0; i < bindings.length; i++ )
    {
      bindings[i].setServiceKey( serviceKey );
    }
  }

  public String getBusinessKey()
  {
    return businessKey;
  }

  public void setBusinessKey( String businessKey )
  {
    this.businessKey = businessKey;
  }

  public Name[] getNames()
  {
    return names;
  }

  /**
   * Returns the first name, or null.
   */
  public String getName()
  {
    return names.length == 0 ? null : names[0].getText();
  }

  public void addName( Name name )
  {
    // Names keep their order, and the first one added is what getName returns.
    names = (Name[]) ArrayUtil.addElement( names, name );
  }

  public Description[] getDescriptions()
  {
    return descriptions;
  }

  public void addDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }

  public Binding[] getBindings()
  {
    return bindings;
  }

  /**
   * Adds a binding, replacing any binding with the same key, and sets its service key.
   */
  public void addBinding( Binding binding )
  {
    // Removing first replaces any binding with an equal key, including an empty one. The new
    // binding is placed last.
    removeBinding( binding.getBindingKey() );
    binding.setServiceKey( serviceKey );
    bindings = (Binding[]) ArrayUtil.addElement( bindings, binding );
  }

  public void removeBinding( String bindingKey )
  {
    for ( int i = 0; i < bindings.length; i++ )
    {
      // Only the first match is removed. A key that is not present leaves the array unchanged.
      if ( bindingKey.equals( bindings[i].getBindingKey() ) )
      {
        bindings = (Binding[]) ArrayUtil.removeElementAt( bindings, i );
        return;
      }
    }
  }

  public Category[] getCategories()
  {
    return categories;
  }

  public void addCategory( Category category )
  {
    categories = (Category[]) ArrayUtil.addElement( categories, category );
  }

  public void write( IWriter writer ) throws IOException
  {
    write( writer, true );
  }

  /**
   * Writes this service; full writes its bindingTemplates too.
   */
  public void write( IWriter writer, boolean full ) throws IOException
  {
    IWriter node = writer.writeElement( "businessService" );
    // The keys are written as attributes, and read takes them back with readAttributeValue.
    node.writeAttribute( "serviceKey", serviceKey );
    node.writeAttribute( "businessKey", businessKey );
    Name.writeList( node, names );
    Description.writeList( node, descriptions );

    // With full set to false, the bindingTemplates element is left out entirely.
    if ( full )
    {
      UDDIUtil.writeList( node, "bindingTemplates", bindings );
    }

    // An empty category list writes no categoryBag element.
    if ( categories.length > 0 )
    {
      Category.writeList( node, categories );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    serviceKey   = reader.readAttributeValue( "serviceKey" );
    businessKey  = reader.readAttributeValue( "businessKey" );
    names        = Name.readList( reader );
    descriptions = Description.readList( reader );
    bindings     = (Binding[]) UDDIUtil.readList( reader.getReader( "bindingTemplates" ), Binding.class );
    categories   = Category.readList( reader.getReader( "categoryBag" ) );
  }
}
