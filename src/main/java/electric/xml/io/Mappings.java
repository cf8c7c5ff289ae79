/*
 * Resolves between Java class names and XML schema type names in both directions. Lookups check
 * the mappings loaded from .map files first and then the STANDARD table, and each built-in Mapping
 * is made once per namespace and cached. A Java package gets its namespace from a mapped type in
 * the same package or else from the configured namespace prefix plus the package name, and
 * getPackage inverts that. All state is static and shared by the process; methods that read or
 * change the mappings Vector are synchronized on the class, while the built-in cache uses its own
 * lock.
 */
package electric.xml.io;

import electric.util.Context;
import electric.util.java.JavaNames;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.ParseException;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The mappings between Java classes and XML types: the built-in ones of primitives, strings,
 * dates and collections, and those read from map files, which win. Registered as a type factory,
 * it makes the types of these mappings.
 */
public final class Mappings implements ITypeFactory, IEXMLLoggingConstants
{
  /**
   * Type class names shared by many rows of STANDARD.
   */
  private static final String SIMPLE = "electric.xml.io.simple.SimpleType";
  private static final String LIST = "electric.xml.io.collections.ListType";
  private static final String MAP = "electric.xml.io.collections.MapType";

  /**
   * Java name, namespace ("xsd" for each XML schema version, "soapenc" for SOAP encoding, "java"
   * for the namespace of the class's package, "tme" for this platform's own), XML name, type class.
   * The first row for a Java name is the one used to write it.
   */
  private static final String[][] STANDARD =
    {
    { "java.lang.String", "xsd", "string", SIMPLE },
    { "boolean", "xsd", "boolean", SIMPLE },
    { "byte", "xsd", "byte", SIMPLE },
    { "short", "xsd", "short", SIMPLE },
    { "int", "xsd", "int", SIMPLE },
    { "long", "xsd", "long", SIMPLE },
    { "float", "xsd", "float", SIMPLE },
    { "double", "xsd", "double", SIMPLE },
    { "java.math.BigDecimal", "xsd", "decimal", SIMPLE },
    { "java.math.BigInteger", "xsd", "integer", SIMPLE },
    { "java.util.Date", "xsd", "dateTime", "electric.xml.io.simple.DateType" },
    { "byte[]", "xsd", "base64Binary", "electric.xml.io.simple.Base64Type" },
    { "java.lang.Object", "xsd", "anyType", "electric.xml.io.simple.AnyType" },
    { "java.lang.String", "xsd", "anyURI", SIMPLE },
    { "java.lang.String", "xsd", "token", SIMPLE },
    { "java.lang.String", "xsd", "normalizedString", SIMPLE },
    { "java.lang.Boolean", "soapenc", "boolean", SIMPLE },
    { "java.lang.Byte", "soapenc", "byte", SIMPLE },
    { "java.lang.Short", "soapenc", "short", SIMPLE },
    { "java.lang.Integer", "soapenc", "int", SIMPLE },
    { "java.lang.Long", "soapenc", "long", SIMPLE },
    { "java.lang.Float", "soapenc", "float", SIMPLE },
    { "java.lang.Double", "soapenc", "double", SIMPLE },
    { "char", "tme", "char", SIMPLE },
    { "java.lang.Character", "java", "Character", SIMPLE },
    { "java.util.Vector", "java", "Vector", LIST },
    { "java.util.ArrayList", "java", "ArrayList", LIST },
    { "java.util.LinkedList", "java", "LinkedList", LIST },
    { "java.util.Collection", "java", "Collection", LIST },
    { "java.util.List", "java", "List", LIST },
    { "java.util.HashSet", "java", "HashSet", LIST },
    { "java.util.TreeSet", "java", "TreeSet", LIST },
    { "java.util.Set", "java", "Set", LIST },
    { "java.util.Hashtable", "java", "Hashtable", MAP },
    { "java.util.HashMap", "java", "HashMap", MAP },
    { "java.util.TreeMap", "java", "TreeMap", MAP },
    { "java.util.Map", "java", "Map", MAP },
    { "com.sun.java.util.collections.TreeSet", "java", "SunTreeSet", "electric.xml.io.collections.sun.TreeSetType" },
    { "electric.util.mime.MIMEData", "java", "MIMEData", "electric.xml.io.mime.MIMEType" },
    };

