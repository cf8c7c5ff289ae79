package electric.xml.io.encoded;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.util.Hashtable;

/**
 * an implemenation of IReader that supports reading of soap/encoded formated messages.
 *
 * @see <code>IReader</code>
 *
 */
public final class EncodedReader implements IReader, ISchemaConstants
{
   // anyType type instance
   private static final AnyType anyType = new AnyType();


   // elements
   private Hashtable elementsRead = new Hashtable();


   // underlying element
   private Element element; 


   // root of doc
   private Element root;


   // namespaces for this document
   private Namespaces namespaces; 

   
   // values for this document
   private Values values;


   // user specified properties
   private Hashtable properties;


   // encoding style namespace
   private String encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";



   /**
    * constructor
    */
   public EncodedReader( Document document )
   {
      this( document.getRoot() );
   }



   /**
    * constructor
    */
   public EncodedReader( Element root )
   {
      this( root, "http://schemas.xmlsoap.org/soap/encoding/" );
   }



   /**
    * constructor
    */
   public EncodedReader( Element root, String style )
   {
      this( root, new Namespaces( SchemaProperties.getDefaultSchema(), style ) );
   }



   /**
    * constructor (root of document is current element)
    */
   public EncodedReader( Element root, Namespaces namespaces )
   {
      this( root, namespaces, root );
   }



   /**
    * constructor (root of document is provided) 
    */
   public EncodedReader( Element element, Namespaces namespaces, Element root )
   {
      // Every reader tree starts here. The Values table created here is shared by all child
      // readers, so an id anywhere under root resolves through one table.
      this.element = element;
      this.namespaces = namespaces;
      this.root = root;   
      this.values = new Values();
      // The style from namespaces replaces the SOAP 1.1 default set on the field, and it decides
      // whether followHref honors "ref".
      this.encodingStyle = namespaces.getEncodingStyle();
      // Must run after root, values and encodingStyle are set, because the reference lookup uses
      // all three.
      this.followHref();
   }



   /**
    * constructor
    */
   private EncodedReader( Element element, EncodedReader parent )
   {
      // A child reader shares namespaces, root and the Values table with its parent, but keeps its
      // own record of names read.
      this.element = element;
      this.namespaces = parent.namespaces;
      this.root = parent.root;   
      this.values = parent.values;
      this.encodingStyle = parent.encodingStyle;
      this.followHref();
   }



   /**
    * ensure that this element represents the actual element and not it href
    */
   private void followHref()
   {
      // follow soap/encoded href
      // href is normal style and ref for element with href for soap12
      String href = element.getAttributeValue( "href" );

      // SOAP 1.2 encoding marks references with "ref". It is consulted only when "href" is absent
      // and that style is active.
      if (href == null && "http://www.w3.org/2003/05/soap-encoding".equals( encodingStyle ))
         href = element.getAttributeValue( "ref" );

      if (href == null)
         return;

      // # marks a reference in the same doc
      String id = (href.charAt( 0 ) == '#'? href.substring( 1 ) : href );

      // Taken before element is replaced, so the xsi prefix is resolved in the referring element's
      // scope.
      String xsi_uri = element.getNamespace( "xsi" );   

      Element referencedElement = values.getElementWithId( root, id );

      // If the reference is not resolved, the reader stays on the referring element, and its href
      // is still present.
      if (referencedElement == null)
         return;

      // preserve xsi type 
      Attribute xsi_type = element.getAttributeObject( xsi_uri, "type" );

      // follow reference
      element = referencedElement;

      // set xsi:type if referenced element has none 
      if (xsi_type != null && element.getAttributeObject( xsi_uri, "type" ) == null)
         element.setAttribute( xsi_type );
   }



   public String getVersion()
   {
      return namespaces.getVersion();
   }



   /**
    * return document that this reader reads from
    */
   public Document getDocument()
   {
      return element.getDocument();
   }



   public Element getElement()
   {
      return element;
   }



   /**
    * return child with named tag
    */
   public Element readElement( String name )
   {
      // Each name is stored as both key and value, so the value-based contains() checks in
      // getUnreadElements and getRemainingReaders find it. Only readElement and readElements(name)
      // record names; getReader and readString(name) do not.
      elementsRead.put( name, name );
      return element.getElement( name );
   }



   /**
    * read elements with given name
    */
   public Elements readElements( String name )
   {
      elementsRead.put( name, name );
      return element.getElements( name );
   }



   /**
    * read all elements
    */
   public Elements readElements()
   {
      return element.getElements();
   }



