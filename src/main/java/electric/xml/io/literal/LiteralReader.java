package electric.xml.io.literal;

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
<p>
A reader that reads an object from an element by directly mapping
fields to elements.
</p>
*/

public final class LiteralReader implements IReader, ISchemaConstants
  {

  /**
   * Shared fallback type for readValue() when no type is passed; a type attribute on the element
   * still takes precedence over it.
   */
  private static final AnyType anyType = new AnyType();
  /**
   * Holds each name given to readElement(name) or readElements(name) as both key and value, so
   * contains(), which searches values, works as a name lookup.
   */
  private Hashtable elementsRead = new Hashtable();
  /**
   * Created on the first addProperty(); until then getProperty() returns null for every name.
   */
  private Hashtable properties;
  private Element element;
  private Namespaces namespaces;

  public LiteralReader( Document document )
    {
    this( document.getRoot() );
    }

  public LiteralReader( Element element )
    {
    this( element, new Namespaces( SchemaProperties.getDefaultSchema(), "" ) );
    }

  public LiteralReader( Element element, Namespaces namespaces )
    {
    this.element = element;
    this.namespaces = namespaces;
    }

  /**
  Creates a reader for a child element that shares the parent's namespaces.
  */

  private LiteralReader( Element element, LiteralReader parent )
    {
    // A child reader shares the parent's namespaces but starts with its own empty read set and no
    // properties, so marks made here do not reach the parent.
    this.element = element;
    this.namespaces = parent.namespaces;
    }

  public String getVersion()
    {
    return namespaces.getVersion();
    }

  /**
  Returns the Document being read from.
  */

  public Document getDocument()
    {
    return element.getDocument();
    }

  /**
  Returns the Element being read from.
  */

  public Element getElement()
    {
    return element;
    }

  /**
  Reads an element with the given name.
  @param name the element name
  @return the <I>Element</I> read
  */

  public Element readElement( String name )
    {
    // Only this method and readElements(name) mark a name as read; getReader(name),
    // getReaders(name), readString(name) and the typed named reads do not, so those children still
    // count as unread.
    elementsRead.put( name, name );
    return element.getElement( name );
    }

  /**
  Reads all elements with the given name.
  @param name the element names
  @return the <I>Elements</I> read
  */

  public Elements readElements( String name )
    {
    elementsRead.put( name, name );
    return element.getElements( name );
    }

  /**
  Reads all the elements.
  @return the <I>Elements</I> read
  */

  public Elements readElements()
    {
    // Reading all children marks nothing, so getUnreadElements() still returns every child
    // afterwards.
    return element.getElements();
    }

  /**
  Returns all elements not read.
  */

  public Element[] getUnreadElements()
    {
    // Grows by one slot per unread child and is never null; with no children or all names read, a
    // zero-length array is returned.
    Element[] elements = new Element[ 0 ];
    Elements e = element.getElements();

    while ( e.hasMoreElements() )
      {
      // next() advances the enumeration and current() then refers to that same child; a name in
      // the read set excludes every child with that name, not just the first.
      if ( !elementsRead.contains( e.next().getName() ) )
        elements = (Element[])ArrayUtil.addElement( elements, new Element( e.current() ) );
      }

    return elements;
    }

  /**
  Reads the name.
  
  @return the name of the element
  */
  
  public String readName()
    {
    return element.getName();
    }
    
  /**
  Reads the attribute with the given name.
  
  @param name the name of the attribute
  @return the <I>Attribute</I>
  */
  
  public Attribute readAttribute( String name )
    {
    return element.getAttributeObject( name );
    }

  /**
  Reads the attribute value with the given name.
  
  @param name the name of the attribute
  @return the value of the attribute
  */
  
  public String readAttributeValue( String name )
    {
    return element.getAttributeValue( name );
    }
  
  public boolean isNil()
    {
    // The element is nil only when the attribute is present with the value "true" or "1".
    String nil = element.getAttributeValue( "nil" );
    return nil != null && ( nil.trim().equals( "true" ) || nil.trim().equals( "1" ) );
    }
    
  public IReader getReaderAt( int index )
    {
    return new LiteralReader( this.element.getElementAt( index ), this );
    }
    
  public IReader getReader( String name )
    {
    Element element = this.element.getElement( name );
    // Returns null when there is no such child; readObject(name) and readObject(name, type) use
    // this result without a null check, so the child must exist there.
    return element == null ? null : new LiteralReader( element, this );
    }
    
  /**
  Returns all readers with the given name.
  @param name the element name
  @return the readers
  */

  public IReader[] getReaders( String name )
    {
    return getReaders( element.getElements( name ) );
    }

  /**
  Returns readers for all child elements.
  */

  public IReader[] getReaders()
    {
    return getReaders( element.getElements() );
    }

  /**
  Returns readers for all elements not read.
  */

  public IReader[] getRemainingReaders()
    {
    IReader[] readers = new IReader[ 0 ];
    Elements e = element.getElements();

    while ( e.hasMoreElements() )
      {
      if ( !elementsRead.contains( e.next().getName() ) )
        readers = (IReader[])ArrayUtil.addElement( readers, new LiteralReader( e.current(), this ) );
      }

    return readers;
    }

  private IReader[] getReaders( Elements elements )
    {
    // Sized from size() and filled by calling next() that many times, so the enumeration must be
    // positioned at its first element.
    LiteralReader[] readers = new LiteralReader[ elements.size() ];
    for ( int i=0; i<readers.length; i++ )
      readers[ i ] = new LiteralReader( elements.next(), this );

    return readers;
    }

  /**
  Returns the string value of this reader.
  */

  public String readText()
    {
    // Missing text comes back as null here, whereas readString() turns it into an empty string.
    return element.getTextString();
    }

  /**
  Reads the element as a boolean value.
  */

  public boolean readBoolean()
    throws IOException
    {
    try
      {
      return element.getBoolean();
      }
    catch ( Exception e )
      {
      // Any failure in the conversion, including text that does not parse, becomes an IOException;
      // only the toString() text of the cause is kept, and every typed read below follows the same
      // pattern.
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a boolean.
  @param name the name of the element
  @return boolean the value read
  @throws IOException the reading of the value caused an exception
  */

  public boolean readBoolean( String name )
    throws IOException
    {
    try
      {
      return element.getBoolean( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as a byte value.
  */

  public byte readByte()
    throws IOException
    {
    try
      {
      return element.getByte();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a byte.
  @param name the name of the element
  @return byte the value read
  @throws IOException the reading of the value caused an exception
  */

  public byte readByte( String name )
    throws IOException
    {
    try
      {
      return element.getByte( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as a char value.
  */

  public char readChar()
    throws IOException
    {
    try
      {
      return element.getChar();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a char.
  @param name the name of the element
  @return char the value read
  @throws IOException the reading of the value caused an exception
  */

  public char readChar( String name )
    throws IOException
    {
    try
      {
      return element.getChar( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }
    
  /**
  Reads the element as a short value.
  */

  public short readShort()
    throws IOException
    {
    try
      {
      return element.getShort();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a short.
  @param name the name of the element
  @return short the value read
  @throws IOException the reading of the value caused an exception
  */

  public short readShort( String name )
    throws IOException
    {
    try
      {
      return element.getShort( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as an int value.
  */

  public int readInt()
    throws IOException
    {
    try
      {
      return element.getInt();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as an int.
  @param name the name of the element
  @return int the value read
  @throws IOException the reading of the value caused an exception
  */

  public int readInt( String name )
    throws IOException
    {
    try
      {
      return element.getInt( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as a long value.
  */

  public long readLong()
    throws IOException
    {
    try
      {
      return element.getLong();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a long.
  @param name the name of the element
  @return long the value read
  @throws IOException the reading of the value caused an exception
  */

  public long readLong( String name )
    throws IOException
    {
    try
      {
      return element.getLong( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as a float value.
  */

  public float readFloat()
    throws IOException
    {
    try
      {
      return element.getFloat();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a float.
  @param name the name of the element
  @return float the value read
  @throws IOException the reading of the value caused an exception
  */

  public float readFloat( String name )
    throws IOException
    {
    try
      {
      return element.getFloat( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the element as a double value.
  */

  public double readDouble()
    throws IOException
    {
    try
      {
      return element.getDouble();
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads the value of a name element as a double.
  @param name the name of the element
  @return double the value read
  @throws IOException the reading of the value caused an exception
  */

  public double readDouble( String name )
    throws IOException
    {
    try
      {
      return element.getDouble( name );
      }
    catch ( Exception e )
      {
      throw new IOException( e.toString() );
      }
    }

  /**
  Reads a String value.
  */

  public String readString()
    {
    return readString( element );
    }

  /**
  Reads a String value with the given name.
  */

  public String readString( String name )
    {
    Element element = this.element.getElement( name );
    // A missing child gives null while a child with no text gives "", so callers can tell absence
    // from emptiness.
    return element == null ? null : readString( element );
    }

  /**
  Returns the text of the element, or an empty string if it has none.
  */

  private String readString( Element element )
    {
    String text = element.getTextString();
    return text != null ? text : "";
    }

  /**
  Returns the type of the object being read. If <i>null</i> then the type
  should be determined from the context.
  */

  public Type getType()
    throws SchemaException
    {
    // check for 'type' attribute
    String typeAttribute = element.getAttributeValue( "type" );

    // A type attribute wins over arrayType; when both are present, arrayType is ignored.
    if ( typeAttribute != null )
      return namespaces.getTypeWithQName( element, typeAttribute );

    // check for array type
    String arrayTypeAttribute = element.getAttributeValue( "arrayType" );
    if ( arrayTypeAttribute != null )
      {
      // resolve the prefix of the arrayType to its namespace
      String[] parts = Element.getParts(arrayTypeAttribute);
      // The prefix part is resolved to a namespace through this element's declarations, and the
      // second part is looked up in that namespace.
      return namespaces.getTypeWithQName( element.getNamespace( parts[ 0 ] ), parts[ 1 ] );
      }

    // Null tells readValue() to keep the type it was given.
    return null;
    }

  /**
   * read an object at current location
   */
   
  public Object readObject()
    throws IOException
    {
    // Without a type attribute on the element, this falls back to the shared AnyType.
    return readValue().getObject();
    }
    
  /**
   * read an object with the given name
   */
   
  public Object readObject( String name )
    throws IOException
    {    
    // The named child must exist, as getReader(name) returns null otherwise.
    return getReader( name ).readObject();
    }    
    
  /**
  Reads the current element using the given type.
  */

  public Object readObject( Type type )
    throws IOException
    {
    return readValue( type ).getObject();
    }

  /**
  Reads the current element using the type for the given class.
  */
  
  public Object readObject( Class cls )
    throws IOException
    {       
    // A type attribute on the element still overrides the type found for the class.
    Type type = namespaces.getTypeWithJavaClass( cls );
    return readValue( type ).getObject();
    }
    
  /**
  Reads an object with the given name using the given type.
  */

  public Object readObject( String name, Type type )
    throws IOException
    {
    return getReader( name ).readObject( type );
    }
  
  public void addObject( String name, Object object )
    {
    throw new RuntimeException( "addObject() not implemented yet" );
    }
    
  public Object getObject( String name )
    {
    throw new RuntimeException( "getObject() not implemented yet" );
    }
    
  public Value readValue()
    throws IOException
    {
    return readValue( anyType );
    }
    
  /**
  Reads the current element using the given type.
  */

  public Value readValue( Type type )
    throws IOException
    {        
    // check for nil attribute
    if ( isNil() )
      return Value.NULL;
      
    // check if a user defined type
    Type actualType = getType();

    // Nil was checked before getType(), so a nil element never has its type attribute resolved;
    // otherwise that attribute overrides the type passed in.
    if ( actualType != null )
      type = actualType;

    // A fresh Value is filled in by the chosen type and returned even if the type sets nothing in
    // it.
    Value value = new Value();
    type.readObject( this, value );
    return value;    
    }
    
  /**
  Adds a property associated with this reader.
  */
    
  public void addProperty( String name, Object property )
    {
    // Created lazily so readers without properties carry no table.
    if ( properties == null )
      properties = new Hashtable();
      
    properties.put( name, property );
    }
    
  public Object getProperty( String name )
    {
    return properties == null ? null : properties.get( name );
    }
  }
