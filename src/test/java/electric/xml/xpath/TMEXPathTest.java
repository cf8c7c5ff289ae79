/*
 * Evaluates XPath expressions on a WSDL-like document. One goes through the XPath factory with
 * prefixes bound to namespace URIs. The others use TMEXPath with predicates, positions, attribute,
 * text and namespace axes. The last checks that a prefix with no binding fails with
 * XPathException.
 */
package electric.xml.xpath;

import static org.junit.Assert.*;

import electric.xml.Document;
import electric.xml.IXPath;
import electric.xml.XPath;
import electric.xml.XPathException;

import org.junit.Test;

public class TMEXPathTest
{
  @Test
  public void selectsWithPathsPredicatesAndNamespaces() throws Exception
  {
    Document document = new Document( "<w:definitions xmlns:w='urn:w' xmlns:s='urn:s'><w:binding><w:operation name='a'>"
      + "<w:input><s:body use='encoded'/></w:input></w:operation><w:operation name='b'><name>x</name></w:operation>"
      + "</w:binding><xsd:schema xmlns:xsd='urn:x' targetNamespace='urn:t'/></w:definitions>" );

    // The document uses the prefix w, but q is bound to the same URI below, so matching goes by
    // namespace URI and not by prefix.
    IXPath path = XPath.getFactory( 1 ).newXPath( "q:definitions/q:binding/q:operation/*/s:body", null );
    path.setNamespace( "q", "urn:w" );
    path.setNamespace( "s", "urn:s" );
    assertEquals( "encoded", path.getElement( document ).getAttributeValue( "use" ) );

    // With no prefix bound, TMEXPath matches on local names, so "//schema" finds the prefixed
    // xsd:schema.
    assertEquals( "urn:t", new TMEXPath( "//schema[@targetNamespace='urn:t']" ).getElement( document.getRoot() ).getAttributeValue( "targetNamespace" ) );
    assertEquals( "b", new TMEXPath( "//operation[name='x']" ).getElement( document ).getAttributeValue( "name" ) );
    // Positions start at 1, so operation[2] is the one named b, and "@name" returns its attribute
    // node.
    assertEquals( "b", new TMEXPath( "/definitions/binding/operation[2]/@name" ).getNodes( document.getRoot() ).nextNode().getNodeValue() );
    assertEquals( "x", new TMEXPath( "//name/text()" ).getNodes( document ).nextNode().getNodeValue() );
    // schema sees three namespaces: w and s declared on the root, and xsd declared on itself.
    assertEquals( 3, new TMEXPath( "./namespace::*" ).getNodes( document.getRoot().getElement( "schema" ) ).size() );

    try
    {
      // The prefix p is not declared anywhere, so the evaluation must throw.
      new TMEXPath( "//p:operation" ).getElement( document );
      fail();
    }
    catch( XPathException exception )
    {
    }
  }
}
