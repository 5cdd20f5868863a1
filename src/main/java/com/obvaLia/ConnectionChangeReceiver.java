/*
 * Reacts to connectivity-change broadcasts. Each one clears GlobalUtil.LocalHost. When Wi-Fi is
 * connected, a background thread then fetches a web page and stores the address found between
 * square brackets, retrying up to 10 times. getAddress reruns the handler by hand until a lookup
 * thread has finished and an address is known.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.video.h264.GlobalUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final String TAG = ConnectionChangeReceiver.class
	    .getSimpleName();

    /**
     * Static, so it is shared by all instances. It is set when a lookup thread ends its retries,
     * found or not.
     */
    private static boolean isRegister = false;
    /**
     * Never cleared once set, so each instance starts at most one lookup thread.
     */
    private Thread mThread;

    public void getAddress(Context context) {
	
	// Calls the handler directly, without a broadcast.
	if (!isRegister || GlobalUtil.LocalHost == null
		|| GlobalUtil.LocalHost.equals("")) {
	    Intent intent = new Intent();
	    intent.setAction("android.net.conn.CONNECTIVITY_CHANGE");
	    onReceive(context, intent);
	}
	
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if (intent.getAction().equals(ACTION)) {
	    Log.e(TAG, "网络状态改变");
	    ConnectivityManager connectivityManager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    // 获取网络连接管理的对象
	    NetworkInfo wifiInfo = connectivityManager
		    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // 获取具体的连接状态
	    NetworkInfo.State state = wifiInfo.getState();
	    
	    // Cleared on every change; only the lookup thread sets a new value.
	    GlobalUtil.LocalHost = null;
	    if (NetworkInfo.State.CONNECTED == state) {
		
		if (mThread == null) {
		    mThread = new Thread() {
			@Override
			public void run() {
			    int reConnect = 10;
			    // Loops while the fetch fails or leaves no address. reConnect is decremented
			    // before the test, so at most 10 attempts run.
			    while (getLocalHost() != true
				    || (GlobalUtil.LocalHost == null || GlobalUtil.LocalHost
					    .equals(""))) {
				reConnect--;
				Log.e("", "reConnect:" + reConnect);
				if (reConnect <= 0) {
				    break;
				}
			    }
			    isRegister = true;
			}
		    };
		    try {
			mThread.start();
		    } catch (Exception e) {

		    }
		}
	    } else {
		GlobalUtil.LocalHost = null;
	    }
	}
	
    }
    
    private static boolean getLocalHost() {
	boolean res = false;
	String url = "http://iframe.ip138.com/ic.asp";
	
	HttpClient httpclient = new DefaultHttpClient();
	HttpParams httpParams = httpclient.getParams();
	HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	HttpConnectionParams.setSoTimeout(httpParams, 10000);
	// Rebuilt with the same params, which now carry 10-second connect and read timeouts.
	httpclient = new DefaultHttpClient(httpParams);
	
	HttpGet httpGet = new HttpGet(url);
	
	HttpResponse httpResponse = null;
	try {
	    httpResponse = httpclient.execute(httpGet);
	} catch (ClientProtocolException e) {
	    e.printStackTrace();
	    return res;
	} catch (IOException e) {
	    e.printStackTrace();
	    return res;
	}
	
	if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    try {
		String strResult = EntityUtils.toString(httpResponse
			.getEntity());
		
		// 外网地址位于方括号之间
		int startIndex = strResult.indexOf("[");
		int endIndex = strResult.indexOf("]", startIndex + 1);
		
		String addr = strResult.substring(startIndex + 1, endIndex);
		
		GlobalUtil.LocalHost = addr;
		res = true;
		
		Log.e("", "本机地址:" + GlobalUtil.LocalHost);
		
	    } catch (ParseException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } catch (Exception e) {
	    }
	}
	
	return res;
    }
}
