package electric.xml.io;

import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a mapping between a Java language name and a Namespace/XML name.
 */
public final class Mapping implements IEXMLLoggingConstants
{
  	/**
     * The java name.
     */
	private String javaName;
	
  	/**
	 * The name.
	 */
	private String name;
	
  	/**
	 * The type class name.
	 */
	private String typeName; 
  	
	/**
	 * The type.
	 */
	private Type type;
  	
	/**
	 * The schema.
	 */
	private Schema schema;
  	
	/**
	 * The is dominant.
	 */
	private boolean dominant;
	
    /**
	 * The encoding style.
	 */
	private String encodingStyle;
  
  	/**
	 * Constructor.
	 */
	public Mapping( String javaName, String namespace, String name, String typeName, boolean dominant )
	  {
		this( javaName, namespace, name, typeName, dominant, null );
	  }

	/**
	 * Constructor.
	 */
	public Mapping( String javaName, String namespace, String name, String typeName, boolean dominant, String encodingStyle )
	  {
    this.javaName = javaName;
    
    // Only the target namespace is known here, so the schema is built from it alone; getNamespace
    // reads it back from this schema.
    schema = new Schema( namespace );
    this.name = name;
    this.typeName = typeName;
    this.dominant = dominant;
    this.encodingStyle = encodingStyle;
	  }
	  	
	/**
	 * Constructor.
	 * 
	 * @param type Type defining this mapping.
	 */
	public Mapping( Type type )
	  {
		this( type, null );
	  }
	

	/**
	 * Constructor.
	 * 
	 * @param type Type defining this mapping.
	 */
	public Mapping( Type type, String encodingStyle )
	  {
		this.type = type;
		// A mapping built from a type takes that type's schema and name; javaName and typeName
		// stay null, so getJavaName resolves the name from the type on demand.
		this.schema = type.getSchema();
		name = type.getName();
		dominant = type.isDominant();
		this.encodingStyle = encodingStyle;
	  }
  
	/**
	 * Creates a new type instance using the specified schema.
	 * 
	 * @param schema the schema.
	 * @return the type.
	 */
	public Type newType( Schema schema )
	  { 
		// Once a type is known, every call returns a clone with the given schema. The held type's
		// schema field is left as it was.
		if ( type != null )
		  {
			Type result = Type.clone( type );
        	result.setSchema( schema );
        	return result;
		  }
		else
          try
            { ClassLoader loader = getClass().getClassLoader();
              
	          // The loaded instance is kept in type, so later calls take the clone branch above. A
	          // null or unloadable typeName ends in the catch below.
	          type = (Type)ClassLoaders.loadClass( typeName, loader ).newInstance();
		      type.setSchema( schema );
		      type.setName( name );
              type.setJavaName( javaName );
              type.setDominant( dominant );
              return type;
		    }
		  catch ( Exception ex )
            { 
              // Any failure (class not found, not a Type, no usable no-arg constructor) gives null
              // rather than an exception; callers must check for null.
              ex.printStackTrace();
              return null; 
		    }
	  }
	
	/**
	 * Creates a new type instance using the specified namesapce.
	 * 
	 * @param namespaces the namespaces.
	 * @return the type.
	 */
	public Type newType( Namespaces namespaces ) throws SchemaException
	  { 
		if ( type != null )
		  {
		  	//-- add dependencies
			if ( !Mappings.isMappingNamespaces( namespaces ) )
			  {
			  	// addAllDependencies fills this table with the type itself and everything it
			  	// depends on, each visited once.
			  	Hashtable items = new Hashtable();
		        type.addAllDependencies( items );
			    for ( Enumeration e=items.keys(); e.hasMoreElements(); )
				  {
				 	Type t = (Type)e.nextElement();
					try
					  { 
					  	// getItem throws when no item with this namespace and name is present, so
					  	// the catch branch handles the missing case.
					  	namespaces.getItem( t.getNamespace(), t.getName(), Type.class ); 
					  }
				    catch ( SchemaException ex )
					  {
                        Type clone = Type.clone( t );
					    clone.setNamespaces( namespaces );
				      }
				  }
			  }
			Type result = Type.clone( type );
    	result.setNamespaces( namespaces );
    	return result;
		  }
		else
            try
              { ClassLoader loader = getClass().getClassLoader();
              
	            type = (Type)ClassLoaders.loadClass( typeName, loader ).newInstance();
	            // The shared schema is pointed at these namespaces before the type is attached to
	            // it.
	            schema.setNamespaces( namespaces );
	        	type.setSchema( schema );
	        	type.setName( name );
                type.setJavaName( javaName );
                type.setDominant( dominant );
                return type;
		      }
		    catch ( Exception ex )
		      { 
                ex.printStackTrace();
                return null; 
		      }
	  }
	
	/**
	 * Returns true if this type is dominant.
	 */
	public boolean isDominant()
	  {
		return dominant;
	  }
	
  	/**
	 * Returns the java name.
	 */
	public String getJavaName()
	  {
        // The name resolved from the type is stored, so the type is consulted only until a name is
        // found.
        if ( javaName != null )
          return javaName;
        else
          if ( type == null )
            return null;
          else
		    try
              { 
                javaName = type.getJavaName();
			    return javaName;
              }
			catch ( SchemaException ex )
		      { 
			    // On failure the error is logged only when exception events are enabled, and null
			    // is returned.
			    if ( Log.isLogging( EXCEPTION_EVENT ) )
                  Log.log( EXCEPTION_EVENT, "error resolving type "+type.getQName(), ex );
			    return null; 
              }
	  }

	/**
	 * Returns the URI namespace.
	 */
	public String getNamespace()
	  {
		return schema.getTargetNamespace();
	  }
	
    /**
	 * Returns name.
	 */
	public String getName()
	  {
        return name;
	  }
	
	/**
	 * Returns the schema.
	 */
	public Schema getSchema()
	  {
        return schema;
	  }
	
	/**
	 * Returns encodingStyle.
	 */
	public String getEncodingStyle()
	  {
		return encodingStyle;
	  }
}
