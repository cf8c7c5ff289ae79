/*
 * run and the workers share the task queue and the counters under this object's lock: run queues
 * the task, then wakes an idle worker, starts a new one or counts an overflow. Each worker loops,
 * taking the oldest task and running it outside the lock.
 */
package electric.util.thread;

import java.util.Vector;

/**
 * A pool of daemon worker threads. A task runs on an idle worker, or on a new one while fewer
 * than maxThreads exist; otherwise it waits in the queue for the next free worker.
 */
public final class ThreadPool
{
	private static final ThreadPool shared = new ThreadPool( 100 );

	private Vector tasks = new Vector();
	private int maxThreads;
	/**
	 * Number of live worker threads; it drops only when a surplus worker ends.
	 */
	private int allocated;
	/**
	 * Workers blocked in wait(), including ones already notified but not yet back in the lock.
	 */
	private int waiting;
	/**
	 * Only ever increases.
	 */
	private int overflow;

	public ThreadPool( int maxThreads )
	{
		this.maxThreads = maxThreads;
	}

	/**
	 * @return the pool shared by the servers and clients of this process
	 */
	public static ThreadPool getShared()
	{
		return shared;
	}

	public synchronized void run( Runnable task )
	{
		tasks.addElement( task );

		// Comparing with the queue size, not with zero, counts tasks already promised to woken
		// workers: with one idle worker, a first task notifies it; a second task arriving before
		// it wakes sees waiting 1 < 2 and starts a new worker.
		if( waiting >= tasks.size() )
			notify();
		else if( allocated < maxThreads )
			newWorker();
		else
			overflow++;
	}

	private void newWorker()
	{
		allocated++;
		// The thread is named after the count at creation, so names can repeat after surplus
		// workers end.
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				work();
			}
		}, "ThreadPool-" + allocated );

		thread.setDaemon( true );
		thread.start();
	}

	private void work()
	{
		while( true )
		{
			Runnable task;

			synchronized( this )
			{
				// a pool made smaller lets surplus workers end once idle
				while( tasks.isEmpty() || allocated > maxThreads )
				{
					if( allocated > maxThreads )
					{
						allocated--;
						return;
					}

					waiting++;
					try{ wait(); }catch( InterruptedException e ){}
					waiting--;
				}

				task = (Runnable) tasks.remove( 0 );
			}

			try
			{
				task.run();
			}
			catch( Throwable t )
			{
				// A failing task is printed, and the worker goes on to the next task.
				t.printStackTrace();
			}
		}
	}

	public synchronized int getMaxThreads()
	{
		return maxThreads;
	}

	public synchronized void setMaxThreads( int maxThreads )
	{
		this.maxThreads = maxThreads;
		// Wakes idle workers so that those above a lowered limit end at once; busy workers check
		// the limit after their current task.
		notifyAll();
	}

	/**
	 * @return the number of worker threads
	 */
	public synchronized int getAllocated()
	{
		return allocated;
	}

	/**
	 * @return the number of idle workers
	 */
	public synchronized int getWaiting()
	{
		return waiting;
	}

	/**
	 * @return the number of workers running a task
	 */
	public synchronized int getRunning()
	{
		return allocated - waiting;
	}

	/**
	 * @return how many tasks had to queue because every worker was busy
	 */
	public synchronized int getOverflow()
	{
		return overflow;
	}

	public synchronized int getTaskQueueSize()
	{
		return tasks.size();
	}
}
