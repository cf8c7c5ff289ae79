package electric.soap.security;

/**
 * Names of the WS-Security elements of a service descriptor: wssAuthenticate, wssSignature,
 * wssEncryption and wssGuard. The initializer uses the names as literals.
 */
public interface IWSSConfigConstants
{
}
