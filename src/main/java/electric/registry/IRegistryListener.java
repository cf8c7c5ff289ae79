/*
 * Callbacks that report which registry published or unpublished which object at which path.
 */
package electric.registry;

/**
 * Is told when an object is published to or unpublished from a compound registry.
 */
public interface IRegistryListener
{
	public void published( IRegistry registry, String path, Object object );

	public void unpublished( IRegistry registry, String path, Object object );
}
