package electric.soap.local.reference;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

/**
 * This class provides a direct bridge to a local service implementation.
 */
public class SOAPLocalTransport implements ISOAPReference {
    /**
     * The service is held as given and is never replaced, so every call and every WSDL lookup goes
     * to this one local object.
     */
    private XURL endpoint;
    private IService service;

    /**
     * Creates a SOAPLocalTransport given the specified endpoint URL and 
     * service implementation. 
     *
     * @param endpoint the endpoint URL for the specified service.
     * @param service  the local service to which this reference should 
     *                 transmit to, or get a wsdl for.
     */
    public SOAPLocalTransport(XURL endpoint, IService service) {
        this.endpoint = endpoint;
        this.service = service;
    }

    /**
     * Gets the service instance this reference is bound to.
     *
     * @return the bound service instance.
     */
    public IService getService() {
        return service;
    }

    /**
     * Implementation of ISOAPReference
     */
    public WSDL getWSDL() {
        // keep track of the thread context classloader.
        ClassLoader saveContextLoader = ClassLoaders.getContextClassLoader();

        // if our target service has its own classloader
        if (service instanceof IHasClassLoader) {

            // set it as the thread context classloader
            ClassLoaders.setContextClassLoader(
                ((IHasClassLoader)service).getClassLoader());
        }

        // The service builds its WSDL with its own class loader as the thread context loader, so
        // classes it resolves through the context loader come from that loader. The previous
        // loader is set back below.
        WSDL wsdl = service.getWSDL();

        // restore the thread context classloader
        ClassLoaders.setContextClassLoader(saveContextLoader);

        return wsdl;
    }

    /**
     * Implementation of ISOAPReference
     */
    public XURL getEndpoint() {
        return endpoint;
    }


	/**
	 * This transport always ends the chain, so any reference passed in is ignored.
	 */
	public void setNext( ISOAPReference reference ) {
		// no-op
	}


	/**
	 * There is never a next reference, because messages are handled locally.
	 */
	public ISOAPReference next() {
		return null;
	}

    /**
     * Implementation of ISOAPReference
     */
    public SOAPMessage handle(SOAPMessage message, Context context) throws RemoteException, SecurityException {
        // get the handler chain for the service
        ISOAPHandler chain = SOAPHandlerFactories.getSOAPHandlerChain( service );
        
        // keep track of the thread context classloader.
        ClassLoader saveContextLoader = ClassLoaders.getContextClassLoader();

        // if our target service has its own classloader
        if (service instanceof IHasClassLoader) {

            // set it as the thread context classloader
            ClassLoaders.setContextClassLoader(
                ((IHasClassLoader)service).getClassLoader());
        }

		// The handler chain gets a fresh context that holds only this transport's endpoint. The
		// caller's context is not passed on.
		Context handlerContext = new Context();
		handlerContext.setProperty( "endpoint", endpoint );

		// This runs under the service's class loader, which was set above.
		try {
			return chain.handle( message, handlerContext );
		} finally {
            // restore the thread context classloader
            ClassLoaders.setContextClassLoader(saveContextLoader);
		}
    }

}
