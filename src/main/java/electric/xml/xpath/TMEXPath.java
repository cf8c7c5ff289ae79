/*
 * Compiles an expression once into a tree of Path, Step and Comparison objects by recursive
 * descent over the text, with pos as the cursor, and then evaluates that tree against a context
 * node on each call to getElements or getNodes. Parse trees are kept in a static cache keyed by
 * the expression text and are only read during evaluation, so one tree serves every instance built
 * from that text. Prefixes are resolved at evaluation time against each instance's own copy of the
 * bindings. select drives evaluation; axis and test produce and filter the candidates of each
 * step; isTrue, evaluate and strings decide the predicates.
 */
package electric.xml.xpath;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;
import electric.xml.Node;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.XPath;
import electric.xml.XPathException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * XPath over the node model, for the expressions the project builds: location paths (absolute or
 * relative, with /, //, ., .., @ and the axes child, attribute, namespace, self, parent,
 * descendant and descendant-or-self), the tests name, prefix:name, *, prefix:*, node() and text(),
 * predicates that hold a position, a path, or an = or != comparison of paths, literals and
 * namespace-uri(), and unions of paths with | and parentheses.
 * A name without prefix matches by local name in any namespace, as the element finders do; a
 * prefix must be bound with setNamespace. Nodes come in the order they are found, each once.
 */
public class TMEXPath implements IXPath
{
  /**
   * The position of each name must equal the constant below it, because parseStep turns a name
   * into an axis by its index in this array.
   */
  private static final String[] AXES = { "child", "attribute", "namespace", "self", "parent", "descendant", "descendant-or-self" };
  private static final int CHILD = 0, ATTRIBUTE = 1, NAMESPACE = 2, SELF = 3, PARENT = 4, DESCENDANT = 5, DESCENDANT_OR_SELF = 6;
  /**
   * The kinds of node test: a name or wildcard, node(), and text().
   */
  private static final int NAME = 0, NODE = 1, TEXT = 2;
  /**
   * A marker compared by identity, so no parsed literal or path can be mistaken for it.
   */
  private static final Object NAMESPACE_URI = new Object();
  /**
   * Shared by all instances and never emptied. It is keyed only by the text, which is enough
   * because the bindings are looked up only during evaluation.
   */
  private static final Hashtable cache = new Hashtable();

  private final String xpath;
  private final Hashtable namespaces;
  private final Object expression;
  /**
   * The parse cursor; it is used only while the constructor runs.
   */
  private int pos;

  public TMEXPath( String xpath )
  {
    this( xpath, null );
  }

  /**
   * @param namespaces prefix to namespace bindings, copied; or null
   */
  public TMEXPath( String xpath, Hashtable namespaces )
  {
    this.xpath = xpath;
    // The bindings are copied, so later changes to the caller's table have no effect here, and
    // setNamespace changes only this copy.
    this.namespaces = (namespaces == null ? new Hashtable() : (Hashtable) namespaces.clone());
    Object parsed = cache.get( xpath );

    if( parsed == null )
    {
      parsed = parseUnion();

      // Text left over after a complete union, as in "a b", is an error rather than being ignored.
      if( skipSpace() < xpath.length() )
        throw error();

      // A tree that is not cached is parsed again by every new instance with this text.
      if( XPath.getCacheByDefault() )
        cache.put( xpath, parsed );
    }

    expression = parsed;
  }

  public void setNamespace( String prefix, String namespace )
  {
    namespaces.put( prefix, namespace );
  }

  public Element getElement( Parent parent )
  {
    Elements elements = getElements( parent );
    // The first element in the order select found them, or null when no element was selected.
    return (elements.hasMoreElements() ? elements.next() : null);
  }

  public Elements getElements( Parent parent )
  {
    Vector nodes = select( expression, parent );
    Vector elements = new Vector();

    // Attribute, text and namespace nodes are dropped, so "@x" yields no elements here.
    for( int i = 0; i < nodes.size(); i++ )
      if( nodes.elementAt( i ) instanceof Element )
        elements.addElement( nodes.elementAt( i ) );

    return new Elements( elements );
  }

