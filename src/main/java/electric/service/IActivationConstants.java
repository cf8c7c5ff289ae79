/*
 * Maps an activation index to its name; for example, modes[1] is "request".
 */
package electric.service;

/**
 * The activation modes of a service, by index: one object for the application, a new object per
 * request, or one object per HTTP session.
 */
public interface IActivationConstants
{
	public static final String[] modes = { "application", "request", "session" };
}
