/*
 * Interface to a service that can be called by a reflected Method, by name with typed arguments,
 * or by name with string arguments; each call takes a per-call Context and returns a Value.
 */
package electric.proxy;

import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * A reference to a service: invokes its methods and describes it by WSDL.
 */
public interface IReference
{
	public Value invoke( Method method, Object[] args, Context context ) throws Throwable;

	/**
	 * Invokes the method with the name and parameter types.
	 */
	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context ) throws Throwable;

	/**
	 * Invokes the method with the name and as many parameters, converting the strings to the
	 * parameter types.
	 */
	public Value invoke( String methodName, String[] args, Context context ) throws Throwable;

	public WSDL getWSDL();
}