  public Nodes getNodes( Node node )
  {
    return new Nodes( select( expression, node ) );
  }

  //-----------------------
  // parsing: a union is a Vector of paths; a predicate is a position (Integer), a literal
  // (String), a path, a Comparison or NAMESPACE_URI
  //-----------------------

  private static final class Path
  {
    /**
     * A parenthesized union that supplies the starting nodes in place of the context node; when it
     * is set, absolute is false.
     */
    Object filter;
    boolean absolute;
    Vector steps = new Vector();
  }

  private static final class Step
  {
    int axis;
    int test;
    /**
     * prefix and local are both null for *, only local is null for prefix:*, and only prefix is
     * null for a plain name, which then matches in any namespace.
     */
    String prefix;
    String local;
    Vector predicates = new Vector();

    Step( int axis, int test )
    {
      this.axis = axis;
      this.test = test;
    }
  }

  private static final class Comparison
  {
    boolean equal;
    Object left;
    Object right;
  }

  private XPathException error()
  {
    // The message gives the cursor, that is the character offset where parsing stopped.
    return new XPathException( "cannot parse xpath " + xpath + " at " + pos );
  }

  private int skipSpace()
  {
    while( pos < xpath.length() && Character.isWhitespace( xpath.charAt( pos ) ) )
      pos++;

    return pos;
  }

  private boolean at( String token )
  {
    // Moves pos past whitespace even when the token is not there, so every later read starts at a
    // non-space.
    return xpath.startsWith( token, skipSpace() );
  }

  private boolean skip( String token )
  {
    if( !at( token ) )
      return false;

    pos += token.length();
    return true;
  }

  private void expect( String token )
  {
    if( !skip( token ) )
      throw error();
  }

  private String readName()
  {
    int start = skipSpace();

    // Accepts letters, digits, underscore, hyphen and dot, and stops at a colon, so "p:x" is read
    // in two parts. The result is empty when no such character follows.
    while( pos < xpath.length() && (Character.isLetterOrDigit( xpath.charAt( pos ) ) || "_-.".indexOf( xpath.charAt( pos ) ) >= 0) )
      pos++;

    return xpath.substring( start, pos );
  }

  private Object parseUnion()
  {
    Vector union = new Vector();

    do
      union.addElement( parsePath() );
    while( skip( "|" ) );

    // A single path is returned without a wrapper; select tells the two apart by whether the
    // object is a Vector.
    return (union.size() == 1 ? union.elementAt( 0 ) : union);
  }

  private Path parsePath()
  {
    Path path = new Path();

    if( skip( "(" ) )
    {
      // Steps may follow the parentheses, as in "(a|b)/c".
      path.filter = parseUnion();
      expect( ")" );
    }
    else if( at( "/" ) )
    {
      path.absolute = true;

      // At "//" the cursor stays where it is, so that the loop below turns it into a
      // descendant-or-self step.
      if( !at( "//" ) )
      {
        pos++;

        // a lone / selects the root
        if( skipSpace() == xpath.length() || "|)]=!".indexOf( xpath.charAt( pos ) ) >= 0 )
          return path;

        path.steps.addElement( parseStep() );
      }
    }
    else
    {
      path.steps.addElement( parseStep() );
    }

    while( true )
    {
      // "//" has to be tried before "/", which is its prefix. For example, "//b" becomes an
      // absolute path with steps descendant-or-self::node() and child::b.
      if( skip( "//" ) )
        path.steps.addElement( new Step( DESCENDANT_OR_SELF, NODE ) );
      else if( !skip( "/" ) )
        return path;

      path.steps.addElement( parseStep() );
    }
  }

