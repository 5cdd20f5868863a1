/*
 * Runs HttpTask instances on a thread pool backed by a priority queue. Callers submit with
 * execute, and stopTask both flags a task as cancelled and drops it from the queue if it has not
 * started yet.
 */
package com.lorbemex.suv.push.net.tasks;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpTaskExecutor {
	private final static int CORE_POOL_SIZE = 3;
	private final static int MAX_POOL_SIZE = 8;
	private final static int KEEP_ALIVE = 100;
	private ThreadPoolExecutor executor;
	/**
	 * The 30 is only the initial capacity; the queue is unbounded, so ThreadPoolExecutor never
	 * adds threads beyond the three core ones.
	 */
	private BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(30);
	
	public HttpTaskExecutor(Context context) {
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, 
				MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, queue);
	 }
	
	/**
	 * Returns false when the pool rejects the task, for example after shutdown(), instead of
	 * throwing.
	 */
	public boolean execute(HttpTask<?> task) {
		boolean ret = true;
		try {
			executor.execute(task);
		} catch (Exception e) {
			Log.e("TaskExecutor","execfailed"+ e.getMessage());
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	public void shutdown() {
		executor.shutdown();
	}
	
	/**
	 * cancel() comes first so a task already running stops at its next loop check; remove only
	 * affects tasks still waiting in the queue.
	 */
	public void stopTask(HttpTask<?> task) {
		task.cancel();
		executor.remove(task);
		executor.purge();
	}
}
