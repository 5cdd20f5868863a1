/*
 * Runs HTTP get, post, multipart post and download as tasks on a shared HttpTaskExecutor, keeping
 * each accepted task in a static map keyed by its hashCode. Task callbacks become messages on the
 * Handler given with the request: what 1 on start, what 2 with a long array on progress, and what
 * 3 with an HttpNetServRet on completion or failure. A task leaves the map through cancelTask, or
 * through finishTask, which HttpNetServRet.getRet calls. getInstance keeps a single instance until
 * Cleanup discards it.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorbemex.suv.push.net.NameAndValue;
import com.lorbemex.suv.push.net.tasks.HttpDownloadTask;
import com.lorbemex.suv.push.net.tasks.HttpGetTask;
import com.lorbemex.suv.push.net.tasks.HttpPostMPTask;
import com.lorbemex.suv.push.net.tasks.HttpPostTask;
import com.lorbemex.suv.push.net.tasks.HttpTask;
import com.lorbemex.suv.push.net.tasks.HttpTaskExecutor;
import com.lorbemex.suv.push.net.tasks.TaskListener;

import java.util.HashMap;
import java.util.List;

public class HttpNetServiceA implements IHttpNetInterface, TaskListener {
	private static HttpNetServiceA instance = null;
	/**
	 * The constructor rebuilds the executor and this map, so getInstance after Cleanup starts with
	 * an empty table.
	 */
	private static HashMap<Integer, HttpTask<?>> taskstack = null;
	private static HttpTaskExecutor executor = null;
	private static String TAG = "HttpNetServiceA";

	protected HttpNetServiceA() {
		executor = new HttpTaskExecutor(null);
		taskstack = new HashMap<Integer, HttpTask<?>>();
	}
	
	/**
	 * Needs an earlier getInstance, since executor and taskstack stay null until the first
	 * construction.
	 */
	public static void Cleanup() {
		executor.shutdown();
		taskstack.clear();
		instance = null;
	}
	
	public static synchronized HttpNetServiceA getInstance() {
		if (instance == null)
			instance = new HttpNetServiceA();
		return instance;
	}
	
	@Override
	public int cancelTask(int taskId) {
		// Unknown or already finished ids are ignored. The return value is the number of tasks
		// still tracked.
		HttpTask<?> task = taskstack.get(taskId);
		if (task != null) {
			executor.stopTask(task);
			taskstack.remove(taskId);
		}
		return getTaskCount();
	}
	
	@Override
	public int download(Handler handler, Object obj, String url, String filepath) {
		int got = 0;
		HttpTask<?> task = new HttpDownloadTask(this, handler, obj, url, filepath);
		// Returns 0 when the executor does not accept the task. Otherwise it returns the task's
		// hashCode, which serves as its id in every later message.
		if (executor.execute(task)) {
			got = task.hashCode();
			taskstack.put(got, task);
		}
		return got;
	}
	
	@Override
	public int finishTask(int taskId) {
		HttpTask<?> task = taskstack.get(taskId);
		if (task != null) {
			taskstack.remove(taskId);
			Log.d(TAG, task.getEvent() + " finished, remain=" + getTaskCount());
		}
		return getTaskCount();
	}
	
	@Override
	public int get(Handler handler, Object obj, String url) {
		int got = 0;
		HttpTask<?> task = new HttpGetTask(this, handler, obj, url);
		if (executor.execute(task)) {
			got = task.hashCode();
			taskstack.put(got, task);
		}
		return got;
	}
	
	@Override
	public HttpNetServRet getResult(Object in) {
		// Results arrive only through handler messages, so there is nothing to return here.
		return null;
	}
	
	@Override
	public int getTaskCount() {
		return taskstack.size();
	}
	
	@Override
	public int post(Handler handler, Object obj, String url, String posts) {
		int got = 0;
		HttpTask<?> task = new HttpPostTask(this, handler, obj, url, posts);
		if (executor.execute(task)) {
			got = task.hashCode();
			taskstack.put(got, task);
		}
		return got;
	}

	@Override
	public int postmultipart(Handler handler, Object obj, List<NameAndValue> nameValuePairs, String url, String file) {
		int got = 0;
		HttpTask<?> task = new HttpPostMPTask(this, handler, obj, nameValuePairs, url, file);
		if (executor.execute(task)) {
			got = task.hashCode();
			taskstack.put(got, task);
		}
		return got;
	}
	
	@Override
	public void taskCompleted(HttpTask<?> task, Object result) {
		Message msg = Message.obtain();
		msg.what = 3; // 完成
		// After Cleanup, instance is null, so this result carries no service and getRet skips
		// finishTask.
		msg.obj = new HttpNetServRet(instance, HttpNetServRet.RET_OK
				, (IHttpNetMessage) task.getEvent(), task.hashCode(), result);
		task.getHandler().sendMessage(msg);
	}
	
	@Override
	public void taskFailed(HttpTask<?> task, Throwable error) {
		Message msg = Message.obtain();
		msg.what = 3; // 完成
		msg.obj = new HttpNetServRet(instance, HttpNetServRet.RET_ERR
				, (IHttpNetMessage) task.getEvent(), task.hashCode(), error.getMessage());
		task.getHandler().sendMessage(msg);
	}
	
	@Override
	public void taskProgress(HttpTask<?> task, long done, long total) {
		Message msg = Message.obtain();
		msg.what = 2; // 进度
		// Slot 0 holds the task id, slot 1 the bytes done and slot 2 the total, all as longs.
		msg.obj = new long[]{ task.hashCode(), done, total };
		task.getHandler().sendMessage(msg);
	}
	
	@Override
	public void taskStarted(HttpTask<?> task) {
		Message msg = Message.obtain();
		msg.what = 1; // 开始
		msg.obj = new Integer(task.hashCode());
		task.getHandler().sendMessage(msg);
	}
}
