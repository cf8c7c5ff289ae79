package electric.soap.security;

/**
 * Names of the WS-Security context properties: "wssContext" of a service or proxy context and
 * "wssTokens" of the thread context. The handlers use the names as literals.
 */
public interface IWSSContextConstants
{
}
