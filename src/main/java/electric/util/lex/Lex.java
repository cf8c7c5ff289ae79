/*
 * Tokenizes character input for hand-written parsers and tracks line and column for error
 * messages. read is the one place that consumes characters and updates the position; readChar,
 * readToken and scan all consume through it and look ahead with peek, which reads the underlying
 * reader and resets it without touching the position. scan serves both readToPattern and
 * readToDelimiter and can expand references along the way.
 */
package electric.util.lex;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * A tokenizer over a reader that supports mark and reset. A token is a single delimiter character
 * or a run of characters up to whitespace or a delimiter. Peeking uses the reader's mark.
 * <p>
 * Options given to the constructor: 1 skips whitespace before tokens, characters and eof; 8 reads
 * a token in double quotes as its content. Options given to readToPattern and readToDelimiter: 2
 * consumes the pattern or delimiter found; 8 ends the text at the end of input instead of failing;
 * 64 replaces entity and character references such as &amp;lt; and &amp;#65;.
 */
public class Lex
{
    private final Reader reader;
    private final String delimiters;
    private final int options;
    /**
     * 1-based position of the next character to read; mark saves it and reset restores it.
     */
    private int line = 1;
    private int column = 1;
    private int markLine;
    private int markColumn;

    public Lex( Reader reader, String delimiters, int options )
    {
        this.reader = reader;
        this.delimiters = delimiters;
        this.options = options;
    }

    public Lex( String string, String delimiters, int options )
    {
        this( new StringReader( string ), delimiters, options );
    }

    public String getLocation()
    {
        return "line " + line + ", column " + column;
    }

    //-----------------------
    // characters
    //-----------------------
    public int read() throws IOException
    {
        int c = reader.read();

        // Only '\n' starts a new line; '\r' counts as a column like any other character.
        if( c == '\n' )
        {
            line++;
            column = 1;
        }
        else if( c != -1 )
        {
            column++;
        }

        return c;
    }

    public int peek() throws IOException
    {
        // Goes straight to the reader, so line and column stay as they are.
        reader.mark( 1 );
        int c = reader.read();
        reader.reset();

        return c;
    }

    /**
     * Fills buffer with the next characters, -1 past the end; returns how many were read.
     */
    public int peek( int[] buffer ) throws IOException
    {
        reader.mark( buffer.length );
        int n = 0;

        // The assignment runs before the test, so at the end the slot after the last character
        // holds -1, e.g. "ab" into four slots gives a, b, -1 and returns 2.
        while( n < buffer.length && (buffer[ n ] = reader.read()) != -1 )
            n++;

        reader.reset();

        return n;
    }

    /**
     * Skips whitespace and peeks at the next character.
     */
    public int peekRead() throws IOException
    {
        skipWhitespace();

        return peek();
    }

    /**
     * The next n characters, fewer at the end of input.
     */
    public String peekString( int n ) throws IOException
    {
        int[] buffer = new int[ n ];
        StringBuffer string = new StringBuffer();

        // Only the characters actually peeked are appended, so -1 slots past the end never reach
        // the text.
        for( int i = 0, length = peek( buffer ); i < length; i++ )
            string.append( (char) buffer[ i ] );

        return string.toString();
    }

    /**
     * Near the end of input this is false, because the peeked text is then shorter than match.
     */
    public boolean peekString( String match ) throws IOException
    {
        return peekString( match.length() ).equals( match );
    }

    public void mark( int limit ) throws IOException
    {
        reader.mark( limit );
        markLine = line;
        markColumn = column;
    }

    public void reset() throws IOException
    {
        reader.reset();
        line = markLine;
        column = markColumn;
    }

    public void skip( int n ) throws IOException
    {
        while( n-- > 0 )
            read();
    }

    public boolean eof() throws IOException
    {
        if( (options & 1) != 0 )
            skipWhitespace();

        // With option 1 the whitespace before this point counts as consumed even when false is
        // returned.
        return peek() == -1;
    }

    public StringBuffer readWhitespace() throws IOException
    {
        StringBuffer buffer = new StringBuffer();

        while( Character.isWhitespace( (char) peek() ) )
            buffer.append( (char) read() );

        return buffer;
    }

    public void skipWhitespace() throws IOException
    {
        while( Character.isWhitespace( (char) peek() ) )
            read();
    }

    public int readChar() throws IOException
    {
        if( (options & 1) != 0 )
            skipWhitespace();

        return read();
    }

