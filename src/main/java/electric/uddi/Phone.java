/*
 * Specialises Text as a phone element whose optional attribute is useType, which getUseType
 * returns.
 */
package electric.uddi;

/**
 * A phone number of a contact, with an optional useType.
 */
public final class Phone extends Text
{
  public Phone()
  {}

  public Phone( String text, String useType )
  {
    super( text, useType );
  }

  String getElementName()
  {
    return "phone";
  }

  String getAttributeName()
  {
    return "useType";
  }

  public String getUseType()
  {
    return attribute;
  }
}
