/*
 * Holds the string of a text or comment node and implements the DOM character-data edits on it.
 * Insert and delete both go through replaceData, which uses substringData to clamp the range.
 */
package electric.xml;

import org.w3c.dom.DOMException;

/**
 * A node holding a string: text or a comment.
 */
public abstract class CharacterData extends Child implements org.w3c.dom.CharacterData
{
    protected String string;

    protected CharacterData( String string )
    {
        this.string = string;
    }

    protected CharacterData( Parent parent )
    {
        super( parent );
    }

    //-----------------------
    // DOM
    //-----------------------
    public String getNodeValue() { return string; }
    public void setNodeValue( String value ) { string = value; }
    public String getData() { return string; }
    public void setData( String data ) { string = data; }
    public int getLength() { return string.length(); }
    public void appendData( String data ) { string = string + data; }

    /**
     * A count running past the end is clamped to the string length. A bad offset or a negative
     * count is reported as a DOM INDEX_SIZE_ERR.
     */
    public String substringData( int offset, int count )
    {
        try
        {
            return string.substring( offset, Math.min( offset + count, string.length() ) );
        }
        catch( IndexOutOfBoundsException exception )
        {
            throw new DOMException( DOMException.INDEX_SIZE_ERR, exception.getMessage() );
        }
    }

    public void insertData( int offset, String data ) { replaceData( offset, 0, data ); }
    public void deleteData( int offset, int count ) { replaceData( offset, count, "" ); }

    /**
     * The removed length comes from substringData, so it is clamped: on "hello", replaceData(1,
     * 10, "X") removes "ello" (4 chars) and leaves "hX".
     */
    public void replaceData( int offset, int count, String data )
    {
        string = string.substring( 0, offset ) + data + string.substring( offset + substringData( offset, count ).length() );
    }

    public boolean isElementContentWhitespace() { return false; }
    public String getWholeText() { return string; }
    public org.w3c.dom.Text replaceWholeText( String content ) { throw unsupported(); }
}
