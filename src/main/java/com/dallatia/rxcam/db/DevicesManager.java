/*
 * Keeps one shared device list sorted by DvrId and drives each device's login and logout through
 * the SCDevice SDK, reporting progress as messages to handlers the UI supplies. deviceLogin either
 * logs in directly by IP or host and port, or by DDNS id; a platform 2 id first asks SydeFenClient
 * for a local tunnel, and onCreateCallBack finishes that login. Login results arrive in
 * viewInfoUpdate, which drops results whose flag differs from the device's last login stamp and
 * hands the rest to localHandler. ProcessHandler then finishes success or failure on its looper.
 * Concurrent login threads for one device coordinate through the device's loginThreadRunning and
 * loginThreadStop flags.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.gooanliansdk.SydeFenClient;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 		设备管理类 主要负责设备的添加 删除	
 */

public class DevicesManager  implements DataObserver,SydeFenClient.SydeFenCallBack {

	private static final String TAG = DevicesManager.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DevicesManager devicesManager = null;
	/**
	 * 设备列表
	 */
	private List<EyeHomeDevice> devicesList = new ArrayList<EyeHomeDevice>();
	
	/**
	 * Initialised in the constructor before any other member touches the SDK.
	 */
	public SCDevice scDevice = null; //SDK调用API函数
	
	private DBhelper mDBhelper; //数据库操作方法类
	
	/**
	 * While it is null, viewInfoUpdate sends the four account errors to localHandler instead, and
	 * the other add-device messages are skipped.
	 */
	Handler addDevHandler = null; //添加设备的时候用到的Handler
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * first calls getInstance; that thread must have a Looper.
	 */
	Handler localHandler = null; //本地Handler
	/**
	 * 主界面的Handler 通过 setPlayHandler 赋值
	 */
	private Handler playHandler = null;
	/**
	 * Stays null when the first getInstance call passes null; ProcessHandler's 604 case passes it
	 * on to AppUtil.saveDeviceMac and DBhelper.
	 */
	private Context mContext;
	
	/**
	 *  设备列表排序 根据DVRId <br/>
	 *  1. 排序前： [{dvrid=0, DeviceName=AA},{dvrid=3, DeviceName=BB},{dvrid=1, DeviceName=CC}] <br/>
	 *  2. 排序后： [{dvrid=0, DeviceName=AA},{dvrid=1, DeviceName=CC},{dvrid=3, DeviceName=BB}]
	 */
	Comparator<EyeHomeDevice> comparator = new Comparator<EyeHomeDevice>() {
		@Override
		public int compare(EyeHomeDevice lhs, EyeHomeDevice rhs) {
			// The difference orders ascending by DvrId: lhs 3 and rhs 1 give 2, so the device with
			// id 3 goes after the one with id 1.
			return lhs.getDvrId()-rhs.getDvrId();
		}
	};
	
	/**
	 * 构造方法私有化 单例设计模式
	 */
	private DevicesManager(Context context) {
		// A null context leaves mContext null, but DBhelper.getInstance below still receives that
		// null.
		if(context!=null){
			this.mContext = context;
		}
		scDevice = SCDevice.getInstance();
		scDevice.init(); //初始化SDK	
		
		if(mDBhelper == null){
			mDBhelper = DBhelper.getInstance(context);
		}
		
		localHandler = new ProcessHandler(this);
		
		// Registration is what routes SDK login results into viewInfoUpdate.
		DataUpdater.getInstance().registerObserver(this);
	}

	/**
	 * Only the context of the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public synchronized static DevicesManager getInstance(Context context) {
		if(devicesManager == null)
			devicesManager = new DevicesManager(context);
		return devicesManager;
	}
	/**
	 * 添加设备
	 * @param dev
	 */
	public synchronized void insertDevice(EyeHomeDevice dev){
		if(dev != null){
			// The list is re-sorted after each single insert, so index positions can shift after
			// any insert; a null device is ignored.
			devicesList.add(dev);
			Collections.sort(devicesList, comparator); //设备列表排序			
		}
	}
	
