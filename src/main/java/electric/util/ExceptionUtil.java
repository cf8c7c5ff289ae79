/*
 * Finds how deep in the current call stack a class with a given name prefix sits.
 */
package electric.util;

/**
 * Helpers for exceptions and stack traces.
 */
public final class ExceptionUtil
{
	/**
	 * @return the position in the stack of the first frame of a class whose name starts with
	 * prefix, counting from the caller's caller (0), or -1 if there is none. The caller's own
	 * frame is skipped: Enabler.enable finds an Enabler frame only if Enabler called its caller.
	 */
	public static int getStackTracePos( String prefix )
	{
		StackTraceElement[] frames = new Throwable().getStackTrace();

		// Frame 0 is this method and frame 1 its caller, so a match at frame 3 returns 1.
		for ( int i = 2; i < frames.length; i++ )
			if ( frames[ i ].getClassName().startsWith( prefix ) )
				return i - 2;

		return -1;
	}
}