  /**
   * Cache of built-in Mapping objects keyed by namespace, a space and the XML name, so each is
   * made once per namespace; guarded by its own monitor in getStandard.
   */
  private static final Hashtable standard = new Hashtable();
  /**
   * Mappings read from map files, in the order read; the first match wins in every lookup, so a
   * later file cannot replace a name already mapped.
   */
  private static Vector mappings = new Vector();
  /**
   * Holds the schemas parsed from all map files; made by the first readMapping and shared by later
   * ones, so their types accumulate.
   */
  private static Namespaces namespaces;
  /**
   * Used by getJavaName when a namespace maps to no package.
   */
  private static String defaultPackage;

  // configuration

  /**
   * Forgets the mappings of map files and the default package.
   */
  public static synchronized void clear()
    {
    mappings = new Vector();
    // With namespaces null, the next readMapping starts a fresh schema set.
    namespaces = null;
    defaultPackage = null;
    }

  /**
   * The package of types whose namespace names none.
   */
  public static void setDefaultPackage( String defaultPackage )
    {
    Mappings.defaultPackage = defaultPackage;
    }

  /**
   * Sets the prefix of the namespaces of Java packages.
   */
  public static void setNamespacePrefix( String prefix )
    {
    // The prefix is kept in SchemaProperties, which getNamespace and getPackage read on each call,
    // so a later change affects all later lookups.
    SchemaProperties.setNamespaces( prefix );
    }

  // map files

  /**
   * Starts mapping: reads the map files of the path named by the application property
   * "electric.mappings", if it is set.
   */
  public static void startup() throws IOException, ParseException
    {
    // Unlike readMappings(), nothing is read when the property is unset.
    String path = Context.application().getStringProperty( "electric.mappings" );
    if ( path != null )
      readMappings( path );
    }

  /**
   * Reads the map files of the path named by the application property "electric.mappings", or of
   * the current directory.
   */
  public static void readMappings() throws IOException, ParseException
    {
    String path = Context.application().getStringProperty( "electric.mappings" );
    readMappings( path == null ? "." : path );
    }

  /**
   * Reads the map files of each directory of the path, and each map file it names.
   */
  public static void readMappings( String path ) throws IOException, ParseException
    {
    // Path entries are split on the platform path separator, ':' on Unix and ';' on Windows.
    for ( StringTokenizer tokens = new StringTokenizer( path, File.pathSeparator ); tokens.hasMoreTokens(); )
      {
      File file = new File( tokens.nextToken() );
      // A directory contributes only its direct children, not subdirectories; a plain entry is
      // checked itself. Either way only regular files ending in .map are read.
      File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
      for ( int i = 0; i < files.length; i++ )
        if ( files[ i ].getName().endsWith( ".map" ) && files[ i ].isFile() )
          readMapping( files[ i ].getPath(), new Document( files[ i ] ) );
      }
    }

  /**
   * Reads the xsd:schema elements of a map document. Each named type becomes a mapping to the Java
   * class of its map:java annotation, unless a type of that name is mapped already.
   */
  public static synchronized void readMapping( String name, Document document ) throws SchemaException
    {
    if ( Log.isLogging( MAPPING_EVENT ) )
      Log.log( MAPPING_EVENT, "read mappings from " + name );

    // The shared Namespaces is made on first use, with encoding-style enforcement turned off.
    if ( namespaces == null )
      {
      namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
      namespaces.setEnforceEncodingStyle( false );
      }

    for ( Elements schemas = document.getRoot().getElements( "schema" ); schemas.hasMoreElements(); )
      {
      Element element = schemas.next();
      String targetNamespace = element.getAttributeValue( "targetNamespace" );
      // Schemas merge by target namespace: a later schema element or file with the same target
      // namespace is parsed into the existing Schema; a missing targetNamespace counts as the
      // empty string.
      Schema schema = namespaces.getSchema( targetNamespace == null ? "" : targetNamespace );
      if ( schema == null )
        new Schema( namespaces, element );
      else
        schema.parseSchema( element );
      }

    // Every type in namespaces is rechecked after each file, including types from earlier files;
    // the lookup in the condition keeps them from being added twice, and a namespace and name pair
    // keeps the mapping made first.
    for ( Enumeration types = namespaces.getItems( Type.class ); types.hasMoreElements(); )
      {
      Type type = (Type)types.nextElement();
      if ( !type.isStandard() && !type.isAnonymous() && type.getName() != null && getMapping( mappings, type.getNamespace(), type.getName() ) == null )
        mappings.addElement( new Mapping( type ) );
      }
    }

