/*
 * Carries an electric.xml.Element as a byte array. Writing stores the element's getBytes() result
 * under the field "element". Reading parses that byte array into a new Document and returns the
 * Document's root. The schema it writes matches this layout: a complex type named "element" whose
 * sequence holds one child, also named "element" and typed as byte[].
 */
package electric.xml.io.documents;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

public class ElementType extends Type
{
   /**
    * byte[] class
    */
   private static final Class BYTE_ARRAY = new byte[ 0 ].getClass();


   public ElementType()
   {
      setInhibit( true );
      name = "element";
   }



   public void writeSchema( Element type )
      throws SchemaException
   {
      String xsd = SchemaProperties.getDefaultSchema();
      String prefix = type.getPrefix( xsd, "xsd" );
      
      //  <complexType name='element'>
      Element complexType = type.addElement( prefix, "complexType" );
      complexType.setAttribute( "name", "element" );
      //  <sequence>
      Element sequence = complexType.addElement( prefix, "sequence" );
      //  <element name='element'/> typed as byte[]
      Element element = sequence.addElement( prefix, "element" );
      element.setAttribute( "name", "element" );
      // The type name comes from getName for the byte[] class, asked in the context of this child
      // element.
      element.setAttribute( "type", getName( element, BYTE_ARRAY ) );
   }



   //  write guts of object
   public void writeObject( IWriter writer, Object object )
      throws IOException
   { 
      // The field name here must match the one readObject reads. An object that is not an Element
      // fails here with ClassCastException.
      writer.writeObject( "element", ((Element)object).getBytes() );
   }



   //  read guts of object
   public void readObject( IReader reader, Value value )
      throws IOException
   {
      // A parse failure is rethrown as an IOException that carries only the parse exception's
      // text.
      try { value.setObject( new Document( (byte[])reader.readObject( "element" ) ).getRoot() ); }
      catch ( ParseException e ) { throw new IOException( e.toString() ); }
   }
}
