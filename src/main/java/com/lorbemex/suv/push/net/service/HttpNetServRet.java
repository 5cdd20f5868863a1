/*
 * Carries a finished request's status, its message, its task id and a payload (response text, file
 * path or error text) back to the caller, and defines the status codes.
 */
package com.lorbemex.suv.push.net.service;

public class HttpNetServRet {
	public final static int RET_OK = 1;
	public final static int RET_ERR = -1;
	public final static int RET_ERRFILE = -2;
	public final static int RET_ERRNET = -3;
	public final static int RET_ERRCODE = -4;
	public final static int RET_ERRHANDLE = -5;
	
	private int taskId;
	private int ret;
	private IHttpNetInterface ns;
	private IHttpNetMessage nmsg;
	public Object obj;
	
	/**
	 * Casts a handler message's obj and, when it has a service, removes the task from that
	 * service's table. A null argument returns null.
	 */
	public static HttpNetServRet getRet(Object robj) {
		HttpNetServRet t = (HttpNetServRet)robj;
		if(t != null && t.ns != null)
			t.ns.finishTask(t.taskId);
		return t;
	}
	public boolean isEvent(String msgname) {
		return nmsg==null?false:nmsg.getMsgName().equals(msgname);
	}
	public int getTaskId() {
		return taskId;
	}
	public boolean isRetOk() {
		return ret == RET_OK;
	}
	public int getRet() {
		return ret;
	}
	public IHttpNetMessage getNetMessage() {
		return nmsg;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	/**
	 * Any code other than RET_OK is stored as RET_ERR, so RET_ERRNET (-3) reads back from getRet
	 * as -1.
	 */
	public HttpNetServRet(IHttpNetInterface ns ,int ret, IHttpNetMessage nmsg, int taskId, Object obj) {
		this.ns = ns;
		this.nmsg = nmsg;
		this.taskId = taskId;
		this.obj = obj;
		this.ret = ret;
		if(ret != RET_OK)
			this.ret = RET_ERR;
	}
}
