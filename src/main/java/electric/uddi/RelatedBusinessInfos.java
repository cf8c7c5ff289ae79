/*
 * Carries the related-business entries of a reply, together with a truncated flag that marks the
 * list as cut short. write puts the entries under a relatedBusinessesList element, and read
 * restores both the list and the flag.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The relatedBusinessesList a find_relatedBusinesses returns.
 */
public final class RelatedBusinessInfos implements ISerializable, IUDDIConstants
{
  public RelatedBusinessInfo[] list = new RelatedBusinessInfo[0];
  public boolean truncated;

  public RelatedBusinessInfos()
  {}

  public RelatedBusinessInfos( RelatedBusinessInfo[] list, boolean truncated )
  {
    this.list      = list;
    this.truncated = truncated;
  }

  public boolean isTruncated()
  {
    return truncated;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter relatedBusinessesList = writer.writeElement( "relatedBusinessesList" );

    // The attribute is written only when the flag is true, so a complete list carries no truncated
    // attribute.
    if( truncated )
      relatedBusinessesList.writeAttribute( "truncated", "true" );

    UDDIUtil.writeList( relatedBusinessesList, "relatedBusinessInfos", list );
  }

  public void read( IReader reader ) throws IOException
  {
    // A missing attribute, or any text other than exactly true, reads as false.
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    list = (RelatedBusinessInfo[]) UDDIUtil.readList( reader.getReader( "relatedBusinessInfos" ), RelatedBusinessInfo.class );
  }
}