   /**
    * return all elements that have not been read
    */
   public Element[] getUnreadElements()
   {
      Element[] elements = new Element[0];
      Elements all = element.getElements();

      while (all.hasMoreElements())
      {
         Element child = all.next();
         String name = child.getName();
         // Exclusion is by tag name, so every child sharing a name that was read is skipped.
         if (!elementsRead.contains( name ))
            elements = (Element[])ArrayUtil.addElement( elements, all.current() );
      }

      return elements;
   }



   /**
    * return the tag of the current element
    */
   public String readName()
   {
      return element.getName();
   }



   /**
    * read given attribute
    */
   public Attribute readAttribute( String name )
   {
      return element.getAttributeObject( name );
   }



   /**
    * read named attribute value
    */
   public String readAttributeValue( String name )
   {
      return element.getAttributeValue( name );
   }



   /**
    * attribute nil present
    */
   public boolean isNil()
   {
      // Either a "nil" or a "null" attribute counts as nil when its value is "true" or "1".
      return isTrue( element.getAttributeValue( "nil" ) ) || isTrue( element.getAttributeValue( "null" ) );
   }

   private static boolean isTrue( String value )
   {
      return value != null && ( value.trim().equals( "true" ) || value.trim().equals( "1" ) );
   }



   /**
    * return a reader for the child element at the given index
    */
   public IReader getReaderAt( int i )
   {
      return new EncodedReader( element.getElementAt( i ), this );
   }



   /**
    * return reader at named child element
    */
   public IReader getReader( String name )
   {
      Element element = this.element.getElement( name );
      return (element == null? null : new EncodedReader( element, this ));
   }



   /**
    * return readers at named child element
    */
   public IReader[] getReaders( String name )
   {
      return getReaders( element.getElements( name ) );
   }



   /**
    * return readers at all child elements
    */
   public IReader[] getReaders()
   {
      return getReaders( element.getElements() );
   }



   /**
    * return readers at all unread child elements
    */
   public IReader[] getRemainingReaders()
   {
      IReader[] readers = new IReader[0];
      Elements all = element.getElements();

      while (all.hasMoreElements())
      {
         Element child = all.next();
         String name = child.getName();
         if (!elementsRead.contains( name ))
            readers = (IReader[])ArrayUtil.addElement( readers, new EncodedReader( all.current(), this ) );
      }

      return readers;
   }



   /**
    * return readers for elements collection
    */
   private IReader[] getReaders( Elements elements )
   {
      // The array is sized from the collection, then filled by calling next() once per slot.
      EncodedReader[] readers = new EncodedReader[ elements.size() ];

      for (int i=0; i<readers.length; i++)
         readers[i] = new EncodedReader( elements.next(), this );

      return readers;
   }

   

   /**
    * return text from current element.
    */
   public String readText()
   {
      return element.getTextString();
   }