  private Step parseStep()
  {
    // ".." is tried before ".", which is its prefix.
    if( skip( ".." ) )
      return new Step( PARENT, NODE );

    if( skip( "." ) )
      return new Step( SELF, NODE );

    Step step = new Step( CHILD, NAME );

    if( skip( "@" ) )
    {
      step.axis = ATTRIBUTE;
    }
    else
    {
      int start = pos;
      String name = readName();

      if( skip( "::" ) )
      {
        // Scans AXES for the name and fails after the last entry, so "foo::x" is an error.
        for( step.axis = 0; !AXES[ step.axis ].equals( name ); step.axis++ )
          if( step.axis == AXES.length - 1 )
            throw error();
      }
      else
      {
        // Not an axis, so the cursor goes back and the same name is read again as the node test.
        pos = start;
      }
    }

    // A lone * leaves prefix and local null, which matches any node of the axis's principal type.
    if( !skip( "*" ) )
    {
      String name = readName();

      if( name.length() == 0 )
        throw error();

      if( skip( "()" ) )
      {
        // Only node() and text() are accepted; a name such as comment() reaches the check below
        // and is an error.
        step.test = (name.equals( "node" ) ? NODE : TEXT);

        if( step.test == TEXT && !name.equals( "text" ) )
          throw error();
      }
      else if( skip( ":" ) )
      {
        step.prefix = name;
        // "p:*" leaves local null, which matches any local name in the namespace bound to p.
        step.local = (skip( "*" ) ? null : readName());
      }
      else
      {
        step.local = name;
      }
    }

    // Each bracket adds one predicate; they are applied in order, as in "a[@x][1]".
    while( skip( "[" ) )
    {
      step.predicates.addElement( parseExpression() );
      expect( "]" );
    }

    return step;
  }

  private Object parseExpression()
  {
    Object left = parseOperand();
    // At most one comparison per predicate. "=" is tried first, and it cannot match the start of
    // "!=".
    boolean equal = skip( "=" );

    if( !equal && !skip( "!=" ) )
      return left;

    Comparison comparison = new Comparison();
    comparison.equal = equal;
    comparison.left = left;
    comparison.right = parseOperand();
    return comparison;
  }

  private Object parseOperand()
  {
    char c = (skipSpace() < xpath.length() ? xpath.charAt( pos ) : ' ');

    if( c == '"' || c == '\'' )
    {
      // A literal ends at the next quote of the same kind, and there is no escaping.
      int end = xpath.indexOf( c, pos + 1 );

      if( end < 0 )
        throw error();

      String literal = xpath.substring( pos + 1, end );
      pos = end + 1;
      return literal;
    }

    // A run of digits becomes an Integer, which isTrue compares with the position, as in "[2]".
    if( Character.isDigit( c ) )
    {
      int start = pos;

      while( pos < xpath.length() && Character.isDigit( xpath.charAt( pos ) ) )
        pos++;

      return Integer.valueOf( xpath.substring( start, pos ) );
    }

    // Only the form with no arguments, which is evaluated against the candidate node itself.
    if( skip( "namespace-uri()" ) )
      return NAMESPACE_URI;

    return parsePath();
  }

  //-----------------------
  // evaluation
  //-----------------------

