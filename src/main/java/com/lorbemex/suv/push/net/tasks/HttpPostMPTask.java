/*
 * Uploads form fields plus an optional file as multipart/form-data. The body comes from
 * MultiPartProducer, and its upload progress is forwarded to the task listener.
 */
package com.lorbemex.suv.push.net.tasks;

import android.os.Handler;

import com.lorbemex.suv.push.net.NameAndValue;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.EntityTemplate;

public class HttpPostMPTask extends HttpTask<String> {

	/**
	 * Upload progress reported by the producer is relayed as this task's taskProgress, measured in
	 * bytes written against the precomputed total.
	 */
	MultiPartProducer mpp = new MultiPartProducer(new MultiPartProducer.Processing() {

		@Override
		public void progress(MultiPartProducer producer, long sended,
				long total) {
			if(listener != null)
			listener.taskProgress(HttpPostMPTask.this, sended, total);
		}
		
	});
	private String url;
	
	public HttpPostMPTask(TaskListener listener, Handler handler, Object event,
			List<NameAndValue> list, String url, String fileUri){

		super(listener, handler, event);
		// When setParams fails, for example because the file is missing, mpp is cleared and get()
		// later throws instead of sending.
		if(!mpp.setParams(list, fileUri, "image/jpg")) {
			mpp = null;
		}
		this.url = url;
	}
	
	@Override
	public
	String get() throws Exception {
		if(mpp == null || url == null) {
			throw new Exception("fatal uploading:");
		}
		HttpClient client = createHttpClient();
		HttpPost post = new HttpPost(url);
		// The override reports the size computed in setParams, which EntityTemplate would not
		// otherwise know.
		AbstractHttpEntity entity = new EntityTemplate(mpp){

			@Override
			public long getContentLength() {
				return mpp.getContentLength();
			}
			
		};
		// With chunking off, the request declares a fixed length, so the producer must write
		// exactly getContentLength() bytes.
		entity.setChunked(false);
		// The boundary here must equal the one embedded in every part string, or the server cannot
		// split the body.
		entity.setContentType("multipart/form-data; charset=UTF-8; boundary="+mpp.getBoundary());
		post.setEntity(entity);
		post.addHeader("Accept-Language","zh-CN");
		HttpResponse resp = client.execute(post);
		return handleResponse(resp, null);
	}
}
