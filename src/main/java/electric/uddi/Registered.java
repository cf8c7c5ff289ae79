/*
 * Carries the registeredInfo reply as two summary lists, each written inside its own businessInfos
 * or tModelInfos wrapper and read back from the wrapper of the same name. GetRegistered builds it
 * from the publisher's own keys.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The registeredInfo of a publisher: summaries of the businesses and tModels it owns.
 */
public final class Registered implements ISerializable, IUDDIConstants
{
  /**
   * The lists default to empty rather than null, so an instance built by the no-argument
   * constructor still has lists to write.
   */
  public BusinessInfo[] businessInfos = new BusinessInfo[0];
  public TModelInfo[]   tModelInfos   = new TModelInfo[0];

  public Registered()
  {}

  public Registered( BusinessInfo[] businessInfos, TModelInfo[] tModelInfos )
  {
    this.businessInfos = businessInfos;
    this.tModelInfos   = tModelInfos;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "registeredInfo" );
    UDDIUtil.writeList( node, "businessInfos", businessInfos );
    UDDIUtil.writeList( node, "tModelInfos", tModelInfos );
  }

  public void read( IReader reader ) throws IOException
  {
    businessInfos = (BusinessInfo[]) UDDIUtil.readList( reader.getReader( "businessInfos" ), BusinessInfo.class );
    tModelInfos   = (TModelInfo[]) UDDIUtil.readList( reader.getReader( "tModelInfos" ), TModelInfo.class );
  }
}
