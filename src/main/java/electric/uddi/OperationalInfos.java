/*
 * Pairs entity keys with publisher names by index and writes each pair as an operationalInfo
 * element holding the key attribute and an authorizedName child.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The operational information of entities: for each key, the name of the publisher who owns it.
 */
public final class OperationalInfos implements ISerializable, IUDDIConstants
{
  public String[] entityKeys      = new String[0];
  public String[] authorizedNames = new String[0];

  public OperationalInfos()
  {}

  /**
   * authorizedNames must be at least as long as entityKeys, since write indexes it with
   * entityKeys' positions.
   */
  public OperationalInfos( String[] entityKeys, String[] authorizedNames )
  {
    this.entityKeys      = entityKeys;
    this.authorizedNames = authorizedNames;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter infos = writer.writeElement( "operationalInfos" );

    for ( int i = 0; i < entityKeys.length; i++ )
    {
      IWriter info = infos.writeElement( "operationalInfo" );
      info.writeAttribute( "entityKey", entityKeys[i] );
      info.writeString( "authorizedName", authorizedNames[i] );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    IReader[] infos = reader.getReaders( "operationalInfo" );
    // Both arrays are sized from the number of operationalInfo children, which keeps the pairing
    // intact after a read.
    entityKeys      = new String[ infos.length ];
    authorizedNames = new String[ infos.length ];

    for ( int i = 0; i < infos.length; i++ )
    {
      entityKeys[i]      = infos[i].readAttributeValue( "entityKey" );
      authorizedNames[i] = infos[i].readString( "authorizedName" );
    }
  }
}
