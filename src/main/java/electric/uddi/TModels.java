/*
 * Carries the tModelDetail element, a flat array of full TModels, without an inner wrapper
 * element.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The tModelDetail of get_tModelDetail and save_tModel.
 */
public final class TModels implements ISerializable, IUDDIConstants
{
  public TModel[] list = new TModel[0];

  public TModels()
  {}

  public TModels( TModel[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    // Each TModel writes its own element directly under tModelDetail.
    UDDIUtil.writeList( writer.writeElement( "tModelDetail" ), list );
  }

  public void read( IReader reader ) throws IOException
  {
    // Every child of the reader's element is read as a TModel, so the reader must sit on the
    // tModelDetail element itself.
    list = (TModel[]) UDDIUtil.readList( reader, TModel.class );
  }
}
