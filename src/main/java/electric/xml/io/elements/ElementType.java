/*
 * Serializes an electric.xml.Element directly as XML content, gated by a class-wide enabled flag.
 * The constructor and each read, write and schema method call checkEnabled first, so they all
 * throw IllegalStateException until enable() has succeeded. disable() also clears allowEnable, so
 * once it has run the type stays off. The type reports itself as anonymous and standard and is
 * never multi-referenced. Its schema is a complex type whose sequence holds a single xsd:any.
 */
package electric.xml.io.elements;

import electric.glue.IGLUELoggingConstants;
import electric.util.Value;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class ElementType extends Type
{
   /**
    * whether direct element serialization is enabled
    */
   private static boolean enabled;

   /**
    * whether enabling is still allowed
    */
   private static boolean allowEnable = true;



   public ElementType( Schema schema )
   {
      checkEnabled();
      setSchema( schema );
      setInhibit( true );
      setAnonymous( true );
      // An empty name goes with the anonymous flags set just above.
      name = "";
   }



   public boolean isStandard()
   {
      return true;
   }
            


   public boolean useAnonymous()
   {
      return true;
   }



   public boolean isAnonymous()
   {
      return true;
   }



   /**
    * Returning false keeps elements of this type out of multi-reference handling.
    */
   public boolean isMultiReference()
   {
      return false;
   }



   /**
    * read the current element from the document instance
    */
   public void readObject( IReader reader, Value value )
      throws IOException
   {
      checkEnabled();
      Element element = ((Element)value.getObject());

      // A value that already holds an element is left as it is, so only an empty value gets
      // filled.
      if (element != null)
         return;

      // When the current element wraps exactly one child, that child is the payload. With zero or
      // several children, the current element itself is used. For example, <p><a/></p> yields
      // <a/>, while <p><a/><b/></p> yields <p>.
      if (reader.getElement().getElements().size() == 1)
         element = reader.getElement().getElements().next();
      else
         element = reader.getElement();

      value.setObject( new Element(element) );
   }



   /**
    * write the element
    */
   public void writeObject( IWriter writer, Object object )
      throws IOException
   {
      checkEnabled();
      writer.writeElement( new Element( (Element)object ) );
   }



   /**
    * write the xml schema description for this type
    */
   public void writeSchema( Element type )
      throws SchemaException
   {
      checkEnabled();
      String prefix = getXSDPrefix( type );
      // Builds complexType, then sequence, then any under the XSD prefix, so the type accepts
      // arbitrary element content.
      type.addElement( prefix, "complexType" ).addElement( prefix, "sequence" ).addElement( prefix, "any" );
   }



   /**
    * Loaded lazily on first use by getJavaName or getJavaClass. If the class is missing, loadClass
    * turns that into NoClassDefFoundError.
    */
   static Class elementClass;

   public String getJavaName()
   {
      if (elementClass == null)
         elementClass = loadClass( "electric.xml.Element" );

      return elementClass.getName();
   }



   public Class getJavaClass()
   {
      if (elementClass == null)
         elementClass = loadClass( "electric.xml.Element" );

      return elementClass;
   }



   /**
    * enable native element serialization.
    */
   public static void enable()
   {
      if (enabled)
         return;

      // Once disable() has run, this always throws, even though the enabled flag was only reset.
      if (!allowEnable)
         throw new IllegalStateException("Direct element serialization cannot be enabled once it is disabled");

      // The flag takes the result of Enabler.enable(). On false, a warning is logged only if
      // warning logging is on, and nothing is thrown, so callers should check isEnabled()
      // afterwards.
      enabled = Enabler.enable();

      if (!enabled)
      {
         if (Log.isLogging( IGLUELoggingConstants.WARNING_EVENT))
            Log.log( IGLUELoggingConstants.WARNING_EVENT, "Direct element serialization could not be enabled" );
      }
   }



   /**
    * is enabled
    */
   public static boolean isEnabled()
   {
      return enabled;
   }



   /**
    * check enabled
    */
   private void checkEnabled()
   {
      if (!enabled)
         throw new IllegalStateException("Direct element serialization is disabled");
   }



   /**
    * disable native element serialization
    */
   public static void disable()
   {
      enabled = false;
      // Clearing allowEnable makes the disable permanent for this class. Unlike the warning in
      // enable, this warning is logged without checking the log level.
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
