/*
 * Runs a one-shot five-second bind timeout on its own thread. start() records the start time and
 * launches the thread, and run() polls every 10 ms while running is set. Once 5000 ms have passed,
 * it posts BIND_OUT_TIME to the handler and exits. stop() clears running, so the loop ends without
 * posting.
 */
package com.lorbemex.suv.push.platform;

import android.os.Handler;
import android.os.Message;

public class BindOutTimeProcess implements Runnable {

	public static final int BIND_OUT_TIME = -2;
	// 计时开始的时间

	private long startTime = 0;

	// 线程是否还在运行
	public boolean running = false;

	// 线程变量
	private Thread thread = null;

	private Handler mHandler;

	public BindOutTimeProcess(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		while (running) {
			if ((System.currentTimeMillis() - startTime) < 1000 * 5) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
				continue;
			}
			Message msg = mHandler.obtainMessage(BIND_OUT_TIME);
			mHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * 启动线程
	 */
	public void start() {
		synchronized (this) {
			// 初始化线程，并启动
			thread = new Thread(this);
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}
	}

	/**
	 * 停止当前线程
	 */
	public void stop() {
		synchronized (this) {
			// 停止线程
			running = false;
			thread = null;
			startTime = 0;
		}
	}

}
