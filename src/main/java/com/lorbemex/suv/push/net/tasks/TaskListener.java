/*
 * Receives lifecycle events from HttpTask: started, byte progress, and then either completion with
 * a result or failure with the error.
 */
package com.lorbemex.suv.push.net.tasks;

public interface TaskListener {
	public void taskStarted(HttpTask<?> task);
	public void taskProgress(HttpTask<?> task,long progress, long total);
	public void taskCompleted(HttpTask<?> task,Object results);
	public void taskFailed(HttpTask<?> task, Throwable e);
}
