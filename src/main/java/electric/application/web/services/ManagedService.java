/*
 * Manages one service descriptor published at a single path. begin() sets the class loader
 * returned by getClassLoader() on the descriptor, builds an IService from the descriptor's object
 * through the registry's service factory, publishes it at the path with the descriptor's context,
 * and only then sets the state to LIVE. end() unpublishes the path if something is registered
 * there. Both methods log a failure and then rethrow it to the caller.
 */
package electric.application.web.services;

import electric.application.web.managed.ManagedObject;
import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.log.Log;

public final class ManagedService extends ManagedObject {
	private String path;
	private ServiceDescriptor descriptor;

	public ManagedService( ServiceManager manager, ServiceDescriptor descriptor, String path ) {
		super( manager );
		this.descriptor = descriptor;
		this.path = path;
	}
	//-----------------------------------------------------------------------------
	//  Instance Methods
	//-----------------------------------------------------------------------------

	public void begin() throws Throwable {
		// A descriptor whose publish flag is false is only logged: nothing is published and the
		// state is not set to LIVE.
		if ( isEnabled() == false ) {
			if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
				Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": service " + path + " disabled" );
			}
			return;
		}

		try {
			// The class loader is set before getObject() is called, so the descriptor has it when
			// it produces the service object.
			descriptor.setClassLoader( getClassLoader() );
			IService service = Registry.getServiceFactory().newService( descriptor.getObject() );
			// Services that implement INeedInstantiator receive the descriptor's instantiator
			// before they are published.
			if ( service instanceof INeedInstantiator ) {
				((INeedInstantiator)service).setInstantiator( descriptor.instantiator );
			}
			Registry.publish( path, service, descriptor.getContext() );
			// mark as started
			setState( LIVE );
			if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
				Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": started service " + path );
			}
		}
		catch ( Throwable ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not start service " + path, ex );
			}
			// The error is rethrown after logging, so the caller sees the failure, and
			// setState(LIVE) has not run.
			throw ex;
		}
	}

	public void end() throws Exception {
		try {
			// If nothing is registered at the path, for example after a disabled or failed
			// begin(), end() returns without unpublishing anything or logging.
			if ( Registry.get( path ) == null ) {
				return;
			}
			Registry.unpublish( path );
			if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) ) {
				Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": stopped service " + path );
			}
		}
		catch ( Exception ex ) {
			if ( Log.isLogging( IGLUELoggingConstants.ERROR_EVENT ) ) {
				Log.log( IGLUELoggingConstants.ERROR_EVENT, getAppName() + ": could not stop service " + path, ex );
			}
			throw ex;
		}
	}

	private boolean isEnabled() {
		return descriptor.publish;
	}

}
