/*
 * Models a tModel with its key, name, publisher, operator, descriptions, overview URL, identifiers
 * and categories, plus a hidden flag. write emits a tModel element and leaves out optional parts
 * that are null or empty. read takes them back and leaves nulls and empty arrays where parts are
 * missing. hidden is never written or read, so it exists only in the stored object, and
 * SaveTModels clears it on each save.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.util.named.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A tModel: a technical model, such as an interface or a taxonomy, that bindings and keyed
 * references point to. A deleted tModel is only hidden from find_tModel.
 */
public final class TModel implements ISerializable, INamed, ICategorized, IIdentified, IUDDIConstants
{
  private String        tModelKey    = "";
  /**
   * This is null until set by the constructor or by read.
   */
  private String        name;
  private String        authorizedName;
  private String        operator;
  private Description[] descriptions = new Description[0];
  private String        overviewURL;
  private Identifier[]  identifiers  = new Identifier[0];
  private Category[]    categories   = new Category[0];
  /**
   * Not part of the XML form, so a tModel read from a request always starts with hidden false.
   */
  private boolean       hidden;

  public TModel()
  {}

  public TModel( String name )
  {
    this.name = name;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  public String getTModelKey()
  {
    return tModelKey;
  }

  public void setTModelKey( String tModelKey )
  {
    this.tModelKey = tModelKey;
  }

  public String getName()
  {
    return name;
  }

  public void setAuthorizedName( String authorizedName )
  {
    this.authorizedName = authorizedName;
  }

  public String getAuthorizedName()
  {
    return authorizedName;
  }

  public void setOperator( String operator )
  {
    this.operator = operator;
  }

  public Description[] getDescriptions()
  {
    return descriptions;
  }

  public void addDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }

  /**
   * Returns the URL of the overview document, such as a WSDL file.
   */
  public String getOverviewURL()
  {
    return overviewURL;
  }

  public void setOverviewURL( String overviewURL )
  {
    this.overviewURL = overviewURL;
  }

  public Identifier[] getIdentifiers()
  {
    return identifiers;
  }

  public void addIdentifier( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
  }

  public Category[] getCategories()
  {
    return categories;
  }

  public void addCategory( Category category )
  {
    categories = (Category[]) ArrayUtil.addElement( categories, category );
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden( boolean hidden )
  {
    this.hidden = hidden;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "tModel" );
    node.writeAttribute( "tModelKey", tModelKey );

    // authorizedName and operator are written only once they are set, as SaveTModels does before
    // storing.
    if ( authorizedName != null )
    {
      node.writeAttribute( "authorizedName", authorizedName );
    }

    if ( operator != null )
    {
      node.writeAttribute( "operator", operator );
    }

    node.writeString( "name", name );
    Description.writeList( node, descriptions );

    if ( overviewURL != null )
    {
      // The URL is nested in overviewDoc, which matches the element that read looks for.
      node.writeElement( "overviewDoc" ).writeString( "overviewURL", overviewURL );
    }

    // Empty identifier and category lists produce no identifierBag or categoryBag element.
    if ( identifiers.length > 0 )
    {
      Identifier.writeList( node, identifiers );
    }

    if ( categories.length > 0 )
    {
      Category.writeList( node, categories );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    tModelKey      = reader.readAttributeValue( "tModelKey" );
    authorizedName = reader.readAttributeValue( "authorizedName" );
    operator       = reader.readAttributeValue( "operator" );
    name           = reader.readString( "name" );
    descriptions   = Description.readList( reader );
    IReader overview = reader.getReader( "overviewDoc" );
    // Without an overviewDoc element, overviewURL stays null, so writing the tModel again leaves
    // it out.
    overviewURL    = overview == null ? null : overview.readString( "overviewURL" );
    identifiers    = Identifier.readList( reader.getReader( "identifierBag" ) );
    categories     = Category.readList( reader.getReader( "categoryBag" ) );
  }

  /**
   * Writes the keys in a tModelBag.
   */
  public static void writeKeyList( IWriter writer, String[] tModelKeys )
  {
    // Each key becomes a tModelKey child of a new tModelBag element.
    UDDIUtil.writeStrings( writer.writeElement( "tModelBag" ), "tModelKey", tModelKeys );
  }

  /**
   * Reads the keys of a tModelBag.
   */
  public static String[] readKeyList( IReader reader )
  {
    // Reads the tModelKey children of the given reader, so callers pass the tModelBag reader, not
    // its parent.
    return UDDIUtil.readStrings( reader, "tModelKey" );
  }
}
