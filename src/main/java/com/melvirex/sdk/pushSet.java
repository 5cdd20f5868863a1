/*
 * Registers the phone with a push server over HTTP and turns alarm pushes for single devices on or
 * off, reporting results through PushSetCallBack. initPush must run first: it stores the context
 * and listener and fixes the phone id, which is kept in SharedPreferences and taken from
 * ANDROID_ID the first time. Each request joins fields with '|', RC4-encrypts them with rc4Key,
 * Base64-encodes the bytes into the c query parameter and POSTs an empty form; the reply is
 * Base64-decoded, RC4-decrypted with the same key and sorted by substring. mobileRegister and
 * alarmSet work on new threads, while removeLastPush blocks its caller.
 */
package com.melvirex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class pushSet implements PushService.ServiceCallBack
{
	/**
	 * Set only by initPush; the request paths call mListener and setPushService uses mContext, so
	 * initPush must come first.
	 */
	static Context mContext;
	static PushSetCallBack mListener;
	
	/**
	 * Stays null until initPush; alarmSetting reads the phone id from it again on each call.
	 */
	static SharedPreferences settings;
    static String shareFile = "sharefile";
    
	static String phoneId = "";
	static String pushType = "3";
	static String languageType = "1";
    /**
     * RC4 is symmetric, so this one key both encrypts the requests and decrypts the replies.
     */
    static String rc4Key = "YOUR_RC4_KEY";
    
    // prefix put in front of the phone id in every push request
    public static String push_IDPrefix  = "LTPS"; 
    
    /**
     * Shared result of the latest alarmSetting call; alarmSet resets and reads it under the class
     * lock.
     */
    static int result = -1;
    
	public pushSet()
	{
	
	}
	
	public interface PushSetCallBack
	{
		 void OnPushSetCallBack(String deviceId,int result);
		 void OnPhoneResCallBack(boolean resCode);
	}	
	 	
	/**
	 * On first run the stored id is empty, so ANDROID_ID is read and saved; later runs reuse the
	 * saved value. commit writes to storage at once, even when nothing changed.
	 */
	public static void initPush(Context context,PushSetCallBack listener)
	{
		mContext = context;
		mListener = listener;
		
		settings = context.getSharedPreferences(shareFile, 0);
		SharedPreferences.Editor editor = settings.edit();
        phoneId = settings.getString(EditorKey.PREF_DEVICE_ID, "");
        if(phoneId.equals(""))
        {
        	phoneId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        	editor.putString(EditorKey.PREF_DEVICE_ID, phoneId);
        }
        editor.commit();
        
        
	}
	
	/**
	 * Returns at once; the outcome arrives only through OnPhoneResCallBack on the worker thread.
	 */
	public static void mobileRegister()
	{
		Thread registThread = new Thread(){
			public void run()
			{
				phoneInfoRes();
				
			}
		}; 
		registThread.start();
		
	}
	
	
	private static boolean phoneInfoRes()
	{
		boolean resCode = false;
		
		// For example, with a phone id of abc this gives "LTPS/abc|3|1" before encryption.
		String info = String.format("%s|%s|%s",push_IDPrefix+"/"+phoneId,pushType,languageType);
		
		byte[] inByte = info.getBytes();
		
		byte[] outByte = RC4Test.RC4(inByte, rc4Key);
		
		String temp = new String(Base64.encode(outByte));
		
		String url = String.format("http://push-server.example/pi.php?c=%s", temp);	    
		Log.e("", "phoneInfoRes info:"+url);
		
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		
		HttpPost mPost = new HttpPost(url);
        // The list stays empty: the whole payload travels in the URL and the body is an empty
        // form.
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        try
		{
			mPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		int resCode1;
		try
        {
			HttpResponse response = mHttpClient.execute(mPost);
			resCode1 = response.getStatusLine().getStatusCode();
			System.out.println("res1-----resCode1:"+resCode1);
			
			// Only a 200 reply with a body is decoded; any other status, or a caught exception,
			// falls through to the final false callback.
			if (resCode1 == 200) {
			    HttpEntity entity = response.getEntity();
			    if (entity != null) {
			    	String info2 = EntityUtils.toString(entity);
			    	System.out.println("返回关联信息-----------"+info2);
			    	String result = new String(info2.getBytes());
			    	
			    	result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), rc4Key));
			    	// "-1" is tested first because it also contains "1". A reply of "-1", "3" or
			    	// anything else gives false, and "1" or "2" gives true.
			    	if(result.indexOf("-1")!=-1)
			    	{
			    		resCode = false;
			    		mListener.OnPhoneResCallBack(resCode);
			    		
			    	}
			    	else if(result.indexOf("1")!=-1)
			    	{
			    		resCode = true;
			    		mListener.OnPhoneResCallBack(resCode);
			    	}
			    	else if(result.indexOf("2")!=-1)
			    	{
			    		resCode = true;
			    		mListener.OnPhoneResCallBack(resCode);
			    	}
			    	else if(result.indexOf("3")!=-1)
			    	{
			    		resCode = false;
			    		mListener.OnPhoneResCallBack(resCode);
			    	}
			    	else
			    	{
			    		resCode = false;
			    		mListener.OnPhoneResCallBack(resCode);
			    	}
			    	// The listener has already been told, so the fallback callback below is
			    	// skipped and it fires once per call.
			    	return true;
			    }
			  
			}
			
        } catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
        mListener.OnPhoneResCallBack(false);
        return false;
	}
	/**
	 * The class lock covers the reset, the request and the read of result, so concurrent calls
	 * cannot overwrite each other's code; the callback runs after the lock is released.
	 */
	public static void alarmSet(final int setMode,final String deviceName ,final String deviceId ,final String companyId)
	{
		Thread registThread = new Thread(){
			public void run()
			{
				int res;
				synchronized (pushSet.class)
				{
					result = -1;
					alarmSetting(setMode,deviceName,deviceId,companyId);
					res = result;
				}
				mListener.OnPushSetCallBack(deviceId, res);
			}
		}; 
		registThread.start();
		
	}
	
	
	private static boolean alarmSetting(int setMode,String deviceName ,String deviceId ,String companyId)
	{
		boolean resCode = false;
		// Reads the stored id again with a null default; if none is stored the text "LTPS/null" is
		// sent.
		phoneId = settings.getString(EditorKey.PREF_DEVICE_ID, null);
		String url = "";
		// Mode 1 sends four fields ending in 0 and mode 2 sends seven ending in 1; any other mode
		// leaves url empty.
		if(setMode == 1)
		{
			// For example "C1|D1|LTPS/abc|0" for company C1, device D1 and phone id abc.
			String info = String.format("%s|%s|%s|%s",companyId,deviceId,push_IDPrefix+"/"+phoneId,0);
			byte[] inByte = info.getBytes();
			byte[] outByte = RC4Test.RC4(inByte, rc4Key);
			String temp = new String(Base64.encode(outByte));
			url = String.format("http://push-server.example/pd.php?c=%s", temp);
			Log.e("InfoActivity", "close alarm url"+url);
			
		}
		else if(setMode == 2)
		{
			String info = String.format("%s|%s|%s|%s|%s|%s|%s",companyId,deviceId,deviceName,push_IDPrefix+"/"+phoneId,pushType,languageType,1);
			byte[] inByte = info.getBytes();
			byte[] outByte = RC4Test.RC4(inByte, rc4Key);
			String temp = new String(Base64.encode(outByte));
			url = String.format("http://push-server.example/pd.php?c=%s", temp);
			Log.e("InfoActivity", "open alarm url"+url);
		}
	
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        int resCode1;
        try
        {
				mPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				HttpResponse response = mHttpClient.execute(mPost);
				resCode1 = response.getStatusLine().getStatusCode();
				System.out.println("res1-----resCode1:"+resCode1);
				
				if (resCode1 == 200) {
				    HttpEntity entity = response.getEntity();
				    if (entity != null) {
				    	String info2 = EntityUtils.toString(entity);
				    	String result = new String(info2.getBytes());
				    	
				    	result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), rc4Key));
				    	
				    	// The local String named result hides the static field, so the code is
				    	// written as pushSet.result. Here "-1" gives -1, "1" gives 1, "2" gives 2,
				    	// "3" gives 3, "4" gives 4, "5" gives 5 and anything else gives -1; 1, 2
				    	// and 4 count as success.
				    	if(result.indexOf("-1")!=-1)
				    	{
				    		resCode = false;
				    		pushSet.result = -1;
				    		
				    	}
				    	else if(result.indexOf("1")!=-1)
				    	{
				    		resCode = true;
				    		pushSet.result = 1;
				    	}
				    	else if(result.indexOf("2")!=-1)
				    	{
				    		resCode = true;
				    		pushSet.result = 2;
				    	}
				    	else if(result.indexOf("3")!=-1)
				    	{
				    		resCode = false;
				    		pushSet.result = 3;
				    	}
				    	else if(result.indexOf("4")!=-1)
				    	{
				    		resCode = true;
				    		pushSet.result = 4;
				    	}
				    	else if(result.indexOf("5")!=-1)
				    	{
				    		resCode = false;
				    		pushSet.result = 5;
				    	}
				    	else
				    	{
				    		resCode = false;
				    		pushSet.result = -1;
				    	}
				    }
				  
				}
				
        } catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
        // alarmSet passes the static code to the listener, not this boolean.
        return resCode;
		
	}
	
	/**
	 * Runs on the calling thread, and on Android a network call on the main thread throws, which
	 * the catch-all turns into false. Any 200 reply with a body returns true, whatever the
	 * decrypted text says.
	 */
	public static boolean removeLastPush()
	{
		// For example "LTPS/abc|1" for phone id abc.
		String info = String.format("%s|%s",push_IDPrefix+"/"+phoneId,1);
		byte[] inByte = info.getBytes();
		byte[] outByte = RC4Test.RC4(inByte, rc4Key);
		String temp = new String(Base64.encode(outByte));
		String url = String.format("http://push-server.example/pa.php?c=%s", temp);	    
		Log.e("", "删除警报url:"+url);
		
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        try
		{
			mPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
        try
		{
			int resCode;
			HttpResponse response = mHttpClient.execute(mPost);
			resCode = response.getStatusLine().getStatusCode();
			if (resCode == 200) {
			    HttpEntity entity = response.getEntity();
			    if (entity != null) {
			    	String info2 = EntityUtils.toString(entity);
			    	String result = new String(info2.getBytes());
			    	
			   		result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), rc4Key));
			   		System.out.println("删除警报信息-----------"+result);
			   		return true;
				}
			}
        	
        }
        catch (ClientProtocolException e)
        {
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
        
	}
	
	/**
	 * Uses the context stored by initPush; mode 1 registers the listener and starts the service,
	 * mode 2 stops it, and any other mode does nothing.
	 */
	public static void setPushService(int mode,PushService.ServiceCallBack listener)
	{
		if(mode == 1)
		{
			PushService.init(listener);
			PushService.actionStart(mContext);
		}
		else if(mode == 2)
		{
			PushService.actionStop(mContext);
		}
	}
	
	/**
	 * Alarm messages handed to this object are ignored.
	 */
	@Override
	public void alarmInfoCallBack(String[] alarmMessage)
	{
	}
}
