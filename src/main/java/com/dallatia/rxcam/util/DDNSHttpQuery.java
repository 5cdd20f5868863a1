/*
 * Looks up a device id on a DDNS server over HTTP and returns the remote address and media port
 * that the server reports. getQueryResult calls connect, which sends a GET on a worker thread and
 * waits for it to end. On a 200 reply, connect passes the trimmed body to xmlParse. xmlParse fills
 * a map keyed RemoteIP, LocalIP, MediaPort and ChannelNum, and throws when the result tag carries
 * Error text. The request, client and response are kept in instance fields that the worker thread
 * writes and connect reads after join.
 */
package com.dallatia.rxcam.util;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DDNSHttpQuery {
	
	private static final String TAG = DDNSHttpQuery.class.getSimpleName();
	
	private final String SERVER = "http://ddns-server.example";   
	/**
	 * connect builds the URL by plain string concatenation of SERVER, queryStr and the device id
	 * as passed.
	 */
	private static final String queryStr = "/queryinfo.php?DevID=";
	
	private HttpGet httpGet;
	private HttpResponse httpRes;
	private HttpClient httpClient;

	
	
	public DDNSHttpQuery() {
		
	}
		
	public ArrayList<String> getQueryResult(String DDNSID) {
		
		Map<String, String> ddnsmap = new HashMap<String, String>();
		ArrayList<String> list = null;
		int result = connect(DDNSID, ddnsmap);
		
		if (result != -1) {
			list = new ArrayList<String>();
			list.add(ddnsmap.get("RemoteIP"));
			list.add(ddnsmap.get("MediaPort"));
		}
		
		return list;
		
	}
	
	/**
	 * Returns 0 only when the reply has status 200, has a body, and that body parses without an
	 * Error result; every other path returns -1. Exceptions are printed and swallowed, so callers
	 * see only the code.
	 */
	private int connect(String DDNSID, Map<String, String> map) {
		int result = -1;
		this.httpGet = new HttpGet(SERVER + queryStr + DDNSID);
		this.httpClient = new DefaultHttpClient();
		
		// The worker only assigns httpRes; an exception from execute leaves the field as it was.
		Runnable rn = new Runnable() {
			@Override
			public void run() {
				try {
					httpRes = httpClient.execute(httpGet);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
		        
			}
		};
		
        Thread t = new Thread(rn);
        t.start(); 

		// wait for httpClient.execute() to finish
		try {
			// join blocks the calling thread until the request ends, so httpRes is read only after
			// the worker has finished writing it.
			t.join(); 
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		// A null httpRes means execute threw or returned nothing; result stays -1.
		if (httpRes != null) {
			StatusLine statusLine = httpRes.getStatusLine();
			if (statusLine == null) {
				Log.i(TAG, "HttpResponse is null");
				return result;
			}
			if (statusLine.getStatusCode() == 200) {
				try {
					HttpEntity resEntity = httpRes.getEntity();
					if (resEntity != null) {
						// trim strips surrounding whitespace first; xmlParse then drops the first
						// three characters of what remains.
						String strResult =  EntityUtils.toString(resEntity).trim();
						xmlParse(strResult, map);
						// Reached only when xmlParse returns normally; an Error result or
						// malformed XML throws past this line, so result keeps -1.
						result = 0;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/* 返回参数
	 *  <result=\"Sucessful\">
	 * 		<RemoteIP>203.0.113.10</RemoteIP>
	 * 		<LocalIP>192.168.1.200</LocalIP>
	 * 		<MediaPort>83</MediaPort>
	 * 		<ChannelNum></ChannelNum>
	 * </result>
	 * or 
	 * <result=\"Error\">Can not find device</result>
	 */
	@SuppressWarnings("null")
	private void xmlParse(String xmlData, Map<String, String> map) throws Exception {
		
		// Known child tags are matched ignoring case and stored under fixed-case keys. A repeated
		// tag overwrites the earlier value, and unknown tags are ignored.
		XmlPullParser pullParser = Xml.newPullParser();

		// Parsing starts at the fourth character; a body shorter than three characters makes
		// substring throw, and connect catches that.
		pullParser.setInput(new StringReader(xmlData.substring(3)));
		
		int event = pullParser.getEventType();
		
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			
				case XmlPullParser.START_DOCUMENT:			
					break;
					
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					
					if (name.equalsIgnoreCase("result")) {
						// Advances one event past the result start tag to inspect its first text.
						event = pullParser.next();
						if (event == XmlPullParser.TEXT) {
							String result = pullParser.getText();
							if (result.contains("Error")) {
								throw(new Exception());
							}
						}
						// continue skips the next() at the loop end, so the event already read
						// here, for example a RemoteIP start tag, still goes through the switch
						// instead of being passed over.
						continue;
					}
					else if (name.equalsIgnoreCase("RemoteIP")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag; it throws if the element contains child tags.
						String RemoteIP = pullParser.nextText();
						map.put("RemoteIP", RemoteIP);
					}
					else if (name.equalsIgnoreCase("LocalIP")) {
						String LocalIP = pullParser.nextText();
						map.put("LocalIP", LocalIP);
					}
					else if (name.equalsIgnoreCase("MediaPort")) {
						String MediaPort = pullParser.nextText();
						map.put("MediaPort", MediaPort);
					}
					else if (name.equalsIgnoreCase("ChannelNum")) {
						String ChannelNum = pullParser.nextText();
						map.put("ChannelNum", ChannelNum);
					}
					break;
				}
			event = pullParser.next();
		}
	}
	
	/**
	 * strFrom is used as a regular expression and strTo as a replacement string, in which $ and
	 * backslash are special. When the case-insensitive search finds nothing, strTarget is returned
	 * unchanged.
	 */
	private String eregi_replace(String strFrom, String strTo, String strTarget) {
		String strPattern = "(?i)" + strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		if (m.find())
			return strTarget.replaceAll(strFrom, strTo);
		return strTarget;
	}
}