   /**
    * read a boolean from the text content of the current element
    */
   public boolean readBoolean()
      throws IOException
   {
      // Any failure from the element's conversion, including unparsable text, is rethrown as an
      // IOException with the original exception's text.
      try { return element.getBoolean(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a boolean from the text content of the named child element
    */
   public boolean readBoolean( String name )
      throws IOException
   {
      try {  return element.getBoolean( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a byte from the text content of the current element
    */
   public byte readByte()
      throws IOException
   {
      try { return element.getByte(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a byte from the text content of the named child element
    */
   public byte readByte( String name )
      throws IOException
   {
      try { return element.getByte( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a char from the text content of the current element
    */
   public char readChar()
      throws IOException
   {
      try { return element.getChar(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a char from the text content of the named child element
    */
   public char readChar( String name )
      throws IOException
   {
      try { return element.getChar( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a short from the text content of the current element
    */
   public short readShort()
      throws IOException
   {
      try { return element.getShort(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a short from the text content of the named child element
    */
   public short readShort( String name )
      throws IOException
   {
      try {  return element.getShort( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a int from the text content of the current element
    */
   public int readInt()
      throws IOException
   {
      try {  return element.getInt(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a int from the text content of the named child element
    */
   public int readInt( String name )
      throws IOException
   {
      try {  return element.getInt( name );}
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a long from the text content of the current element
    */
   public long readLong()
      throws IOException
   {
      try { return element.getLong(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a long from the text content of the named child element
    */
   public long readLong( String name )
      throws IOException 
   {
      try { return element.getLong( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a float from the text content of the current element
    */
   public float readFloat()
      throws IOException
   {
      try { return element.getFloat(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a float from the text content of the named child element
    */
   public float readFloat( String name )
      throws IOException
   {
      try {  return element.getFloat( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a double from the text content of the current element
    */
   public double readDouble()
      throws IOException 
   {
      try { return element.getDouble(); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a double from the text content of the named child element
    */
   public double readDouble( String name )
      throws IOException 
   {
      try { return element.getDouble( name ); }
      catch (Exception e) { throw new IOException( e.toString() ); }
   }



   /**
    * read a java.lang.String from the text of the current element
    */
   public String readString()
   {
      return readString( element );
   }



   /**
    * read a java.lang.String from the text of the named child element
    */
   public String readString( String name )
   {
      Element element = this.element.getElement( name );
      // A missing child gives null, while a present child without text gives "".
      return (element == null? null : readString( element ));
   }



   /**
    * read text from given element element
    */
   private String readString( Element element )
   {
      String text = element.getTextString();
      return (text == null? "" : text);
   }



   /**
    * read type
    * reading type first looks for the xsi:type attribute and if not found then uses the
    * arrayType attribute
    */
   public Type getType()
      throws SchemaException
   {
      // xsi:type takes precedence. arrayType is used only when there is no type attribute; with
      // neither, the result is null, and read() keeps the caller's type.
      String name = element.getAttributeValue( "type" );

      if (name != null)
         return namespaces.getTypeWithQName( element, name );

      if (element.getAttributeValue( "arrayType" ) != null)
      {
         String[] nameparts = Element.getParts( element.getAttributeValue( "arrayType" ) );
         // The arrayType prefix is resolved against the current element's namespaces, and the
         // local part names the type.
         return namespaces.getTypeWithQName( element.getNamespace( nameparts[0] ), nameparts[1] );
      }

      return null;  
   }



   /**
    * read object of any type
    */
   public Object readObject()
      throws IOException
   {
      // Falls back to anyType when the document declares no type.
      return readValue().getObject();
   }

 

   /**
    * read object from named child element
    */
   public Object readObject( String name )
      throws IOException
   {
      return getReader( name ).readObject();
   }



   /**
    * read object of given type
    */
   public Object readObject( Type type )
      throws IOException
   {
      return readValue( type ).getObject();
   }



   /**
    * read object of given type
    */
   public Object readObject( Class javaClass )
      throws IOException 
   {
      return readValue( namespaces.getTypeWithJavaClass( javaClass ) ).getObject();
   }



   /**
    * read object from named child element
    */
   public Object readObject( String name, Type type )
      throws IOException
   {
      return getReader( name ).readObject( type );
   }



   /**
    * add a value with given id, mainly used with multiref
    */
   public void addObject( String id, Object object )
   {
      values.newValue( id ).setObject( object );
   }



   /**
    * return the value with given id, mainly used with multiref
    */
   public Object getObject( String id )
   {
      Value value = values.getValue( id );
      return (value == null? null : value.getObject());
   }



   public Value readValue()
      throws IOException
   {
      return readValue( anyType );
   }



   public Value readValue( Type type )
      throws IOException 
   {
      // Nil elements yield the shared Value.NULL without consulting any type.
      return (isNil() ? Value.NULL : read( type ));
   }



   private Value read( Type type )
      throws IOException
   {
      // read type
      Type t = getType();
      // A type declared in the document overrides the caller's type.
      type = (t == null? type : t);
 
      // read id and possible href
      String id = readAttributeValue( "id" );

      // A repeated id returns the value already read, so each id is read at most once.
      if (id != null)
      {
         Value value = values.getValue( id );

         if (value != null)
            return value;

         // The value is registered under its id before reading. A nested reference to the same id
         // then gets this value instead of reading it again.
         value = values.newValue( id );
         type.readObject( this, value );
         return value;
      }

      String href = readAttributeValue( "href" );

      // A same-document reference "#x" names the value registered under x; an unknown key throws
      // IllegalArgumentException.
      if (href != null)
      {
         Value value = values.getValue( href.charAt( 0 ) == '#'? href.substring( 1 ) : href );

         if (value != null)
            return value;
         else
            throw new IllegalArgumentException("could not find element with id "+ href + " in message" );
      }

      // read value
      Value value = new Value();
      type.readObject( this, value );
      return value;
   }



   public void addProperty( String name, Object value )
   {
      // The table is created on first use, and getProperty returns null until then.
      if (properties == null)
         properties = new Hashtable();

      properties.put( name, value );
   }



   public Object getProperty( String name )
   {
      return properties == null? null : properties.get( name );
   }
} // class EncodedReader
