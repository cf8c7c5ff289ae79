/*
 * A process-wide instance wraps one java.util.Timer whose daemon thread runs every task in turn;
 * each task is wrapped so that a failure is logged instead of escaping.
 */
package electric.util.thread;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs tasks after a delay, once or periodically, on one daemon timer thread.
 */
public final class Tasks implements ILoggingConstants
{
	private static final Tasks shared = new Tasks();

	/**
	 * Daemon, so pending tasks don't keep the VM alive; all tasks share this one thread, so a slow
	 * task delays the rest.
	 */
	private Timer timer = new Timer( "Tasks", true );

	public static Tasks getShared()
	{
		return shared;
	}

	/**
	 * runs the task once, delay ms from now
	 */
	public void runAfter( Runnable task, long delay )
	{
		// The task's toString() names it in the failure log. wrap makes a new TimerTask on each
		// call, so the same Runnable can be scheduled again. Timer rejects a negative delay with
		// IllegalArgumentException.
		timer.schedule( wrap( task, task.toString() ), delay );
	}

	/**
	 * runs the task delay ms from now and then every period ms; with fixedRate the runs keep to
	 * the schedule, otherwise each period counts from the end of the previous run
	 */
	public void runAfter( Runnable task, long delay, String name, long period, boolean fixedRate )
	{
		// Timer requires a period above zero for both modes.
		if( fixedRate )
			timer.scheduleAtFixedRate( wrap( task, name ), delay, period );
		else
			timer.schedule( wrap( task, name ), delay, period );
	}

	private static TimerTask wrap( final Runnable task, final String name )
	{
		return new TimerTask()
		{
			public void run()
			{
				// a failing task must not end the timer thread and the other tasks with it
				try
				{
					task.run();
				}
				catch( Throwable t )
				{
					if( Log.isLogging( EXCEPTION_EVENT ) )
						Log.log( EXCEPTION_EVENT, "task " + name + " failed", t );
				}
			}
		};
	}
}
