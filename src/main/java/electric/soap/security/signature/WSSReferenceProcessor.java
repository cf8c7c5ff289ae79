/*
 * Maps elements to "#id" URIs for signing, and maps such URIs back to elements through
 * XMLEncryptionProcessor.dereferenceURI for verifying.
 */
package electric.soap.security.signature;

import electric.soap.security.IWSSConstants;
import electric.soap.security.encryption.xml.XMLEncryptionProcessor;
import electric.soap.security.signature.xml.IReferenceProcessor;
import electric.util.UUID;
import electric.xml.Element;

/**
 * Refers to elements by "#" and their wsu:Id, which is added where an element has no Id.
 */
public class WSSReferenceProcessor implements IReferenceProcessor, IWSSConstants
{
  public String getURI( Element element )
  {
    String id = element.getAttributeValue( "Id" );
    if( id == null )
    {
      // An element without an Id gets one made from a new UUID key, written as a wsu-namespaced
      // attribute, so the element itself is changed.
      id = "electric-id-" + new UUID().getKey();
      element.setAttribute( element.getPrefix( WSU_NAMESPACE, WSU_PREFIX ), "Id", id );
    }

    return "#" + id;
  }

  public Element dereference( Element root, String uri )
  {
    // A null URI, or one that does not start with "#", gives null.
    return ( uri != null && uri.startsWith( "#" ) ) ? XMLEncryptionProcessor.dereferenceURI( root, uri ) : null;
  }
}
