package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Element;

import java.util.Hashtable;

/**
 * Maps ids to values and elements in an encoded document.
 */
final class Values
  {
    // maps an id to a pending value
    private Hashtable idToValue;

    // maps an id to an element
    private Hashtable idToElement;

    /**
     * A second call with the same id replaces the earlier pending value.
     */
    Value newValue( String id )
      {
        Value value = new Value();
        if( idToValue==null )
          idToValue = new Hashtable();
        idToValue.put( id, value );
        return value;
      }

    Value getValue( String id )
      {
        return (idToValue==null) ? null : (Value)idToValue.get( id );
      }

    /**
     * The id table is read from the element on the first call only. Later calls ignore the element
     * argument.
     */
    Element getElementWithId( Element element, String id )
      {
        if( idToElement==null )
          idToElement = element.getIds();
        return (Element)idToElement.get( id );
      }
  }
