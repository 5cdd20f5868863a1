/*
 * Defines the network service contract, error codes, listener callbacks and AbsNetMessage, the
 * base request type. A subclass fills the parameter list with addValue, supplies URL, URI and HTTP
 * type, and implements analysize. send then builds the encoded URL and hands itself to
 * HttpNetServiceS under the matching method. It reads the result back by using itself as the tag,
 * then converts it into a listener-style code and errorStr. Parameters accumulate in pl for the
 * object's lifetime, so they must be added before send.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;
import android.util.Log;

import com.lorbemex.suv.push.net.NameAndValue;

import java.util.ArrayList;
import java.util.List;

public interface INetService {
	
	public static enum ErrorCode {
		SUCCESS, CONNECT_TIMEOUT, DATA_TIMEOUT,
		UNKNOWN_HOST,SYS_ERR,SOCK_RESET,COMM_ERR,
		DECODE_ERR,UNKOWN_ERR,SECURITY_ERR
	}
	public String getKey();
	public boolean isConnected();
	public void disConnect();
	public void setKeys(String key,Object uid);
	public String getUid();
	/**
	 * ERROR_OK is the only positive code; the others are negative, so callers can test the sign.
	 */
	public interface OnNetServiceListener {
		public final static int ERROR_OK = 1;
		public final static int ERROR_NET = -3;
		public final static int ERROR_DECODE = -4;
		public final static int ERROR_UNKOWN = -5;
		public int OnRecved(AbsNetMessage msg);
		public void OnFinished(AbsNetMessage msg,int errorCode);	
		public void OnProgress(AbsNetMessage msg,int sendlen,int total);
	}
	/**
	 * Holds the request parameters and outcome; errorStr is only set by send when the request or
	 * parsing fails.
	 */
	abstract class AbsNetMessage implements IHttpNetMessage {
		protected List<NameAndValue> pl = new ArrayList<NameAndValue>();
		public OnNetServiceListener listener;
		public String errorStr;
		private Object tag;
		public AbsNetMessage(OnNetServiceListener listener) {
			super();
			this.listener = listener;
		}
		protected void addValue(NameAndValue value)
		{
			pl.add(value);
		}
		protected void addValue(String name,long value)
		{
			pl.add(new NameAndValue(name,value));
		}
		protected void addValue(String name,String value)
		{
			pl.add(new NameAndValue(name,value));
		}
		
		/**
		 * When the helper yields no parameter string, the bare request URL is used, so a message
		 * with no parameters still has a valid URL.
		 */
		public String getEncodedUrl(String prefix)
		{
			String  paramsstr = NameAndValue.GetUTFParamString(pl);

			if(paramsstr != null){
				return getRequstUrl(prefix) + paramsstr;
			}else{
				return getRequstUrl(prefix);
			}
		}
		
		public List<NameAndValue> getParamsList(){
			return pl;
		}
		
		/**
		 * Returns -1 when no URL can be built, ERROR_OK after a successful parse, or ERROR_DECODE
		 * when analysize rejects the body. In any other case it returns the service's own code,
		 * with errorStr taken from the result payload.
		 */
		protected int send(Handler msghandler,String prefix)
		{
			int ret = 0;
			HttpNetServiceS service = new HttpNetServiceS();
			if(getEncodedUrl(prefix) == null)
			{
				Log.d("AbsNetMessage", "request:" + getEncodedUrl(prefix));
				errorStr = "url \ufffd\ufffd\u0427";
				ret = -1;
			}else{
				if(getHttpType() == HTTPTYPE.POST)
				{
					service.post(msghandler,this, getEncodedUrl(prefix), getRequstUri());
				}else if(getHttpType() == HTTPTYPE.GET){
					service.get(msghandler,this, getEncodedUrl(prefix));
				}else if(getHttpType() == HTTPTYPE.DOWNLOAD){
					service.download(msghandler,this, getRequstUri(), getEncodedUrl(prefix));
				}else if(getHttpType() == HTTPTYPE.POSTMULTIPART){
					// Multipart requests send the raw URL without encoded query parameters,
					// because the same list is written into the body instead.
					service.postmultipart(msghandler,this, getParamsList(),getRequstUrl(prefix),getRequstUri());
				}
				// The result is looked up with this message as the tag, the same object passed as
				// the event above.
				HttpNetServRet result = service.getResult(this);

				ret = result.getRet();	
				// A fixed text replaces a missing payload, so neither the String cast nor
				// analysize below ever receives null.
				if(result.obj == null)
					result.obj = "\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
				if(result.isRetOk())
				{
					if(this.analysize((String) result.obj))
					{
						ret = OnNetServiceListener.ERROR_OK;
					}else{
						ret =  OnNetServiceListener.ERROR_DECODE;
						errorStr = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
					}
				}else{
					errorStr = (String) result.obj;
				}
			}
			return ret;
		}
		public Object getTag() {
			return tag;
		}
		public void setTag(Object tag) {
			this.tag = tag;
		}
	}
	
}
