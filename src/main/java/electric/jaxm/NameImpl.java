/*
 * Holds a local name, prefix and namespace URI that are never changed after construction, and
 * turns them into a qualified string or a QName.
 */
package electric.jaxm;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

/**
 * A name with its local part, prefix and namespace URI; the prefix and URI may be null.
 */
final class NameImpl implements Name
  {
  private String localName;
  private String prefix;
  private String uri;

  public NameImpl( String localName, String prefix, String uri )
    {
    this.localName = localName;
    this.prefix = prefix;
    this.uri = uri;
    }

  public NameImpl( QName qname )
    {
    this( qname.getLocalPart(), qname.getPrefix(), qname.getNamespaceURI() );
    }

  public String getLocalName() { return localName; }
  public String getPrefix() { return prefix; }
  public String getURI() { return uri; }

  public String getQualifiedName()
    {
    // An empty prefix counts as no prefix: ("a", "") gives "a", while ("a", "p") gives "p:a".
    return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

  public QName getQName()
    {
    // The QName constructor rejects a null prefix, so null is passed as the empty prefix instead.
    return new QName( uri, localName, prefix == null ? "" : prefix );
    }
  }
