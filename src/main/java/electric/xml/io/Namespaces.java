package electric.xml.io;

import electric.util.array.ArrayUtil;
import electric.util.java.JavaNames;
import electric.util.named.IQNamed;
import electric.util.product.Product;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a collection of XML Namespace defines (definitions and declarations) that
 * are used in serialization. Specifying Namespaces is optional during serialization.
 */
public final class Namespaces implements ISchemaConstants
{
  /** 
   * The XML schema version.
   */
  private String version;
  
  /** 
   * The default encoding style
   */
  private String encodingStyle = "";
  
  /**
   * The namespace items - i.e. types, triads, and elements.
   */
  private IQNamed items[] = new IQNamed[0];
  
  /**
   * Type factories.
   */
  private TypeFactories typeFactories;
  
  /** 
   * Map of target namespace string to schema.
   */
  private Hashtable tnsToSchema = new Hashtable();
  
  /**
   * True if namespaces should be restricted to specified encoding style.
   */
  private boolean enforceEncodingStyle = true;

  /**
   * Runs once when the class is loaded, before any instance exists.
   */
  static
  { Product.startup();
  }
  
  /**
   * Constructor.
   */
  Namespaces()
    { version = SchemaProperties.getDefaultSchema();
      // This package-level constructor skips initialize, so no array or dominant simple types are
      // added. Its encoding style stays "" where the public constructors may pass null.
      typeFactories = new TypeFactories( encodingStyle );
    }
  
  /**
   * Constructor.
   */
  public Namespaces( String version )
    { this( version, null );
    }
  
  /**
   * Constructor.
   */
  public Namespaces( String version, String encodingStyle )
    { this.version = version;
      this.encodingStyle = encodingStyle;
      typeFactories = new TypeFactories( encodingStyle );
      
      // initialize reads version and encodingStyle, so both are set before it runs.
      initialize();
    }
  
  /**
   * Sets the default encoding style used for schemas in this namespace.
   * Setting to null uses the default mapping for each schema.
   */
  public synchronized void setEncodingStyle( String encodingStyle )
    {
      this.encodingStyle = encodingStyle;
      // Factories are rebuilt so that later lookups use the new style; types already in items are
      // kept as they are.
      typeFactories = new TypeFactories( encodingStyle );
    }
  
  /**
   * Returns the default encoding style used for schemas in this namespace.
   */
  public synchronized String getEncodingStyle()
    {
      return encodingStyle;
    }
  
  /**
   * Sets true if namespaces should be restricted to specified encoding style.
   */
  public void setEnforceEncodingStyle( boolean enforceEncodingStyle )
    {
      this.enforceEncodingStyle = enforceEncodingStyle;
    }
  
  /**
   * Returns true if namespaces should be restricted to specified encoding style.
   */
  public boolean getEnforceEncodingStyle()
    {
      return enforceEncodingStyle;
    }
  
  /**
   * Initializes this namespace.
   */
  void initialize()
    { 
      // Added directly through addItem, so no QName duplicate check is made for it.
      addItem( new ArrayType( this, new AnyType() ) );
        
      try
        {
          // add dominant simple types as dominant
          for ( int i=0; i<DOMINANT_SIMPLE_TYPE_NAMES.length; i++ )
            {
              // A null mapping means this version and encoding have no mapping for the name, and
              // the name is skipped.
              Mapping mapping = Mappings.getMapping( version, DOMINANT_SIMPLE_TYPE_NAMES[i], encodingStyle );
              if ( mapping != null )
              {
                Type type = mapping.newType(this);
                if ( type != null )
                  {
                    // Forced dominant so that getCachedTypeWithJavaClass picks these types over
                    // others with the same Java class.
                    type.setDominant(true);
                    addType( type );
                  }
              }
            }        
        }
      catch ( SchemaException ex )
        { 
          // The checked exception becomes an unchecked IllegalArgumentException, so a bad version
          // makes the constructor fail.
          ex.printStackTrace();
          
          StringBuffer message = new StringBuffer();
          message.append( "could not create Namespaces with a version "+version+"." );
          message.append( "exception thrown was "+ex );
          
          throw new IllegalArgumentException( message.toString() );
        }
    }
  
  /**
   * Returns the XML Schema version.
   */
  public String getVersion()
    { return version;
    }

  /**
   * Sets the XML Scheme version.
   */
  public void setVersion( String version)
    { this.version = version;
    }	
  
