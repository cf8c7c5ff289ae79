package electric.uddi;

/**
 * A listener added to a UDDI server.
 */
public interface IUDDIListener
{
}
