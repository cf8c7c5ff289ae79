/*
 * Selects the soap:Body subtree with its attributes and namespace nodes, then checks the exclusive
 * canonical form of those nodes. Only namespaces the output visibly uses are kept, attributes are
 * sorted, and single quotes become double.
 */
package electric.xml.canonical;

import static org.junit.Assert.*;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.xpath.NodeSet;
import electric.xml.xpath.TMEXPath;

import org.junit.Test;

public class ExclusiveCanonicalizerTest
{
  @Test
  public void canonicalizesSignedBody() throws Exception
  {
    Document document = new Document( "<soap:Envelope xmlns:soap='urn:soap' xmlns:wsu='urn:wsu' xmlns:unused='urn:u'>"
      + "<soap:Header/><soap:Body wsu:Id='body'><m:get xmlns:m='urn:m' b='2' a='&quot;1'><m:x>A &amp; B</m:x></m:get></soap:Body></soap:Envelope>" );
    Element body = new TMEXPath( "//Body" ).getElement( document.getRoot() );

    // The union selects every element, attribute and namespace node under the body, which is what
    // a signature over the body covers.
    NodeSet nodes = new NodeSet( new TMEXPath( "(.//. | .//@* | .//namespace::*)" ).getNodes( body ) );
    String expected = "<soap:Body xmlns:soap=\"urn:soap\" xmlns:wsu=\"urn:wsu\" wsu:Id=\"body\">"
      + "<m:get xmlns:m=\"urn:m\" a=\"&quot;1\" b=\"2\"><m:x>A &amp; B</m:x></m:get></soap:Body>";
    // xmlns:unused is dropped because nothing under Body uses it, while soap and wsu are kept
    // because Body and its Id use them. On m:get, a sorts before b. "UTF8" is a Java alias of the
    // UTF-8 charset.
    assertEquals( expected, new String( new ExclusiveCanonicalizer().canonicalize( nodes, document ), "UTF8" ) );
  }
}
