/*
 * Maps Document objects to a type named "document" whose content is a single element of any kind.
 * Reading builds a new Document whose root is a new Element made from the first child element of
 * the reader's element. Writing hands the writer a new Element made from the document's root.
 * writeSchema declares the matching complexType, a sequence that holds xsd:any.
 */
package electric.xml.io.elements;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Passes a Document through as the raw XML of its root element, as ElementType passes an
 * Element, under the type named "document"; reads that element back as the root of a new
 * Document.
 */
public class DocumentType extends Type
{
   public DocumentType( Schema schema )
   {
      setSchema( schema );
      setInhibit( true );
      setDominant( true );
      // With Document as its Java name, this type is the one that answers for that class.
      setJavaName( Document.class.getName() );
      name = "document";
   }



   public void readObject( IReader reader, Value value )
      throws IOException
   {
      Document document = new Document();
      // Only the first child element of the reader's element is used; any later children are not
      // read.
      document.addChild( new Element( reader.getElement().getElements().next() ) );
      value.setObject( document );
   }



   public void writeObject( IWriter writer, Object object )
      throws IOException
   {
      writer.writeElement( new Element( ((Document)object).getRoot() ) );
   }



   /**
    * <complexType name='document'><sequence><any/></sequence></complexType>
    */
   public void writeSchema( Element type )
      throws SchemaException
   {
      // The XML schema prefix is looked up from the element the schema is written into, so the new
      // elements share its namespace.
      String prefix = getXSDPrefix( type );
      Element complexType = type.addElement( prefix, "complexType" );
      complexType.setAttribute( "name", name );
      complexType.addElement( prefix, "sequence" ).addElement( prefix, "any" );
   }
}