	public synchronized void insertDevices(EyeHomeDevice[] devs){
		if(devs != null){
			// Replaces the whole list without sorting; getAllDevices sorts it later. A null array
			// leaves the list as it was.
			devicesList.clear();
			for(int i=0; i<devs.length; i++){
				devicesList.add(devs[i]);
			}
		}
	}
	
	public synchronized EyeHomeDevice[] getAllDevices(){
		EyeHomeDevice[] devices = null;
		
		// Returns null, not an empty array, when there are no devices; otherwise it sorts the list
		// in place and copies it into a new array.
		int size = devicesList.size();
		if(size > 0){
			devices = new EyeHomeDevice[size];
			Collections.sort(this.devicesList, comparator);
			
			for(int i=0; i<size; i++){
				devices[i] = devicesList.get(i);
			}
		}
		return devices;
	}
	
	public synchronized EyeHomeDevice getEyeHomeDeviceByMacAddr(String macAddr){
		EyeHomeDevice device = null;
		
		// Decodes each device's MAC bytes as UTF-8 and returns the first exact match; devices
		// without a login response or MAC are skipped.
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			device = devicesList.get(i);
			if(device.getLoginRsp() != null && device.getLoginRsp().getMacAddr() != null &&
					AppUtil.byteToUTF8Str(device.getLoginRsp().getMacAddr()).equals(macAddr)){
				return device;
			}
		}
		return null;
	}
	/**
	 * 通过Mac得到设备
	 * @param macAddr
	 * @return
	 */
	public synchronized EyeHomeDevice getEyeHomeDeviceByMacAddr2(String macAddr){
		// Works like getEyeHomeDeviceByMacAddr, except the decoded MAC goes through
		// AppUtil.MacStrToStr before it is compared with macAddr.
		EyeHomeDevice device = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			device = devicesList.get(i);
			if(device.getLoginRsp() != null && device.getLoginRsp().getMacAddr() != null &&
					AppUtil.MacStrToStr(AppUtil.byteToUTF8Str(device.getLoginRsp().getMacAddr())).equals(macAddr)){
				return device;
			}
		}
		return null;
	}
	/**
	 *  注销所有设备 <br/>
	 *  1. 循环遍历 释放所有设备数据对象
	 */
	public synchronized void logoutAllDevices() {
		// Passes isDel false so deviceLogout does not remove entries while this index loop runs
		// over a fixed size; the list is cleared once, after every device has been logged out.
		int size = devicesList.size();
		if(size > 0){
			EyeHomeDevice device = null;
			for(int i=0; i<size; i++){
				device = devicesList.get(i);
				
				deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(), false);				
			}
			devicesList.clear();
		}
	}
	
	public synchronized void logoutAllDevicesNoDel(){
		// Logs each device out of the SDK but keeps it in the list, marking it logged out with
		// zero channels and telling addDevHandler with message 601 and the DvrId in arg2.
		int size = devicesList.size();
		if(size > 0){
			EyeHomeDevice device = null;
			for(int i=0; i<size; i++){
				device = devicesList.get(i);
				if(scDevice != null){
					scDevice.logoutDevice(device.getDvrId());
				}
				device.setLogined(false);
				device.setChannelNum(0);
				
				if(addDevHandler != null){
					Message message = addDevHandler.obtainMessage();
					message.what = 601;
					message.arg2 = device.getDvrId();
					addDevHandler.sendMessage(message);
				}
			}
		}
	}
	
	/**
	 * 将设备列表中的数据全部删除（不释放对象）
	 */
	public synchronized void deleteAllDevices(){
		// No SDK logout is done here; devices stay logged in on the SDK side.
		devicesList.clear(); //不释放device对象
	}
	
	/**
	 * 登录所有设备
	 */
	public synchronized void loginAllDev(final Context context) {
		// Starts one thread per device, so these logins run in parallel and this method returns at
		// once.
		int size = devicesList.size();
		if(size > 0){
			for(int i=0; i<size; i++){
				final EyeHomeDevice device = devicesList.get(i);
				
				new Thread(){
					public void run() {
						// Waits for an earlier login of the same device, raising its stop flag
						// once a second until the running flag clears, then lowers the stop flag
						// for this attempt.
						while(device.isLoginThreadRunning()){
							device.setLoginThreadStop(true);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
						device.setLoginThreadStop(false);
						int result = deviceLogin(device); //登录失败的时候返回-1
						if(result == -1){
							device.setLogined(false);
						}
					};
				}.start();
			}
		}
	}
	
	/**
	 * 删除设备列表中的设备
	 */
	public synchronized void deleteDevices(EyeHomeDevice eyeHomeDevice){
		// Removes by object identity through equals; the SDK session is left untouched.
		devicesList.remove(eyeHomeDevice);
	}
	
	/**
	 * 设备登录
	 * @param dev2Login
	 * @return
	 */
	public int deviceLogin(final EyeHomeDevice dev2Login) {
		// Runs on the caller's thread and may block inside the SDK; the callers here use worker
		// threads. It returns -1 for a null or no-longer-listed device, 0 once the tunnel path is
		// taken, and otherwise the SDK's result.
		if(dev2Login == null){
			return -1;
		}
		
		// Message 602 with NetMsgConnectStart and the DvrId tells the add-device UI that a
		// connection attempt has begun.
		if(addDevHandler != null){
			Message message = addDevHandler.obtainMessage();
			message.what = 602;
			message.arg1 = PlayInfo.NetMsgConnectStart.getValue();
			message.arg2 = dev2Login.getDvrId();
			addDevHandler.sendMessage(message);
		}
		
		if(dev2Login.isResetPort()){
			if(dev2Login.isUseDDNSid()){
				scDevice.resetIPAndPort(dev2Login.getDvrId(),"127.0.0.1",-1);
			}
		}
		
		// The running flag makes other login threads for this device wait; it is cleared at the
		// end, or in onCreateCallBack for the tunnel path.
		dev2Login.setLoginThreadRunning(true);
		dev2Login.setConnectCount(0);
		
		String pushId = dev2Login.getDdnsid();
		String loginStr = dev2Login.getDeviceIP(); 
		int loginPort = dev2Login.getDevicePort(); 
		int ret;
		int loginType = 0; //1： ddnsid  0： ip或者域名
		int p2pType = 0;
		// Only a DDNS id that checkDDNSIDType maps to a nonzero platform switches to id login
		// (loginType 1); an "ai" id (platform 2) then goes through the app's tunnel below.
		// Otherwise the IP or host name and port are used.
		if(dev2Login.isUseDDNSid()){
			p2pType = AppUtil.checkDDNSIDType(dev2Login.getDdnsid()); //判断id是属于何种平台 gooanlian easyaps..	
			dev2Login.setP2pType(p2pType); //设置id属于何种平台
			p2pType = AppUtil.checkDDNSIDType(dev2Login.getDdnsid()); //判断id是属于何种平台 gooanlian easyaps..
			dev2Login.setP2pType(p2pType); //设置id属于何种平台
			if(dev2Login.isUseDDNSid() && dev2Login.getP2pType() != 0){
				loginType = 1;
				loginStr = pushId;
				loginPort = dev2Login.getDevicePort();
			}
		}
		dev2Login.setLoginType(loginType);
		// Order is host-or-id, port as text, user name, password; a null password is sent as a
		// single space.
		String[] infos = new String[] {loginStr, String.valueOf(loginPort),
				dev2Login.getUsrName(), dev2Login.getUsrPassword() };
		if (infos[3] == null)
			infos[3] = " ";
		
		//匹配设备对象是否存在列表中
		if(checkDeviceIsDel(dev2Login.getDvrId())){
			// The device was removed while this login was being prepared, so both thread flags are
			// set to let waiting threads go and no SDK call is made.
			dev2Login.setLoginThreadRunning(false);
			dev2Login.setLoginThreadStop(true);
			return -1;
		}
		
		if(addDevHandler != null){
			Message message = addDevHandler.obtainMessage();
			message.what = 602;
			message.arg1 = PlayInfo.NetMsgConnectStart.getValue();
			message.arg2 = dev2Login.getDvrId();
			addDevHandler.sendMessage(message);
		}
		
		// For a device flagged by viewInfoUpdate, the id and port are handed to resetIPAndPort
		// instead of logging in, and the reset flag is cleared so the next attempt logs in
		// normally.
		if (dev2Login.isResetPort() && dev2Login.isUseDDNSid()
				&& dev2Login.getP2pType() != 0) {
			// 判断是否需要更换内网穿透类型
			ret = scDevice.resetIPAndPort(dev2Login.getDvrId(),infos[0],loginPort);
			dev2Login.setResetPort(false);
		} else if (p2pType == 2) {
			// "ai" ids go through the app's tunnel; the login goes on in onCreateCallBack, on the
			// local port the device still holds or on the port of a new tunnel
			if (dev2Login.getP2pLocalPort() > 0) {
				// Maps the stored connect status to netMode, for example relay to 2 and any other
				// status to 1, matching what onCreateCallBack expects.
				onCreateCallBack(pushId, dev2Login.getP2pLocalPort(),
						dev2Login.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue() ? 2 : 1);
			} else {
				SydeFenClient.createByUID(pushId, this);
			}
			return 0;
		} else {
			// The timestamp goes to the SDK with the login, and viewInfoUpdate discards results
			// carrying any other flag, so only the newest attempt counts.
			dev2Login.setFlag(System.currentTimeMillis());
			ret = scDevice.loginDevice(infos[0], infos[1], infos[2], infos[3],
					pushId, loginType, dev2Login.getDvrId(), p2pType,dev2Login.getFlag());
		}
		dev2Login.setLoginThreadRunning(false);
		return ret;
	}

	private boolean checkDeviceIsDel(int dvrId){
		// True when no listed device has this DvrId, meaning it was deleted.
		EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
		if(eyeHomeDevice == null){
			return true;
		}
		return false;
	}
	
	/**
	 * 设备登出 isDel 为 true 时同时从设备列表中移除
	 */
	public synchronized void deviceLogout(int dvrId,boolean isUseDDNSid,int p2pType,String ddnsid,boolean isDel) {
		// With isDel the device leaves the list, and a platform 2 DDNS-id device also has its
		// tunnel destroyed; the SDK logout happens either way.
		if (isDel) {
			int pos = getEyeHomeDeviceInPos(dvrId);
			devicesList.remove(pos);
			if (isUseDDNSid && p2pType == 2) {
				SydeFenClient.destroyByUID(ddnsid); // a deleted "ai" device's tunnel closes with it
			}
		}
		if (scDevice != null) {
			scDevice.logoutDevice(dvrId);
		}
	}
			
	/**
	 * 设备仍在列表中时登出设备
	 */
	public void deviceLogout(EyeHomeDevice dev2Logout) {
		// Acts only when the SDK, the device and its list entry all exist, and it lowers both
		// thread flags so a later login does not wait.
		if(scDevice != null){
			if(dev2Logout != null){
				if(!checkDeviceIsDel(dev2Logout.getDvrId())){
					scDevice.logoutDevice(dev2Logout.getDvrId());
					if(dev2Logout.isUseDDNSid()){
						dev2Logout.getP2pType();
					}
					dev2Logout.setLoginThreadRunning(false);
					dev2Logout.setLoginThreadStop(false);
				}
			}
		}
	}
	
	public synchronized EyeHomeDevice getEyeHomeDeviceByDevName(String devName){
		EyeHomeDevice eyeHomeDevice = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			eyeHomeDevice = devicesList.get(i);
			// Returns the first device whose name equals devName.
			if(eyeHomeDevice.getDeviceName().equals(devName)){
				return eyeHomeDevice;
			}
		}
		return null;
	}
			
	public synchronized EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId){
		EyeHomeDevice eyeHomeDevice = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			eyeHomeDevice = devicesList.get(i);
			// Linear scan returning the first match; most lookups in this class go through it.
			if(eyeHomeDevice.getDvrId() == dvrId){
				return eyeHomeDevice;
			}
		}
		return null;
	}
	
	public synchronized EyeHomeDevice getEyeHomeDeviceByDDNSID(String ddnsid){
		EyeHomeDevice eyeHomeDevice = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			eyeHomeDevice = devicesList.get(i);
			// Devices without a DDNS id are skipped, so a null argument never matches.
			if(eyeHomeDevice.getDdnsid() != null){
				if(eyeHomeDevice.getDdnsid().equals(ddnsid)){
					return eyeHomeDevice;
				}
			}
		}
		return null;
	}
			
	public synchronized EyeHomeDevice getEyeHomeDeviceByPushID(String pushId){
		EyeHomeDevice eyeHomeDevice = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			eyeHomeDevice = devicesList.get(i);
			// Devices without a push id are skipped, so a null argument never matches.
			if(eyeHomeDevice.getPushId() != null){
				if(eyeHomeDevice.getPushId().equals(pushId)){
					return eyeHomeDevice;
				}
			}
		}
		return null;
	}
			
	public synchronized int getEyeHomeDeviceInPos(int dvrId){
		EyeHomeDevice eyeHomeDevice = null;
		
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			eyeHomeDevice = devicesList.get(i);
			if(eyeHomeDevice.getDvrId() == dvrId){
				// The index is only valid for the current list order, which any insert can change
				// by re-sorting; -1 means not found.
				return i;
			}
		}
		return -1;
	}
	
	/**
	 *  设置主界面的Handler
	 * @param playHandler
	 */
	public void setPlayHandler(Handler playHandler){
		// While this handler is null, message 605 makes ProcessHandler log the device out itself.
		this.playHandler = playHandler;
	}
	
	/**
	 *  添加设备对话框设置Handler
	 * @param addDevHandler
	 */
	public void setAddDevHandler(Handler addDevHandler) {
		this.addDevHandler = addDevHandler;
	}
	
	/**
	 * 暂未使用
	 */
	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		
	}
	
	/**
	 * 	 连接状态回调
	 * @param type 回调类型 0 为连接/登录结果
	 * @param data  参数data
	 * @param reserve 保留
	 * @param dvrId 设备ID
	 * @param channel 通道号
	 * @param flag 标记的当前时间
	 */
	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel,
			long flag) {
		// Only type 0 is handled; the device must still be listed and its login flag must match.
		if(type == 0){ // 连接/登录结果
			
			if(checkDeviceIsDel(dvrId)){
				return;
			}
			
			EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
			if(dev != null){
				if(dev.getFlag() != flag){
					return; //标记不一致 不是本次登录的回调 不予处理
				}
			}else{
				return;
			}
			
			// On success the failure count is reset and message 601 to localHandler carries the
			// result code and DvrId; ProcessHandler then completes the login off this callback.
			if(data == PlayInfo.NetMsgLoginSuccess.getValue()){ //登录成功
				if(dev != null){
					dev.setConnectCount(0);
				}
				dev.setConnectStatus(data);
				if(localHandler != null){
					Message message = localHandler.obtainMessage();
					message.what = 601;
					message.arg1 = data;
					message.arg2 = dvrId;
					localHandler.sendMessage(message);
				}
			}else{
				
				// Password, permission and unknown-user errors raise message 125 with the DvrId on
				// the main screen's handler.
				if(data == PlayInfo.NetMsgLoginPasswordError.getValue() || data == PlayInfo.NetMsgLoginNoRight.getValue() || data == PlayInfo.NetMsgLoginNoUserName.getValue() ){ // 密码错误、无权限或无此用户
					if(playHandler != null){
						Message message = playHandler.obtainMessage();
						message.what = 125;
						message.arg1 = dvrId;
						playHandler.sendMessage(message);
					}
				}			
				
				if(addDevHandler != null){
					Message message = addDevHandler.obtainMessage();
					message.what = 602;
					message.arg1 = data;
					message.arg2 = dvrId;
					// For these codes the message carries "close" set to true in its Bundle; any
					// other failure code is forwarded without it.
					if(data == PlayInfo.NetMsgLoginPasswordError.getValue() || 
							data == PlayInfo.NetMsgLoginNoRight.getValue() || 
							data == PlayInfo.NetMsgLoginNoUserName.getValue() || 
							data == PlayInfo.NetMsgLoginFail.getValue() || 
							data == PlayInfo.NetMsgOverMaxUser.getValue() ||
							data == PlayInfo.NetMsgConnectFail.getValue() || 
							data == PlayInfo.NetMsgConnectStart.getValue()){
						Bundle bundle = new Bundle();
						bundle.putBoolean("close", true);
						message.setData(bundle);
					}
					addDevHandler.sendMessage(message);
				}else{
					if(localHandler != null){
						// Only account errors and the over-max-user code reach ProcessHandler's
						// 602 case, which logs the device out without deleting it.
						if(data == PlayInfo.NetMsgLoginPasswordError.getValue() || 
							data == PlayInfo.NetMsgLoginNoRight.getValue() || 
							data == PlayInfo.NetMsgLoginNoUserName.getValue() || 
							data == PlayInfo.NetMsgOverMaxUser.getValue()){
							Message message = localHandler.obtainMessage();
							message.what = 602;
							message.arg1 = data;
							message.arg2 = dvrId;
							localHandler.sendMessage(message);
						}
					}
				}
				// Any non-success result leaves the device logged out with that code as its
				// status.
				dev.setLogined(false);
				dev.setConnectStatus(data);	
				
				if(dev != null){
					if(dev.isUseDDNSid()){
						// Only DDNS-id devices count connect and login failures. The count rises
						// by one per failure until a failure arrives with it at 10; that one flags
						// a port reset, zeroes the count and posts 609 to log in again.
						if(data == PlayInfo.NetMsgConnectFail.getValue() || data == PlayInfo.NetMsgLoginFail.getValue()){
							int count = dev.getConnectCount();
							
							if(count == 10){
								dev.setResetPort(true);
								dev.setConnectCount(0);
								if(localHandler != null){
									Message message = localHandler.obtainMessage();
									message.what = 609;
									message.arg1 = dvrId;
									localHandler.sendMessage(message);
								}
							}else{
								dev.setConnectCount(count+1);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Static and holding the manager only weakly, so the handler does not keep it alive; every
	 * message is ignored once the manager has been collected.
	 */
	static class ProcessHandler extends Handler{

		WeakReference<DevicesManager> mWeakReference;
		
		public ProcessHandler(DevicesManager devicesManager){
			this.mWeakReference = new WeakReference<DevicesManager>(devicesManager);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final DevicesManager mDevicesManager = mWeakReference.get();
			if(mDevicesManager == null){
				return;
			}
			
			switch(msg.what){
			case 601:{
				final int dvrId = msg.arg2;
				final int data = msg.arg1;
				// Pauses one second on a worker thread, not the looper, then with res at 1 posts
				// 604 carrying the login result and DvrId to localHandler.
				new Thread(){
					public void run() {
						mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
						int res = 1;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						
						if(mDevicesManager.addDevHandler != null && res != 1){
							Message message = mDevicesManager.addDevHandler.obtainMessage();
							message.what = 601;
							Bundle bundle = new Bundle();
							bundle.putInt("res", res);
							message.arg1 = data;
							message.arg2 = dvrId;
							message.setData(bundle);
							mDevicesManager.addDevHandler.sendMessage(message);
						}
						
						if(res == 1){
							if(mDevicesManager.localHandler != null){
								Message message = mDevicesManager.localHandler.obtainMessage();
								message.what = 604;
								message.arg1 = data;
								message.arg2 = dvrId;
								mDevicesManager.localHandler.sendMessage(message);
							}
						}else if(res == 2 || res == 3){
							if(mDevicesManager.localHandler != null){
								Message message = mDevicesManager.localHandler.obtainMessage();
								message.what = 605;
								message.arg2 = dvrId;
								mDevicesManager.localHandler.sendMessage(message);
							}
						}else if(res == 4){
							if(mDevicesManager.localHandler != null){
								Message message = mDevicesManager.localHandler.obtainMessage();
								message.what = 611;
								message.arg2 = dvrId;
								mDevicesManager.localHandler.sendMessage(message);
							}
						}else{
							if(mDevicesManager.localHandler != null){
								Message message = mDevicesManager.localHandler.obtainMessage();
								message.what = 602;
								message.arg1 = PlayInfo.NetMsgOverMaxUser.getValue();
								message.arg2 = dvrId;
								mDevicesManager.localHandler.sendMessage(message);
							}
						}
						
						super.run();
					};
				}.start();
			}
			break;
			case 602:{
				// Account errors and over-max-user stop further login attempts and log the device
				// out of the SDK while keeping it listed; every 602 then marks it logged out with
				// status -1.
				EyeHomeDevice device =  mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if(device != null){
					if(msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue() ||
	        		   msg.arg1 == PlayInfo.NetMsgLoginNoRight.getValue() ||
	        		   msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue() ||
	        		   msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()){
						device.setLoginThreadRunning(false);
						device.setLoginThreadStop(true);
						mDevicesManager.deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(), false);
					}
				}
				if(device != null){
					device.setLogined(false);
					device.setConnectStatus(-1);
				}
			}
			break;
			case 604:{
				// Finishes a successful login by storing the login response, saving its UTF-8 MAC
				// against the DvrId and reading channel count, P2P id and device type from the
				// SDK.
				EyeHomeDevice device =  mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if(device != null){
					device.setLogined(true);
					device.setConnectStatus(msg.arg1);
					LoginRsp loginRsp = mDevicesManager.scDevice.getLoginRsp(msg.arg2);
					device.setLoginRsp(loginRsp);
					String pushId = AppUtil.byteToUTF8Str(loginRsp.getMacAddr());
					AppUtil.saveDeviceMac(mDevicesManager.mContext, pushId, device.getDvrId());
					
					int chnum = mDevicesManager.scDevice.getChannelNum(msg.arg2);
					// A count of zero or less keeps the channel count the device already had.
					if(chnum > 0)
						device.setChannelNum(chnum);
					
					if(device.isUseDDNSid()){
						if(device.isUseDDNSid()){
							
						}
					}else{
						// Devices logged in by IP take their push id from the SDK, and the
						// database is written only when it differs from the stored one.
						String pushID = mDevicesManager.scDevice.getP2PId(msg.arg2);
						if(pushID != null){
							if(!pushID.equals(device.getPushId())){
								device.setPushId(pushID);
								DBhelper.getInstance(mDevicesManager.mContext).updataDevPushID(pushID, msg.arg2);
							}
						}
					}
					
					device.setDeviceType(mDevicesManager.scDevice.getDeviceType(msg.arg2));
					
					// Message 601 with "res" 1 in its Bundle and the DvrId in arg2 reports success
					// to the add-device dialog.
					if(mDevicesManager.addDevHandler != null){
						Message message = mDevicesManager.addDevHandler.obtainMessage();
						message.what = 601;
						message.arg2 = msg.arg2;
						Bundle bundle = new Bundle();
						bundle.putInt("res", 1);
						message.setData(bundle);
						mDevicesManager.addDevHandler.sendMessage(message);
					}
				}
			}
			break;
			case 605:{
				// With a main-screen handler, 605 only notifies it with 125; without one the
				// device is logged out here, and in both cases it is marked logged out.
				if(mDevicesManager.playHandler != null){
					Message message = mDevicesManager.playHandler.obtainMessage();
					message.what = 125;
					message.arg1 = msg.arg2;
					mDevicesManager.playHandler.sendMessage(message);
				}
				EyeHomeDevice device =  mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if(mDevicesManager.playHandler == null && device != null){
					device.setLoginThreadRunning(false);
					device.setLoginThreadStop(true);
					mDevicesManager.deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(), false);
					
				}
				if(device != null){
					device.setLogined(false);
					device.setConnectStatus(-1);
				}
			}
			break;
			case 609:{
				// The DvrId travels in arg1 here, unlike the other cases, which use arg2.
				mDevicesManager.loginDevAgainByDvrId(msg.arg1);
			}
			break;
			case 611:{
				// Handled like the account-error path of 602, but without checking the result
				// code.
				EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if(device != null){
					device.setLoginThreadRunning(false);
					device.setLoginThreadStop(true);
					mDevicesManager.deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(), false);
				}
				
				if(device != null){
					device.setLogined(false);
					device.setConnectStatus(-1);
				}
			}
			break;
			}
		}
	}
	/**
	 * Runs on its own thread, returns if the device has been removed, and waits for any running
	 * login the same way loginAllDev does. The result of deviceLogin is not used.
	 */
	private void loginDevAgainByDvrId(final int dvrId){
		new Thread(){
			public void run() {
				EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
				if(dev == null){
					return;
				}
				while(dev.isLoginThreadRunning()){
					dev.setLoginThreadStop(true);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				dev.setLoginThreadStop(false);
				deviceLogin(dev);
			};
		}.start();
	}

	@Override
	public void onCreateCallBack(String uid, int localPort, int netMode) {
		// The tunnel's uid is matched against push ids; a uid with no matching device has its
		// tunnel destroyed.
		EyeHomeDevice device = getEyeHomeDeviceByPushID(uid);
		if(device != null){
			if(localPort > 0 && netMode > 0){
				if(netMode == 1){
					device.setP2pConnectStatus(PlayInfo.NetTypeP2P.getValue());
				}
				if(netMode == 2){
					device.setP2pConnectStatus(PlayInfo.NetTypeP2PRelay.getValue());
				}
				device.setP2pLocalPort(localPort);
				
				if(device.isLogined()){
					
				}else{
					device.setFlag(System.currentTimeMillis());
					scDevice.loginDevice("127.0.0.1", String.valueOf(localPort), device.getUsrName(), device.getUsrPassword(), device.getDdnsid(), 0, device.getDvrId(), 2,device.getFlag());
				}
			}else{
				// A raised stop flag means another login is waiting, so both flags are cleared and
				// no retry is queued.
				if(device.isLoginThreadStop()){
					device.setLoginThreadRunning(false);
					device.setLoginThreadStop(false);
					return;
				}
				
				if(addDevHandler != null){
					Message msg = addDevHandler.obtainMessage();
					msg.what = 602;
					msg.arg1 = PlayInfo.NetMsgConnectFail.getValue();
					msg.arg2 = device.getDvrId();
					addDevHandler.sendMessage(msg);
				}
				
				// Sleeps on the calling thread before retrying, and posts 609 only if the device
				// is still listed.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				if(!checkDeviceIsDel(device.getDvrId())){
					if(localHandler != null){
						Message msg = localHandler.obtainMessage();
						msg.what = 609;
						msg.arg1 = device.getDvrId();
						localHandler.sendMessage(msg);
					}
				}				
			}
			// Clears the flag that deviceLogin left set for the tunnel path, so waiting login
			// threads can continue.
			device.setLoginThreadRunning(false);
		}else{
			SydeFenClient.destroyByUID(uid);
		}
	}
}
