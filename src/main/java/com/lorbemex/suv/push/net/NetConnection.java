package com.lorbemex.suv.push.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnection {
	private Context mCtxt;
	public static final String  DEFAULT_APN_NAME = "internet";
	private ConnectivityManager manager ;
	private ConnectivityManager.NetworkCallback mNetworkCallback;
	
	
	public NetConnection(Context ctxt) {
		mCtxt = ctxt;
		manager = (ConnectivityManager)mCtxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Requests a cellular network and returns the active network's subtype or null. The subtype
	 * name of the first MOBILE entry (or "internet") is looked up into dapn, which nothing reads.
	 */
	public String startNetworkConnection(String apn) {
		if(mCtxt == null)
			return null;
		
		String dapn = DEFAULT_APN_NAME;
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		for (NetworkInfo ni : infos) {
			if (ni.getTypeName().equals("MOBILE")) {
				dapn = ni.getSubtypeName();
				break;
			}
		}
	
		if (mNetworkCallback != null)
			manager.unregisterNetworkCallback(mNetworkCallback);
		mNetworkCallback = new ConnectivityManager.NetworkCallback();
		manager.requestNetwork(new android.net.NetworkRequest.Builder().addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR).build(), mNetworkCallback);
		
		NetworkInfo an = manager.getActiveNetworkInfo();
				
		return an != null ? an.getSubtypeName() : null;
		
	}


}
