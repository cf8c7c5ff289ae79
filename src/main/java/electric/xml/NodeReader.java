/*
 * Parses XML by driving a Node over a character stream through an electric lexer (Lex). The
 * constructor makes sure the stream can mark, builds the lexer on it, and sets the strip flag from
 * the options. parse hands this reader to the node, whose read method pulls characters, tokens and
 * whitespace back through the delegating methods here. readWhitespace remembers the buffer it
 * returns so a later node, such as Text, can prepend it to its content.
 */
package electric.xml;

import electric.util.io.FastBufferedReader;
import electric.util.lex.Lex;

import java.io.IOException;
import java.io.Reader;

public class NodeReader
{     
           
    protected Reader reader;
    protected Lex lex;
    protected boolean strip;
    protected StringBuffer lastWhitespace;
        
    
    public NodeReader( Reader reader )
    {
        this( reader, 0 );
    }
    
    public NodeReader( Reader reader, int options )
    {
        // Readers that cannot mark are wrapped in a FastBufferedReader, and the lexer is built on
        // the wrapped one, so the mark and reset calls below act on it.
        if( reader.markSupported() ) 
        {
            this.reader = reader;
        }
        else
        {
            this.reader = new FastBufferedReader( reader );
        }
        
        // bit 1 keeps whitespace; without it whitespace is stripped
        strip = (options & 1) == 0;
        
        // The characters <>=/: and the value 1 are handed to the lexer along with the reader.
        lex = new Lex( this.reader, "<>=/:", 1 );        
    }    
    
    /**
     * Only the field changes: the lexer keeps reading from the reader it got in the constructor,
     * while getReader, parse and close use the new one.
     */
    public void setReader( Reader reader )
    {
        this.reader = reader;
    }

    public Reader getReader()
    {
        return reader;
    }
     
    public String getLocation()
    {   
        return lex.getLocation();
    }
    
    public boolean isStrip()
    {
        return strip;
    }
           
    /**
     * The reader is closed whether or not reading succeeds.
     */
    public void parse( Node node ) throws ParseException
    {
        try
        {
            read( node );
        }  
        catch( Exception e )
        {
            // Every exception becomes a ParseException whose message is the exception class name,
            // ": ", its message, a newline and the lexer's current location.
            throw new ParseException( e.getClass().getName() + ": " + e.getMessage() + '\n'+getLocation());
        }
        finally
        {  
            try
            { 
                // A failure to close is ignored so that it cannot replace the outcome of the
                // parse.
                reader.close();
            }
            catch( IOException e ) {}  
        }
    }
                         
    public void read( Node node ) throws IOException, NamespaceException
    {
        node.read( this );
    }

    //-----------------------
    // Lex methods
    //-----------------------          
    public final int read() throws IOException
    {
        return lex.read();
    }
    
    public final StringBuffer readWhitespace() throws IOException
    {
        // The buffer stays in lastWhitespace until the next call, so getLastWhitespace returns it
        // to whichever node reads next.
        lastWhitespace = lex.readWhitespace();
        
        return lastWhitespace;
    }
    
    public final StringBuffer getLastWhitespace()
    {
        return lastWhitespace;
    }
    
    public final void skipWhitespace() throws IOException
    {
        lex.skipWhitespace();
    }
    
    public final void mark( int limit ) throws IOException   
    {
        lex.mark( limit );
    }
    
    public final int peekRead() throws IOException
    {
        return lex.peekRead();
    }
        
    public final void reset () throws IOException
    {
        lex.reset();
    }
    
    public final boolean peekString( String match ) throws IOException
    {
        return lex.peekString( match );
    }
    
    public final void skip( int n ) throws IOException
    {
        lex.skip( n );
    }
    
    public final String readToPattern( String pattern, int options ) throws IOException   
    {
        return lex.readToPattern( pattern, options );
    }
    
    public final void readToken( String expected ) throws IOException   
    {
        lex.readToken( expected );
    }
    
    public final String readToDelimiter( String delimiters ) throws IOException
    {
        return lex.readToDelimiter( delimiters );
    }

    public final String readToDelimiter( String delimiters, int options ) throws IOException
    {
        return lex.readToDelimiter( delimiters, options );
    }
    
    public final String readToken() throws IOException
    {
        return lex.readToken();
    }
    
    public final void readChar( int expected ) throws IOException
    {
        lex.readChar( expected );
    }
    
    public final int peek() throws IOException
    {
        return lex.peek();
    }
    
    public final void peek( int[] buffer ) throws IOException
    {
        lex.peek( buffer );
    }                    
    
    public void close() throws IOException
    {
        reader.close();
    }
}