  private Vector select( Object expression, Node context )
  {
    // A linked hash set drops repeated nodes while keeping the order in which they were first
    // found, which need not be document order.
    LinkedHashSet result = new LinkedHashSet();

    if( expression instanceof Vector )
    {
      for( int i = 0; i < ((Vector) expression).size(); i++ )
        result.addAll( select( ((Vector) expression).elementAt( i ), context ) );

      return new Vector( result );
    }

    Path path = (Path) expression;

    if( path.filter != null )
    {
      result.addAll( select( path.filter, context ) );
    }
    else
    {
      // An absolute path climbs to the topmost node that has no parent, whatever node the call
      // started from.
      while( path.absolute && context.getParent() != null )
        context = context.getParent();

      result.add( context );
    }

    for( int s = 0; s < path.steps.size(); s++ )
    {
      Step step = (Step) path.steps.elementAt( s );
      LinkedHashSet next = new LinkedHashSet();

      for( Iterator i = result.iterator(); i.hasNext(); )
      {
        Vector candidates = new Vector();
        Node node = (Node) i.next();
        axis( step.axis, node, candidates );

        // Runs backwards so that removing an element does not shift the ones still to be checked.
        for( int j = candidates.size() - 1; j >= 0; j-- )
          if( !test( step, (Node) candidates.elementAt( j ) ) )
            candidates.removeElementAt( j );

        for( int p = 0; p < step.predicates.size(); p++ )
        {
          Vector kept = new Vector();

          // Positions count from 1 within the candidates of a single context node that are left
          // after the previous predicates. For example, with children a, b, a, the path "a[2]"
          // tests [a1, a2] and keeps a2.
          for( int j = 0; j < candidates.size(); j++ )
            if( isTrue( step.predicates.elementAt( p ), (Node) candidates.elementAt( j ), j + 1 ) )
              kept.addElement( candidates.elementAt( j ) );

          candidates = kept;
        }

        // The results of all context nodes are merged, and a node reached from two contexts is
        // kept once.
        next.addAll( candidates );
      }

      result = next;
    }

    return new Vector( result );
  }

  private static void axis( int axis, Node node, Vector out )
  {
    switch( axis )
    {
      case SELF:
        out.addElement( node );
        break;

      case PARENT:
        // A node without a parent, such as the root, gives no candidate.
        if( node.getParent() != null )
          out.addElement( node.getParent() );
        break;

      case ATTRIBUTE:
        if( node instanceof Element )
          for( Attributes attributes = ((Element) node).getAttributeObjects(); attributes.hasMoreElements(); )
            out.addElement( attributes.next() );
        break;

      case NAMESPACE:
        if( node instanceof Element )
          namespaces( (Element) node, out );
        break;

      // descendant-or-self adds the node and then goes on as descendant.
      case DESCENDANT_OR_SELF:
        out.addElement( node );
        // fall through

      default:
        for( Node child = (Node) node.getFirstChild(); child != null; child = (Node) child.getNextSibling() )
        {
          out.addElement( child );

          // Each child is followed by its own descendants, which gives document order. For
          // example, <a><b><c/></b><d/></a> yields b, c, d from a.
          if( axis != CHILD )
            axis( DESCENDANT, child, out );
        }
    }
  }

  /**
   * The namespaces in scope on element, from the xmlns attributes of it and its ancestors. An
   * empty xmlns="" gives no node.
   */
  private static void namespaces( Element element, Vector out )
  {
    // The first declaration of a prefix met walking up is the one that is kept.
    Hashtable seen = new Hashtable();

    for( Node node = element; node instanceof Element; node = node.getParent() )
      for( Attributes attributes = ((Element) node).getAttributeObjects(); attributes.hasMoreElements(); )
      {
        Attribute attribute = attributes.next();
        String prefix = attribute.getLocalName();

        // The prefix is marked as seen before the empty-value check, so xmlns="" hides an
        // ancestor's declaration of the same prefix and adds no node. Every node is given the
        // asked-for element as its owner.
        if( IXMLConstants.XMLNS_NAMESPACE.equals( attribute.getNamespaceURI() ) && seen.put( prefix, prefix ) == null && attribute.getValue().length() > 0 )
          out.addElement( new XPathNamespace( element, prefix, attribute.getValue() ) );
      }
  }

