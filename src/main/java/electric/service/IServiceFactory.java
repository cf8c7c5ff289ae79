/*
 * Turns any object into a service; creation failures surface as Exception.
 */
package electric.service;

/**
 * Wraps an object as a service.
 */
public interface IServiceFactory
{
	public IService newService( Object object ) throws Exception;
}
