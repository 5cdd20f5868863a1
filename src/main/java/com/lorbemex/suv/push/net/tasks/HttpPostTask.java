/*
 * Sends a POST whose body is either a local file streamed from disk or a URL-encoded form string.
 * The uri field decides which: a value starting with "/" is treated as a file path. In both cases
 * the reply goes through handleResponse as a string.
 */
package com.lorbemex.suv.push.net.tasks;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;

public class HttpPostTask extends HttpTask<String> {
	private final static String TAG = "HttpPostTask";
	/**
	 * Copies the file in 2048-byte chunks while the task is still running, so cancel() stops the
	 * upload between chunks. Each chunk reports cumulative bytes against fileLen.
	 */
	private ContentProducer fileCp = new ContentProducer() {

		@Override
		public void writeTo(OutputStream out) throws IOException {
			FileInputStream fis= new FileInputStream(uri);
			try {
			byte[] data = new byte[2048];
			int len = 0;
			long sended = 0;
			while(running) {
				len = fis.read(data);
				if(len == -1) 
					break;
				out.write(data,0,len);
				sended += len;
				if(listener != null) 
					listener.taskProgress(HttpPostTask.this, sended, fileLen);
			}
			// Closing out ends the body stream; the input file is closed in finally even if a read
			// or write fails.
			out.close();
			Log.d(TAG, getEvent()+" post Len="+sended+"/+"+fileLen);
			} finally {
				fis.close();
			}
		}
	};
	private String url;
	private String uri;
	private long fileLen; 

	public HttpPostTask(TaskListener listener, Handler handler, Object event,
			String url, String uri){

		super(listener, handler, event);
		this.url = url;
		this.uri = uri;
	}

	@Override
	public
	String get() throws Exception {
		HttpPost post = new HttpPost(url);
		// A leading slash selects the file upload; any other non-null value is sent as the literal
		// form body.
		if(uri != null && uri.startsWith("/")) {
			File fs = new File(uri);
			if(!fs.exists()) {
				throw new Exception("Failed Open file:"+uri);	
			}
			// fileLen is set here, before execute, because the producer reads it for progress
			// while the request is sending.
			fileLen = fs.length();
			AbstractHttpEntity entity = new EntityTemplate(fileCp);
			post.setEntity(entity);
		} else {
			// With a null uri the POST has no body but still carries the form headers.
			if(uri!=null)
				post.setEntity(new StringEntity(uri, "UTF-8"));
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			post.setHeader("Accept-Encoding", "gzip,deflate");
		}
		HttpClient client = createHttpClient();
		HttpResponse resp = client.execute(post);
		return handleResponse(resp, null);
	}
}
