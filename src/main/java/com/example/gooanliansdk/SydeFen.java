/*
 * Relays bytes between loopback TCP clients and remote devices reached through EyeSocket.
 * initSydeFen starts an accept thread that hands each client to startSocket. startSocket reads one
 * open request naming a device UID, and socketRequest connects to that device and records the pair
 * as a ConnManager. startSocket then answers the client and starts two pump threads, one for each
 * direction. closeSocket and searchEyeSocket find a pair by its local socket under the class lock,
 * and a wait list makes a second request for the same device poll until the first connect ends.
 */
package com.example.gooanliansdk;

import android.util.Log;

import com.sydefen.comm.ConnManager;
import com.sydefen.comm.EyeSocket;
import com.sydefen.comm.SydeFenPack;

import syririo.device.EyeDeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Bridges loopback TCP clients to devices reached through EyeSocket, one ConnManager per accepted
 * local socket; all state is static and shared by every caller.
 */
public class SydeFen {
	/**
	 * Opened by the accept thread; closing it in cleanSydeFen makes accept throw, which ends that
	 * thread's loop.
	 */
	private static ServerSocket ss = null;
	/**
	 * Cache of devices by name, so repeated requests for one UID reuse the same object and its
	 * last net mode.
	 */
	private static LinkedList<EyeDeviceInfo>  mDevices = null;
	/**
	 * One entry per local socket that got a device connection; it may also be created lazily in
	 * socketRequest after cleanSydeFen nulls it.
	 */
	private static LinkedList<ConnManager> connManagerList = null;
	/**
	 * Used both as the EyeSocket receive buffer size and as the chunk size for device-to-client
	 * copies.
	 */
	private static final int SocketRevBufferSize = 65536;
	/**
	 * 初始化goolink的Socket连接
	 * 其中port是socket的端口号
	 * @return 返回1
	 */
	public static int initSydeFen(final int port){
		// The lists are created only when null, so a repeated call keeps existing devices and
		// connections.
		if(mDevices == null)
			mDevices = new LinkedList<EyeDeviceInfo>();
		if(connManagerList == null)
			connManagerList = new LinkedList<ConnManager>();
		// The accept loop runs on its own thread, so the method returns 1 at once whether or not
		// the bind succeeds; a bind failure is only logged.
		new Thread(){
			public void run(){
		        try {
					// Bound to the loopback address with a backlog of 50, so only local processes
					// can connect.
					ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
					while(true){
				        // Clients are handled one at a time: the 2-second sleep and startSocket,
				        // which blocks on the first read and on the device connect, finish before
				        // the next accept.
				        Socket socket = ss.accept();
				        Log.e("","have socket connect1");
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
				        Log.e("","have socket connect2");
				        startSocket(socket);
					}
				} catch (IOException e) {
					Log.e("","socket connect broken");
					e.printStackTrace();
				}
			}
		}.start();
		return 1;
	}
	/**
	 * 断开和goolink的一切socket连接
	 * @return
	 */
	public static synchronized int cleanSydeFen(){
        // The server socket is closed first so no new client is accepted while the lists are torn
        // down.
        try {
			if(ss != null)
				ss.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mDevices != null){
			mDevices.clear();
			mDevices = null;
		}
		if(connManagerList != null){
			ConnManager connTemp;
			// Each pair is removed before clean is called, and the list is then nulled so later
			// lookups see no pairs.
			while(connManagerList.size() > 0){
				connTemp = connManagerList.removeFirst();
				connTemp.clean();
			}
			connManagerList = null;
		}		
		return 1;
	}
	