    public void readChar( int expected ) throws IOException
    {
        // Goes through readChar, so with option 1 whitespace is skipped before the comparison; a
        // mismatching character has already been consumed.
        int c = readChar();

        if( c != expected )
            throw new IOException( "expected '" + (char) expected + "' but got " + (c == -1 ? "end of input" : "'" + (char) c + "'") );
    }

    //-----------------------
    // tokens
    //-----------------------
    /**
     * The next token, or "" at the end of input.
     */
    public String readToken() throws IOException
    {
        // Without option 1, whitespace at the next position yields "" and consumes nothing, so
        // callers must skip it themselves.
        if( (options & 1) != 0 )
            skipWhitespace();

        int c = peek();

        // Delimiters are checked before the quote, so listing '"' among them turns quoted tokens
        // off. Example with delimiters "=;": "a=b" gives "a", "=", "b", then "".
        if( c != -1 && delimiters.indexOf( c ) >= 0 )
            return String.valueOf( (char) read() );

        if( c == '"' && (options & 8) != 0 )
        {
            read();

            // Returns the text up to the next '"' and consumes that quote; no escape is recognized
            // inside, and an unclosed quote throws EOFException.
            return readToPattern( "\"", 2 );
        }

        StringBuffer buffer = new StringBuffer();

        while( (c = peek()) != -1 && !Character.isWhitespace( (char) c ) && delimiters.indexOf( c ) < 0 )
            buffer.append( (char) read() );

        return buffer.toString();
    }

    public String readToken( String expected ) throws IOException
    {
        // The token is consumed even when it does not match.
        String token = readToken();

        if( !token.equals( expected ) )
            throw new IOException( "expected " + expected + " but got " + token );

        return token;
    }

    public String readToPattern( String pattern, int options ) throws IOException
    {
        return scan( pattern, null, options );
    }

    /**
     * Leaves the delimiter unread and throws EOFException at the end of input.
     */
    public String readToDelimiter( String delimiters ) throws IOException
    {
        return scan( null, delimiters, 0 );
    }

    public String readToDelimiter( String delimiters, int options ) throws IOException
    {
        return scan( null, delimiters, options );
    }

    /**
     * options here is the parameter, not the constructor's, so whitespace skipping and quoting
     * never apply while scanning.
     */
    private String scan( String pattern, String delimiters, int options ) throws IOException
    {
        StringBuffer buffer = new StringBuffer();

        while( true )
        {
            int c = peek();

            if( c == -1 )
            {
                if( (options & 8) != 0 )
                    return buffer.toString();

                throw new EOFException( "expected " + (pattern != null ? pattern : "one of " + delimiters) );
            }

            // A one-character pattern is matched by c alone; a longer one is tested only when its
            // first character matches, by peeking its full length, e.g. "-->" in "a--b-->" stops
            // after "a--b".
            if( pattern != null ? c == pattern.charAt( 0 ) && (pattern.length() == 1 || peekString( pattern )) : delimiters.indexOf( c ) >= 0 )
            {
                // skip goes through read, so consumed pattern characters still advance line and
                // column.
                if( (options & 2) != 0 )
                    skip( pattern != null ? pattern.length() : 1 );

                return buffer.toString();
            }

            // The character is consumed only after the end tests, so a found pattern or delimiter
            // stays unread unless option 2 is given.
            read();

            if( c == '&' && (options & 64) != 0 )
                buffer.append( readReference() );
            else
                buffer.append( (char) c );
        }
    }

    /**
     * Reads a reference after its '&amp;'. An unknown entity is kept as it was.
     */
    private String readReference() throws IOException
    {
        // Option 2 without 8 consumes the ';' and throws EOFException when it is missing;
        // references inside the name are not expanded again.
        String name = scan( ";", null, 2 );

        // Hex and decimal forms go through Character.toChars, e.g. "#x41" and "#65" both give "A";
        // a malformed number throws NumberFormatException.
        if( name.startsWith( "#x" ) )
            return new String( Character.toChars( Integer.parseInt( name.substring( 2 ), 16 ) ) );

        if( name.startsWith( "#" ) )
            return new String( Character.toChars( Integer.parseInt( name.substring( 1 ) ) ) );

        String[] entities = { "lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'" };

        for( int i = 0; i < entities.length; i += 2 )
            if( entities[ i ].equals( name ) )
                return entities[ i + 1 ];

        // The '&' and ';' were both consumed, so they are put back around the name, e.g. "&nbsp;"
        // comes out unchanged.
        return '&' + name + ';';
    }
}
