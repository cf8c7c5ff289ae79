/*
 * A Text under the element email, whose attribute is the useType that getUseType returns.
 */
package electric.uddi;

/**
 * An email address of a contact, with an optional useType.
 */
public final class Email extends Text
{
  public Email()
  {}

  public Email( String text, String useType )
  {
    super( text, useType );
  }

  String getElementName()
  {
    return "email";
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
