/*
 * Holds a run of character data as a DOM text node. read takes characters up to the next '<' and
 * prepends any whitespace the reader last recorded. write emits the string either raw or with
 * special characters replaced. splitText divides the string between this node and a new sibling.
 */
package electric.xml;

import java.io.IOException;

public class Text extends CharacterData implements org.w3c.dom.Text
{   
    protected boolean raw;
    
    public Text( String string )
    {
        super( string );
    }

    public Text( Text text )
    {
        super( text.string );
    }

    public Text( Parent parent )
    {
        super( parent );
    }
    
    /**
     * Only the string is copied; the raw flag is not.
     */
    public Object clone()
    {
        return new Text( this );       
    }

    public String getString()
    {  
        return string;
    }
    
    public void setString( String string )
    {  
        this.string = string;
    }

    /** 
      * Set whether string should be written as is without special character 
      * substitution.
      */	
    public void setRaw( boolean raw )
    {
        this.raw = raw;
    }
    
    /** 
      * Return whether string should be written as is and ignore special
      * character substitution. 
      */	
    public boolean getRaw()
    {
        return raw;
    }

    public void read( NodeReader in ) throws IOException, NamespaceException
    {
        String text = in.readToPattern( "<", 72 );

        StringBuffer whitespace = in.getLastWhitespace();

        if( whitespace != null )
        {
            // append changes the StringBuffer that the reader still holds as its last whitespace.
            text = whitespace.append( text ).toString();
        }

        string = text;
    }
    
    public void write( NodeWriter out ) throws IOException
    {   
        out.writeIndent();

        if( raw )
        {
            out.write( string );
        }
        else
        {
            writeWithSubstitution( out, string );
        }        
    }

    /**
     * Each pass looks for the earliest match of any SPECIALS entry at or after start, writes the
     * run before it and then the matching SUBSTITUTES entry. For a special at index 1 of a
     * 3-character string it writes character 0 and the substitute, then sets start to 2, and the
     * tail writes character 2.
     */
    public static void writeWithSubstitution( NodeWriter out, String string ) throws IOException
    {
            //substitute text
            int start = 0;

            while( true )
            {
                int min = Integer.MAX_VALUE;
                int select = -1;

                for( int i=0; i < IXMLConstants.SPECIALS.length; i++ )
                {
                    int index = string.indexOf( IXMLConstants.SPECIALS[i], start );

                    if( (index >= 0) && (index < min) )
                    {
                        min = index;
                        select = i;
                    }
                }

                if( min == Integer.MAX_VALUE ) break;

                out.write( string, start, min-start );
                out.write( IXMLConstants.SUBSTITUTES[select] );
                // start moves one past the match, so each special counts as one character.
                start = min+1;
            }

            // start is still 0 only when nothing matched, so the whole string is written.
            if( start == 0 )
            {
                out.write( string );
            }
            else
            {
                int length = string.length();                 
                out.write( string, start, length-start );
            }
    }

	public short getNodeType() 
	{
		return TEXT_NODE;
	}
	
	public String getNodeName()
	{
		return "#text";
	}

	public org.w3c.dom.Text splitText( int offset ) 
	{
	    // An offset below 0 or past the length makes substring throw
	    // StringIndexOutOfBoundsException. With "hello" and offset 2, this node keeps "he" and the
	    // new node gets "llo".
	    String end = string.substring( offset );
		String start = string.substring( 0, offset );
		
		Text text = new Text( end );        
        setNextSiblingChild( text );
		string = start;
		
		return text;
	}    
}