  private boolean test( Step step, Node node )
  {
    int type = node.getNodeType();

    // node() matches any candidate, and text() matches text nodes only. A name test on the
    // namespace axis requires the node type that XPathNamespace reports, so * on the child axis
    // skips text.
    if( step.test != NAME )
      return (step.test == NODE || type == org.w3c.dom.Node.TEXT_NODE);

    // a name test selects the principal node type of the axis
    if( type != (step.axis == ATTRIBUTE ? org.w3c.dom.Node.ATTRIBUTE_NODE : step.axis == NAMESPACE ? 13 : org.w3c.dom.Node.ELEMENT_NODE) )
      return false;

    if( step.prefix != null )
    {
      // Prefixes are looked up only here, so an unbound prefix throws only once a node of the
      // right type reaches the test.
      String namespace = (String) namespaces.get( step.prefix );

      if( namespace == null )
        throw new XPathException( "no namespace for prefix " + step.prefix + " in xpath " + xpath );

      if( !namespace.equals( node.getNamespaceURI() ) )
        return false;
    }

    // Without a prefix, the namespace is not checked at all.
    return (step.local == null || step.local.equals( node.getLocalName() ));
  }

  private boolean isTrue( Object predicate, Node node, int position )
  {
    // Paths inside a predicate are evaluated with the candidate as their context node.
    Object value = evaluate( predicate, node );

    // A number is true only at that position, so [0] never holds.
    if( value instanceof Integer )
      return ((Integer) value).intValue() == position;

    if( value instanceof Boolean )
      return ((Boolean) value).booleanValue();

    if( value instanceof Vector )
      return !((Vector) value).isEmpty();

    // A literal or a namespace-uri() value is true when it is not empty; for example,
    // [namespace-uri()] keeps nodes that have a namespace.
    return ((String) value).length() > 0;
  }

  private Object evaluate( Object expression, Node node )
  {
    if( expression == NAMESPACE_URI )
    {
      String namespace = node.getNamespaceURI();
      // A node without a namespace gives "", which is false as a predicate.
      return (namespace == null ? "" : namespace);
    }

    if( expression instanceof Comparison )
    {
      Comparison comparison = (Comparison) expression;
      // Both sides become lists of strings and the result is true if any pair matches. For
      // example, [@a='x'] on an element with a="x" compares ["x"] with ["x"] and is true. With no
      // attribute a the left list is empty, so both = and != are false.
      Vector left = strings( evaluate( comparison.left, node ) );
      Vector right = strings( evaluate( comparison.right, node ) );

      // true when some pair of values compares as asked
      for( int i = 0; i < left.size(); i++ )
        for( int j = 0; j < right.size(); j++ )
          if( left.elementAt( i ).equals( right.elementAt( j ) ) == comparison.equal )
            return Boolean.TRUE;

      return Boolean.FALSE;
    }

    // Literals and numbers evaluate to themselves.
    if( expression instanceof String || expression instanceof Integer )
      return expression;

    return select( expression, node );
  }

  private static Vector strings( Object value )
  {
    Vector strings = new Vector();

    // A number becomes its decimal text, so [@n=2] compares with "2".
    if( !(value instanceof Vector) )
      strings.addElement( String.valueOf( value ) );
    else
      for( int i = 0; i < ((Vector) value).size(); i++ )
        strings.addElement( stringValue( (Node) ((Vector) value).elementAt( i ) ) );

    return strings;
  }

  /**
   * The text below an element or document; the value of any other node.
   */
  private static String stringValue( Node node )
  {
    // Attribute, text and namespace nodes give their value; a namespace node gives its URI.
    if( node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE && node.getNodeType() != org.w3c.dom.Node.DOCUMENT_NODE )
      return node.getNodeValue();

    Vector descendants = new Vector();
    StringBuffer buffer = new StringBuffer();
    // Concatenates the descendant text nodes in document order; for example, <a>x<b>y</b></a>
    // gives "xy".
    axis( DESCENDANT, node, descendants );

    for( int i = 0; i < descendants.size(); i++ )
      if( ((Node) descendants.elementAt( i )).getNodeType() == org.w3c.dom.Node.TEXT_NODE )
        buffer.append( ((Node) descendants.elementAt( i )).getNodeValue() );

    return buffer.toString();
  }
}
