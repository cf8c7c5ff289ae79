/*
 * Wraps a character-data node of a message as a SAAJ text node.
 */
package electric.jaxm;

import electric.xml.CharacterData;
import electric.xml.Comment;

import javax.xml.soap.Text;

final class TextImpl extends NodeImpl implements Text 
  {

  //----- CONSTRUCTION -----//

  public TextImpl( SOAPMessageImpl message, CharacterData node )
    {
    super( message, node );
    }
  
  //----- Jaxm Text -----//
  
  public boolean isComment()
    {
    // True only for comment nodes; any other character data counts as text.
    return node instanceof Comment;
    }
  }
