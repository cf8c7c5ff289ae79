package electric.service.reference;

import electric.proxy.IReference;
import electric.service.IService;

/**
 * Makes a reference for a service's reference chain; null adds nothing.
 */
public interface IReferenceFactory
{
	public IReference newReference( IService service );
}