	/**
	 * goolink中启动了socket之后，通过这个函数读取设备来的数据
	 * @param socket 一个已经打开的socket通道
	 */
	private static void startSocket(Socket socket){
		DataOutputStream dos;
        try {  
            dos = new DataOutputStream(socket.getOutputStream());
            final DataInputStream dis = new DataInputStream(socket.getInputStream());
            
            //从客户端读取连接数据
            final byte[] readBuffer = new byte[1024];
            // This first read, up to 1024 bytes, is taken as the open request; the device id is
            // parsed from offset 4.
            int readLen = dis.read(readBuffer,0,1024);
            
            //判断数据读取是否正确
            if(readLen > 0){
            	//根据数据包的协议获取连接的UID 
            	SydeFenPack._GAOpenConnRequest openInfo = SydeFenPack._GAOpenConnRequest.deserialize(readBuffer, 4);
            	String openUID = new String(openInfo.deviceId);
            	// The id bytes are cut at the first NUL character, so a padded id such as "ABC"
            	// followed by zero bytes becomes "ABC".
            	int index = openUID.indexOf(0);
            	if(index != -1)
            		openUID = openUID.substring(0, index);
            	//根据UID打开连接
            	if(openUID.length() > 0){
            		// When the UID is empty this step is skipped, no pair is registered, and the
            		// lookup below fails.
            		boolean requestResult = socketRequest(socket, openUID);
            		if(!requestResult){
            			// A first argument of 0 marks failure and 1 marks success.
            			byte[] responseData = SydeFenPack.GAOpenConnResponse(0, 0, 0);
            			dos.write(responseData, 0, responseData.length);
            			closeSocket(socket);
            			return;
            		}else{
            			byte[] responseData = SydeFenPack.GAOpenConnResponse(1, 0, 0);
            			dos.write(responseData, 0, responseData.length);
            		}
            	}
            	
            	//根据请求的Socket找到唯一对应的EyeSocket
            	EyeSocket eyeSocket = searchEyeSocket(socket);
            	// With no registered pair for this socket, for example after an empty UID, the
            	// client gets a failure response and is closed.
            	if(eyeSocket == null){
        			byte[] responseData = SydeFenPack.GAOpenConnResponse(0, 0, 0);
        			dos.write(responseData, 0, responseData.length);
        			closeSocket(socket);
            	}	
            	else{
            		//读取（读取设备发来的数据）
            		eyeSocket.setRunning(true);
            		// Client-to-device pump: chunks of up to 1024 bytes go to the EyeSocket until
            		// end of stream or an error, either of which closes the local socket.
            		new Thread("read socekt"){
            			public void run(){
            				byte[] readBuffer = new byte[1024];
            				int readLen;
            				while (eyeSocket.shouldReadMore()) {
            					try {
									readLen = dis.read(readBuffer,0,1024);
	            					if(readLen > 0){
	            						eyeSocket.write(readBuffer, 0, readLen, true);
	            					}else{
	            						closeSocket(socket);
	            						break;
	            					}
								} catch (IOException e) {
									e.printStackTrace();
									closeSocket(socket);
									break;
								}
            				}
            			}
            		}.start();
            		
            		//写（把设备来的数据，发送到客户端）
            		new Thread("write socket"){
            			// Device-to-client pump: any non-positive read from the EyeSocket ends the
            			// pump and closes the local socket; both pumps stop once shouldReadMore
            			// returns false.
            			public void run(){
            				byte[] eyeSocketBuffer = new byte[SocketRevBufferSize];
            				int readLen;
            				while (eyeSocket.shouldReadMore()) {
            					readLen = eyeSocket.read(eyeSocketBuffer, 0, SocketRevBufferSize);
	        					if(readLen > 0){
	            					try {
	            						dos.write(eyeSocketBuffer, 0, readLen);
	            					} catch (IOException e) {
	            						e.printStackTrace();
	            						closeSocket(socket);
	            						break;
	            					}
	        					}else{
	        						closeSocket(socket);
	        						break;
	        					}
            				}
            			}
            		}.start();
            	}
            }else
                closeSocket(socket);
        } catch (Exception e) {
        	// Any failure during the handshake or thread setup closes the local socket.
        	e.printStackTrace();
            closeSocket(socket);
        }
	}
	
	/**
	 * 关闭一个Socket通道（本地通道）
	 * @param socket 要关闭的Socket通道
	 */
    private static synchronized void closeSocket(Socket socket) {
    	// A socket with a registered pair is handed to ConnManager.clean and removed from the
    	// list; the direct close below runs only when no pair matches.
    	if(socket != null){
	    	ConnManager connManager;
	    	if(connManagerList != null){
	    		// The list is reached from several threads under the class lock; removing by
	    		// object while walking by index works only because the method returns at once.
	    		for(int i = 0; i < connManagerList.size(); i++){
	    			connManager = connManagerList.get(i);
	    			if(connManager.getLocalSocket().equals(socket)){
	    				connManager.clean();
	    				connManagerList.remove(connManager);
	    				return;
	    			}
	    		}
	    	}
	    		try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	}
    }
	
