/*
 * Base for one-shot HTTP requests that run on a worker thread and report back on the handler's
 * thread. A subclass stores a message with setMessage, then starts postRequest or downloadRequest.
 * The worker calls the shared service from HttpNetFactory and asks handleMsg for an ErrorCode. It
 * then posts that code as a what 3 message to mHandler. mHandler clears jmsg and calls OnFinish,
 * so each request needs a fresh setMessage.
 */
package com.lorbemex.suv.push.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorbemex.suv.push.net.service.HttpNetFactory;
import com.lorbemex.suv.push.net.service.HttpNetServRet;
import com.lorbemex.suv.push.net.service.IHttpNetInterface;

public abstract class AsynHTTPCommTask {
	// net error type
	public enum ErrorCode {
		SUCCESS, // request ok result in jmsg object
		CONNECT_TIMEOUT, // connect failed for timeout
		DATA_TIMEOUT, // request ok, but response timeout
		UNKNOWN_HOST, // can't resovle host
		SYS_ERR, // some system errors
		SOCK_RESET, // connect were reset by peer
		COMM_ERR, // common error (network error ..
		DECODE_ERR, // fail for decode error response
		UNKOWN_ERR, // some other untracted error
		SECURITY_ERR
	}

	/**
	 * OnProgress gets the hint, len and size passed to progress. OnFinish gets the ErrorCode of a
	 * finished request.
	 */
	public interface OnProgressListener {
		void OnProgress(AsynHTTPCommTask src, String range, int len, int size);

		void OnFinish(AsynHTTPCommTask src, ErrorCode ret);
	}

	public static interface INetServiceMsg {
		/**
		 * 
		 * @param urlbase
		 *            请求url前缀
		 */
		public String getRequstUrl(String urlbase);

		/**
		 * 
		 * @return 返回根据包格式组成的字符串
		 */
		public String getRequstUri();

		/**
		 * 
		 * @param ret
		 *            服务器应答数据
		 * @return 如果解析失败返回@false 否则返回 @true
		 */
		boolean analysize(HttpNetServRet ret);

		public String getMsgName();
	}

	protected static final String TAG = "AynsTask";
	private OnProgressListener listener;
	private IHttpNetInterface netServ;
	private INetServiceMsg jmsg;
	private String errMessage;
	private boolean mActivated;
	/**
	 * This Handler is built with no Looper, so it binds to the Looper of the thread that creates
	 * the task. That thread must have one. Progress is forwarded only when arg2 (size) is above 0.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // progress
				if (msg.arg2 > 0)
					listener.OnProgress(AsynHTTPCommTask.this, (String) msg.obj,
							msg.arg1, msg.arg2);
				break;
			case 3: // finished
				jmsg = null;
				if (listener != null)
					listener.OnFinish(AsynHTTPCommTask.this, (ErrorCode) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public AsynHTTPCommTask(OnProgressListener listener) {
		this.listener = listener;
		this.netServ = HttpNetFactory.getNetS();
		this.mActivated = false;
	}

	protected void downloadRequest(final String desUrl, final String file) {
		new Thread() {
			@Override
			public void run() {
				netServ.download(mHandler, null, file, desUrl);
				HttpNetServRet result = netServ.getResult("download");
				ErrorCode ret;
				if (!result.isRetOk()) {
					Log.e(TAG, "download failed:" + (String) result.obj);
					ret = ErrorCode.COMM_ERR;
				} else {
					// On success the service's result.obj is kept, so getLastErr returns it
					// afterwards.
					errMessage = (String) result.obj;
					ret = handleMsg(jmsg);
				}
				mHandler.obtainMessage(3, ret)
						.sendToTarget();
			}
		}.start();
	}

	public String getLastErr() {
		return errMessage;
	}

	/**
	 * Handle response message
	 */
	public abstract ErrorCode handleMsg(INetServiceMsg msg);

	public boolean isActivated() {
		return mActivated;
	}

	/**
	 * With no message set, SYS_ERR is reported at once on the caller's thread and no thread
	 * starts.
	 */
	protected void postRequest(final String desUrl) {
		if (jmsg == null) {
			if (listener != null)
				listener.OnFinish(this, ErrorCode.SYS_ERR);
			return;
		}
		// The worker uses this local copy. The message it uses stays the one set at call time even
		// if a finish message clears jmsg or setMessage replaces it.
		final INetServiceMsg reqMsg = jmsg;
		new Thread() {
			@Override
			public void run() {
				netServ.post(null, null, reqMsg.getRequstUrl(desUrl),
						reqMsg.getRequstUri());
				HttpNetServRet result = netServ.getResult(reqMsg);
				ErrorCode ret;
				if (!result.isRetOk()) {
					Log.e(TAG, reqMsg.getMsgName() + "failed:" + (String) result.obj);
					ret = ErrorCode.COMM_ERR;
				} else {
					// When analysize returns false, handleMsg is skipped and the result is
					// DECODE_ERR.
					if (reqMsg.analysize(result))
						ret = handleMsg(reqMsg);
					else
						ret = ErrorCode.DECODE_ERR;
				}
				mHandler.obtainMessage(3, ret)
						.sendToTarget();
			}
		}.start();
	}

	/**
	 * Can be called from any thread. It posts what 2 with hint in obj, len in arg1 and size in
	 * arg2, for example ("part", 512, 2048).
	 */
	protected void progress(String hint, int len, int size) {
		Message msg = mHandler
				.obtainMessage(2, hint);
		msg.arg1 = len;
		msg.arg2 = size;
		msg.sendToTarget();
	}

	public abstract void sendRequest(String desUrl, Object obj);

	/**
	 * mActivated only ever becomes true here, and nothing shown resets it.
	 */
	public void setActivated() {
		mActivated = true;
	}

	public void setLastErr(String err) {
		errMessage = err;
	}

	/**
	 * Must be called before postRequest. The handler clears the message after every finish.
	 */
	protected void setMessage(INetServiceMsg msg) {
		jmsg = msg;
	}
}
