/*
 * Gives each device UID its own loopback server port. createByUID probes the device on a
 * background thread with a short-lived EyeSocket, then binds a ServerSocket on a random port and
 * reports UID, port and mode through SydeFenCallBack. It then registers a ServerManager and
 * accepts clients without end. Each accepted socket gets a fresh EyeSocket connect, a ConnManager
 * in connList and two pump threads. Closing a socket, destroying a UID and cleanup are posted as
 * messages to removeHandler, so those list removals run on the handler's thread.
 */
package com.example.gooanliansdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydefen.comm.ServerManager;
import com.sydefen.comm.ConnManager;
import com.sydefen.comm.EyeSocket;
import com.sydefen.comm.SydeFenPack;
import com.obvaLia.ConnectionChangeReceiver;

import syririo.device.EyeDeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

public class SydeFenClient {
	/**
	 * Device cache by name; an entry is dropped when its UID is destroyed, so a later create
	 * starts with no stored net mode.
	 */
	private static LinkedList<EyeDeviceInfo>  mDevices = null;
	/**
	 * One ServerManager per UID that got a server port.
	 */
	private static LinkedList<ServerManager>  serverList= null;
	/**
	 * One ConnManager per accepted local socket with a live device connection.
	 */
	private static LinkedList<ConnManager> connList = null;
	/**
	 * Used as the EyeSocket receive buffer size and as the chunk size for device-to-client copies.
	 */
	private static final int SocketRevBufferSize = 65536;
	
	/**
	 * 回调
	 *
	 */
	public interface SydeFenCallBack {
		/**
		 * A port of 0 with a mode of 0 reports failure; mode 2 means FORWARDING_MODE and mode 1
		 * any other usable mode.
		 */
		public void onCreateCallBack(String uid,int port,int mode);
	}

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that first loads this
	 * class, and all teardown messages run there.
	 */
	static Handler removeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Everything is closed and the lists are nulled; later calls recreate them lazily.
			case CLEANSDK:
				destroyAllUID();
				connList = null;
				serverList = null;
				try {
					if(mDevices != null){
						mDevices .clear();
						mDevices = null;
					}
				} catch (Exception e) {
				}
				break;
			// Accepted sockets share their server's local port, so connections are matched by
			// port: with a server on 40000, every accepted socket reports local port 40000.
			case DESTROYUID:
				String uid = (String)msg.obj;
				if(serverList != null)
				{
					for(int i = 0;i < serverList.size();i ++){
						ServerManager server = serverList.get(i);
						if(server.getUID().equals(uid))
						{
							server.clean();
							serverList.remove(server);
							int port = server.getServer().getLocalPort();
							
							if(connList != null){
								// Matches are collected first and removed in a second pass so
								// indexes do not shift during the scan.
								LinkedList<ConnManager> connManagerList = new LinkedList<ConnManager>();
								for(int j = 0;j < connList.size();j ++){
										try {
											int localPort = connList.get(j).getLocalSocket().getLocalPort();
											if(localPort == port){
												ConnManager connManager = connList.get(j);
												connManager.clean();
												Log.e("","clean a connect");
												connManagerList.add(connManager);
											}
										} catch (Exception e) {
										}
								}
								for(int k = 0;k < connManagerList.size();k ++){
									boolean result = connList.remove(connManagerList.get(k));
									Log.e("","remove connect result:"+result);
								}
								connManagerList.clear();
							}
							
							// Dropping the cached device means the next createByUID for this UID
							// starts with a null net mode.
							mDevices.remove(findDeviceByUID(uid));
							break;
						}
					}
				}
				break;
			case CLOSESOCKET:
				Socket socket = (Socket)msg.obj;
	    		try {
					if(connList != null){
			    		for(int i = 0; i < connList.size(); i++){
			    			ConnManager connManager = connList.get(i);
			    			if(connManager.getLocalSocket().equals(socket)){
			    				connManager.clean();
			    				connList.remove(connManager);
			    				// Returning here skips both the direct close and the log line at
			    				// the end of the method.
			    				return;
			    			}
			    		}
			    		socket.close();
			    	}else{
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			Log.e("","removehandler:"+msg.what);
		}
	};
	
	
	/**
	 * Message codes for removeHandler: 2 destroys one UID, 1 closes one local socket and 3 cleans
	 * everything.
	 */
	private static final int DESTROYUID = 2;
	private static final int CLOSESOCKET = 1;
	private static final int CLEANSDK = 3;
	/**
	 * The lists are created only when null; the method always returns 1.
	 */
	public static int initSydeFen(Context context){
		if(mDevices == null)
			mDevices = new LinkedList<EyeDeviceInfo>();
		if(serverList == null)
			serverList = new LinkedList<ServerManager>();
		if(connList == null)
			connList = new LinkedList<ConnManager>();
		ConnectionChangeReceiver	mNetworkStateReceiver = new ConnectionChangeReceiver();
		mNetworkStateReceiver.getAddress(context);
		return 1;
	}
	/**
	 * 断开和goolink的一切socket连接
	 * @return
	 */
	public static int cleanSydeFen(){
		// Cleanup is queued, so the method returns 1 before the cleanup has run.
		removeHandler.sendEmptyMessage(CLEANSDK);
		return 1;
	}
	
