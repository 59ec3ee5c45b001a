/*
 * Runs conversion tasks in parallel, with one worker thread per processor and each worker draining
 * its own blocking queue. add spreads tasks round-robin over the queues and counts them in
 * pending. Each worker performs a task, appends its results to the shared errors, oks and
 * converteds vectors, then decrements pending under this queue's lock. When the last task that is
 * not an init task ends, that worker calls the widget's stopConvert and marks the queue finished,
 * which waitForAbort polls for. reset drains the waiting tasks and stops the running ones, so
 * pending falls to zero as they end.
 */
package com.lanvevex.converter.conversion.queue;

import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.task.ConvertTask;
import com.lanvevex.converter.conversion.task.InitTasks;
import com.lanvevex.converter.error.ConvertError;
import com.trolltech.qt.gui.QApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class ConvertQueue
{
	private static final Logger	logger	= Logger.getLogger(ConvertQueue.class);
	
	private final static int		nbProc	= Main.NB_PROCESSORS;
	/**
	 * nbProc sets both the number of workers and the number of queues; index i of
	 * listConvertQueue, listRunnable and listThreads all belong to the same worker.
	 */
	private List<Thread>			listThreads;
	private ArrayList<LinkedBlockingQueue<ConvertTask>>	listConvertQueue;
	private ArrayList<ConvertRunnable> listRunnable;

	/**
	 * These are set from outside and shared by every worker. Workers append to them without a
	 * lock, relying on Vector's synchronized methods, so they must be set before any task
	 * finishes.
	 */
	private Vector<ConvertError>	errors;
	private Vector<String>			oks;
	private Vector<String>			converteds;

	private ConvertWidget			parent;
	private volatile boolean		hasFinished;
	/**
	 * Index of the queue that gets the next added task; only changed inside the synchronized add.
	 */
	private int position = 0;
	private volatile boolean hasInitTaskFinished;
	/**
	 * Tasks added but not yet finished, both waiting and running; only changed while holding this
	 * queue's lock.
	 */
	private int pending = 0;

	public ConvertQueue(ConvertWidget parent)
	{
		this.parent = parent;
		logger.debug("ConvertQueue nbProc="+nbProc);
		listRunnable = new ArrayList<ConvertQueue.ConvertRunnable>();
		listConvertQueue = new ArrayList<LinkedBlockingQueue<ConvertTask>>();
		listThreads = new ArrayList<Thread>();
		for (int i=0;i<nbProc;i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = new LinkedBlockingQueue<ConvertTask>();
			listConvertQueue.add(queue);
			ConvertRunnable convertRunnable =new ConvertRunnable(queue) ;
			listRunnable.add(convertRunnable);
			Thread t = new Thread(convertRunnable);
			listThreads.add(t);
			t.setPriority(Thread.NORM_PRIORITY);
			t.start();
		}
		logger.debug("ConvertQueue done.");
	}
	
	private class ConvertRunnable implements Runnable
	{
		/**
		 * Task being performed, or null between tasks; volatile so that progress getters on other
		 * threads see the latest one.
		 */
		private volatile ConvertTask task;
		private LinkedBlockingQueue<ConvertTask>	queue;
		
		public ConvertRunnable(LinkedBlockingQueue<ConvertTask> queue)
		{
			this.queue = queue;
		}

		public void run()
		{
			// The loop has no exit: an interrupt while blocked in take is ignored and the worker
			// takes again.
			while (true)
			{
				try
				{
					logger.debug("ConvertRunnable take");
					task = queue.take();
					try
					{
						task.perform();
						// If perform throws, no results are collected, but pending is still
						// decremented below so the count stays exact.
						errors.addAll(task.getErrors());
						oks.addAll(task.getOks());
						converteds.addAll(task.getConverteds());
						task.setProgressText("Done.");
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					// pending counts tasks still waiting in all queues plus tasks running on
					// any worker.
					boolean stop = false;
					synchronized (ConvertQueue.this)
					{
						pending--;
						// size counts only waiting tasks, so init completion is flagged as soon as
						// nothing else waits, even while other workers still run.
						if (size()==0 && task instanceof InitTasks)
						{
							hasInitTaskFinished = true;
						}
						if (pending==0 && !(task instanceof InitTasks))
						{
							stop = true;
						}
					}
					// stopConvert is called outside the lock. pending is checked again afterwards
					// because add may have queued new work in the meantime, and in that case
					// hasFinished stays false.
					if (stop)
					{
						parent.stopConvert();
						synchronized (ConvertQueue.this)
						{
							if (pending==0) hasFinished = true;
						}
					}
					task=null;
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		
		public ConvertTask task()
		{
			return task;
		}
	}
	
	/**
	 * Reports the first worker, by index, holding a task with progress text; later busy workers
	 * are not shown.
	 */
	public String currentProgressString()
	{
		for (int i=0; i<nbProc; i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = listConvertQueue.get(i);
			ConvertRunnable runnable = listRunnable.get(i);
			ConvertTask task = runnable.task();
			if (task != null && task.progressText()!=null) return task.progressText();
		}
		return "";
	}	

	/**
	 * Like currentProgressString, this takes the first busy worker by index and returns 0 when all
	 * workers are idle.
	 */
	public int currentProgressValue()
	{
		for (int i=0; i<nbProc; i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = listConvertQueue.get(i);
			ConvertRunnable runnable = listRunnable.get(i);
			ConvertTask task = runnable.task();
			if (task != null) return task.progressValue();
		}
		return 0;
	}	

	public int currentProgressTotal()
	{
		for (int i=0; i<nbProc; i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = listConvertQueue.get(i);
			ConvertRunnable runnable = listRunnable.get(i);
			ConvertTask task = runnable.task();
			if (task != null) return task.progressTotal();
		}
		return 0;
	}

	/**
	 * Clears both flags so that a new batch counts as unfinished. With 4 processors, successive
	 * adds go to queues 0, 1, 2, 3 and then 0 again.
	 */
	public synchronized void add(ConvertTask task)
	{
		pending++;
		hasFinished = false;
		hasInitTaskFinished = false;
		listConvertQueue.get(position).offer(task);
		position++;
		position %= nbProc;
	}

	public boolean hasInitTaskFinished()
	{
		return hasInitTaskFinished;
	}

	public boolean hasFinished()
	{
		return hasFinished;
	}
	
	public void setErrors(Vector<ConvertError> errors)
	{
		this.errors = errors;
	}
	
	public void setOks(Vector<String> oks)
	{
		this.oks = oks;
	}
	
	public void setConverteds(Vector<String> converteds)
	{
		this.converteds = converteds;
	}
	
	public Vector<String> converteds()
	{
		return converteds;
	}

	public Vector<String> oks()
	{
		return oks;
	}
	
	public Vector<ConvertError> errors()
	{
		return errors;
	}
	
	/**
	 * Counts waiting tasks only: with 3 queued and 2 running, size is 3 while pending is 5.
	 */
	public int size()
	{
		int s = 0;
		for (int i=0; i<nbProc; i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = listConvertQueue.get(i);
			s += queue.size();
		}
		return s;
	}

	public void reset()
	{
		for (int i=0; i<nbProc; i++)
		{
			LinkedBlockingQueue<ConvertTask> queue = listConvertQueue.get(i);
			synchronized (this)
			{
				// drainTo returns how many tasks it removed, so pending afterwards counts only the
				// running tasks.
				pending -= queue.drainTo(new ArrayList<ConvertTask>());
			}
			ConvertRunnable runnable = listRunnable.get(i);
			ConvertTask task = runnable.task();
			// The stopped task still returns from perform and decrements pending, which lets the
			// last one to finish set hasFinished.
			if (task != null) task.stop();
		}
	}
	
	/**
	 * Busy-waits on the calling thread, processing Qt events on each pass until a worker sets
	 * hasFinished.
	 */
	public void waitForAbort()
	{
		while (!hasFinished()) QApplication.processEvents();
	}
}
