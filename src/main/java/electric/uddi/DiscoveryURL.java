/*
 * A Text whose element is discoveryURL and whose attribute is useType. writeList wraps the URLs in
 * a discoveryURLs element, while readList expects the reader of that wrapping element and reads
 * its children.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A URL from which a document about a business can be fetched, with its useType, such as
 * "businessEntity" for the registry's own page of the business.
 */
public final class DiscoveryURL extends Text
{
  public DiscoveryURL()
  {}

  public DiscoveryURL( String url, String useType )
  {
    super( url, useType );
  }

  String getElementName()
  {
    return "discoveryURL";
  }

  String getAttributeName()
  {
    return "useType";
  }

  /**
   * Returns the inherited attribute value, which for this class holds the useType.
   */
  public String getUseType()
  {
    return attribute;
  }

  public static void writeList( IWriter writer, DiscoveryURL[] urls ) throws IOException
  {
    UDDIUtil.writeList( writer, "discoveryURLs", urls );
  }

  /**
   * Reads the children of a discoveryURLs element.
   */
  public static DiscoveryURL[] readList( IReader reader )
  {
    return (DiscoveryURL[]) UDDIUtil.readList( reader, DiscoveryURL.class );
  }
}
