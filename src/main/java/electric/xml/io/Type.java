package electric.xml.io;

import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.java.JavaNames;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.util.named.IQNamed;
import electric.util.reflect.Wrappers;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.xpath.TMEXPath;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of all serializable types.
 */
public abstract class Type implements IQNamed,
                                      Cloneable,
                                      ISchemaConstants,
                                      IEXMLLoggingConstants
{
  protected Schema schema;
  protected String name;
  protected String javaName;
  protected boolean inhibit;
  protected boolean dominant;
  protected boolean anonymous = false;
  
  /**
   * Caches the loaded class per context class loader, since one Java name can resolve to different
   * classes under different loaders.
   */
  private Hashtable classLoaderToClass = new Hashtable();
  /**
   * Stands in for a null context loader as the cache key.
   */
  private Object NO_CLASSLOADER = new Object();
  
  
  public Type()
    {} 
  
  public Type(Schema schema, String name, Class type )
    { this.schema = schema;
      this.name = name;
      setJavaClass( type );
    }
  
	/**
	 * Compares if two type are equal.
	 * 
	 * @param o the object its compared to.
	 */
	public boolean equals( Object o )
    { if ( o == this )
        { 
		  // Besides identity, two types are equal exactly when their QNames are equal.
		  return true;
		}
	  else
	    if ( !(o instanceof Type ) )
	      {
		    return false;
		  }
		else 
		  { return ((Type)o).getQName().equals( getQName() );
		  }
    }

  // Schema
  
  /**
   * Sets the schema, removing this type from the previous schema.
   */
  public void setSchema( Schema schema )
    { if ( this.schema != null && !Mappings.isMappingNamespaces( getNamespaces() ) )
        this.schema.removeSchemaType( this );
      
      // The type is removed from the old schema before being added to the new one. Removal is
      // skipped when the namespaces are the mapping namespaces. The new schema must not be null.
      schema.addSchemaType( this );
      this.schema = schema;
    }
  
  /**
   * Returns the schema of this type.
   */
  public Schema getSchema()
    { return schema;
    }
  
  /**
   * Sets the namespaces.
   */
  public void setNamespaces( Namespaces namespaces )
    { schema.setNamespaces( namespaces );
    }
  
  /**
   * Returns the namespaces.
   */
  public Namespaces getNamespaces()
    { return schema.getNamespaces();
    }

  /**
   * Returns the namespace for this type instance.
   */
  public String getNamespace()
    { return schema.getTargetNamespace();
    }
  
  /**
   * Returns name.
   */
  public String getName()
    { return name;
    }

  /**
   * Sets name.
   */
  public void setName( String name )
    { this.name = name;
    }

  /**
   * Returns the qname.
   */
  public String getQName()
    { if ( schema.getTargetNamespace().equals("") ) 
        { return name;  
        }
      else
        { return schema.getTargetNamespace()+":"+name;  
        }
    }

  // java class
  
  /**
   * Returns the java name.
   */
  public String getJavaName() throws SchemaException
    { return javaName;
	}
  
  /**
   * Sets the java name.
   */
  public void setJavaName( String javaName )
    { this.javaName = javaName;
    }
  
  /**
   * Returns the java class.
   */
  public synchronized Class getJavaClass() throws SchemaException
    {
    	// get current thread's class loader
    	Object currentLoader = ClassLoaders.getContextClassLoader();
        
        // this is needed because hashtable cannot store nulls
        if ( currentLoader == null )
            {
                currentLoader = NO_CLASSLOADER;
            }

        // check if we have a cached result for the class loader
        Class result = (Class)classLoaderToClass.get( currentLoader );
        if ( result != null )
            {
                // class was cached aganist the class loader
                return result;
            }
    	
        // the result was not cached for the class loader so we need to find it
        result = findJavaClass();
        // A null result is not cached, so the lookup is tried again on the next call.
        if ( result != null )
            {
            	// the java class was found, so cache it against the class loader
                classLoaderToClass.put( currentLoader, result );
            }
		return result;
    }
    
    /**
     * Loads the class for the java name.
     * 
     * @return output class, otherwise return null.
     */
    protected Class findJavaClass() throws SchemaException
    {
        String javaName = getJavaName();
	    try
            { 
			  return ClassLoaders.loadClass( javaName );
            }
        catch ( ClassNotFoundException ex )
            {
              // Logged without checking whether exception events are enabled, then reported as
              // null.
              Log.log( EXCEPTION_EVENT, "unable to load class for "+javaName, ex );
              return null;
            }
    }

	/**
     * Returns the class for the java name. If the class cannot be found,
     * then it throws a ClassNotFoundException
     * 
	 * @throws ClassNotFoundException
	 */
	public synchronized Class getJavaClassWithCheck() throws SchemaException, ClassNotFoundException
	  {
		Class javaClass = getJavaClass();
		if ( javaClass != null )
		  {
		  	return javaClass;
		  }
		  
		  // Turns the null result of getJavaClass into a checked exception.
		  throw new ClassNotFoundException( "could not find class with name "+getJavaName() );
	  }
	
	/**
	 * Sets the java class that this type is mapping.
	 * 
	 * @param type the class.
	 */
	public void setJavaClass( Class type )
	  {
		// A null class clears the Java name.
		javaName = (type == null) ? null : JavaNames.getJavaName( type );
	  }
	
	/**
	 * Returns true if this type is standard.
	 */
	public boolean isStandard()
	  {
		return false;
	  }
	
	/**
	 * Returns true if this type is inhibit.
	 */
	public boolean isInhibit()
	  {			
		return inhibit;
	  }
	
	/**
	 * Sets if this type is inhibit.
	 */
	public void setInhibit( boolean inhibit )
	  {			
		this.inhibit = inhibit;
	  }
	
	/**
	 * Returns true if this type is anonymous.
	 */
	public boolean isAnonymous()
	  {
		return anonymous;
	  }
	
	/**
	 * Sets anonymous.
	 */
	public void setAnonymous( boolean anonymous )
	  { this.anonymous = anonymous;
	  }
	
	/**
	 * Returns true if this type should use the anonymous form.
	 */
	public boolean useAnonymous()
	  { 
		return false;
	  }
	
    /**
     * Returns item types that are dependent on the this type.
     */
    public void addDependencies( Vector dependencies ) throws SchemaException
      {}
    
    /**
     * Returns item types that are dependent on the this type, this type inclusive.
     */
    public void addAllDependencies( Hashtable dependencies ) throws SchemaException 
      {
        // The type is recorded before its dependencies are visited, so types that depend on each
        // other still end the recursion.
        if ( dependencies.get(this) != null )
          return;
        
        dependencies.put( this, this );
      	
      	Vector local = new Vector();
        addDependencies( local );
        for ( Enumeration e=local.elements(); e.hasMoreElements(); )
        	{ Type t = (Type)e.nextElement();
		  	  t.addAllDependencies( dependencies );
        	}
      }    
    
    /**
     * Returns true if this type qualifies for multi reference.
     */
    public boolean isMultiReference()
      { return true;
      }
    
	/**
	 * Returns the XSD Prefix for the specfied element.
	 */
	public static String getXSDPrefix( Element element )
	  {
		return element.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" );
	  }
    
    /**
     * Returns true if we represent the type as an element.
     */
    public boolean useSchemaElement()
      { return false;
      }
    
    /**
     * Returns a schema element.
     */
    public SchemaElement getSchemaElement() throws SchemaException
      { return null;
      }
    
    /**
     * Writes out the schema decleration.
     * 
	 * @param schema the schema.
     */
    public void writeSchema( Element schema ) throws SchemaException
      {}
	
	/**
	 * Writes the schema.
	 * 
	 * @param schema the schema.
	 */
	public void writeSchema( Element schema, boolean inline ) throws SchemaException
	  {
	  	writeSchema( schema );
	  }
	
    /**
     * Reads the schema.
     * 
	 * @param schema the schema.
     */
    public void readSchema( Element schema ) throws SchemaException
      {}
	
    /**
     * Writes the schema to results.
     */
    public void appendSchema( Element schemaResults, boolean inline ) throws SchemaException
      {	
	  	// common namespace + prefix prefix stuff
	  	Element schema = null;
	  	// With a null or empty namespace, the first schema element without a targetNamespace
	  	// attribute is reused.
	  	if ( getNamespace() == null || getNamespace().equals( "" ) )
	  	    { TMEXPath xpath = new TMEXPath( "//schema" );	  	  	
	  	      for ( Elements e=schemaResults.getRoot().getElements( xpath ); e.hasMoreElements(); )
	  	      	{ Element s = e.next();
	  	      	  if ( !s.hasAttribute( "targetNamespace" ) )
	  	            { schema = s;
	  	              break;
	  	            }
	  	      	}
	  	    }
	  	else
            { TMEXPath xpath = new TMEXPath( "//schema[@targetNamespace='"+getNamespace()+"']" );
              schema = schemaResults.getRoot().getElement( xpath );  	      
        	}
        			
      	// With no matching schema element, a new one is made with the xsd prefix bound to this
      	// schema's version. Qualification attributes are set only when the flags are true.
      	if ( schema == null )
      	  { schema = schemaResults.addElement();
          	schema.setNamespace( "xsd", this.schema.getVersion() );
          	if ( this.schema.getQualifyElements() )
              schema.setAttribute( "elementFormDefault", "qualified" );
          	if ( this.schema.getQualifyAttributes() )
              schema.setAttribute( "attributeFormDefault", "qualified" );
          	
          	if ( getNamespace() != null && !getNamespace().equals( "" ) )
              schema.setAttribute( "targetNamespace", getNamespace() );
          	
          	// Named after the xsd prefix is declared, so the prefix resolves.
          	schema.setName( "xsd", "schema" );	
		  }
      	
        writeSchema( schema, inline );
      }	
    
    /**
     * Writes out stubs
     */
	public void writeJava( JavaSource java ) throws SchemaException
	  {}
		
	/**
	 * Returns the xsd name.
	 */
	public String getName( Element context )
	  {
	  	return getName( schema.getTargetNamespace(), name, context );
	  }
	
	/**
	 * Returns the xsd name.
	 */
	public String getName( Element context, Class javaClass ) throws SchemaException
	  {
	  	return getType( javaClass ).getName( context );
	  }
	    
	/**
	 * Returns a local name for specified xsd namespace and local name.
	 */
	public static String getName( String namespace, String localName, Element context  )
	  {
    	// global namespace does not need to be localized
	  	if ( namespace.equals( "" ) || namespace.equals( context.getDefaultNamespace() ) )
	  	  {
	  	  	// Names in the global namespace, or in the context's default namespace, are written
	  	  	// without a prefix.
	  	  	return localName;
	  	  }
    	
	  	// a specific namespace uri needs to be localized
	  	String prefix = context.getNamespacePrefix( namespace );
	  	if ( prefix == null )
	  	  { Element root = context.getRoot();
	  	    // The new prefix comes from the root's attribute count; a root with 3 attributes gets
	  	    // "n3", declared on the root.
	  	    prefix = "n"+root.getAttributeObjects().size();
	  	    root.setNamespace( prefix, namespace );
	  	  }
	  	return prefix+":"+localName;
	  }
    
    /**
     * Returns true if this type is so dominant that it should override other
     * types that are dependent on the same java class.
     */
    public boolean isDominant()
      { return dominant;
      }
    
    /**
     * Sets if this type is so dominant that it should override other
     * types that are dependent on the same java class.
     */
    public void setDominant( boolean dominant )
      { this.dominant = dominant;
      }

	/**
	 * Returns a type with of java class.
	 * 
	 * @param javaClass
	 * @return the type.
	 */
	public Type getType( Class javaClass ) throws SchemaException
	  {
		return schema.getNamespaces().getTypeWithJavaClass( javaClass );
	  }
	/**
	 * Returns a more specific type.
	 * 
	 * @param object
	 * @return the more specific type.
	 */
	public Type getRuntimeType( Object object, Namespaces namespaces ) throws SchemaException
	  { 
		// Exact class match: this type already fits the value.
		if ( getJavaClass().equals( object.getClass() ) )
		  {
		  	return this;
		  }
		 
		// A Java object's class is never primitive, so this covers a primitive type given a
		// wrapper value. The wrapper's primitive is compared with this type's class.
		if ( getJavaClass().isPrimitive() && !object.getClass().isPrimitive() )
		  { 
			Class primitiveClass = Wrappers.getPrimitiveClass( object.getClass() );
			if ( primitiveClass.equals( getJavaClass() ) )
			  {
			  	return this;
			  }
		  }
		
		// Otherwise the type for the value's class comes from the given namespaces, not this
		// type's own.
		return namespaces.getTypeWithJavaClass( object.getClass() );
	  }
	
	/**
	 * Writes the type to the writer.
	 * 
	 * @param writer the writer
	 */
	public void writeType( IWriter writer ) throws IOException
	  {
        writer.writeType( this );
	  }
	
	/**
     * Writes an instance of this type to writer.
     */
	public abstract void writeObject( IWriter writer, Object value ) throws IOException;
      
	/**
     * Reads an instance of this type from reader into result.
     */
	public abstract void readObject( IReader reader, Value result ) throws IOException;
    
	/**
	 * Returns a clone of this type.
	 */
	static Type clone( Type type )
	  { 
        // Type implements Cloneable, so Object.clone does not throw for it; null is returned only
        // if an override throws.
        try                { return (Type)type.clone(); }    
        catch ( CloneNotSupportedException ex )  {}
        
		return null;
	  }
}
