/*
 * Describes a download request whose URL and local path are set directly by setParams, and runs it
 * either on the calling thread or on a new thread. In the async path, progress (what 2) and
 * completion (what 3) reach the listener through one static Handler that all instances share.
 * setParams must run before either kind of send.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ANMsgDownLoad extends INetService.AbsNetMessage {
	
	/**
	 * Returned unchanged as both the request URL and the encoded URL, so the server address passed
	 * to send plays no part.
	 */
	String fileUrl;
	String fileName; //特定请求的uri
	
	public static Handler mHandler=null;
	
	public ANMsgDownLoad(INetService.OnNetServiceListener l) {
		super(l);
	}

	@Override
	public String getMsgName() {
		return "Download";
	}

	@Override
	public IHttpNetMessage.HTTPTYPE getHttpType() {
		return IHttpNetMessage.HTTPTYPE.DOWNLOAD;
	}

	@Override
	public String getRequstUri() {
		return fileName;
	}

	@Override
	public String getRequstUrl(String uri) {
		return fileUrl;
	}

	@Override
	public String getEncodedUrl(String url) {
		return fileUrl;
	}
	
	@Override
	public boolean analysize(String ret) {
		return true;
	}
	
	public void setParams(String url, String filename) {
		fileUrl=url;
		fileName=filename;
	}
	
	/**
	 * Runs on the calling thread and returns the status from send, which is called with no handler
	 * and no server address.
	 */
	public int sendBySync(String url, String filename) {
		setParams(url,filename);
		return super.send(null,null);
	}
	
	public void sendByAsync(String url, String filename) {
		setParams(url,filename);
		sendByAsync();
	}
	
	public void sendByAsync() {
		// Created lazily on the first async send. Handler() binds to the looper of the thread that
		// constructs it, so that first call must come from a thread that has a Looper.
		if(mHandler==null)
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					INetService.AbsNetMessage aMsg = (INetService.AbsNetMessage) msg.obj;
					if(aMsg.listener!=null)
					switch(msg.what) {
					case 2: // 进度
						aMsg.listener.OnProgress(aMsg, msg.arg1,msg.arg2);
						break;
					case 3: // 完成
						aMsg.listener.OnFinished(aMsg, msg.arg1); 
						break;
					}					
				}
			};        	
		new Thread(){
			public void run() {
				int ret=send(mHandler, null);
				// OnRecved's result replaces the status only after RET_OK. The final status is
				// then posted as what 3, so OnFinished runs on the handler's thread.
				if(ret==HttpNetServRet.RET_OK&&listener!=null)
					ret=listener.OnRecved(ANMsgDownLoad.this);
				Log.e("ANDownload", getMsgName()+",net ret ="+ret);
				Message msg = Message.obtain(mHandler, 3);
		        msg.obj = ANMsgDownLoad.this; 
		        msg.arg1 = ret;
		        msg.sendToTarget();
			}
		}.start();
	}
}
