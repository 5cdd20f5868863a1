/*
 * Builds and writes a multipart/form-data body: text parts for form fields, a header for an
 * optional file, the file bytes, and a closing boundary. setParams must run before writeTo,
 * because it builds the part strings and the total length that the unchunked entity declares.
 * writeTo then streams everything and reports progress through the Processing callback.
 */
package com.lorbemex.suv.push.net.tasks;

import android.util.Log;

import com.lorbemex.suv.push.net.NameAndValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentProducer;

public class MultiPartProducer implements ContentProducer {
	private final static String BOUNDARY = "SoMeTeXtWeWiLlNeVeRsEe";
	private final static String HYPHENS = "--";
	private final static String END = "\r\n";
	private ArrayList<String> parts = new ArrayList<String>();
	private String fileUri;
	private long contentLen;
	private final static String TAG = "MPProducer";
	public interface Processing {
		public void progress(MultiPartProducer pro,long sended, long total); 
	}
	private Processing callBack;
	
	public MultiPartProducer(Processing callBack) {
		super();
		this.callBack = callBack;
	}

	public String getBoundary() {
		return BOUNDARY;
	}
	
	public long getContentLength() {
		return contentLen;
	}

	/**
	 * Returns false only when fileUri names a missing file. When a file is given, the last list
	 * entry supplies the form field name and the file name, so the list must hold at least one
	 * entry.
	 */
	public boolean setParams(List<NameAndValue> list,String fileUri,String mime) {
		int itemNum = list.size();
		this.fileUri = fileUri;
		if(this.fileUri != null)
		{
			File fs = new File(this.fileUri);
			if(!fs.exists()) {
				Log.e(TAG, "file not found:"+this.fileUri);
				return false;
			}
			contentLen = fs.length();
			// For example, three entries with a file give two text parts and a file header from
			// the third entry; the closing part makes four.
			itemNum -=1; // the last param describes the file
		}else{
			contentLen = 0;
		}
		for(int i=0;i<itemNum;i++) {
			NameAndValue value = list.get(i);
			String part = HYPHENS
					+ BOUNDARY
					+ END
					+ "Content-Disposition:form-data; name=\""
					+ value.getName() + "\"" + END + END + value.getValue() + END;
			parts.add(part);
		}
		if(this.fileUri != null)
		{
			NameAndValue fileValue = list.get(itemNum);
			String part = HYPHENS
					+ BOUNDARY
					+ END
					+ "Content-Disposition: form-data; name=\""
					+ fileValue.getName() + "\";filename=\""
					+ fileValue.getValue() + "\"" + END + "Content-Type:" +
							mime + END + END;
			parts.add(part);
		}
		// The closing part is always added last; writeTo relies on this by holding back exactly
		// the final element until after the file bytes.
		parts.add(END+HYPHENS+BOUNDARY+HYPHENS+END);
		
		for(String part:parts) {
			// contentLen ends as file size plus every part's byte length, and writeTo must produce
			// exactly that many bytes. Both sides use the same default-charset getBytes().
			contentLen += part.getBytes().length;
		}
		return true;
	}
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		long write = 0;
		// Writes every part except the closing one, which includes the file header, so the file
		// bytes follow directly after it.
		for(int i=0;i<parts.size()-1;i++)
		{
			outstream.write(parts.get(i).getBytes());
			write += parts.get(i).getBytes().length;
		}
		if(fileUri!=null) {
			FileInputStream fs = new FileInputStream(fileUri);
			try {
				byte[] buf = new byte[2048];
				int len = 0;
				while((len = fs.read(buf)) != -1) {
					outstream.write(buf,0,len);
					write += len;
					// Progress counts header bytes plus file bytes so far against the full
					// contentLen, so the final report from this loop stays slightly below the
					// total.
					if(callBack!=null)
						callBack.progress(MultiPartProducer.this, write, contentLen);
				}
			} finally {
				fs.close();
			}
		}
		Log.d(TAG, "upload length = "+write+"+"+parts.get(parts.size()-1).getBytes().length+":"+contentLen);
		outstream.write(parts.get(parts.size()-1).getBytes());
		outstream.close();
		// One last report with equal values marks the upload complete, including when there is no
		// file and the loop never ran.
		if(callBack!=null)
			callBack.progress(MultiPartProducer.this, contentLen, contentLen);
	}

}
