package electric.xml.canonical;

import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;
import electric.xml.IXPathConstants;
import electric.xml.IXPathFactory;
import electric.xml.Node;
import electric.xml.Nodes;
import electric.xml.Text;
import electric.xml.XPath;
import electric.xml.xpath.NodeSet;
import electric.xml.xpath.XPathNamespace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Emits a namespace on an element only where it is visibly used and not already declared in the
 * output scope. The writer is instance state, so canonicalize is synchronized.
 */
public class ExclusiveCanonicalizer
  extends Canonicalizer 
  implements IXMLConstants, IXPathConstants
{
  private static IXPathFactory xpathFactory= XPath.getFactory( 1 );
  /**
   * Java charset name handed to OutputStreamWriter.
   */
  public static final String UTF8="UTF8";
  protected Writer writer;
  protected Hashtable prefixList;
  
  /**
   *  returns true if the element uses the namespace prefixed with "prefix"
   *
   * element uses prefix if
   * element.getPrefix()==prefix | element.getPrefix()==null && prefix="xmlns"
   * or a non-namespace attribute in nodeset uses prefix
   *
   *@param  ele       the element to check
   *@param  prefix    the namespace prefix
   *@param  namespaceURI the namespace uri
   *@param  nodeset   the nodes being canonicalized
   *@return           true if the prefix is visibly utilized
   */
  protected static boolean visiblyUtilizes( Element ele, String prefix, String namespaceURI, NodeSet nodeset )
    throws Exception
  {
    // A missing argument counts as not utilized, so the namespace is left out.
    if(ele==null||prefix==null||nodeset==null)
    {
      return false;
    }

    if(ele.getPrefix()!=null && ele.getPrefix().equals( prefix ))
    {
      return true;
    }
    // An unprefixed element uses the default namespace, which is represented here by the prefix
    // "xmlns".
    if(ele.getPrefix()==null&&prefix.equals("xmlns"))
    {
      return true;
    }
    
    //get all non-namespace attributes
    IXPath path =
      xpathFactory.newXPath( "./attribute::*[namespace-uri()!=\"http://www.w3.org/2000/xmlns/\"]",
        null );
    path.setNamespace( "xml", "http://www.w3.org/XML/1998/namespace/" );
    
    Nodes nodes=path.getNodes(ele);
    boolean usesPrefix=false;
    
    while(nodes.hasMoreElements())
    {
      Attribute attr=(Attribute)nodes.nextElement();
      // An attribute counts only if it is also in nodeset. An attribute that is not written does
      // not make its prefix visible.
      if(attr.getPrefix()!=null && attr.getPrefix().equals( prefix ))
      {
        //attribute uses prefix, check if in nodeset
	 if(nodeset.contains(attr))
	 {
	   usesPrefix=true;
	   break;
  }

      }
    }
    return usesPrefix;
  }


  private static final String[] REFERENCES = { "&amp;", "&lt;", "&gt;", "&quot;", "&#x9;", "&#xA;", "&#xD;" };

  /**
   * value with each of the characters in specials written as its canonical reference
   */
  private static String escape( String value, String specials )
  {
    StringBuffer buffer = new StringBuffer();
    for( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      buffer.append( specials.indexOf( c ) < 0 ? String.valueOf( c ) : REFERENCES[ "&<>\"\t\n\r".indexOf( c ) ] );
    }
    return buffer.toString();
  }

  protected void writeText( Text text, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception
  {
    String data=text.getNodeValue();
    if(basic)
    {
      writer.write( escape( data, "&<>\r" ) );
    }
  }


  /**
   *  Output a namespace, (as part of an element) if it is needed
   *
   *@param  namespace      the namespace node
   *@param  nodeset        the nodes being canonicalized
   *@param  namespaceStack stack of declared prefixes
   *@param  basic          true if the namespace is in nodeset
   *@exception  Exception
   */
  protected void writeNamespace( XPathNamespace namespace,  NodeSet nodeset, Stack namespaceStack,
    boolean basic )
    throws Exception
  {
    // The top of the stack maps prefix to URI for everything declared in the output in the current
    // scope. Each child works on its own clone, so entries added here do not leak to siblings.
    Hashtable prefixList=(Hashtable)namespaceStack.peek();
    String prefix=namespace.getPrefix();
    String namespaceURI=namespace.getNamespaceURI();
  
    // The xml prefix bound to its standard URI is never written.
    if(prefix.equals("xml")&&namespaceURI.equals("http://www.w3.org/XML/1998/namespace"))
    {
    //ignore the xml namespace
      basic=false;
    }
    
    //check if it is already declared
    String value= (String)prefixList.get(namespace.getPrefix());
    // The same prefix is already bound to the same URI in scope, so a redeclaration would be
    // redundant.
    if(value!=null&&value.equals(namespace.getNamespaceURI()))
    {
      //same namespace uri for prefix already declared, so this namespace is not
      //basic anymore
      basic=false;
    }
    
    // Even an undeclared namespace is written only on an element that visibly uses it.
    if(!visiblyUtilizes( namespace.getOwnerElement(), namespace.getPrefix(), namespace.getNamespaceURI(), nodeset ))
    {
      //not visibly utilized so not basic
      basic=false;
    }
    
  //check if an ancestor of owner elements is in the list of Nodes
  //and declared the same namespace, so it is not basic
    Node parent=(Node)namespace.getOwnerElement().getParentNode();
    // The search starts two levels above the owner element and climbs to the nearest ancestor that
    // is in nodeset.
    if(parent!=null)
    {
      parent=(Node)parent.getParentNode();
    }

    while(parent!=null&&!nodeset.contains( parent ))
    {
      parent=(Node)parent.getParentNode();
    }
    
    // The namespace is suppressed only when that ancestor carries the same prefix and URI and the
    // prefix is already in the scope map.
    if(parent!=null&&nodeset.contains( parent ))
    {
      Nodes nodes=xpathFactory.newXPath( "./namespace::*", null ).getNodes( parent );
      while(nodes.hasMoreElements())
      {
        XPathNamespace ns=(XPathNamespace)nodes.nextElement();
        if(ns.getPrefix().equals( namespace.getPrefix() ))
        {
          if(ns.getNamespaceURI().equals( namespace.getNamespaceURI() ))
          {
	  //has already been declared
	    value=(String)prefixList.get(namespace.getPrefix());
	    if(value != null)
	      basic=false;
	  
            break;
          }
        }
      }
    }

    // Recording the prefix in the scope map makes descendants treat it as declared.
    if(basic)
    {
      //namespace not already declared, write to output
      prefixList.put( prefix, namespaceURI );
      writeNamespaceNode( prefix, namespaceURI );
    }
  }

	protected void writeNamespaceNode( String prefix, String namespaceURI ) throws IOException
	{
		writer.write( " xmlns" );

		// The prefix "xmlns" stands for the default namespace and is written as xmlns="uri".
		if(!prefix.equals("xmlns"))
		{
			writer.write( ':' );
			writer.write( prefix );
		}

		writer.write( '=' );
		writer.write('"');
		writer.write( namespaceURI );
		writer.write('"');
	}

  /**
   *  Output a attribute to writer if basic is true
   *
   *@param  attribute      the attribute to write
   *@param  nodeset        the nodes being canonicalized
   *@param  namespaceStack stack of declared prefixes
   *@param  basic          true if the attribute is in nodeset
   *@exception  Exception
   */
  protected void writeAttribute( Attribute attribute, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception
  {
    if(basic)
    {
      writer.write( ' ' );
      writer.write( attribute.getNodeName() );
      writer.write( '=' );
      writer.write( '"' );
      writer.write( escape( attribute.getNodeValue(), "&<\"\t\n\r" ) );
      writer.write( '"' );
    }
  }


  protected void writeDocument( Document root, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception
  {
    // Output starts at the root element. The document node itself writes nothing, and neither do
    // nodes outside the root.
    write( root.getRoot(), nodeset, namespaceStack );
  }


  /**
   *  write a element to the stream if element is basic; its namespaces,
   *  attributes and children are processed in any case
   *
   *  sort and output the element's namespaces
   *  sort and output the element's nonnamespace attributes
   *
   *  for each child output the child
   *
   */
  protected void writeElement( Element element, NodeSet nodeset, Stack namespaceStack, boolean basic )
    throws Exception
  {
    
    if(basic)
    {
      writer.write( '<' );
      writer.write( element.getNodeName() );
    }
    // Namespaces come before attributes, and both must be written between '<name' and '>' because
    // they belong inside the start tag.
    processElementNamespaces( writer, element, nodeset, namespaceStack );
    processElementAttributes( writer, element, nodeset, namespaceStack );
    if(basic) 
    {
      writer.write( '>' );
    }
    // Children are visited even when this element is not basic, so included descendants of an
    // excluded element still appear.
    processElementChildren( writer, element, nodeset, namespaceStack );
    if(basic)
    {
      writer.write( '<' );
      writer.write( '/' );
      writer.write( element.getNodeName() );
      writer.write( '>' );
    }
  }

  
  private void processElementChildren( Writer writer, Element element, NodeSet nodeset, Stack namespaceStack )
    throws Exception
  {
    Hashtable prefixList=(Hashtable)namespaceStack.peek();
    Nodes nodes=xpathFactory.newXPath( "./child::node()", null ).getNodes( element );
    while(nodes.hasMoreElements())
    {
      // A fresh copy per child keeps declarations made while writing one child from suppressing
      // them in its siblings.
      namespaceStack.push( prefixList.clone() );
      Node node=(Node)nodes.nextElement();
      write( node, nodeset, namespaceStack );
      namespaceStack.pop();
    }
  }

  private void processElementAttributes( Writer writer, Element element, NodeSet nodeset, Stack namespaceStack )
    throws Exception
  {
    // Attributes are ordered by namespace URI, with no-namespace attributes first, then by local
    // name.
    Nodes nodes=NodeUtil.sortNodes( xpathFactory.newXPath( "./attribute::*", null ).getNodes( element ),
      new NodeComparator() );
    while(nodes.hasMoreElements())
    {
      Attribute attribute=(Attribute)nodes.nextElement();
      String namespaceURI=attribute.getNamespaceURI();
      // Namespace declarations are emitted as namespace nodes by processElementNamespaces, so
      // writing them here as well would duplicate them.
      if(namespaceURI != null && namespaceURI.equals( "http://www.w3.org/2000/xmlns/" ))
      {
      //namespace attribute - ignore
        continue;
      }
      write( attribute, nodeset, namespaceStack );
    }
  }
  
  private void processElementNamespaces( Writer writer, Element element, NodeSet nodeset, Stack namespaceStack )
    throws Exception
  {
    // Sorting gives a fixed declaration order on every run.
    Nodes nodes=NodeUtil.sortNodes( xpathFactory.newXPath( "./namespace::*", null ).getNodes( element ),
      new NamespaceComparator() );
    while(nodes.hasMoreElements())
    {
      XPathNamespace namespace=(XPathNamespace)nodes.nextElement();
      write( namespace, nodeset, namespaceStack );
    }
  }


  public synchronized void canonicalize( NodeSet nodeset, Node node, OutputStream os )
      throws CanonicalizationException
  {
    try
    {
      // A new writer is created on each call. It is flushed but never closed, so the caller keeps
      // ownership of os.
      writer=new OutputStreamWriter(os,UTF8);
      prefixList=new Hashtable();
      
      NodeSet xpathList=new NodeSet(nodeset);
      Stack namespaceStack=new Stack();
      // The bottom scope starts empty because nothing has been declared in the output yet.
      namespaceStack.push( new Hashtable() );

      write( node, xpathList, namespaceStack );
      writer.flush();
    }
    catch(Exception e)
    {
      // Every failure, including I/O, is reported as a CanonicalizationException.
      throw new CanonicalizationException("ExclusiveCanonicalization problem",e);
    }
  }


}
