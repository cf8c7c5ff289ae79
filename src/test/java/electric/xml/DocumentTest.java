/*
 * Parses a document that mixes namespaces, a comment and escaped text, reads it back through the
 * element API and checks that writing it out is stable. It also builds a document in code with
 * prefixed elements, escaping and removal, and checks the line and expected tag that a malformed
 * document reports.
 */
package electric.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class DocumentTest
{
    /**
     * Covers a prefixed namespace and a default one, a comment, the entity &lt;, a character
     * reference and an empty element.
     */
    private static final String XML =
        "<?xml version='1.0' encoding='UTF-8'?>\n" +
        "<s:Envelope xmlns:s='urn:s' xmlns='urn:d'>\n" +
        "  <!-- note -->\n" +
        "  <s:Body id='b1'><item n='1'>a &lt; b &#65;</item><item n='2'/></s:Body>\n" +
        "</s:Envelope>";

    @Test
    public void parsesAndWritesBack() throws Exception
    {
        Document document = new Document( XML.getBytes( "UTF-8" ) );
        Element root = document.getRoot();

        assertEquals( "Envelope", root.getName() );
        assertEquals( "urn:s", root.getNamespace() );
        Element body = root.getElement( "Body" );
        assertEquals( "b1", body.getAttributeValue( "id" ) );
        // item has no prefix, so it takes the default namespace urn:d declared on the root.
        assertEquals( "urn:d", body.getElement( "item" ).getNamespace() );
        // Both escapes are decoded in the text: &lt; becomes "<" and &#65; becomes "A".
        assertEquals( "a < b A", body.getElement( "item" ).getString() );
        assertEquals( 2, body.getElements( "item" ).size() );
        assertTrue( root.getFirstChild() instanceof Comment );

        String written = document.toString();
        // On output "<" is escaped again but "A" stays a plain character, and attribute values are
        // written in double quotes.
        assertTrue( written, written.contains( "<item n=\"1\">a &lt; b A</item>" ) );
        assertTrue( written, written.contains( "<!-- note -->" ) );
        // Parsing the written text and writing it again gives the same string.
        assertEquals( written, new Document( written ).toString() );
    }

    @Test
    public void changesAndFindsElements() throws Exception
    {
        Document document = new Document();
        // Takes the prefix, namespace and local name, and declares xmlns:p on the root, as the
        // expected string shows.
        Element root = document.setRoot( "p", "urn:p", "root" );
        Element child = root.addElement( "p", "child" );
        child.setText( "x&y" );
        child.setAttribute( "a", "\"q\"" );
        root.addElement( "other" ).setInt( 5 );

        assertEquals( "urn:p", root.getElement( "urn:p", "child" ).getNamespace() );
        assertEquals( "p", child.getPrefix( "urn:p" ) );
        assertEquals( 5, root.getInt( "other" ) );
        // The prefix p is resolved against the declarations in scope, giving the namespace, a
        // colon and the local name.
        assertEquals( "urn:p:child", child.getQName( "p:child" ) );

        root.removeElement( "other" );
        assertFalse( root.hasElement( "other" ) );
        // In the expected string the quotes in the attribute become &quot; and the & in the text
        // becomes &amp;, with no whitespace added between elements.
        assertEquals( "<p:root xmlns:p=\"urn:p\"><p:child a=\"&quot;q&quot;\">x&amp;y</p:child></p:root>", root.toString( -1 ) );
    }

    @Test
    public void malformedDocumentGivesItsPlace()
    {
        try
        {
            new Document( "<a>\n  <b></c>\n</a>" );
            fail();
        }
        catch( ParseException exception )
        {
            assertTrue( exception.getMessage(), exception.getMessage().contains( "line 2" ) );
            assertTrue( exception.getMessage(), exception.getMessage().contains( "</b>" ) );
        }
    }
}
