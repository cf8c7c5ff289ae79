/*
 * Holds the findQualifier strings of a search and answers each option by a membership test, so
 * unknown strings are kept but ignored. readQualifier and write agree on absence: a missing
 * findQualifiers element gives DEFAULT, and an empty list writes nothing.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The find qualifiers of a search, such as "exactNameMatch", "caseSensitiveMatch",
 * "combineCategoryBags", "serviceSubset", "andAllKeys", "orLikeKeys" and "orAllKeys". Without
 * them names match by prefix, ignoring case.
 */
public final class Qualifier implements ISerializable, IUDDIConstants
{
  /**
   * A shared empty instance, returned for every search that gives no qualifiers.
   */
  public static final Qualifier DEFAULT = new Qualifier();

  private String[] qualifiers = new String[0];

  public Qualifier()
  {}

  public Qualifier( String[] qualifiers )
  {
    this.qualifiers = qualifiers;
  }

  public boolean getExactNameMatch()
  {
    return ArrayUtil.contains( "exactNameMatch", qualifiers );
  }

  public boolean getCaseSensitiveMatch()
  {
    return ArrayUtil.contains( "caseSensitiveMatch", qualifiers );
  }

  public boolean getCombineCategoryBags()
  {
    return ArrayUtil.contains( "combineCategoryBags", qualifiers );
  }

  public boolean getServiceSubset()
  {
    return ArrayUtil.contains( "serviceSubset", qualifiers );
  }

  /**
   * Returns 1 for andAllKeys, 2 for orLikeKeys, 3 for orAllKeys and 0 when none is given.
   */
  public int getComparisonStrategy()
  {
    // The strategies are checked in this order, so the first one given wins: {"orAllKeys",
    // "andAllKeys"} gives 1, while {"orAllKeys"} alone gives 3.
    String[] strategies = { "andAllKeys", "orLikeKeys", "orAllKeys" };

    for ( int i = 0; i < strategies.length; i++ )
    {
      if ( ArrayUtil.contains( strategies[i], qualifiers ) )
      {
        return i + 1;
      }
    }

    return 0;
  }

  /**
   * Writes a findQualifiers element, unless there are no qualifiers.
   */
  public void write( IWriter writer ) throws IOException
  {
    // Skipping the element makes the output the same for DEFAULT and for an explicitly empty list.
    if ( qualifiers.length > 0 )
    {
      UDDIUtil.writeStrings( writer.writeElement( "findQualifiers" ), "findQualifier", qualifiers );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    // Replaces the whole list with the findQualifier strings under the given findQualifiers
    // element.
    qualifiers = UDDIUtil.readStrings( reader, "findQualifier" );
  }

  /**
   * Reads the findQualifiers child of the element; DEFAULT when there is none.
   */
  public static Qualifier readQualifier( IReader reader ) throws IOException
  {
    IReader node = reader.getReader( "findQualifiers" );

    if ( node == null )
    {
      return DEFAULT;
    }

    Qualifier qualifier = new Qualifier();
    qualifier.read( node );
    return qualifier;
  }
}