	/**
	 * 在后台线程中根据UID建立连接，结果通过listener回调
	 */
	public static void createByUID(final String uid,final SydeFenCallBack listener)
	{
		// A separate thread is needed because socketRequest blocks in its accept loop after a
		// successful create.
		new Thread(){
			public void run(){
				socketRequest(uid, listener);
			}
		}.start();
	}
	
	public static void destroyByUID(String uid){
		// The UID rides in msg.obj and is matched with equals against each server's UID.
		Message message = removeHandler.obtainMessage(DESTROYUID, uid);
		removeHandler.sendMessage(message);
	}
	
	/**
	 * Connections are cleaned before servers; an exception stops that loop and leaves its list
	 * uncleared.
	 */
	public static void destroyAllUID(){
		try {
			if(connList != null){
				for(int i = 0;i < connList.size();i ++){
					connList.get(i).clean();
				}
				connList.clear();
			}
		} catch (Exception e) {
		}
		try {
			if(serverList != null){
				for(int i = 0;i < serverList.size();i ++){
					serverList.get(i).clean();
				}
				serverList.clear();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The first connect is only a probe: it learns the net mode, stores it on the device and is
	 * closed before any server is opened.
	 */
	private static  void socketRequest(final String uid, SydeFenCallBack listener){
		EyeDeviceInfo device = findDeviceByUID(uid);
		String name = uid;
		if(device == null)
		{listener.onCreateCallBack(name, 0, 0);}
		else{
			try {
				EyeSocket socket = new EyeSocket(device);
				socket.setReceiveBufferSize(SocketRevBufferSize);
				boolean suc = socket.connect(device.getNetMode());
				if (suc) {
					SydeFenPack.NetMode netMode = socket.getNetMode();
					device.setNetMode(netMode);
					//关闭连接
					socket.close(true);
					
					// A server port is opened only for a mode that is not null, FAILMODE or
					// DEVICE_OFFLINE.
					if(netMode != null && netMode != SydeFenPack.NetMode.FAILMODE && netMode != SydeFenPack.NetMode.DEVICE_OFFLINE){
						//在本地随机端口上打开一个ServerSocket
						int port = 0;
						ServerSocket ss = null;
						//try 三次找到本地的端口
						for(int i = 0;i < 3;i ++){
							try {
								// Random ports run from 1024 to 65533, because Math.random stays
								// below 1 and the cast truncates.
								port = (int) (1024 + Math.random() * 64510);
								Log.e("","随机port:"+port);
								ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							break;
						}
						int mode1 = 0; 
						if(netMode == SydeFenPack.NetMode.FORWARDING_MODE)
							mode1 = 2;
						else
							mode1 = 1;
						// The callback fires before accepting starts, but the server is already
						// bound, so early clients wait in the backlog of 50.
						listener.onCreateCallBack(name, port,mode1);
						if(serverList == null)
							serverList = new LinkedList<ServerManager>();
						serverList.add(new ServerManager(  ss,uid));
						
						// The loop ends only when accept throws; the catch then reports failure
						// with port 0 through the callback.
						while (true) {
			          		Socket listenerSocket = ss.accept();
			          		Log.e("",port+"have socket connect");
			          		startSocket( listenerSocket, device);
			        	}
					}else//在线不可用
						listener.onCreateCallBack(name, 0, 0);
				} else {
					device.setNetMode(null);
					socket.close(true);
					listener.onCreateCallBack(name, 0, 0);
				}
			} catch (Exception e) {
				listener.onCreateCallBack(name, 0, 0);
			}
		}
	}
	/**
	 * 通过一个UID链表查找唯一的一个UID，如果不存在
	 * 将会创建一个新的设备对象
	 * @param uid
	 * @return EyeDeviceInfo设备对象
	 */
	private static EyeDeviceInfo findDeviceByUID(String uid) {
		// Matches on getDeviceName; an unknown UID gets a new cached device, so the result is
		// never null.
		EyeDeviceInfo deviceInfo = null;
		if (mDevices != null) {
			for (int i = 0; i < mDevices.size(); i++) {
				EyeDeviceInfo candidate = mDevices.get(i);
				if (candidate.getDeviceName().equals(uid)) {
					deviceInfo = candidate;
					break;
				}
			}
		} else
			mDevices = new LinkedList<EyeDeviceInfo>();
		if (deviceInfo == null) {
			deviceInfo = new EyeDeviceInfo( uid);
			deviceInfo.setUID(uid);
			mDevices.add(deviceInfo);
		}
		return deviceInfo;
	}
	
	/**
	 * Each accepted client gets its own device connection using the mode found by the probe, and
	 * the pair is registered before the pumps start.
	 */
	private static void startSocket(Socket listenerSocket,EyeDeviceInfo device){
		EyeSocket eyeSocket = new EyeSocket(device);
		
		try {
			eyeSocket.setReceiveBufferSize(SocketRevBufferSize);
	        
	        boolean suc = eyeSocket.connect(device.getNetMode());
	        if(!suc){
	        	device.setNetMode(null);
	        	eyeSocket.close(true);
	        	
	        	//关闭本地的通道
	        	closeSocket(listenerSocket);
	        	return;
	        }
			
			SydeFenPack.NetMode netMode = eyeSocket.getNetMode();
			device.setNetMode(netMode);
			
			if(connList == null)
				connList = new LinkedList<ConnManager>();
			
			connList.add(new ConnManager(listenerSocket, eyeSocket));
			Log.e("","start Socket succ");
		} catch (Exception e2) {
			closeSocket(listenerSocket);
			return;
		}
		
		final EyeSocket eyeSocket1 = eyeSocket;
		DataOutputStream dos;
        try {  
			dos = new DataOutputStream(listenerSocket.getOutputStream());
            final DataInputStream dis = new DataInputStream(listenerSocket.getInputStream());
            //读取（读取设备发来的数据）
    		eyeSocket1.setRunning(true);
    		// Same two-thread pump as in SydeFen: client to device here, device to client below;
    		// either ending closes this local socket.
    		new Thread("read socekt"){
    			public void run(){
    				byte[] readBuffer = new byte[1024];
    				int readLen;
    				while (eyeSocket1.shouldReadMore()) {
    					try {
							// Reads up to 1024 bytes from the client; -1 at end of stream closes
							// the local socket.
							readLen = dis.read(readBuffer,0,1024);
        					if(readLen > 0){
        						eyeSocket1.write(readBuffer, 0, readLen, true);
        					}else{
        						closeSocket(listenerSocket);
        						break;
        					}
						} catch (IOException e) {
							e.printStackTrace();
							closeSocket(listenerSocket);
							break;
						}
    				}
    			}
    		}.start();
    		
    		//写（把设备来的数据，发送到客户端）
    		new Thread("write socket"){
    			public void run(){
    				byte[] eyeSocketBuffer = new byte[SocketRevBufferSize];
    				int readLen;
    				while (eyeSocket1.shouldReadMore()) {
    					// A non-positive read from the device ends this pump.
    					readLen = eyeSocket1.read(eyeSocketBuffer, 0, SocketRevBufferSize);
    					if(readLen > 0){
        					try {
        						dos.write(eyeSocketBuffer, 0, readLen);
        					} catch (IOException e) {
        						e.printStackTrace();
        						closeSocket(listenerSocket);
        						break;
        					}
    					}else{
    						closeSocket(listenerSocket);
    						break;
    					}
    				}
    			}
    		}.start();
            
        } catch (Exception e) {
        	e.printStackTrace();
            closeSocket(listenerSocket);
        }
	}
	
	/**
	 * Only posts the socket; the lookup, clean and close happen later on removeHandler's thread,
	 * and null is ignored.
	 */
	private static void closeSocket(Socket socket){
		if(socket != null){
			Message message = removeHandler.obtainMessage(CLOSESOCKET, socket);
			removeHandler.sendMessage(message);
		}
	}
}
