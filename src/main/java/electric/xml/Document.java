/*
 * Holds a whole XML document as the parent of its top-level nodes and turns bytes, strings,
 * streams or files into that tree and back. Byte input first goes through getEncoding, which finds
 * a byte order mark or the declared encoding in the raw bytes; the bytes are then decoded with it
 * and handed to NodeReader to parse into this document. read drops a decoded mark, takes the
 * encoding from the declaration and reads the children. Writing encodes with the stored encoding
 * and, unless disabled, starts with a declaration naming it. A prefix table, when given, supplies
 * bindings that Element consults after all its ancestors.
 */
package electric.xml;

import electric.util.array.ByteArray;
import electric.util.encoding.XMLEncodings;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NodeList;

/**
 * An XML document. Read from bytes, it honours a byte order mark and the encoding of the XML
 * declaration; written, it starts with an XML declaration of its own encoding unless told not to.
 */
public class Document extends Parent implements org.w3c.dom.Document
{
    protected String encoding = "UTF-8";
    protected boolean writeXMLDecl = true;
    /**
     * Prefix to namespace, for prefixes that no element declares.
     */
    protected Hashtable namespaces;

    public Document()
    {
    }

    public Document( Hashtable namespaces )
    {
        this.namespaces = namespaces;
    }

    /**
     * Deep copy.
     */
    public Document( Document document )
    {
        encoding = document.encoding;
        writeXMLDecl = document.writeXMLDecl;
        // The prefix table is shared with the source, not copied, so later changes to it affect
        // both documents.
        namespaces = document.namespaces;

        copyChildren( document );
    }

    public Document( String xml ) throws ParseException
    {
        new NodeReader( new StringReader( xml ) ).parse( this );
    }

    public Document( byte[] bytes ) throws ParseException
    {
        this( bytes, 0 );
    }

    /**
     * Options as for NodeReader: 1 keeps whitespace between tags.
     */
    public Document( byte[] bytes, int options ) throws ParseException
    {
        parse( bytes, options );
    }

    public Document( InputStream stream ) throws ParseException
    {
        // The whole stream is read into memory first, so the encoding can be detected from its
        // leading bytes before anything is decoded.
        this( readFully( stream, null ) );
    }

    public Document( File file ) throws ParseException
    {
        this( readFully( null, file ) );
    }

    private static byte[] readFully( InputStream stream, File file ) throws ParseException
    {
        try
        {
            return stream != null ? Streams.readFully( stream ) : Streams.readFully( file );
        }
        catch( IOException exception )
        {
            // I/O failures are rethrown as ParseException, so the reading constructors only
            // declare that one exception.
            throw new ParseException( exception.toString() );
        }
    }

    /**
     * The XML name of the encoding given by a byte order mark or the XML declaration; UTF-8 if
     * neither tells.
     */
    private static String getEncoding( byte[] bytes )
    {
        // A UTF-16 byte order mark in either byte order decides the encoding before any
        // declaration is looked at.
        if( bytes.length >= 2 && ((bytes[ 0 ] == (byte) 0xFE && bytes[ 1 ] == (byte) 0xFF) || (bytes[ 0 ] == (byte) 0xFF && bytes[ 1 ] == (byte) 0xFE)) )
            return "UTF-16";

        // Only the first 200 bytes are scanned, one byte per char, so the declaration must end
        // within them; a declaration ending at byte 250 is ignored and UTF-8 is used.
        String head = new String( bytes, 0, Math.min( bytes.length, 200 ), StandardCharsets.ISO_8859_1 );
        int end = head.indexOf( "?>" );

        // The test is end > 0 rather than >= 0, because a ?> at the very start cannot close a
        // declaration.
        return end > 0 ? getDeclaredEncoding( head.substring( 0, end ), "UTF-8" ) : "UTF-8";
    }

