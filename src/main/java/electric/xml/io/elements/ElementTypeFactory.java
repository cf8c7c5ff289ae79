/*
 * Picks the Type that serializes electric.xml.Element and Document values, either by Java class or
 * by schema name in the exml namespace. With this class's enabled flag off, an Element always maps
 * to the byte-array ElementType from the documents package. With the flag on, a Document maps to
 * DocumentType, and an Element maps to the direct ElementType unless the thread's encoding style
 * is null or SOAP encoding. A schema complex type with no name attribute and a sequence holding
 * only <any> maps to the direct ElementType, or fails with SchemaException when the flag is off.
 * This flag is separate from ElementType's own, and the direct ElementType's constructor throws
 * unless that flag is on too.
 */
package electric.xml.io.elements;

import electric.glue.IGLUELoggingConstants;
import electric.util.Context;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

/**
 * Type Factory that knows about electric.xml.Element.  
 */
public class ElementTypeFactory implements ITypeFactory, ISchemaConstants
{
   static Class elementClass;

   /**
    * Set at class initialization through the shared elementClass cache. If the class cannot be
    * found, initialization fails with NoClassDefFoundError.
    */
   private static final Class ELEMENT_CLASS = (elementClass==null?(elementClass=loadClass( "electric.xml.Element" )):elementClass);


   /**
    * Read once from the current thread's context when the factory is built, so later changes to
    * that property do not affect this instance. A null style never selects direct Element
    * serialization.
    */
   private String encodingStyle = (String)Context.thread().getProperty( "encodingStyle" );



   /**
    * whether direct element serialization is enabled
    */
   private static boolean enabled;

   /**
    * whether enabling is still allowed
    */
   private static boolean allowEnable = true;



   public Type newType( Namespaces namespaces, Class javaClass )
      throws SchemaException
   {
      // with direct serialization a Document goes as the XML of its root, whatever the style
      if (enabled && Document.class.equals( javaClass ))
         return new DocumentType( namespaces.findSchema( "http://exml/" ) );

      // Any class other than Element returns null here; Document is handled above only when the
      // flag is on.
      if (!ELEMENT_CLASS.equals(javaClass))
         return null;

      // For example, with the flag on and a non-SOAP style, the result is the direct ElementType.
      // With the SOAP encoding style, with no style, or with the flag off, the result is the
      // byte-array type.
      if (enabled && encodingStyle != null && !encodingStyle.equals( "http://schemas.xmlsoap.org/soap/encoding/" ))
         return new ElementType( namespaces.findSchema( "http://exml/" ) );
      else
         return getBase64Type( namespaces );
   }



   public Type newType( Namespaces namespaces, String uri, String localName )
      throws SchemaException
   {
      // Only the exml "element" and "document" names are handled here; any other name returns null.
      if (uri.equals( "http://exml/" ) && localName.equals( "element" ))
         return getBase64Type( namespaces );

      // The exml "document" name resolves only while the flag is on; otherwise the method falls
      // through to null.
      if (enabled && uri.equals( "http://exml/" ) && localName.equals( "document" ))
         return new DocumentType( namespaces.findSchema( "http://exml/" ) );

      return null;
   }



   /**
    * load a dynamic doc type
    */
   public Type newType( Namespaces namespaces, String uri, String localName, Element element )
      throws SchemaException
   {
      if (uri.equals( "http://exml/" ) && localName.equals( "element" ))
         return getBase64Type( namespaces );

      // Delegating to the two-name overload means "document" still needs the flag on and yields
      // null without it.
      if (uri.equals( "http://exml/" ) && localName.equals( "document" ))
         return newType( namespaces, uri, localName );

      // name attribute not allowed
      if (element.hasAttribute( "name" ))
         return null;

      // try <sequence>
      Parent sequence = null;

      // A complex type without a sequence child, for example one using choice, returns null.
      if (element.hasElement( "sequence" ))
         sequence = element.getElement( "sequence" );

      if (sequence == null)
         return null;

      // only one sub-element called <any>
      if (sequence.getElements().size() != 1 || !sequence.hasElement( "any" ) )
         return null;

      if (enabled)
         return new ElementType( namespaces.findSchema( "http://exml/" ) );

      // This is thrown only for a definition that really is a lone <any> sequence while the flag
      // is off.
      throw new SchemaException("<any> is only supported in GLUE Professional.  Please upgrade your license." );
   }



   /**
    * return base64 type of electric.xml.Element (used unless direct serialization applies)
    */
   private Type getBase64Type( Namespaces namespaces )
   {
      // Each call builds a fresh instance bound to the exml schema and named "element", with
      // electric.xml.Element as its Java name.
      Type type = new electric.xml.io.documents.ElementType();
      type.setSchema( namespaces.findSchema( "http://exml/" ) );
      type.setName( "element" );
      type.setJavaName( (elementClass == null?(elementClass=loadClass( "electric.xml.Element" )):elementClass).getName() );
      type.setDominant( true );
      return type;
   }



   /**
    * enable native element serialization.
    */
   public static void enable()
   {
      if (enabled)
         return;

      if (!allowEnable)
         throw new IllegalStateException("Direct element serialization cannot be enabled once it is disabled");

      // Works like ElementType.enable but on this class's own flag, so enabling one leaves the
      // other unchanged.
      enabled = Enabler.enable();

      if (!enabled)
      {
         if (Log.isLogging( IGLUELoggingConstants.WARNING_EVENT))
            Log.log( IGLUELoggingConstants.WARNING_EVENT, "Direct element serialization could not be enabled" );
      }
   }



   /**
    * disable native element serialization
    */
   public static void disable()
   {
      enabled = false;
      // Clearing allowEnable makes later enable() calls on this factory throw
      // IllegalStateException.
      allowEnable = false;
      Log.log( ILoggingConstants.WARNING_EVENT, "Direct element serialization is disabled" );
   }
 


   /**
    * load the named class, failing with NoClassDefFoundError
    */
   static Class loadClass( String name )
   {
      try { return Class.forName( name ); }
      catch (ClassNotFoundException e) {throw new NoClassDefFoundError( e.getMessage() );}
   }
}
