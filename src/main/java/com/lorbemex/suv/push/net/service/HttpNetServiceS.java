/*
 * Performs HTTP requests synchronously on the calling thread with the Apache HttpClient, creating
 * a new client per call. Each request method stores its handler and message in fields, runs the
 * request, and leaves the outcome in hRet for getResult to return. Each returns this object's
 * hashCode on success and 0 on failure. handleResponse streams the body into memory or a file,
 * unwraps gzip, and posts what 2 progress to the stored handler. Every call overwrites those
 * fields, so getResult reflects only the latest request.
 */
package com.lorbemex.suv.push.net.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorbemex.suv.push.net.NameAndValue;
import com.lorbemex.suv.push.net.tasks.MultiPartProducer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpNetServiceS implements IHttpNetInterface {
	/**
	 * When true, each client created afterwards routes through the fixed proxy set in
	 * createHttpClient.
	 */
	public static boolean useProxy = false;
	private Handler mHandler;
	/**
	 * Stays null until a request ends. getResult then substitutes a generic RET_ERR result.
	 */
	private HttpNetServRet hRet = null;
	IHttpNetMessage netMsg;

	private static final String TAG = "HttpNetServiceS";
	/**
	 * Forwards multipart upload progress as what 2, with the sent and total byte counts cast to
	 * int in arg1 and arg2.
	 */
	MultiPartProducer.Processing callback = new MultiPartProducer.Processing() {
		public void progress(MultiPartProducer owner, long current, long total) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler, 2,
						netMsg);
				msg.arg1 = (int) current;
				msg.arg2 = (int) total;
				msg.sendToTarget();
			}
		}
	};

	@Override
	public int post(Handler handler, Object in, String url, String posts) {
		mHandler = handler;
		netMsg = (IHttpNetMessage) in;
		HttpClient client = null;
		try {
			client = createHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpEntity entity;
			// A body starting with "/" is taken as a local file path and streamed as chunked
			// octet-stream. Any other non-null text is sent as a form-encoded body, and a null
			// posts sends no body.
			if (posts != null && posts.startsWith("/")) {
				File file = new File(posts);
				if (!file.exists())
					throw new Exception("Failed Open file:" + posts);
				entity = new FileEntity(file, "application/octet-stream");
				((FileEntity)entity).setChunked(true);
				httpPost.setEntity(entity);
			} else if (posts != null) {
				entity = new StringEntity(posts);
				httpPost.setEntity(entity);
				httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			}
			// Asks for compressed replies. handleResponse unwraps gzip bodies according to their
			// Content-Encoding header.
			httpPost.setHeader("Accept-Encoding", "gzip,deflate");
			String out = this.handleResponse(client.execute(httpPost), null);
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_OK, netMsg, this.hashCode(), out);
			return this.hashCode();
		} catch (Exception e) {
			// Any exception, including a non-200 status from handleResponse, yields RET_ERRNET
			// with the exception's message, which the HttpNetServRet constructor stores as
			// RET_ERR.
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERRNET, netMsg,
					this.hashCode(), e.getMessage());
			return 0;
		}
	}

	@Override
	public int download(Handler handler, Object in, String localpath, String url) {
		mHandler = handler;
		netMsg = (IHttpNetMessage) in;
		HttpClient client = null;
		try {
			int idx;
			// Splits off the directory at the last '/'. For example, "/sdcard/app/a.apk" stops at
			// index 11, idx becomes 12, and the directory is "/sdcard/app/".
			for (idx = localpath.length()-1;idx>0;idx--) {
				if(localpath.charAt(idx)=='/')
					break;
			}
			idx++;
			String sdcardDir = localpath.substring(0, idx);
			File outDir = new File(sdcardDir);
			// Missing directories are created. If that fails, the method returns 0 with
			// RET_ERRFILE before any network work.
			if (!outDir.exists() && !outDir.mkdirs()) {
				hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERRFILE, netMsg,
						this.hashCode(), "Failed Create directory:" + outDir);
				return 0;
			}
			client = createHttpClient();
			HttpGet httpGet = new HttpGet(url);
			// With a file target, handleResponse writes the body to localpath, unwrapping gzip if
			// the reply declares it, and returns that path.
			this.handleResponse(client.execute(httpGet), localpath);
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_OK, netMsg,
					this.hashCode(), localpath);
			return this.hashCode();
		} catch (Exception e) {
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERRNET, netMsg,
					this.hashCode(), e.getMessage());
		}
		return 0;
	}

	@Override
	public HttpNetServRet getResult(Object in) {
		// Reached with no finished request, this builds a generic RET_ERR result. The argument is
		// not read.
		if (hRet == null) {
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERR, netMsg,
					this.hashCode(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
		if (!hRet.isRetOk()) {
			// The cast holds for every result built in this class, since each payload is response
			// text, a path or an exception message.
			Log.e("HttpNetServiceS", "net failed:" + (String) hRet.obj);
		}
		return hRet;
	}

	@Override
	public int get(Handler handler, Object in, String url) {
		Log.e("HttpNetServiceS", "url = " + url);
		mHandler = handler;
		netMsg = (IHttpNetMessage) in;
		HttpClient client = null;
		try {
			client = createHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Accept-Encoding", "gzip,deflate");
			String out = this.handleResponse(client.execute(httpGet), null);
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_OK, netMsg,
					this.hashCode(), out);
			return this.hashCode();
		} catch (Exception e) {
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERRNET, netMsg,
					this.hashCode(), e.getMessage());
			return 0;
		}
	}

	protected String handleResponse(HttpResponse response, String saveto)
			throws Exception {
		// Any status other than 200, including other 2xx codes, throws, so the caller records a
		// failure.
		int code = response.getStatusLine().getStatusCode();
		if (code != 200)
			throw new Exception("Server response:" + code);
		OutputStream out;
		if (saveto != null) {
			File saveFile = new File(saveto);
			// An existing file is reused, and FileOutputStream truncates it before writing.
			if (!saveFile.exists() && !saveFile.createNewFile())
				throw new Exception("Failed Create file:" + saveto);
			out = new FileOutputStream(saveFile);
		} else {
			out = new ByteArrayOutputStream();
		}
		HttpEntity entity = response.getEntity();
		// This is -1 when the server sends no length. The len > 0 test then suppresses all
		// progress messages.
		long len = entity.getContentLength();
		InputStream in = entity.getContent();
		Header heads[] = response.getAllHeaders();
		for (int i = 0; i < heads.length; i++) {
			if (heads[i].getName().equalsIgnoreCase("Content-Encoding")
					&& heads[i].getValue().indexOf("gzip") >= 0) {
				in = new GZIPInputStream(in);
				break;
			}
		}
		byte buff[] = new byte[4096];
		long received = 0;
		// Progress fires each time received passes another twentieth of len. For len 100000,
		// notify starts at 5000 and moves to 10000 after the first message, giving about 20
		// messages in all.
		long notify = len / 20;
		for (int rlen = 0; (rlen = in.read(buff)) != -1;) {
			out.write(buff, 0, rlen);
			received += rlen;
			if (len > 0 && mHandler != null && received > notify) {
				Message msg = Message.obtain(mHandler, 2,
						netMsg);
				msg.arg1 = (int) received;
				msg.arg2 = (int) len;
				msg.sendToTarget();
				notify += len / 20;
			}
		}
		// In-memory bodies are decoded by ByteArrayOutputStream.toString with the platform default
		// charset.
		String out2 = saveto == null ? out.toString() : saveto;
		out.close();
		return out2;
	}

	private HttpClient createHttpClient() {
		final HttpParams params = new BasicHttpParams();
		// Allows 30 s to connect and 15 s of socket inactivity while reading.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
		HttpClient client = new DefaultHttpClient(params);
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		client.getParams().setParameter("Connection", "Keep-Alive");
		if (useProxy) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		return client;
	}

	@Override
	public int getTaskCount() {
		// Always 1, since an instance holds state for only one request.
		return 1;
	}

	@Override
	public int postmultipart(Handler handler, Object in, List<NameAndValue> nameValuePairs,
			String url, String filePath) {
		mHandler = handler;
		netMsg = (IHttpNetMessage) in;
		HttpClient client = null;
		try {
			MultiPartProducer mpp = new MultiPartProducer(callback);
			if (!mpp.setParams(nameValuePairs, filePath,
					"application/octet-stream"))
				return 0;
			client = createHttpClient();
			HttpPost httppost = new HttpPost(url);
			ContentProducer producer = mpp;
			// Overriding getContentLength gives the request a fixed Content-Length from the
			// producer, which matches setChunked(false).
			EntityTemplate entity = new EntityTemplate(producer) {
				public long getContentLength() {
					return mpp.getContentLength();
				}
			};
			entity.setChunked(false);
			entity.setContentType("multipart/form-data;boundary="
					+ mpp.getBoundary());
			httppost.setEntity(entity);
			String out = this.handleResponse(client.execute(httppost), null);
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_OK, netMsg,
					this.hashCode(), out);
			return this.hashCode();
		} catch (Exception e) {
			// Failures here are stored as RET_ERR directly, which is the same stored value get and
			// post end up with.
			hRet = new HttpNetServRet(this, HttpNetServRet.RET_ERR, netMsg,
					this.hashCode(), e.getMessage());
			return 0;
		}
	}

	@Override
	public int cancelTask(int taskId) {
		if(taskId!=this.hashCode()) {}
		return getTaskCount();
	}

	@Override
	public int finishTask(int taskId) {
		if(taskId!=this.hashCode()) {}
		return getTaskCount();
	}
}
