/*
 * Interface for calling a bound service by method name with the arguments given as strings.
 */
package electric.proxy;

/**
 * Implemented by every proxy that the registry binds: invokes a method by name with its
 * arguments as strings.
 */
public interface IProxy
{
	public Object invoke( String methodName, String[] args ) throws Throwable;
}