  // namespace item methods 
  
  /**
   * Returns an array of namespace items.
   */
  public IQNamed[] getItems()
    { return items;
    }
  
  /**
   * Returns an enumeration of namespace items.
   */
  public synchronized Enumeration getItems( Class type )
    { Vector items = new Vector();
      for ( int i=0; i<this.items.length; i++ )
        if ( type.isInstance( this.items[i] ) )
          items.addElement( this.items[i] ); 
        
      return items.elements();
    }
  
  /**
   * Adds an element to this namespace.
   */
  public synchronized void addItem( IQNamed item )
    { this.items = (IQNamed[])ArrayUtil.addElement( this.items, item );
    }
  
  /**
   * Removes an element from this namespace.
   */
  public synchronized void removeItem( IQNamed item )
    { this.items = (IQNamed[])ArrayUtil.removeElement( this.items, item );
    }
  
  /**
   * Returns the namespace item of type with specified QName.
   */
  public IQNamed getItem( String qname, Class type ) throws SchemaException
    { int index = qname.lastIndexOf( ':' );
      // The split is at the last colon, so "urn:a:b:Foo" gives namespace "urn:a:b" and name "Foo";
      // with no colon the namespace is "".
      if ( index == -1 )
        return getItem( "", qname, type );
      else
        return getItem( qname.substring( 0, index ), qname.substring( index+1 ), type );
    }
  
  /**
   * Returns the namespace item of type with specified QName.
   */
  public synchronized IQNamed getItem( String targetNamespace, String name, Class type ) throws SchemaException
    { for ( int i=0; i<items.length; i++ )
        { IQNamed item = items[i];
          // Namespace, name and class must all match; the first match in insertion order wins.
          if ( targetNamespace.equals( item.getNamespace() ) && 
               name.equals( item.getName() ) &&
               type.isInstance( item ) )
            return item;
        }
      
      String prefix = targetNamespace.equals( "" ) ? "" : targetNamespace+':'; 
      String qname = prefix+name;
      // A missing item is an exception, never a null result.
      throw new SchemaException( "could not find a "+type.getName()+" with qname "+qname  );
    }
  
  
  // type accessors
  
  /**
   * Returns a newly created namespace type for specified java class. If unable
   * to resolve a type then a SchemaException is thrown.
   */
  public Type getTypeWithJavaClass( Class javaClass ) throws SchemaException
    { Type type = getCachedTypeWithJavaClass( javaClass );
      if ( type != null ) 
        return type;
      
      type = typeFactories.newType( this, javaClass );
      // addType may hand back an existing type with the same QName in place of the one just
      // created.
      return addType( type );
    }
  
  /**
   * Returns element s such that s.getName() = qname. If unable to resolve an element
   * then a SchemaException is thrown.
   */
  public Type getTypeWithQName( String qname ) throws SchemaException
    { int index = qname.lastIndexOf( ':' );
      if ( index == -1 )
        return getTypeWithQName( "", qname );
      else
        return getTypeWithQName( qname.substring( 0, index ), qname.substring( index+1 ) );
    }

  /**
   * Returns element s such that s.getQName() = qname. If unable to resolve an element
   * then a SchemaException is thrown.
   */
  public Type getTypeWithQName( String targetNamespace, String name ) throws SchemaException
    { Type type = getCachedTypeWithQName( targetNamespace, name );
      if ( type != null ) 
        return type;
      
      type = typeFactories.newType( this, targetNamespace, name );
      return addType( type );
    }
  
  /**
   * Returns a newly created namespace type with the qname. If unable to resolve a
   * type then a SchemaException is thrown.
   */
  public Type getTypeWithQName( Element context, String qname ) throws SchemaException
    { int index = qname.lastIndexOf( ':' );
      if ( index == -1 )
        { String defaultNamespace = context.getDefaultNamespace();
          if ( defaultNamespace == null )
            return getTypeWithQName( "", qname );
          else
            return getTypeWithQName( defaultNamespace, qname );
        }
      else
        return getTypeWithQName( context.getNamespace( qname.substring( 0, index ) ), qname.substring( index+1 ) );
    }
  
  /**
   * Returns a newly created namespace type with the qname. If unable to resolve a
   * type then a SchemaException is thrown.
   */
  public Type getTypeWithSchema( String namespace, String name, Element schema ) throws SchemaException
    { Type type = typeFactories.newType( this, namespace, name, schema );
      return addType( type );
    }
  
