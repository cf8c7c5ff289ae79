/*
 * A single callback that receives the target, the called Method and its arguments, and returns the
 * call's result or throws.
 */
package electric.util.proxy;

import java.lang.reflect.Method;

/**
 * Handles the calls on an object that has no implementation class of its own, such as a
 * virtual service.
 */
public interface IInvocationHandler
{
	public Object invoke( Object target, Method method, Object[] args ) throws Throwable;
}
