/*
 * Reads and writes a document type declaration: its name, optional public and system identifiers,
 * and the internal subset kept as unparsed text between brackets. read expects the reader to be at
 * the <! of the declaration and consumes through the closing >. write emits the same parts in the
 * same order, always using double quotes around the identifiers.
 */
package electric.xml;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;

/**
 * A document type declaration. An internal subset is kept as it was read.
 */
public class DocType extends Child implements org.w3c.dom.DocumentType
{
    protected String name;
    protected String publicId;
    protected String systemId;
    protected String subset;

    public DocType( String name )
    {
        this.name = name;
    }

    public Object clone()
    {
        DocType docType = new DocType( name );
        docType.setIds( publicId, systemId );
        docType.subset = subset;

        return docType;
    }

    public void setIds( String publicId, String systemId )
    {
        this.publicId = publicId;
        this.systemId = systemId;
    }

    public void read( NodeReader in ) throws IOException
    {
        in.skip( 2 );
        in.readToken( "DOCTYPE" );
        name = Element.readName( in );
        in.skipWhitespace();

        // A PUBLIC id is followed by a system literal, SYSTEM gives only the system literal, and
        // with neither keyword both stay null.
        if( in.peekString( "PUBLIC" ) )
        {
            in.skip( 6 );
            publicId = readLiteral( in );
            systemId = readLiteral( in );
        }
        else if( in.peekString( "SYSTEM" ) )
        {
            in.skip( 6 );
            systemId = readLiteral( in );
        }

        in.skipWhitespace();

        // Everything up to the first ] is kept as the subset, without parsing the declarations
        // inside it.
        if( in.peek() == '[' )
        {
            in.read();
            subset = in.readToPattern( "]", 2 );
        }

        in.readChar( '>' );
    }

    /**
     * Whichever character opens the literal, single or double quote, is also taken as the one that
     * closes it.
     */
    private static String readLiteral( NodeReader in ) throws IOException
    {
        in.skipWhitespace();

        return in.readToPattern( String.valueOf( (char) in.read() ), 2 );
    }

    public void write( NodeWriter out ) throws IOException
    {
        out.writeIndent();
        out.write( "<!DOCTYPE " );
        out.write( name );

        if( publicId != null )
            out.write( " PUBLIC \"" + publicId + "\" \"" + systemId + '"' );
        else if( systemId != null )
            out.write( " SYSTEM \"" + systemId + '"' );

        if( subset != null )
            out.write( " [" + subset + ']' );

        out.write( '>' );
    }

    public short getNodeType() { return DOCUMENT_TYPE_NODE; }
    public String getNodeName() { return name; }
    public String getName() { return name; }
    public NamedNodeMap getEntities() { return null; }
    public NamedNodeMap getNotations() { return null; }
    public String getPublicId() { return publicId; }
    public String getSystemId() { return systemId; }
    public String getInternalSubset() { return subset; }
}
