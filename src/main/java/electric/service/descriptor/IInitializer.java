/*
 * Prepares a descriptor's service through the given class loader; any Throwable may escape.
 */
package electric.service.descriptor;

/**
 * Sets up the service of a descriptor when its class loader is set.
 */
public interface IInitializer
{
	public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable;
}
