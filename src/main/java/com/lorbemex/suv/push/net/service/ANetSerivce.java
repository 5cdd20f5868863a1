/*
 * Base for network services that send AbsNetMessage requests against a settable server address,
 * either synchronously or on a background thread. request performs the send and lets the listener
 * post-process a RET_OK result. It then reports completion through a Handler when one is given, or
 * by calling the listener directly when not. progressInHandling posts progress through the same
 * static Handler.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class ANetSerivce implements INetService {
	protected String SERVER;

	/**
	 * With a null handler, as on the sync path, OnFinished runs on the caller's thread before the
	 * status is returned. Otherwise it is queued as what 3.
	 */
	private int request(Handler mHandler, INetService.AbsNetMessage msg) {
		int ret=msg.send(mHandler, SERVER);
		if(ret == HttpNetServRet.RET_OK && msg.listener!=null)
			ret = msg.listener.OnRecved(msg);
		Log.e("ANetSerivce", msg.getMsgName()+",net ret ="+ret);
		if(mHandler!=null) {
			Message m = Message.obtain(mHandler, 3);
		    m.obj = msg; 
		    m.arg1 = ret;
		    m.sendToTarget();
		} else if(msg.listener!=null) {
			msg.listener.OnFinished(msg,ret);
		}	
		return ret;
	}
	
	 /**
	  * Built during class initialization, so its looper belongs to the thread that first loads
	  * this class.
	  */
	 public static Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            AbsNetMessage aMsg = (AbsNetMessage) msg.obj;
	            if(aMsg.listener!=null)
	            switch(msg.what) {
	            case 2: // 进度
	                aMsg.listener.OnProgress(aMsg, msg.arg1,msg.arg2);
	                break;
	            case 3: // 完成
	            	aMsg.listener.OnFinished(aMsg,msg.arg1);
	                break;
	            }
	        }
	 };
	public void sendByAsync(AbsNetMessage msg) {
		new Thread() {
			public void run() {
				request(mHandler,msg);
			}
		}.start();
	}

	public int sendBySync(AbsNetMessage msg) {
		return request(null, msg);
	}

	public void setAddress(String url) {
		SERVER = url;
	}

	public String getAddress() {
		return SERVER;
	}
	
	/**
	 * Progress always goes to the shared static handler as what 2, with arg1 holding the captured
	 * count and arg2 the total.
	 */
	public void progressInHandling(AbsNetMessage aMsg,int captured,int total) {
		Message msg = Message.obtain(mHandler, 2);
        msg.obj = aMsg; 
        msg.arg1 = captured;
        msg.arg2 = total;
        msg.sendToTarget(); 
	}
}
