package electric.service.wrapper;

import electric.service.IService;
import electric.service.IServiceFactory;
import electric.util.classloader.ClassLoaders;

import java.lang.reflect.Constructor;

/**
 * Implements an IServiceFactory that wraps an object to form an IService. By
 * default the service is wrapped by electric.service.object.ObjectService. This
 * behavior can be changed by invoking setServiceWrapper() with the name of an
 * alternate class that implements the IService interface.
 * 
 * @see electric.service.IService
 */
public final class ServiceWrapper implements IServiceFactory {
    private static final String DEFAULT_SERVICE_WRAPPER =
            "electric.service.object.ObjectService";
    /**
     * A wrapper class must have a public constructor taking exactly one Object parameter, or
     * setServiceWrapper throws NoSuchMethodException.
     */
    private static final Class[] CTOR_ARGS = 
            { classForName("java.lang.Object") };
    private static String serviceWrapper;
    private static Constructor serviceWrapperCtor;
    
    /**
     * Associates the specifed object with an IService implementation.
     * 
     * @param object
     *            an object to wrap in IService.
     * @returns an IService associated with the object.
     */
    @Override
    public IService newService(Object object) throws Exception {
        // An object that is already a service is returned as is, so it is never wrapped twice.
        if (object instanceof IService) {
            return (IService) object;
        }
        // The default wrapper is loaded on first use, unless setServiceWrapper has already been
        // called.
        if (serviceWrapperCtor == null) {
            setServiceWrapper(DEFAULT_SERVICE_WRAPPER);
        }
        return (IService) serviceWrapperCtor.newInstance(new Object[] { object });
    }
    
    /**
     * Returns the name of the class registered by the service wrapper factory.
     */
    public static String getServiceWrapper() {
        return serviceWrapper;
    }
    
    /**
     * Sets the name of the class registered by the service wrapper factory.
     */
    public static void setServiceWrapper(String serviceWrapper)
            throws ClassNotFoundException, NoSuchMethodException {
        ServiceWrapper.serviceWrapper = serviceWrapper;
        serviceWrapperCtor =
                ClassLoaders.loadClass(serviceWrapper)
                        .getConstructor(CTOR_ARGS);
    }
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turned into an Error because this runs in a static initializer, which cannot throw
            // checked exceptions.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
