/*
 * Matches a name against an object's names by prefix or, when asked, by exact comparison, with
 * case folding controlled by the qualifier and an optional language filter. The object returns
 * true as soon as one of its names passes.
 */
package electric.uddi.selectors;

import electric.uddi.Business;
import electric.uddi.IUDDIServer;
import electric.uddi.Name;
import electric.uddi.Qualifier;
import electric.uddi.Service;
import electric.uddi.UDDIException;
import electric.util.named.INamed;

/**
 * Selects a business, service or tModel with a name that starts with the name, ignoring case,
 * unless the qualifier asks for an exact or case-sensitive match. A name with a language only
 * matches names in that language.
 */
public final class NameSelector implements ISelector
{
  private Name      name;
  private Qualifier qualifier;

  public NameSelector( Name name, Qualifier qualifier )
  {
    this.name      = name;
    this.qualifier = qualifier;
  }

  public boolean selects( IUDDIServer server, Object object ) throws UDDIException
  {
    // Businesses and services carry several Names; any other object must be INamed and is treated
    // as one Name with no language.
    Name[] names = object instanceof Business ? ((Business) object).getNames() : object instanceof Service
      ? ((Service) object).getNames() : new Name[] { new Name( ((INamed) object).getName() ) };

    for ( int i = 0; i < names.length; i++ )
    {
      String text = names[i].getText();
      String wanted = name.getText();

      // Names without text are skipped. When the wanted name has a language, names in other
      // languages are skipped, and String.valueOf keeps a null language from throwing.
      if ( text == null || name.hasLanguage() && !name.getLanguage().equalsIgnoreCase( String.valueOf( names[i].getLanguage() ) ) )
      {
        continue;
      }

      // Both sides are lowercased for each name, so the comparison that follows ignores case.
      if ( !qualifier.getCaseSensitiveMatch() )
      {
        text = text.toLowerCase();
        wanted = wanted.toLowerCase();
      }

      // For example, wanted "Weather" against "weather service" without case sensitivity passes as
      // a prefix but fails under an exact match.
      if ( qualifier.getExactNameMatch() ? text.equals( wanted ) : text.startsWith( wanted ) )
      {
        return true;
      }
    }

    return false;
  }
}
