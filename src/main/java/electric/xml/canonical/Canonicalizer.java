package electric.xml.canonical;

import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Node;
import electric.xml.Text;
import electric.xml.xpath.NodeSet;
import electric.xml.xpath.XPathNamespace;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Stack;

/**
 * Base for canonical writers. write() dispatches each node by type and subclasses produce the
 * output for each kind of node.
 */
public abstract class Canonicalizer
  implements ICanonicalizer
{
  /**
   * Selects every element, text, attribute and namespace node in a document. Passing its result as
   * the nodeset makes every node basic.
   */
  public static final String ALL_NODES_PATH="(//. | //@* | //namespace::*)";

  
  protected abstract void writeDocument( Document document, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception;

  /**
   * writes a element to the writer if basic is true
   */
  protected abstract void writeElement( Element element, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception;


  /**
   * writes a attribute to the writer if basic is true
   */
  protected abstract void writeAttribute( Attribute attribute, NodeSet nodeset, Stack namespaceStack,
    boolean basic )
    throws Exception;


  /**
   * writes a namespace to the writer if required
   */
  protected abstract void writeNamespace( XPathNamespace namespace, NodeSet nodeset, Stack namespaceStack,
    boolean basic )
    throws Exception;


  /**
   * write text to the writer if basic is true
   */
  protected abstract void writeText( Text text, NodeSet nodeset, Stack namespaceStack,
    boolean basic )
    throws Exception;

  /**
   * write node to the writer, dispatching on its node type;
   * the node is basic if it is contained in nodeset
   */
	protected void write(Node node, NodeSet nodeset, Stack namespaceStack)
		throws Exception
	{
		// Membership in nodeset decides only whether this node itself is written. Subclasses may
		// still walk the children of a node that is not basic.
		boolean nodeIsBasic = nodeset.contains( node );
		// Codes 1, 2, 3 and 9 are the DOM element, attribute, text and document types, and 13 is
		// the type used for XPathNamespace nodes. Any other type, such as a comment, matches no
		// case and writes nothing.
		switch(node.getNodeType())
		{
			case 1: // element
				writeElement( (Element)node, nodeset, namespaceStack, nodeIsBasic );
				break;
				
			case 2: // attribute
				writeAttribute( (Attribute)node, nodeset, namespaceStack, nodeIsBasic );
				break;
				
        case 3: // text
          writeText( (Text)node, nodeset, namespaceStack, nodeIsBasic );
          break;
          
			case 13: // namespace
				writeNamespace( (XPathNamespace)node, nodeset, namespaceStack, nodeIsBasic );
				break;

      case 9: // document
        writeDocument( (Document)node, nodeset, namespaceStack, nodeIsBasic );
        break;
		}
  }

	/**
	 * canonicalize node and return the result as bytes
	 *
	 *@param  nodeset  the nodes to canonicalize
	 *@param  node     the node to canonicalize from
	 *@throws CanonicalizationException
	 */
	public synchronized byte[] canonicalize( NodeSet nodeset, Node node ) throws CanonicalizationException
	{
		// The whole result is buffered in memory before it is returned.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
    canonicalize( nodeset, node, os );
		
		return os.toByteArray();
	}
	

	/**
	 * canonicalize node
	 * 
	 * @param nodeset the nodes to canonicalize
	 * @param node the node to canonicalize from 
	 * @param os output stream to write to
	 * @throws CanonicalizationException
	 */
	public 
  abstract void canonicalize( NodeSet nodeset, Node node, OutputStream os ) 
    throws CanonicalizationException;
	
}
