/*
 * Wraps the message's SOAP header so header entries can be added and selected by actor. New
 * entries are created in the underlying header through message.message. Each match or new entry
 * comes back as a fresh SOAPHeaderElementImpl that shares the same message. Examining leaves the
 * document unchanged, while extracting also detaches every matching element.
 */
package electric.jaxm;

import electric.xml.Element;
import electric.xml.Elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

final class SOAPHeaderImpl extends SOAPElementImpl implements SOAPHeader 
  {

  //----- CONSTRUCTION -----//

  public SOAPHeaderImpl( SOAPMessageImpl message, Element element )
    {
    super( message, element );
    }

  //----- Jaxm SOAPHeader -----//

  public SOAPHeaderElement addHeaderElement( Name name ) throws SOAPException
    {
    Element element = null;
    // With no namespace URI, the element is added by local name alone. Otherwise it gets the name's
    // prefix, declared for its URI.
    if ( name.getURI() == null )
      element = message.message.getHeader().addElement( name.getLocalName() );

    else
      element = message.message.getHeader().addElement( name.getPrefix(), 
                                                        name.getLocalName() );
    
    if ( name.getURI() != null )
      element.setNamespace( name.getPrefix(), name.getURI() );
    // The wrapper holds the element already inserted in the header, so later attribute changes
    // show up in the message.
    return new SOAPHeaderElementImpl( message, element );
    }
  
  public Iterator examineHeaderElements( String actor )
    {
    List headerElements = new ArrayList();
    for( Elements i = message.message.getHeaderElements(); i.hasMoreElements(); )
      {
      Element element = i.next();
      // The unqualified actor attribute is compared here. The actor argument must not be null, and
      // entries lacking the attribute never match.
      if ( actor.equals( element.getAttributeValue( "actor" ) ) )
        headerElements.add( new SOAPHeaderElementImpl( message, element ) );
      }

    return headerElements.iterator();
    }
  
  public Iterator extractHeaderElements( String actor )
    {
    List headerElements = new ArrayList();
    for( Elements i = message.message.getHeaderElements(); i.hasMoreElements(); )
      {
      Element element = i.next();
      if ( actor.equals( element.getAttributeValue( "actor" ) ) )
        {
        headerElements.add( new SOAPHeaderElementImpl( message, element ) );
        // The wrapper made above still refers to the detached element, so callers get entries that
        // are no longer in the header.
        element.remove();
        }
      }

    return headerElements.iterator();
    }
  }
