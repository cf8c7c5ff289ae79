/*
 * Lets a service be handed the instantiator that creates its objects.
 */
package electric.service;

import electric.util.constructor.IInstantiator;

/**
 * A service that makes its objects with an instantiator.
 */
public interface INeedInstantiator
{
	public void setInstantiator( IInstantiator instantiator );
}
