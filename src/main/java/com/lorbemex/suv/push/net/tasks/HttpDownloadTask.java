/*
 * Downloads a URL to a local file, creating the parent directories first. It then lets
 * HttpTask.handleResponse stream the body into the file and return the file name.
 */
package com.lorbemex.suv.push.net.tasks;

import android.os.Handler;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpDownloadTask extends HttpTask<String> {

	private String url;
	private String fileName;
	
	public HttpDownloadTask(TaskListener listener, Handler handler, Object event, 
			String fileName, String url){

		super(listener, handler, event);
		this.url = url;
		this.fileName = fileName;
	}
	
	@Override
	public
	String get() throws Exception {
		// Scans back to the last '/' so that dir keeps the trailing slash, for example
		// "/sd/app/a.bin" gives "/sd/app/".
		int i = this.fileName.length()-1;
		while(i > 0 && this.fileName.charAt(i) != '/'){
			i--;
		}
		String dir = this.fileName.substring(0, i + 1);
		File file = new File(dir);
		// An existing directory needs nothing; otherwise mkdirs must succeed or the task fails
		// before any request is made.
		if (file.exists()) {
		}
		else if (!file.mkdirs()) {
			throw new Exception("Failed Create directory:" + file);
		}
		HttpClient client = createHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse resp = client.execute(get);
		return handleResponse(resp, this.fileName);
	}
}
