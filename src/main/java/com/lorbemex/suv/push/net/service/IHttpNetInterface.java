/*
 * Declares a request service in which each call takes a Handler and an event object, and the
 * outcome is later fetched by that event through getResult.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;

import com.lorbemex.suv.push.net.NameAndValue;

import java.util.List;

/**
 * http 数据package
 *
 *
 */
public interface IHttpNetInterface {
	int MSG_HNS_START = 1;
	int MSG_HNS_PROGRESS = 2;
	int  MSG_HNS_COMPLETE = 3;
	
	/**
	 * AbsNetMessage.send passes itself as the event and then calls getResult(this), so the event
	 * object doubles as the lookup key.
	 */
	HttpNetServRet getResult(Object tag);
	int getTaskCount();
	int get(Handler handler, Object event,String url);
	int post(Handler handler, Object event,String url,String uri);
	int postmultipart(Handler handler, Object event,List<NameAndValue> list,String url,String fileUri);
	int download(Handler handler, Object event,String url,String fileName);
	int cancelTask(int event);
	int finishTask(int event);
}
