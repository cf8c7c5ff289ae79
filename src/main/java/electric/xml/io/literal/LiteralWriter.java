package electric.xml.io.literal;

import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
<p>
A writer that writes directly to an XML document. 
The writer is used by writing directly into elements 
using direct mapping. Elements are added for each field.
For objects, the writer looks up a type for the object's class
and uses it to write the object.
</p>
*/

public final class LiteralWriter implements IWriter, ISchemaConstants
  {  
  /**
   * Static and public, so every writer shares it; setWriteTypes() changes type output for all
   * instances at once.
   */
  public static boolean writeTypes = true;
  
  /**
   * Prefix bound to the namespace of the root created by the two-argument constructor.
   */
  private static final String SMALL_PREFIX = "n";
  
  private Element element;
  private Namespaces namespaces;
  private boolean disableTypeOmissions;
  
  /**
   * The element stays null here; writeElement(name) must be called first, since the other write
   * methods use the element directly.
   */
  public LiteralWriter()
    {
    this.namespaces = new Namespaces( SchemaProperties.getDefaultSchema(), "" );
    }
    
  /**
  Create a new Literal instance with a new document with the
  given root name.
  */
  
  public LiteralWriter( String name )
    {        
    element = new Document().setRoot( name );
    
    this.namespaces = new Namespaces( SchemaProperties.getDefaultSchema(), "" );
    }
    
  /**
  Create a new Literal instance with a new document with the
  given root name in the given namespace.
  */
  
  public LiteralWriter( String name, String namespace )
    {        
    // The root gets prefix "n" bound to the given namespace.
    element = new Document().setRoot( SMALL_PREFIX, namespace, name );
    
    this.namespaces = new Namespaces( SchemaProperties.getDefaultSchema(), "" );    
    }

  /**
  Create a new Literal from an element
  */
    
  public LiteralWriter( Element element )
    {
    this( element, new Namespaces( SchemaProperties.getDefaultSchema(), "" ) );
    }
    
  public LiteralWriter( Element element, Namespaces namespaces )
    {
    this( element, namespaces, false );    
    }
  
  public LiteralWriter( Element element, Namespaces namespaces, boolean disableTypeOmissions )
    {
    this.element = element;
    this.namespaces = namespaces;
    this.disableTypeOmissions = disableTypeOmissions; 
    }

  /**
  Creates a writer for a child element that shares the parent's settings.
  */

  private LiteralWriter( Element element, LiteralWriter parent )
    {
    // The flag is copied as it is now, so a later setDisableTypeOmissions() on the parent does not
    // change child writers already made.
    this.element = element;
    this.namespaces = parent.namespaces;
    this.disableTypeOmissions = parent.disableTypeOmissions;
    }
    
  public String getVersion()
    {
    return namespaces.getVersion();
    }
    
  /**
  Returns the Document being written to.
  */
  
  public Document getDocument()
    {
    return element.getDocument();
    }
    
  /**
  Returns the Element being written to.
  */
  
  public Element getElement()
    {
    return element;
    }

  /**
  Returns an IWriter for an element added to this element.
  */

  public IWriter writeElement()
    {
    return new LiteralWriter( element.addElement(), this );
    }

  /**
  Writes an element with the given name.
  @param name the element name
  @return the writer for the new element
  */

  public IWriter writeElement( String name )
    {
    // Only a writer made by the no-argument constructor reaches this; the new root becomes this
    // writer's element, and this writer is returned rather than a child.
    if ( element == null )
      {
      element = new Document().setRoot( name );      
      return this;
      }
      
    return new LiteralWriter( element.addElement( name ), this );
    }
    
  public IWriter writeElement( String prefix, String name )
    {
    return new LiteralWriter( element.addElement( prefix, name ), this );
    }

  /**
  Adds the given element.
  @param element the element to add
  @return the writer for the added element
  */

  public IWriter writeElement( Element element )
    {
    return new LiteralWriter( this.element.addElement( element ), this );
    }
    
  /**
  Writes the name.
  @param name the name of the element
  @return this
  */
  
  public IWriter writeName( String name )
    {
    element.setName( name );
    return this;
    }
    
  public IWriter writeName( String prefix, String name )
    {
    element.setName( prefix, name );
    return this;
    }
    
  /**
  Writes an attribute with the given value.
  @param name the attribute name
  @param value the attribute value
  @return this
  */
  
  public IWriter writeAttribute( String name, String value )
    {
    element.setAttribute( name, value );
    return this;
    }
    
  public IWriter writeAttribute( String prefix, String name, String value )
    {
    element.setAttribute( prefix, name, value );
    return this;
    }
    
  public IWriter writeNamespace( String prefix, String uri )
    {
    element.setNamespace( prefix, uri );
    return this;
    }    
    
  /**
  Returns the prefix of the schema instance namespace, declaring it on the root if needed.
  */
    
  private String getXSIPrefix()
    {
    // The instance namespace is the version string with "-instance" appended, so a version V gives
    // "V-instance".
    String instance = getVersion() + "-instance";     
    // need to add namespaces?
      
    String prefix = element.getNamespacePrefix( instance );
    
    // An existing binding visible from this element is reused, and nothing new is declared.
    if ( prefix != null )
      // already set
      return prefix;
    
    // add namespaces
    element.getRoot().setNamespace( "xsi", instance );
    // The xsd prefix is declared together with xsi and bound to the version itself.
    element.getRoot().setNamespace( "xsd", getVersion() );
    // Matches the prefix that was just declared on the root.
    return "xsi";
    }
    
  /**
  turn on or off type information.
  */
  
  public static void setWriteTypes( boolean writeTypes )
    {
    LiteralWriter.writeTypes = writeTypes;    
    }
    
  /**
  Returns true if types are being written.
  */
  
  public static boolean getWriteTypes()
    {
    return writeTypes;    
    }
  
  /**
  Writes the given type.
  @param type the user defined type
  @return this
  */
  
  public IWriter writeType( Type type )
    throws IOException
    {    
    if ( writeTypes )
      {    
      // getXSIPrefix() runs only when types are written, so turning writeTypes off also avoids
      // adding the xsi and xsd declarations.
      element.setAttribute( getXSIPrefix(), "type", type.getName( element ) );
      }
        
    return this;
    }
    
  /**
  Writes the given type.
  @param type the type name
  @return this
  */
  
  public IWriter writeType( String type )
    throws IOException
    {    
    if ( writeTypes )
      {
      element.setAttribute( getXSIPrefix(), "type", type );
      }
    
    return this;
    }
    
  public Type getType( Class cls )
    throws SchemaException
    {
    return namespaces.getTypeWithJavaClass( cls );
    }    
   
  public boolean getTypeOmissionDisabled()
    {
    return disableTypeOmissions;    
    }
  
  /**
  disable type omissions
  */
  
  public void setDisableTypeOmissions( boolean disableTypeOmissions )
    {
    this.disableTypeOmissions = disableTypeOmissions;    
    }    
    
  /**
  Sets the string value of this writer.
  */

  public void writeText( String value )
    {
    // Null writes nothing, while an empty string still adds an empty Text child.
    if ( value != null )
      element.addChild( new Text( value ) );    
    }

  /**
  Sets the element a boolean value.
  */

  public void writeBoolean( boolean value )
    {
    element.setBoolean( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setBoolean( boolean )
  */

  public void writeBoolean( String name, boolean value )
    {
    // Each named write adds a new child, so writing the same name twice yields two elements.
    element.addElement( name ).setBoolean( value );
    }

  /**
  Sets the element a char value.
  */

  public void writeChar( char value )
    {
    element.setChar( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setChar( char )
  */

  public void writeChar( String name, char value )
    {
    element.addElement( name ).setChar( value );
    }

  /**
  Sets the element a byte value.
  */

  public void writeByte( byte value )
    {
    element.setByte( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setByte( byte )
  */

  public void writeByte( String name, byte value )
    {
    element.addElement( name ).setByte( value );
    }

  /**
  Sets the element a short value.
  @param value the short value to set
  */

  public void writeShort( short value )
    {
    element.setShort( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setShort( short )
  */

  public void writeShort( String name, short value )
    {
    element.addElement( name ).setShort( value );
    }

  /**
  Sets the element an int value.
  @param value the int value to set
  */

  public void writeInt( int value )
    {
    element.setInt( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setInt( int )
  */

  public void writeInt( String name, int value )
    {
    element.addElement( name ).setInt( value );
    }

  /**
  Sets the element a long value.
  @param value the long value to set
  */

  public void writeLong( long value )
    {
    element.setLong( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setLong( long )
  */

  public void writeLong( String name, long value )
    {
    element.addElement( name ).setLong( value );
    }

  /**
  Sets the element a float value.
  @param value the float value to set
  */

  public void writeFloat( float value )
    {
    element.setFloat( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setFloat( float )
  */

  public void writeFloat( String name, float value )
    {
    element.addElement( name ).setFloat( value );
    }

  /**
  Sets the element a double value.
  @param value the double value to set
  */

  public void writeDouble( double value )
    {
    element.setDouble( value );
    }

  /**
  Adds a name element with the given value.
  @param name the name of the element
  @param value the value to set
  @see electric.xml.Element#setDouble( double )
  */

  public void writeDouble( String name, double value )
    {
    element.addElement( name ).setDouble( value );
    }
    
  /**
  Writes a String value.
  */

  public void writeString( String value )
    {
    writeString( element, value );
    }

  /**
  Writes a String value with the given name.
  */

  public void writeString( String name, String value )
    {
    writeString( element.addElement( name ), value );
    }

  private void writeString( Element element, String value )
    {
    if ( value != null )
      element.addChild( new Text( value ) );
    }

  /**
  writes nil attribute
  */
  
  public void writeNil()
    {
    // Declares xsi through getXSIPrefix() even when writeTypes is off, and writes the value "1";
    // LiteralReader.isNil() only checks that the attribute is there.
    element.setAttribute( getXSIPrefix(), "nil", "1" );
    }
    
  /**
  Writes an object. The class of the object is used to find the appropriate type.
  
  @param obj the object to write as an element
   */
   
  public void writeObject( Object obj )
    throws IOException
    {
    // check for nil
    if ( obj == null )
      writeNil();
    else
      { 
      // look up the type for the object's class
      Type type = getType( obj.getClass() );
      // Unlike writeObject(Object, Type), there is no declared type to compare with here, so the
      // type is always passed to writeType() before the value.
      type.writeType( this );    
    
      // set field value
      type.writeObject( this, obj );
      }
    }
    
  /**
  Writes an object with the given type.
  */
    
  public void writeObject( Object obj, Type type )
    throws IOException
    {    
    // check for nil
    if ( obj == null )
      writeNil();
    else
      // complex type: the runtime type may differ
      if ( type instanceof ComplexType )
        {
        // The declared type may be a supertype, so the runtime class decides what is written, and
        // the declared type is used only to decide whether the type can be omitted.
        Type actualType = getType( obj.getClass() );

        // write object from either the actualType or type 
        write( obj, actualType, type, disableTypeOmissions );
        }
      else
        // simple type: write the value with the given type
        type.writeObject( this, obj );
    }
    
  /**
   * write the actual type and element or just the actual element from the generated type
   */
    
  private void write( Object obj, Type actualType, Type type, boolean disableTypeOmissions )
    throws IOException
    {
    // omit the type when anonymous or when it matches the declared type
    if ( actualType.useAnonymous() || (!disableTypeOmissions && actualType.equals( type )) )
      // set anonymous object
      actualType.writeObject( this, obj );              
    else
      {
      // write actual type
      actualType.writeType( this );
      // Reached when the runtime type is not anonymous and either differs from the declared type
      // or omissions are disabled.
      actualType.writeObject( this, obj );      
      }      
    }
    
  /**
  Writes an object's fields as the contents of an element.
  */
    
  public void writeObject( String name, Object obj )
    throws IOException
    {    
    // On a writer with no element, writeElement(name) creates the root and the object is written
    // into it.
    writeElement( name ).writeObject( obj );
    }
    
  /**
  Writes an object's fields as the contents of an element.
  */
    
  public void writeObject( String prefix, String name, Object obj )
    throws IOException
    {    
    writeElement( prefix, name ).writeObject( obj );
    }
    
  /**
  Writes an object's fields as the contents of an element.
  */
    
  public void writeObject( String name, Object obj, Type type )
    throws IOException
    {    
    writeElement( name ).writeObject( obj, type );
    }
    
  /**
  Writes an object's fields as the contents of an element.
  */
    
  public void writeObject( String prefix, String name, Object obj, Type type )
    throws IOException
    {        
    writeElement( prefix, name ).writeObject( obj, type );
    }
    
  /**
  Writes an object with the given type and disables type omissions.
  Normally if the field type and the runtime type are the same the
  type is omitted; here the type is always written unless it is anonymous.
  */
    
  public void writeObjectDisablingTypeOmission( String prefix, String name, Object obj, Type type )
    throws IOException
    {        
    // The child is always created, so a null object still produces an element carrying the nil
    // attribute.
    LiteralWriter childWriter = new LiteralWriter( element.addElement( prefix, name ), this );    

    // check for nil
    if ( obj == null )
      childWriter.writeNil();
    else
      {
      // The runtime type comes from the declared type rather than the class lookup, and true is
      // passed no matter what this writer's own flag is.
      Type actualType = type.getRuntimeType( obj, namespaces );
      childWriter.write( obj, actualType, type, true );
      }
    }
    
  /**
  Writes an object with the given type and disables type omissions.
  Normally if the field type and the runtime type are the same the
  type is omitted; here the type is always written unless it is anonymous.
  */
    
  public void writeObjectDisablingTypeOmission( String name, Object obj, Type type )
    throws IOException
    {        
    LiteralWriter childWriter = new LiteralWriter( element.addElement( name ), this );    

    // check for nil
    if ( obj == null )
      childWriter.writeNil();
    else
      {
      Type actualType = type.getRuntimeType( obj, namespaces );
      childWriter.write( obj, actualType, type, true );
      }
    }    

  /**
  Writes an object using the given schema attribute.
  */

  public void writeObject( SchemaAttribute attribute, Object obj )
    throws IOException
    {
    // The attribute must be written first, because the prefix step below finds it by name on this
    // element.
    attribute.writeObject( this, obj );

    // fix prefix
    if ( attribute.getSchema().getQualifyAttributes() )
      {
      String targetNamespace = attribute.getSchema().getTargetNamespace();
      String prefix = element.getPrefix( targetNamespace );

      Attribute att = element.getAttributeObject( attribute.getName() );
      // The schema attribute may have written nothing, in which case there is nothing to
      // re-prefix.
      if ( att != null )
        att.setPrefix( prefix );
      }
    }

  /**
  Writes an object using the given schema element.
  */

  public void writeObject( SchemaElement schemaElement, Object obj )
    throws IOException
    {
    schemaElement.writeObject( this, obj );
    }
  }
