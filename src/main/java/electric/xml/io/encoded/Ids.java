package electric.xml.io.encoded;

import electric.util.dictionary.IdentityHashtable;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;

/**
 * Manages the ids of multi-reference values in an encoded document. When a value is referenced
 * again, its element receives an id attribute; if a root is set, the element is moved under the
 * root and replaced by a referencing element.
 */
final class Ids implements ISchemaConstants
  {
    // the root of the document
    private Element root;

    // maps an id to an element
    private IdentityHashtable idToElement;

    // maps an object to an id
    private IdentityHashtable objectToId;

	private boolean soap12refs = false;

    Ids( Element root, boolean soap12refs )
      {
        this.root = root;
		this.soap12refs = soap12refs;
      }

    Object getId( Object object )
      {
        if( objectToId==null )
          return null;
        Object id = objectToId.get( object );
        if( id==null )
          return null;
        if( idToElement==null )
          return null;
        // Removing the entry means the element is marked only once. Later lookups of the same
        // object find no element and return the id at once.
        Element element = (Element)idToElement.remove( id );
        if( element==null )
          return id;
        String idString = "id"+id;
		String prefix = null;
        if( root==null )
        {
			if (soap12refs)
				element.setAttribute( "soapenc", "id", idString );
			else
				element.setAttribute( "id", idString );
		} else {
			// The placeholder takes the original position and carries only the reference. The
			// original element, renamed to its id (e.g. "id3"), is appended under the root.
			Element newElement = new Element(element.getPrefix(), element.getName(), element.getNamespace());
			element.replaceWith(newElement);
			if (soap12refs)
				prefix = newElement.getPrefix( "http://www.w3.org/2003/05/soap-encoding", "soapenc" );
			else
				prefix = newElement.getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
			if (soap12refs)
				newElement.setAttribute( prefix, "ref", "id"+id );
			else
				newElement.setAttribute( "href", "#id"+id );
			// soapenc:root="0" marks the placeholder as not a serialization root. Only SOAP 1.1
			// sets it.
			if (!soap12refs)
				newElement.setAttribute( prefix, "root", "0" );
			if (soap12refs)
				element.setAttribute( prefix, "id", idString );
			else
				element.setAttribute( "id", idString );
			element.setName(null,idString);
			root.addElement( element );
        }
        return id;
      }

    /**
     * Stores a mapping between an id, an object, and an element.
     * @param object the object
     * @param element the element created for the object
     * @return the new id
     */
    Object newId( Object object, Element element )
      {
        if( objectToId==null )
          objectToId = new IdentityHashtable();
        // Ids are the table size before insertion, so the first object gets 0 and the next gets 1.
        Integer id = new Integer( objectToId.size() );
        objectToId.put( object, id );
        if( idToElement==null )
          idToElement = new IdentityHashtable();
        // idToElement compares keys by identity. Lookups succeed only with the same Integer
        // instance stored in objectToId, which is the one getId passes.
        idToElement.put( id, element );
        return id;
      }

    void addId( Object object, Object id )
      {
        if( objectToId==null )
          objectToId = new IdentityHashtable();
        objectToId.put( object, id );
      }
  }