    /**
     * Returns the fallback unless the text starts with <?xml and mentions encoding. Otherwise it
     * skips past the =, then any whitespace or control chars, and takes the text between the quote
     * found there and the next same quote. For example, <?xml version="1.0" encoding='ISO-8859-1'
     * gives ISO-8859-1.
     */
    private static String getDeclaredEncoding( String declaration, String encoding )
    {
        int index = declaration.indexOf( "encoding" );

        if( !declaration.startsWith( "<?xml" ) || index < 0 )
            return encoding;

        index = declaration.indexOf( '=', index ) + 1;

        while( declaration.charAt( index ) <= ' ' )
            index++;

        char quote = declaration.charAt( index );

        return declaration.substring( index + 1, declaration.indexOf( quote, index + 1 ) );
    }

    public Object clone()
    {
        return new Document( this );
    }

    /**
     * Reads the nodes from bytes into this document, which may hold prefixes for them.
     */
    public void parse( byte[] bytes ) throws ParseException
    {
        parse( bytes, 0 );
    }

    private void parse( byte[] bytes, int options ) throws ParseException
    {
        // The encoding is needed to build the reader, so it is detected from the bytes first; read
        // sets it again from the declaration it parses.
        encoding = getEncoding( bytes );

        Reader reader;

        try
        {
            reader = new InputStreamReader( new ByteArrayInputStream( bytes ), XMLEncodings.getJavaEncoding( encoding ) );
        }
        catch( IOException exception )
        {
            // An encoding name with no Java charset raises UnsupportedEncodingException, an
            // IOException, which is reported as a ParseException.
            throw new ParseException( exception.toString() );
        }

        new NodeReader( reader, options ).parse( this );
    }

    //-----------------------
    // root and properties
    //-----------------------
    /**
     * The first child element, or null.
     */
    public Element getRoot()
    {
        // Comments, instructions or a doctype placed before the root are skipped.
        for( Child child = first; child != null; child = child.next )
            if( child instanceof Element )
                return (Element) child;

        return null;
    }

    /**
     * Puts a new empty root element in the place of the old one, if any.
     */
    public Element newRoot()
    {
        Element root = new Element();
        Element old = getRoot();

        // replaceWith keeps the new root at the old one's position, so siblings such as comments
        // stay in their order around it.
        if( old == null )
            addChild( root );
        else
            old.replaceWith( root );

        return root;
    }

    public Element setRoot( String name )
    {
        Element root = newRoot();
        root.setName( name );

        return root;
    }

    /**
     * A new root named prefix:name, declaring prefix for namespace.
     */
    public Element setRoot( String prefix, String namespace, String name )
    {
        Element root = newRoot();
        root.setName( prefix, name );
        root.setNamespace( prefix, namespace );

        return root;
    }

    public void addComment( String comment )
    {
        addChild( new Comment( comment ) );
    }

    /**
     * The XML name of the encoding used for the declaration and the bytes.
     */
    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    public void setWriteXMLDecl( boolean writeXMLDecl )
    {
        this.writeXMLDecl = writeXMLDecl;
    }

    //-----------------------
    // read and write
    //-----------------------
    public void read( NodeReader in ) throws IOException, NamespaceException
    {
        // A decoded byte order mark arrives as U+FEFF and is dropped before looking for the
        // declaration.
        if( in.peek() == 0xFEFF )
            in.read();

        // The trailing space in the pattern avoids taking an instruction whose target merely
        // starts with xml, such as xml-stylesheet. The declaration is consumed here and is not
        // kept as a child.
        if( in.peekString( "<?xml " ) )
        {
            in.skip( 5 );
            // skip(5) leaves the space in place, and the five skipped characters are put back so
            // getDeclaredEncoding sees text starting with <?xml. The current encoding stays when
            // none is declared.
            encoding = getDeclaredEncoding( "<?xml" + in.readToPattern( "?>", 2 ), encoding );
        }

        readChildren( in );

        // Anything left after the top-level children, such as a stray end tag, is an error.
        if( in.peek() != -1 )
            throw new IOException( "unexpected end tag" );
    }

