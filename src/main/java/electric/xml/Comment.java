/*
 * A comment node that reads the text between <!-- and --> and writes it back between the same
 * delimiters on its own indented line.
 */
package electric.xml;

import java.io.IOException;

public class Comment extends CharacterData implements org.w3c.dom.Comment
{
    public Comment( String string )
    {
        super( string );
    }

    public Object clone()
    {
        return new Comment( string );
    }

    public void read( NodeReader in ) throws IOException
    {
        // Skips the four characters of the opening <!--.
        in.skip( 4 );
        string = in.readToPattern( "-->", 2 );
    }

    public void write( NodeWriter out ) throws IOException
    {
        out.writeIndent();
        out.write( "<!--" );
        out.write( string );
        out.write( "-->" );
    }

    public short getNodeType() { return COMMENT_NODE; }
    public String getNodeName() { return "#comment"; }
}