  /**
   * Adds the type to this namespace, unless a type with the same qname is
   * already present, in which case that type is returned.
   */
  private synchronized Type addType( Type newType )
    {
      // Items are unique by namespace and name; the first type added under a QName stays.
      Type type = getCachedTypeWithQName( newType.getNamespace(), newType.getName() );
      if ( type != null )
        return type;
      
      // The component type is added before the array, so it comes earlier in items. A failure to
      // get the component is ignored and the array is still added.
      if ( newType instanceof ArrayType )
        { try
            { Type componentType = ((ArrayType)newType).getComponentType();
              addType( componentType );
            }
          catch ( SchemaException ex )
            {}
        }
      
      items = (IQNamed[])ArrayUtil.addElement( items, newType );
      return newType;
    }
  
  
  // get schema
  
  /**
   * Puts the schema in this namespaces.
   */
  public void cacheSchema( Schema schema )
    {
      // A later schema with the same target namespace replaces the earlier one.
      tnsToSchema.put( schema.getTargetNamespace(), schema );
    }
  
  /**
   * Returns the cached schema for specified namespace.
   */
  public Schema getSchema( String namespace )
    {
      return (Schema)tnsToSchema.get( namespace );
    }
  
  /**
   * Finds the schema for specified namespace.
   */
  public Schema findSchema( String namespace )
    {
        Schema schema = getSchema( namespace );
        if ( schema == null )
          { boolean qualifyElements = false;
            boolean qualifyAttributes = false;
            
            // Qualification flags are copied from the encoding's mapping namespaces when a schema
            // exists there. Otherwise both stay false.
            if (Mappings.getNamespacesForEncoding(encodingStyle) != null)
            { 
              schema = Mappings.getNamespacesForEncoding( encodingStyle ).getSchema( namespace );
                if ( schema != null )
                  { qualifyElements = schema.getQualifyElements();
                    qualifyAttributes = schema.getQualifyAttributes();
                  }
              }
            
            // Nothing in this method calls cacheSchema, so the new schema is not stored here.
            schema = createSchema( namespace, qualifyElements, qualifyAttributes ); 
          }
        
        return schema;
    }
  
  /**
   * Creates a new schema.
   */
  public Schema createSchema( String namespace, boolean qualifyElements, boolean qualifyAttributes )
    {
      // Uses the default schema version, not this instance's version.
      return new Schema( this, namespace, SchemaProperties.getDefaultSchema(), qualifyElements, qualifyAttributes );
    }
  
  // cache methods
  
  /**
   * Returns the first type to match the java class.
   */
  public Type getCachedTypeWithJavaClass( Class javaClass ) throws SchemaException
    { IQNamed items[] = getItems();
      Type result = null;
      
      for ( int i=0; i<items.length; i++ )
        { IQNamed item = items[i];
          if ( item instanceof Type )
            { Type type = (Type)item;
              // A dominant match returns at once; otherwise the first non-dominant match is kept.
              // With types A (not dominant) then B (dominant) for one class, B is returned.
              if ( JavaNames.getJavaName( javaClass ).equals( type.getJavaName() ) )
                if ( type.isDominant() )
                  return type;
                else
                  if ( result == null )
                    result = type;
            }
        }      
      return result;
    }
  
  /**
   * Returns the first type to match the java name.
   */
  public Type getCachedTypeWithJavaName( String javaName ) throws SchemaException
    { IQNamed items[] = getItems();

      for ( int i=0; i<items.length; i++ )
        { IQNamed item = items[i];
          if ( item instanceof Type )
            { Type type = (Type)item;
              if ( javaName.equals( type.getJavaName() ) )
                {
                  // we return the first instead of favoring dominant, ...? why?
                  return type;
                }
            }
        }      
      return null;
    }
  
  /**
   * Returns the first type to match the qname.
   */
  private Type getCachedTypeWithQName( String targetNamespace, String name )
    { IQNamed items[] = getItems();

      for ( int i=0; i<items.length; i++ )
        { IQNamed item = items[i];
          if ( item instanceof Type )
            { Type type = (Type)item;
              // Any Type with this namespace and name matches; class and dominance are not
              // checked.
              if ( targetNamespace.equals( item.getNamespace() ) && name.equals( item.getName() ) )
                {
                  // we return the first instead of favoring dominant, ...? why?
                  return type;
                }
            }
        }      
      return null;
    }
}
