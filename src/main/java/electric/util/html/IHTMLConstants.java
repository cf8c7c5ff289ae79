package electric.util.html;

/**
 * Constants of HTML.
 */
public interface IHTMLConstants
{
}
