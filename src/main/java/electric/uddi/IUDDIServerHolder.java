/*
 * Gives access to the registry behind whatever object holds it.
 */
package electric.uddi;

/**
 * An object that serves a UDDI registry, such as its SOAP endpoint.
 */
public interface IUDDIServerHolder
{
  IUDDIServer getUDDIServer();
}
