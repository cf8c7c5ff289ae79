/*
 * The constructor starts a non-daemon thread that blocks in run, waiting on this object's monitor,
 * until stop sets the flag and wakes it; when that thread ends, the VM is free to exit.
 */
package electric.util.thread;

/**
 * Keeps the virtual machine alive from construction until stop, for example while an
 * application is stopped and started again and no other foreground thread runs.
 */
public final class IdleTask implements Runnable
{
	private boolean stopped;

	public IdleTask()
	{
		Thread thread = new Thread( this, "IdleTask" );
		thread.setDaemon( false );
		thread.start();
	}

	public synchronized void run()
	{
		// stopped is checked again after every wake, so an interrupt or a spurious wakeup just
		// waits again.
		while( !stopped )
		{
			try{ wait(); }catch( InterruptedException e ){}
		}
	}

	public synchronized void stop()
	{
		stopped = true;
		notify();
	}
}
