/*
 * Runs size estimators one at a time on a single low-priority background thread and keeps only the
 * most recently added estimator. initThread must be called to start that thread. add stops the
 * current estimator and replaces whatever is waiting. The query methods forward to the current
 * estimator, which stays set after it finishes, and return fixed defaults before any estimator has
 * been taken.
 */
package com.lanvevex.converter.conversion.queue;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.converter.conversion.task.ConvertSizeEstimator;
import com.lanvevex.converter.error.ConvertError;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class ConvertSizeEstimatorQueue implements Runnable
{
	private static final Logger	logger	= Logger.getLogger(ConvertSizeEstimatorQueue.class);
	private LinkedBlockingQueue< ConvertSizeEstimator>	queue;
	private volatile boolean	bIsStopped	= false;
	/**
	 * Last estimator taken; it is not cleared after perform, so its results stay readable.
	 * Volatile because it is read from other threads.
	 */
	private volatile ConvertSizeEstimator	task;
	private Thread				t;
	private volatile boolean	isSuspended	= false;

	public ConvertSizeEstimatorQueue()
	{
		logger.debug("ConvertSizeEstimatorQueue");
		queue = new LinkedBlockingQueue<ConvertSizeEstimator>();
		logger.debug("ConvertSizeEstimatorQueue done.");
	}

	public void initThread()
	{
		t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public void run()
	{
		System.out.println("ConvertSizeEstimatorQueue started");
		// bIsStopped is read only between takes. setStopped(true) interrupts a thread blocked in
		// take() so that it can exit.
		while (!bIsStopped)
		{
			try
			{
				logger.debug("ConvertSizeEstimatorQueue take");
				task = queue.take();
				try
				{
					logger.debug("ConvertSizeEstimatorQueue perform");
					task.perform();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (InterruptedException e)
			{
			}
			
		}
		System.out.println("ConvertSizeEstimatorQueue stopped");
	}
	
	public int percentDone()
	{
		logger.debug("ConvertSizeEstimatorQueue percentDone");
		if (task!=null)
		{
			return task.percentDone();
		}
		// When no estimator has been taken yet, the queue reports 100 percent done.
		return 100;
	}
	
	public long estimatedSize()
	{
		logger.debug("ConvertSizeEstimatorQueue estimatedSize");
		if (task!=null)
		{
			return task.estimatedSize();
		}
		return 0;
	}
	
	public String estimatedSizeString()
	{
		logger.debug("ConvertSizeEstimatorQueue estimatedSizeString");
		if (task!=null)
		{
			return task.estimatedSizeString();
		}
		return T.tr("Estimating");
	}

	public void add(ConvertSizeEstimator estimator)
	{
		// resume is called before stop so that an estimator paused by suspend is running again
		// when it is told to stop. Clearing the queue before offering leaves at most one estimator
		// waiting.
		if (task != null)
		{
			task.resume();
			task.stop();
		}
		queue.clear();
		queue.offer(estimator);
	}

	public boolean isStopped()
	{
		return bIsStopped;
	}

	public void setStopped(boolean isStopped)
	{
		// The current estimator is stopped whether isStopped is true or false; only true also
		// interrupts the thread.
		if (task!=null)
		{
			task.resume();
			task.stop();
		}
		this.bIsStopped = isStopped;
		if (isStopped && t != null)
		{
			t.interrupt();
		}
	}

	public ConvertAPI.ErrorCode errorCode()
	{
		if ( task!=null )
		{
			return task.getErrorcode();
		}
		return ConvertAPI.ErrorCode.OK;
	}

	public String errorPath()
	{
		if (task!=null)
		{
			return task.getErrorpath();
		}
		return "";
	}
	
	public ArrayList<ConvertError> getErrors()
	{
		if (task!=null)
		{
			return task.getErrors();
		}
		// Returns null rather than an empty list when no estimator has been taken.
		return null;
	}

	public void suspend()
	{
		logger.debug("ConvertSizeEstimatorQueue suspend");
		if (task!=null)
		{
			task.suspend();
		}
		// The flag is only recorded here and in resume; run does not read it.
		isSuspended = true;
	}

	public void resume()
	{
		logger.debug("ConvertSizeEstimatorQueue resume");
		if (task!=null)
		{
			task.resume();
		}
		isSuspended = false;
	}

	public boolean isSuspended()
	{
		return isSuspended;
	}

	public void clear()
	{
		queue.clear();
	}
}