  /**
   * The namespaces that hold the types of the map files, or null if none were read.
   */
  public static Namespaces getNamespacesForEncoding( String encodingStyle )
    {
    // The encoding style is ignored; all map-file types share one Namespaces, which stays null
    // until a map file is read.
    return namespaces;
    }

  public static boolean isMappingNamespaces( Namespaces namespaces )
    {
    // Compares by identity, telling whether the given Namespaces is the one built from map files.
    return namespaces != null && namespaces == Mappings.namespaces;
    }

  // lookups

  public static Mapping getMapping( String namespace, String name )
    {
    return getMapping( namespace, name, null );
    }

  /**
   * Returns the mapping of a map file or the built-in mapping of the XML type, or null; an encoding
   * style skips mappings made for another style.
   */
  public static Mapping getMapping( String namespace, String name, String encodingStyle )
    {
    Mapping mapping = getMapping( mappings, namespace, name );
    // A map-file mapping is used if either side has no encoding style or the two are equal; a
    // mapping made for style A and asked for style B falls through to the built-in table.
    if ( mapping != null && (encodingStyle == null || mapping.getEncodingStyle() == null || encodingStyle.equals( mapping.getEncodingStyle() )) )
      return mapping;

    // Rows marked xsd match any namespace that SchemaProperties accepts as an XML schema
    // namespace, so xsd int maps to int under each schema version; other rows must equal their
    // computed namespace. The first matching row wins, so xsd string gives java.lang.String.
    for ( int i = 0; i < STANDARD.length; i++ )
      if ( STANDARD[ i ][ 2 ].equals( name ) && (STANDARD[ i ][ 1 ].equals( "xsd" ) ? SchemaProperties.isXSD( namespace ) : getNamespace( STANDARD[ i ] ).equals( namespace )) )
        return getStandard( STANDARD[ i ], namespace );

    return null;
    }

  /**
   * Linear search by exact namespace and name over the given list; the first entry wins.
   */
  private static synchronized Mapping getMapping( Vector mappings, String namespace, String name )
    {
    for ( int i = 0; i < mappings.size(); i++ )
      {
      Mapping mapping = (Mapping)mappings.elementAt( i );
      if ( mapping.getNamespace().equals( namespace ) && mapping.getName().equals( name ) )
        return mapping;
      }

    return null;
    }

  /**
   * Returns the mapping of the Java name, or null; for built-in XML schema types the version gives
   * the namespace.
   */
  private static synchronized Mapping getMappingForJavaName( String javaName, String version )
    {
    // Map files are searched before STANDARD, so a map file can change how a built-in Java type
    // such as java.lang.String is written.
    for ( int i = 0; i < mappings.size(); i++ )
      if ( javaName.equals( ((Mapping)mappings.elementAt( i )).getJavaName() ) )
        return (Mapping)mappings.elementAt( i );

    for ( int i = 0; i < STANDARD.length; i++ )
      if ( STANDARD[ i ][ 0 ].equals( javaName ) )
        return getStandard( STANDARD[ i ], STANDARD[ i ][ 1 ].equals( "xsd" ) ? version : getNamespace( STANDARD[ i ] ) );

    return null;
    }

  private static Mapping getStandard( String[] row, String namespace )
    {
    synchronized ( standard )
      {
      // Example: namespace "urn:a" and XML name "int" give the key "urn:a int".
      String key = namespace + " " + row[ 2 ];
      Mapping mapping = (Mapping)standard.get( key );
      if ( mapping == null )
        standard.put( key, mapping = new Mapping( row[ 0 ], namespace, row[ 2 ], row[ 3 ], false ) );

      return mapping;
      }
    }

