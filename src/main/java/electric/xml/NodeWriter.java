/*
 * Wraps a Writer and adds the line breaks and indentation that nodes ask for through writeIndent;
 * the write methods pass text straight through.
 */
package electric.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes nodes as text. Each node starts with writeIndent, which begins a new line indented by
 * indent spaces per level, except inline, where nodes follow each other on the same line.
 */
public class NodeWriter
{
    protected Writer writer;
    protected int indent;
    protected boolean inline;
    protected int level;
    protected String newline;
    /**
     * False until the first writeIndent, so output never opens with a line break.
     */
    protected boolean started;

    /**
     * A negative indent writes everything on one line.
     */
    public NodeWriter( Writer writer, int indent )
    {
        // Starts at level 0 with "\n" breaks; a negative indent turns on inline.
        this( writer, indent, indent < 0, 0, "\n" );
    }

    public NodeWriter( Writer writer, int indent, boolean inline, int level, String newline )
    {
        this.writer = writer;
        this.indent = indent;
        this.inline = inline;
        this.level = level;
        this.newline = newline;
    }

    /**
     * No line break comes before the first node.
     */
    public void writeIndent() throws IOException
    {
        // Inline output neither breaks lines nor marks started.
        if( inline )
            return;

        if( started )
            writer.write( newline );

        started = true;

        // Writes level * indent spaces, so level 3 with indent 2 gives 6; a negative product
        // writes none.
        for( int i = level * indent; i > 0; i-- )
            writer.write( ' ' );
    }

    public void write( int c ) throws IOException
    {
        writer.write( c );
    }

    public void write( String string ) throws IOException
    {
        writer.write( string );
    }

    public void write( String string, int offset, int length ) throws IOException
    {
        writer.write( string, offset, length );
    }
}
