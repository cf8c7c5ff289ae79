/*
 * A processing instruction node that parses and writes itself as a target followed by optional
 * content.
 */
package electric.xml;

import java.io.IOException;

/**
 * A processing instruction, such as &lt;?xml-stylesheet href="a.xsl"?&gt;.
 */
public class Instruction extends Child implements org.w3c.dom.ProcessingInstruction
{
    protected String target;
    protected String content;

    public Instruction( String target, String content )
    {
        this.target = target;
        this.content = content;
    }

    /**
     * The copy holds the same target and content strings.
     */
    public Object clone()
    {
        return new Instruction( target, content );
    }

    public void read( NodeReader in ) throws IOException
    {
        // Skips the "<?" opener; the target ends at the first whitespace or '?'.
        in.skip( 2 );
        target = in.readToDelimiter( " \t\r\n?" );
        in.skipWhitespace();
        // Content runs to the closing "?>"; whitespace after the target was skipped, so it is not
        // part of the content.
        content = in.readToPattern( "?>", 2 );
    }

    public void write( NodeWriter out ) throws IOException
    {
        out.writeIndent();
        out.write( "<?" );
        out.write( target );

        // A null or empty content writes no space, giving "<?target?>".
        if( content != null && content.length() > 0 )
        {
            out.write( ' ' );
            out.write( content );
        }

        out.write( "?>" );
    }

    public short getNodeType() { return PROCESSING_INSTRUCTION_NODE; }
    public String getNodeName() { return target; }
    public String getNodeValue() { return content; }
    public String getTarget() { return target; }
    public String getData() { return content; }
    public void setData( String data ) { content = data; }
}
