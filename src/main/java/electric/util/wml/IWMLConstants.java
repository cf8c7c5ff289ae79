package electric.util.wml;

/**
 * Constants of WML.
 */
public interface IWMLConstants
{
}