    /**
     * 根据当前的本地socket通道，找到goolink中对应的EyeSocket，
     * 一个本地通道只对应一个EyeSocket对象
     * @param socket 本地socket通道
     * @return 本地socket[socket]对应的EyeSocket，没找到将会返回NULL
     */
    private static synchronized EyeSocket searchEyeSocket(Socket socket){
    	// Linear scan by equals on the local socket; returns the first match's EyeSocket, or null
    	// when the list is missing or nothing matches.
    	EyeSocket r = null;
    	ConnManager connManager;
    	if(connManagerList != null){
    		for(int i = 0; i < connManagerList.size(); i++){
    			connManager = connManagerList.get(i);
    			if(connManager.getLocalSocket().equals(socket))
    				return connManager.getEyeSocket();
    		}
    		return r;
    	}else
    		return r;
    }
	/**
	 * 通过Socket打开设备的连接
	 * @param localSocket
	 * @param uid
	 * @return 返回连接是否成功
	 */
	private static  boolean socketRequest(final Socket localSocket, String uid){  
		boolean requestResult = false;
		EyeDeviceInfo device = findDeviceByUID(uid);
		if(device == null)
			requestResult = false;
		else{
			try {
				EyeSocket socket = new EyeSocket(device);
				socket.setReceiveBufferSize(SocketRevBufferSize);
				// Polls every 200 ms while the same device object is in the wait list, so connects
				// to one device happen one after another.
				while (searchWaitConnect(device)) {
            		Log.e("","other channel is connect,waiting...");
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The device stays in the wait list only for this connect; it is removed below
				// even after failure, because the catch swallows every exception.
				addWaitConnect(device);
				// Connects with the device's last known mode; on success the mode the socket
				// reports is stored for the next connect, and on failure it is reset to null.
				boolean suc = socket.connect(device.getNetMode());
				if (suc) {
					SydeFenPack.NetMode netMode = socket.getNetMode();
					device.setNetMode(netMode);
					//设置请求结果
					requestResult = true;
					
					//设置返回的结果
					ConnManager connSocket = new ConnManager(localSocket, socket);
					// The add takes the class lock to match closeSocket and searchEyeSocket, which
					// walk the same list from other threads.
					synchronized (SydeFen.class) {
						if(connManagerList == null)
							connManagerList = new LinkedList<ConnManager>();
						connManagerList.add(connSocket);
					}
				} else {
					device.setNetMode(null);
					socket.close(true);
				}
			} catch (Exception e) {
			}
			removeWaitConnect(device);
		}
		return requestResult;
	}
	/**
	 * 通过一个UID链表查找唯一的一个UID，如果不存在
	 * 将会创建一个新的设备对象
	 * @param uid
	 * @return EyeDeviceInfo设备对象
	 */
	private static EyeDeviceInfo findDeviceByUID(String uid) {
		// Matches on getDeviceName; an unknown UID gets a new device, with the UID as both name
		// and UID, appended to the cache, so the result is never null.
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
	 * Devices with a connect in progress; since findDeviceByUID returns the cached object for a
	 * UID, identity comparison matches two requests for the same UID.
	 */
	private static LinkedList<EyeDeviceInfo> waitConnectList;
	private static void addWaitConnect(EyeDeviceInfo device){
		if(waitConnectList == null)
			waitConnectList = new LinkedList<EyeDeviceInfo>();
		waitConnectList.add(device);
	}
	private static void removeWaitConnect(EyeDeviceInfo device){
		if(waitConnectList != null)
			waitConnectList.remove(device);
	}
	/**
	 * Returns true only when this exact object is present; exceptions from get during the scan are
	 * ignored and the scan goes on.
	 */
	private static boolean searchWaitConnect(EyeDeviceInfo device){
		boolean r =  false;
		if(waitConnectList != null){
			for(int i = 0;i < waitConnectList.size();i ++){
				try{
					EyeDeviceInfo searchDevice = waitConnectList.get(i);
					if(searchDevice == device)
						return true;
				}catch(Exception e){
				}
			}
		}
		return r;
	}
}
