package electric.service.virtual;

import electric.glue.IGLUELoggingConstants;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.IService;
import electric.service.reference.ReferenceFactories;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.proxy.IInvocationHandler;
import electric.util.reflect.MethodLookup;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.Method;

/**
 * Implements a Service using the IInvocationHandler interface. A VirtualService
 * is useful when it is not desirable to map the service to a class by
 * reflection.
 */
public class VirtualService implements IService, IReference,
        IGLUELoggingConstants {
    /**
     * Starts false, so constructors and every invoke throw IllegalStateException until enable()
     * has succeeded.
     */
    private static boolean enabled;
    /**
     * Once disable() clears this, enable() always throws, so disabling lasts for the rest of the
     * process.
     */
    private static boolean allowEnable = true;
    private Class[] types;
    private IInvocationHandler handler;
    private WSDL wsdl;
    private Context context = new Context();
    private IReference referenceChain;

    static {
        // Runs once when the class is first loaded, before any instance can be built.
        Product.startup();
    }

    /**
     * Constructs a virtual service with a single service type.
     * 
     * @param type
     *            the interface class the service will implement.
     * @param handler
     *            the invocation handler that will service requests.
     */
    public VirtualService(Class type, IInvocationHandler handler) {
        this(new Class[] { type }, handler);
    }

    /**
     * Constructs a virtual service with one or more service types.
     * 
     * @param types
     *            the interface classes the service will implement. If multiple
     *            interfaces define the same method signature, the order of the
     *            array decides which interface's method is used.
     * @param handler
     *            the invocation handler that will service requests.
     */
    public VirtualService(Class[] types, IInvocationHandler handler) {
        // Checked before the fields are set, so no instance can be built while the feature is off.
        checkEnabled();
        this.types = types;
        this.handler = handler;
    }

    /**
     * Returns a description of the Service.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("VirtualService( ");
        for (int loop1 = 0; loop1 < types.length; loop1++) {
            if (loop1 > 0) {
                buffer.append(", ");
            }
            buffer.append(types[loop1]);
        }
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * Returns the Service's Context. A context provides fields and methods used
     * to Service dispatch.
     */
    @Override
    public synchronized Context getContext() {
        return context;
    }

    /**
     * Sets the services context.
     */
    @Override
    public synchronized void setContext(Context context) {
        this.context = context;
    }

    /**
     * The method will call the registered invocation handler with the given
     * parameters.
     * 
     * @param method
     *            the method in the interface to invoke.
     * @param args
     *            the parameters.
     * @param context
     *            the Context for the invocation.
     * @returns the value returned by the method invocation, encapsolated in a
     *          Value object.
     */
    @Override
    public Value invoke(Method method, Object[] args, Context context)
            throws Throwable {
        // Rechecked on every call, so disable() also stops dispatch through instances built
        // earlier.
        checkEnabled();
        // The handler receives this service, the method and the arguments; the per-call context is
        // not handed on.
        Object result = handler.invoke(this, method, args);
        // The result is paired with the declared return type, so a null result or a primitive
        // return still carries its type.
        return new Value(result, method.getReturnType());
    }

    /**
     * The method will look up the method with the specified name and parameter
     * types in the service types, in order, and call the invocation handler
     * with it.
     * 
     * @param methodName
     *            the method to invoke expressed as a String
     * @param args
     *            the parameters to pass to the method
     * @param parameterTypes
     *            the parameter types expressed as Class objects.
     * @param context
     *            the Context for the invocation.
     * @returns the value returned by the method invocation, encapsolated in a
     *          Value object.
     * @exception NoSuchMethodException
     *                if the Service does not implement a method that matches the
     *                specified method name and parameter types
     */
    @Override
    public Value invoke(String methodName, Object[] args, Class[] parameterTypes,
            Context context) throws Throwable {
        checkEnabled();
        // Types are searched in array order, and the first one declaring a matching signature
        // wins.
        for (int loop1 = 0; loop1 < types.length; loop1++) {
            try {
                Method method = MethodLookup.getMethod(
                        types[loop1], methodName, parameterTypes);
                // A NoSuchMethodException thrown by the handler itself is also caught below, and
                // the next type is then tried.
                return invoke(method, args, context);
            } catch (NoSuchMethodException ex) {
                continue;
            }
        }
        // Reached when no type matches, and always reached when the types array is empty.
        throw new NoSuchMethodException(methodName);
    }

    /**
     * The method will call the method with as many parameters as given through
     * the invocation handler. The method will convert the String parameters to
     * the types the method expects and encapsolate the return value into a
     * Value object before exiting.
     * 
     * @param methodName
     *            the method to invoke expressed as a String
     * @param parameters
     *            the parameters to pass to the method expressed as String
     *            objects.
     * @param context
     *            the Context for the invocation.
     * @returns the value returned by the method invocation, encapsolated in a
     *          Value object.
     * @exception NoSuchMethodException
     *                if the Service does not implement a method that matches the
     *                specified method name and number of parameters
     * @see electric.util.reflect.Reflect#valueOf
     */
    @Override
    public Value invoke(String methodName, String[] parameters, Context context)
            throws Throwable {
        checkEnabled();
        for (int loop1 = 0; loop1 < types.length; loop1++) {
            try {
                Method method = MethodLookup.getMethod(
                        types[loop1], methodName, parameters.length);
                Class[] paramClasses = method.getParameterTypes();
                Object[] paramObjects = new Object[parameters.length];
                for (int loop2 = 0; loop2 < parameters.length; loop2++) {
                    // Each string is converted to the parameter class at the same position. A
                    // conversion failure other than NoSuchMethodException propagates without
                    // trying later types.
                    paramObjects[loop2] = Reflect.valueOf(parameters[loop2],
                            paramClasses[loop2]);
                }
                return invoke(method, paramObjects, context);
            } catch (NoSuchMethodException ex) {
                continue;
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * Returns a remote reference that refers to this Service.
     */
    @Override
    public IReference getReference() {
        // The chain is built on the first call and reused afterwards.
        if (referenceChain == null) {
            referenceChain = ReferenceFactories.getReferenceChain(this, this);
        }
        return referenceChain;
    }

    /**
     * The method returns a WSDL object that describes the Service. The WSDL is
     * generated from the service types on first use and then kept.
     * 
     * @returns a WSDL object that describes the Service.
     */
    @Override
    public WSDL getWSDL() {
        // Only a successful generation is kept, so after a failure the next call tries again.
        if (wsdl != null) {
            return wsdl;
        }
        try {
            String name = "virtual";
            String targetNamespace = WSDL.getTargetNamespace(name, context);
            String path = Registry.getPath("/", this);
            String[] paths = Registry.getAllPaths(this);
            // A service not registered at any path still gets one address, from getPath.
            if (paths.length == 0)
                paths = new String[] { path };
            XURL[] xurls = new XURL[paths.length];
            for (int i = 0; i < xurls.length; i++)
                xurls[i] = new XURL(paths[i]);
            wsdl = WSDLLoader.getWSDL(name, targetNamespace,
                    xurls, "virtual service", context, null, types);
        } catch (Exception ex) {
            // Failures are printed rather than thrown, and the caller then receives null.
            ex.printStackTrace();
        }
        return wsdl;
    }

    /**
     * Enables this feature.
     */
    public static void enable() {
        // A second call after success does nothing.
        if (enabled) {
            return;
        }
        if (!allowEnable) {
            throw new IllegalStateException("Virtual Service cannot be "
                    + "enabled once it is disabled");
        }
        // A false result leaves the feature off, but enable() may be retried because allowEnable
        // is still true.
        enabled = Enabler.enable();

        if (!enabled && Log.isLogging(WARNING_EVENT)) {
            Log.log(WARNING_EVENT, "virtual service feature cannot be enabled");
        }
    }

    /**
     * Disables this feature.
     */
    public static void disable() {
        enabled = false;
        allowEnable = false;
        // Logged without the isLogging check that enable() uses.
        Log.log(WARNING_EVENT, "Virtual Service feature disabled");
    }

    private void checkEnabled() {
        if (!enabled) {
            throw new IllegalStateException("VirtualService is disabled");
        }
    }
}
