/*
 * Carries the tModel list answer of a find_tModel call: an array of TModelInfo summaries and a
 * flag saying the registry cut the result short. write wraps the items in a tModelInfos element
 * inside tModelList, and read expects that same nesting, so the two stay symmetric.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The tModelList a find_tModel returns.
 */
public final class TModelInfos implements ISerializable, IUDDIConstants
{
  /**
   * Starts empty, so writing a fresh instance emits a tModelList with an empty tModelInfos
   * wrapper.
   */
  public TModelInfo[] list = new TModelInfo[0];
  public boolean truncated;

  public TModelInfos()
  {}

  public TModelInfos( TModelInfo[] list, boolean truncated )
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
    IWriter listWriter = writer.writeElement( "tModelList" );

    // The attribute is written only when true, and read treats a missing attribute, or any value
    // other than "true", as false.
    if( truncated )
      listWriter.writeAttribute( "truncated", "true" );

    UDDIUtil.writeList( listWriter, "tModelInfos", list );
  }

  public void read( IReader reader ) throws IOException
  {
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    // readList turns a null reader into an empty array, so a missing wrapper reads as an empty
    // list.
    list = (TModelInfo[]) UDDIUtil.readList( reader.getReader( "tModelInfos" ), TModelInfo.class );
  }
}