  private static String getNamespace( String[] row )
    {
    // Rows marked java take the namespace of their class's package, so a mapped type in java.util
    // changes the namespace of Vector, HashMap and the other java.util rows.
    return row[ 1 ].equals( "soapenc" ) ? "http://schemas.xmlsoap.org/soap/encoding/" : row[ 1 ].equals( "tme" ) ? SchemaProperties.getTmeNamespace() : getNamespace( Strings.getJavaPackage( row[ 0 ] ) );
    }

  /**
   * Returns the namespace of the class: that of the mapped types of its package, or the namespace
   * prefix followed by the package name.
   */
  public static String getNamespace( Class javaClass )
    {
    return getNamespace( Strings.getJavaPackage( javaClass.getName() ) );
    }

  private static synchronized String getNamespace( String javaPackage )
    {
    // A class with no package is treated as being in the empty package.
    if ( javaPackage == null )
      javaPackage = "";

    for ( int i = 0; i < mappings.size(); i++ )
      {
      Mapping mapping = (Mapping)mappings.elementAt( i );
      // The first map-file mapping whose Java class is in this package decides the namespace of
      // the whole package.
      if ( mapping.getJavaName() != null && javaPackage.equals( getPackageOf( mapping.getJavaName() ) ) )
        return mapping.getNamespace();
      }

    // No separator is added here: prefix P and package com.acme give "Pcom.acme".
    return SchemaProperties.getNamespaces() + javaPackage;
    }

  /**
   * Returns the package of the types of the namespace: that of its mapped types, or the rest of a
   * namespace that starts with the namespace prefix; null if it names none.
   */
  public static synchronized String getPackage( String namespace )
    {
    for ( int i = 0; i < mappings.size(); i++ )
      {
      Mapping mapping = (Mapping)mappings.elementAt( i );
      // The first mapped type of this namespace that has a Java name decides its package.
      if ( mapping.getNamespace().equals( namespace ) && mapping.getJavaName() != null )
        return getPackageOf( mapping.getJavaName() );
      }

    String prefix = SchemaProperties.getNamespaces();
    if ( !namespace.startsWith( prefix ) )
      return null;

    String javaPackage = namespace.substring( prefix.length() );
    // One trailing slash is dropped: prefix P and namespace "Pcom.acme/" give "com.acme".
    return javaPackage.endsWith( "/" ) ? javaPackage.substring( 0, javaPackage.length() - 1 ) : javaPackage;
    }

  private static String getPackageOf( String javaName )
    {
    String javaPackage = Strings.getJavaPackage( javaName );
    // A class with no package gives the empty string, as getNamespace(String) does for a null
    // package.
    return javaPackage == null ? "" : javaPackage;
    }

  /**
   * Returns the Java class name of the XML type: the mapped one, or the name made a Java
   * identifier in the package of the namespace or else the default package.
   */
  public static String getJavaName( String namespace, String name )
    {
    Mapping mapping = getMapping( namespace, name );
    // A mapping without a Java name falls through to a name derived from the XML name.
    if ( mapping != null && mapping.getJavaName() != null )
      return mapping.getJavaName();

    String javaPackage = getPackage( namespace );
    if ( javaPackage == null )
      javaPackage = defaultPackage;

    String javaName = JavaNames.getJavaName( name );
    // Example: package com.acme and an XML name that JavaNames turns into Order give
    // com.acme.Order; with no package or an empty one the bare identifier is returned.
    return javaPackage == null || javaPackage.equals( "" ) ? javaName : javaPackage + "." + javaName;
    }

  // type factory

  public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
    {
    // The version of the namespaces picks which XML schema namespace the built-in xsd types get.
    Mapping mapping = getMappingForJavaName( JavaNames.getJavaName( javaClass ), namespaces.getVersion() );
    return mapping == null ? null : mapping.newType( namespaces );
    }

  public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
    {
    // No encoding style is passed, so a map-file mapping is accepted whatever its style.
    Mapping mapping = getMapping( namespace, name );
    return mapping == null ? null : mapping.newType( namespaces );
    }

  /**
   * Definitions in schemas are read as they are.
   */
  public Type newType( Namespaces namespaces, String namespace, String name, Element element )
    {
    return null;
    }
}
