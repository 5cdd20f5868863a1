/*
 * Performs a plain GET and returns the response body as a string through handleResponse.
 */
package com.lorbemex.suv.push.net.tasks;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpGetTask extends HttpTask<String> {

	private String url;
	
	public HttpGetTask(TaskListener listener, Handler handler, Object event, String url){

		super(listener, handler, event);
		this.url = url;
	}
	
	@Override
	public
	String get() throws Exception {
		HttpClient client = createHttpClient();
		HttpGet get = new HttpGet(url);
		// A gzip reply is unwrapped in handleResponse by checking Content-Encoding; a null file
		// name keeps the body in memory.
		get.setHeader("Accept-Encoding", "gzip,deflate");
		HttpResponse resp = client.execute(get);
		return handleResponse(resp, null);
	}
}
