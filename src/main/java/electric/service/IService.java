/*
 * Exposes a published service's settings, WSDL and reference. It runs the service's methods three
 * ways: by Method, by name with typed arguments, or by name with string arguments. Each call
 * receives the caller's context and returns a Value.
 */
package electric.service;

import electric.proxy.IReference;
import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * A published service: its context of settings, its WSDL, the reference through which it is
 * bound, and the invocation of its methods.
 */
public interface IService
{
	public Context getContext();

	public void setContext( Context context );

	public IReference getReference();

	public WSDL getWSDL();

	public Value invoke( Method method, Object[] args, Context context ) throws Throwable;

	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context ) throws Throwable;

	public Value invoke( String methodName, String[] args, Context context ) throws Throwable;
}