    /**
     * The declaration is left out when the first child is an xml instruction of its own.
     */
    public void write( NodeWriter out ) throws IOException
    {
        // This check keeps a document whose first child is its own xml instruction from getting
        // two declarations.
        if( writeXMLDecl && !(first instanceof Instruction && "xml".equals( ((Instruction) first).target )) )
        {
            out.writeIndent();
            out.write( "<?xml version='1.0' encoding='" + encoding + "'?>" );
        }

        writeChildren( out );
    }

    private void write( OutputStream stream ) throws IOException
    {
        Writer writer = new OutputStreamWriter( stream, XMLEncodings.getJavaEncoding( encoding ) );
        write( new NodeWriter( writer, 2 ) );
        // The writer buffers, so flush is needed before the stream is used. The stream itself is
        // closed by the caller, as write(File) does in its finally block.
        writer.flush();
    }

    public void write( File file ) throws IOException
    {
        OutputStream stream = new FileOutputStream( file );

        try
        {
            write( stream );
        }
        finally
        {
            stream.close();
        }
    }

    public ByteArray getByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try
        {
            write( stream );
        }
        catch( IOException exception )
        {
            // Writing into a ByteArrayOutputStream does not fail, so an IOException here comes
            // from elsewhere, such as an encoding name set by setEncoding that has no Java
            // charset.
            throw new IllegalStateException( exception.toString() );
        }

        return new ByteArray( stream.toByteArray() );
    }

    //-----------------------
    // DOM
    //-----------------------
    public short getNodeType() { return DOCUMENT_NODE; }
    public String getNodeName() { return "#document"; }
    public org.w3c.dom.Element getDocumentElement() { return getRoot(); }
    public org.w3c.dom.Element createElement( String name ) { return new Element( name ); }
    public org.w3c.dom.Text createTextNode( String data ) { return new Text( data ); }
    public org.w3c.dom.Comment createComment( String data ) { return new Comment( data ); }
    public org.w3c.dom.ProcessingInstruction createProcessingInstruction( String target, String data ) { return new Instruction( target, data ); }
    public org.w3c.dom.Attr createAttribute( String name ) { return new Attribute( name, "" ); }
    public org.w3c.dom.Element getElementById( String id ) { return getElementWithId( id ); }
    public String getXmlEncoding() { return encoding; }
    public String getInputEncoding() { return encoding; }
    public String getXmlVersion() { return "1.0"; }
    public DocumentType getDoctype() { return null; }
    public DOMImplementation getImplementation() { return null; }
    public DocumentFragment createDocumentFragment() { throw unsupported(); }
    public org.w3c.dom.CDATASection createCDATASection( String data ) { throw unsupported(); }
    public EntityReference createEntityReference( String name ) { throw unsupported(); }
    public NodeList getElementsByTagName( String name ) { throw unsupported(); }
    public org.w3c.dom.Node importNode( org.w3c.dom.Node node, boolean deep ) { throw unsupported(); }
    public org.w3c.dom.Element createElementNS( String namespace, String qname ) { throw unsupported(); }
    public org.w3c.dom.Attr createAttributeNS( String namespace, String qname ) { throw unsupported(); }
    public NodeList getElementsByTagNameNS( String namespace, String name ) { throw unsupported(); }
    public boolean getXmlStandalone() { return false; }
    public void setXmlStandalone( boolean standalone ) { throw unsupported(); }
    public void setXmlVersion( String version ) { throw unsupported(); }
    public boolean getStrictErrorChecking() { return false; }
    public void setStrictErrorChecking( boolean strict ) {}
    public String getDocumentURI() { return null; }
    public void setDocumentURI( String uri ) {}
    public org.w3c.dom.Node adoptNode( org.w3c.dom.Node node ) { throw unsupported(); }
    public DOMConfiguration getDomConfig() { return null; }
    public void normalizeDocument() { normalize(); }
    public org.w3c.dom.Node renameNode( org.w3c.dom.Node node, String namespace, String name ) { throw unsupported(); }
}
