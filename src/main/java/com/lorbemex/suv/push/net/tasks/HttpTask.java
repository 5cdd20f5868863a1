/*
 * Base class of all request tasks, runnable directly or as a Callable on the executor. Each
 * subclass's get() builds a fresh HttpClient, executes its request, and passes the response to
 * handleResponse. handleResponse checks for status 200, unwraps gzip, and copies the body into
 * memory or a file. call() wraps get() with listener notifications and turns every thrown error
 * into a failure message. The volatile running flag is shared between cancel() and the read and
 * write loops, and it also suppresses the final callback once a task is cancelled.
 */
package com.lorbemex.suv.push.net.tasks;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * compareTo always returns 0, so in the executor's priority queue every task ranks equal and the
 * order among queued tasks is not guaranteed.
 */
public abstract class HttpTask<V> implements Callable<V>, Runnable,
Comparable<V> {

	private static final String TAG = "HttpTask";	
	/**
	 * useProxy is static, so changing it affects every client created afterwards by any task.
	 */
	public static boolean useProxy = false;
	protected TaskListener listener;
	private Handler handler;
	private Object event;
	/**
	 * The flag is volatile because cancel() is called from another thread while loops on the
	 * worker thread read it.
	 */
	protected volatile boolean running;
	public abstract V get() throws Exception;
	public HttpTask(TaskListener listener, Handler handler, Object event) {
		this.listener = listener;
		this.handler = handler;
		this.running = true; 
		this.event = event;
	}
	
	/**
	 * Stops at the fifth execution, so there are at most four retries. A dropped response is
	 * retried for any method and an SSL handshake failure never is. Other errors are retried only
	 * for requests without a body, such as GET.
	 */
	static protected HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {  
	    public boolean retryRequest(IOException exception, int executionCount,  
	            HttpContext context) {  
	        if (executionCount >= 5) {  
	            // 如果超过4次,则不要  
	            return false;  
	        }  
	        if (exception instanceof NoHttpResponseException) {  
	            // Retry if the server dropped connection on us  
	            return true;  
	        }  
	        if (exception instanceof SSLHandshakeException) {  
	            return false;  
	        }  
	        HttpRequest request = (HttpRequest) context.getAttribute(  
	                ExecutionContext.HTTP_REQUEST);  
	        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);  
	        if (idempotent) {  
	            // Retry if the request is considered idempotent  
	            return true;  
	        }  
	        return false;  
	    }  
	};
	
	/**
	 * Each call builds a new client with a 30 s connect timeout and a 20 s read timeout, so
	 * connections are not shared between tasks.
	 */
	public static HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

		HttpClient client = new DefaultHttpClient(params);
		client.getParams().setParameter("http.protocol.cookie-policy",
				CookiePolicy.BROWSER_COMPATIBILITY);
		client.getParams().setParameter("Connection","Keep-Alive");

		if(HttpTask.useProxy) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		return client;
	}
	
	@Override
	public V call() throws Exception {
		V ret = null;
		String errInfo = null;
		try {
			if(this.listener != null) {
				listener.taskStarted(this);
			}
			ret = get();
			if(ret == null) {
				errInfo = "\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
			}
		} catch (SocketException e) {
			errInfo = e.getMessage();
		} catch (UnknownHostException e) {
			errInfo = e.getMessage();
		} catch (SocketTimeoutException e) {
			errInfo = e.getMessage();
		} catch (ClientProtocolException e) {
			errInfo = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			errInfo = e.getMessage();
		} catch (Exception e) {
			errInfo = e.getMessage();
		}  catch (Throwable e) {
			errInfo = e.getMessage();
		}
		
		if(errInfo != null) {
			Log.e(TAG, errInfo);
		}
		if(listener != null && running) {
			if(ret != null) {
				listener.taskCompleted(this, ret);
			} else {
				// errInfo can be null when the caught exception had no message; the failure is
				// still reported.
				listener.taskFailed(this, new Exception(errInfo));
			}
		}
		return ret;
	}
	
	/**
	 * Cancellation is one-way; there is no way to restart the task.
	 */
	public void cancel() {
		if (running) {
			running = false;
		}
	}
	
	@Override
	public int compareTo(V another) {
		return 0;
	}
	
	public Object getEvent() {
		return event;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Throws for any status other than 200. With a null fileName the body is collected in memory
	 * and returned as text; otherwise it is written to that file and the file name is returned.
	 */
	protected String handleResponse(HttpResponse httpResponse, String fileName)
			throws Exception {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new Exception("Server response:" + statusCode);
		}

		OutputStream os;
		if (fileName != null) {
			File file = new File(fileName);
			if (!file.exists()) {
				boolean ok = file.createNewFile();
				if (!ok) {
					throw new Exception("Failed Create file:" + fileName);
				}
			}
			// An existing file is opened without append, so its previous contents are replaced.
			os = new FileOutputStream(file);	
		}else{
			os = new ByteArrayOutputStream();
		}

		HttpEntity entity = httpResponse.getEntity();

		long total = -1;
		long sended = 0;
		total = entity.getContentLength();

		InputStream in = entity.getContent();

		Header[] headers = httpResponse.getAllHeaders();
		// Only the first Content-Encoding header mentioning gzip matters; the stream is wrapped
		// once and the scan stops.
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase("Content-Encoding")) {
				String value = headers[i].getValue();
				if (value.indexOf("gzip") >= 0){
					in = new GZIPInputStream(in);
					break;
				}
			}
		}

		byte[] buf = new byte[512];
		int count = 0;
		// running is checked before each 512-byte read. Progress is reported only for file
		// downloads with a known length; for example, total 1000 gives reports of 512 and then
		// 1000.
		while (running && ((count = in.read(buf)) != -1)) {
			os.write(buf, 0, count);
			if (fileName != null) {
				sended += count;
				if (listener != null && total > 0)
					listener.taskProgress(this, sended, total);
			}
		}
		String retstring;
		// A cancel during the loop turns into an exception here, which call() catches; because
		// running is false, no callback follows.
		if (!running) {
			throw new Exception("httptask cancled! ");
		}
		if(fileName ==null) {
		        // ByteArrayOutputStream.toString() decodes the bytes with the platform default
		        // charset.
		        retstring = os.toString();
		}else{
			retstring = fileName;
		}
		os.close();
		return retstring;
	}

	@Override
	public void run() {
		try {
			call();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "excute failed!" + e.getMessage());
		}
	}
}
