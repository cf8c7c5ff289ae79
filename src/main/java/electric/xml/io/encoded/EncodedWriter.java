/*
 * Builds a tree of XML elements from Java objects using SOAP encoding, writing a value once and
 * pointing later occurrences of the same object at it by reference. Each writer targets one
 * element, and writeElement and the writeObject overloads create a child writer for a new child
 * element through the private constructor. Every writer in a tree shares the same Namespaces and
 * Ids instances, so a repeated object is detected anywhere in the tree. Objects flow into write,
 * which either serializes inline through the Type or emits an href or soapenc:ref attribute,
 * depending on whether Ids has already seen the object. The soap12refs flag, fixed at
 * construction, decides which of the two reference styles is used.
 */
package electric.xml.io.encoded;

import electric.util.ids.IIDGenerator;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.Text;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * Writes objects to XML using SOAP encoding. Multi-reference values are written once
 * and referenced afterwards through href/ref attributes.
 */
public final class EncodedWriter implements IWriter, ISchemaConstants
  {
    /**
     * The element that every attribute, text and value write on this writer goes to; child writers
     * each hold their own.
     */
    private Element element;
    private Namespaces namespaces;
    /**
     * Tracks multi-reference objects by identity; it is shared by reference with every child
     * writer, so ids must be consistent across the whole tree.
     */
    private Ids ids;
    private boolean disableTypeOmissions;
    private String encodingStyle;
    /**
     * Set true only by the five-argument Element constructor, and only when it is given the SOAP
     * 1.2 encoding URI; the String-style constructors go through init and leave it false even for
     * that URI.
     */
    private boolean soap12refs=false;

    public EncodedWriter( String rootName ) 
      {
        this( rootName, SchemaProperties.getDefaultSchema(), "http://schemas.xmlsoap.org/soap/encoding/" );
      }

    public EncodedWriter( String rootName, String schemaNamespace )
      {
        this( rootName, schemaNamespace, "http://schemas.xmlsoap.org/soap/encoding/" );
      }

    public EncodedWriter( String rootName, String schemaNamespace, String encodingStyle )  
      {
        // A fresh document is created and its new root element, named rootName, becomes this
        // writer's element.
        Document document = new Document();
        // Must be assigned before init runs, because init passes encodingStyle to the Namespaces
        // constructor.
        this.encodingStyle = encodingStyle;
        init( document.setRoot(rootName), schemaNamespace );
      }

    public EncodedWriter( Element element ) 
      {
        this( element, SchemaProperties.getDefaultSchema(), "http://schemas.xmlsoap.org/soap/encoding/" );
      }

    public EncodedWriter( Element element, String schemaNamespace ) 
      {
        this( element, schemaNamespace, "http://schemas.xmlsoap.org/soap/encoding/" );
      }

    public EncodedWriter( Element element, String schemaNamespace, String encodingStyle ) 
      {
        this.encodingStyle = encodingStyle;
        init( element, schemaNamespace );
      }

    public EncodedWriter( Element element, Namespaces namespaces )
      {
        // A null root makes Ids mark repeated values in place instead of moving them.
        this( element, namespaces, null );
      }

    public EncodedWriter( Element element, Namespaces namespaces, Element root )
      {
        this( element, namespaces, root, false );
      }

    public EncodedWriter( Element element, Namespaces namespaces, Element root, boolean disableTypeOmissions )
      {
        this( element, namespaces, root, disableTypeOmissions, null );
      }

    public EncodedWriter( Element element, Namespaces namespaces, Element root, boolean disableTypeOmissions, String encodingStyle )
      {
        this.element = element;
        this.namespaces = namespaces;
        this.disableTypeOmissions = disableTypeOmissions;
		this.encodingStyle = encodingStyle;
		// The comparison is an exact string match, so any other encoding style, or null, keeps the
		// SOAP 1.1 href form.
		if (encodingStyle != null && encodingStyle.equals("http://www.w3.org/2003/05/soap-encoding"))
			soap12refs = true;


		// In SOAP 1.2 mode the given root is discarded, so repeated values always keep their
		// position and only gain an id attribute.
		if (soap12refs)
			this.ids = new Ids( null, soap12refs );
		else
			this.ids = new Ids( root,soap12refs );
      }

    /**
     * Used for child elements: the namespaces, ids, type-omission flag and reference style are
     * inherited, and only the target element differs.
     */
    private EncodedWriter( Element element, EncodedWriter writer )
      {
        this.element = element;
        this.namespaces = writer.namespaces;
        this.ids = writer.ids;
        this.disableTypeOmissions = writer.disableTypeOmissions;
		this.encodingStyle = writer.encodingStyle;
		this.soap12refs = writer.soap12refs;
      }

    private void init( Element element, String schemaNamespace )
      {
        this.element = element;
        namespaces = new Namespaces( schemaNamespace, encodingStyle );
        // With no root, Ids adds id attributes to elements in place and never relocates them.
        ids = new Ids( null, false );
        element.setNamespace( "xsi", schemaNamespace+"-instance" );
        element.setNamespace( "xsd", schemaNamespace );
      }

    //-------------------------- IWriter implementation --------------------------

    public String getVersion()
      {
        return namespaces.getVersion();
      }

    public Document getDocument()
      {
        return element.getDocument();
      }

    public Element getElement()
      {
        return element;
      }

    public IWriter writeElement()
      {
        // Returns a new writer for the added child, and this writer keeps targeting the parent, so
        // callers must write the child's content through the returned writer.
        return new EncodedWriter( element.addElement(), this );
      }

    public IWriter writeElement( String name )
      {
        return new EncodedWriter( element.addElement(name), this );
      }

    public IWriter writeElement( String prefix, String name )
      {
        return new EncodedWriter( element.addElement(prefix,name), this );
      }

    public IWriter writeElement( Element element )
      {
        return new EncodedWriter( this.element.addElement(element), this );
      }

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
     * Writes the name of the given type as the xsi:type attribute of the current element.
     */
    public IWriter writeType( Type type ) throws IOException
      {
        // The type name is computed against the current element before it is stored as xsi:type.
        return writeType( type.getName( element ) );
      }

    /**
     * Writes the given type name as the xsi:type attribute of the current element.
     */
    public IWriter writeType( String type ) throws IOException 
      {
        element.setAttribute( "xsi", "type", type );
        return this;
      }

    /**
     * Returns the schema type registered for the specified java class.
     */
    public Type getType( Class _class ) throws SchemaException
      {
        return namespaces.getTypeWithJavaClass( _class );
      }

    public boolean getTypeOmissionDisabled()
      {
        return disableTypeOmissions;
      }

    public void setDisableTypeOmissions( boolean disableTypeOmissions )
      {
        this.disableTypeOmissions = disableTypeOmissions;
      }

    public void writeText( String text )
      {
        // Null adds nothing, which leaves the element empty rather than marked nil.
        if( text != null )
          element.addChild( new Text(text) );
      }

    public void writeBoolean( boolean value )
      {
        element.setBoolean( value );
      }

    public void writeBoolean( String name, boolean value )
      {
        // The named variants add a child element and set the value there, leaving this writer's
        // own element untouched.
        element.addElement( name ).setBoolean( value );
      }

    public void writeChar( char value )
      {
        element.setChar( value );
      }

    public void writeChar( String name, char value )
      {
        element.addElement( name ).setChar( value );
      }

    public void writeByte( byte value )
      {
        element.setByte( value );
      }

    public void writeByte( String name, byte value )
      {
        element.addElement( name ).setByte( value );
      }

    public void writeShort( short value )
      {
        element.setShort( value );
      }

    public void writeShort( String name, short value )
      {
        element.addElement( name ).setShort( value );
      }

    public void writeInt( int value )
      {
        element.setInt( value );
      }

    public void writeInt( String name, int value )
      {
        element.addElement( name ).setInt( value );
      }

    public void writeLong( long value )
      {
        element.setLong( value );
      }

    public void writeLong( String name, long value )
      {
        element.addElement( name ).setLong( value );
      }

    public void writeFloat( float value )
      {
        element.setFloat( value );
      }

    public void writeFloat( String name, float value )
      {
        element.addElement( name ).setFloat( value );
      }

    public void writeDouble( double value )
      {
        element.setDouble( value );
      }

    public void writeDouble( String name, double value )
      {
        element.addElement( name ).setDouble( value );
      }

    public void writeString( String name, String text )
      {
        // The child element is added even when the text is null, which produces an empty element.
        Parent parent = element.addElement( name );
        if( text != null )
          parent.addChild( new Text(text) );
      }

    public void writeString( String text ) 
      {
        if( text != null )
          element.addChild( new Text(text) );
      }

    /**
     * Writes an xsi:nil attribute to the current element.
     */
    public void writeNil()
      {
        element.setAttribute( "xsi", "nil", "1" );
      }

    /**
     * Writes the object using the type registered for its class, or xsi:nil if it is null.
     */
    public void writeObject( Object object ) throws IOException 
      {
        if( object==null )
          writeNil();
        else
          write( object, getType(object.getClass()), null, false );
      }

    public void writeObject( Object object, Type type ) throws IOException
      {
        if( object==null )
          writeNil();
        else
          write( object, type.getRuntimeType(object,namespaces), type, false );
      }

    public void writeObject( String name, Object object, Type type ) throws IOException
      {
        // The object goes into a new child element, and a null object gives that child an xsi:nil
        // attribute.
        writeElement( name ).writeObject( object, type );
      }

    public void writeObject( String prefix, String name, Object object, Type type ) throws IOException
      {
        writeElement( prefix, name ).writeObject( object, type );
      }

    public void writeObject( String name, Object object ) throws IOException
      {
        writeElement( name ).writeObject( object );
      }

    public void writeObject( String prefix, String name, Object object ) throws IOException
      {
        writeElement( prefix,name ).writeObject( object );
      }

    public void writeObjectDisablingTypeOmission( String name, Object object, Type type ) throws IOException
      {
        // Passes true to write, so xsi:type is written even when the runtime type equals the
        // declared one.
        EncodedWriter writer = new EncodedWriter( element.addElement(name), this );
        if( object==null )
          writer.writeNil();
        else
          writer.write( object, type.getRuntimeType(object,namespaces), type, true );
      }

    public void writeObjectDisablingTypeOmission( String prefix, String name, Object object, Type type ) throws IOException
      {
        EncodedWriter writer = new EncodedWriter( element.addElement(prefix,name), this );
        if( object==null )
          writer.writeNil();
        else
          writer.write( object, type.getRuntimeType(object,namespaces), type, true );
      }

    /**
     * This method handles multi-reference values.
     */
    private void write( Object object, Type type, Type declaredType, boolean disableTypeOmission ) throws IOException 
      {
        // Three cases: an ordinary type serialized inline, a multi-reference object that generates
        // its own id, and a multi-reference object tracked through Ids.
        if( !type.isMultiReference() )
          {
            // For example, when the declared and runtime types are the same type, xsi:type is left
            // out unless omission is disabled.
            if( disableTypeOmission || !type.equals(declaredType) )
              type.writeType( this );
            type.writeObject( this, object );
          }
        else if( object instanceof IIDGenerator )
          {
            // This element gets only a reference and no content; the id is stored so that a later
            // occurrence of the same object takes the getId branch below.
            String id = ((IIDGenerator)object).generateId();
            emitRef( id );
            ids.addId( object, id );
          }
        else
          {
            // On a repeat, getId also marks the first element written for the object with an id,
            // and relocates it when a root is set; it does this once, because it removes that
            // element from its table.
            Object id = ids.getId( object );
            if( id!=null )
              emitPoundRef( id );
            else
              {
                // The object is registered before its content is written, so a cycle that reaches
                // the same object during writeObject produces a reference instead of endless
                // recursion. Ids are numbered in order from 0.
                ids.newId( object, element );
                if( disableTypeOmission || !type.equals(declaredType) )
                  type.writeType( this );
                type.writeObject( this, object );
              }
          }
      }

    private void emitRef(String id)
      {
		// SOAP 1.2 references use soapenc:ref, while SOAP 1.1 uses a plain href attribute.
		if (soap12refs) {
			writeAttribute( "soapenc", "ref", id);
		} else {
			writeAttribute( "href", id);
		}
      }

    private void emitPoundRef(Object id)
      {
			if (soap12refs) {
				// The SOAP 1.2 form has no '#' and matches the "id"+id value that Ids writes as
				// the soapenc:id of the first element.
				writeAttribute( "soapenc", "ref", "id"+id);
			} else {
				writeAttribute( "href", "#id"+id);
			}	

      }

    public void writeObject( SchemaElement schemaElement, Object object ) throws IOException
      {
        // Control passes to the schema element, which drives this writer to produce its content.
        schemaElement.writeObject( this, object );
      }

    public void writeObject( SchemaAttribute schemaAttribute, Object object ) throws IOException
      {
        schemaAttribute.writeObject( this, object );
      }
  }
