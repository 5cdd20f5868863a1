/*
 * Holds one device's connection settings, login credentials and login and connection state as a
 * mutable, serializable, cloneable bean. Callers fill it through setters and read it back through
 * getters, and no method derives one field from another. The getters and setters for name, IP,
 * port, user name, password, login flag and both DDNS fields lock on the instance, and so does
 * getChannelNum. Every other accessor, setChannelNum included, reads or writes its field without
 * locking. clone returns a shallow copy, so a clone shares the same usrRight and loginRsp objects
 * with its source.
 */
package com.dallatia.rxcam.db;

import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.io.Serializable;

public class EyeHomeDevice implements Cloneable, Serializable {
	/**
	 * A fixed serialVersionUID lets instances serialized earlier still deserialize after
	 * compatible changes to the class; changing it makes older serialized data fail to load.
	 */
	public static final long serialVersionUID = 123456789L;
	/**
	 * String fields start as empty strings and numeric ones at 0, so getters return non-null text
	 * unless a setter stores null.
	 */
	private String deviceName = "";
	private String deviceIP = "";
	private int devicePort = 0;
	private int p2pLocalPort = 0;
	private String usrName = "";
	private String usrPassword = "";
	private int channelNum = 0;
	private int dvrId = 0;
	private String ddnsid = "";
	private boolean isUseDDNSid = false;
	private boolean logined = false;
	private int loginType = 0;
	private int connectCount = 0;
	private int deviceType = 0;
	/**
	 * connectStatus, p2pType, connectionStart, portMapping and p2pConnectStatus start at -1 rather
	 * than 0, so a stored 0 can be told apart from a value never set.
	 */
	private int connectStatus = -1;
	/**
	 * Stays null until setUsrRight is called; serializing this object while it or loginRsp is
	 * non-null works only if that object's type is itself serializable.
	 */
	private UserRightParam usrRight = null;
	private int p2pType = -1;
	private boolean isUsedPush = false;
	private String pushId = "";
	private int connectionStart = -1;
	private int portMapping = -1;
	private int p2pConnectStatus = -1;
	private boolean isLoginThreadRunning = false;
	private boolean isLoginThreadStop = false;
	private boolean isResetPort = false;
	
	private long flag = 0;
	private LoginRsp loginRsp;


	public synchronized String getDeviceName() {
		return deviceName;
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public synchronized String getDeviceIP() {
		return deviceIP;
	}

	public synchronized void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public synchronized int getDevicePort() {
		return devicePort;
	}

	public synchronized void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public int getP2pLocalPort() {
		return p2pLocalPort;
	}

	public void setP2pLocalPort(int p2pLocalPort) {
		this.p2pLocalPort = p2pLocalPort;
	}

	public synchronized String getUsrName() {
		return usrName;
	}

	public synchronized void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	public synchronized String getUsrPassword() {
		return usrPassword;
	}

	public synchronized void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public synchronized int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public synchronized boolean isLogined() {
		return logined;
	}

	public synchronized void setLogined(boolean logined) {
		this.logined = logined;
	}

	public synchronized String getDdnsid() {
		return ddnsid;
	}

	public synchronized void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public synchronized boolean isUseDDNSid() {
		return isUseDDNSid;
	}

	public synchronized void setUseDDNSid(boolean isUseDDNSid) {
		this.isUseDDNSid = isUseDDNSid;
	}

	public UserRightParam getUsrRight() {
		return usrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		this.usrRight = usrRight;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}


	public boolean isUsedPush() {
		return isUsedPush;
	}

	public void setUsedPush(boolean isUsedPush) {
		this.isUsedPush = isUsedPush;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public int getConnectionStart() {
		return connectionStart;
	}

	public void setConnectionStart(int connectionStart) {
		this.connectionStart = connectionStart;
	}

	public int getPortMapping() {
		return portMapping;
	}

	public void setPortMapping(int portMapping) {
		this.portMapping = portMapping;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getP2pConnectStatus() {
		return p2pConnectStatus;
	}

	public void setP2pConnectStatus(int p2pConnectStatus) {
		this.p2pConnectStatus = p2pConnectStatus;
	}

	public boolean isLoginThreadRunning() {
		return isLoginThreadRunning;
	}

	public void setLoginThreadRunning(boolean isLoginThreadRunning) {
		this.isLoginThreadRunning = isLoginThreadRunning;
	}

	public boolean isLoginThreadStop() {
		return isLoginThreadStop;
	}

	public void setLoginThreadStop(boolean isLoginThreadStop) {
		this.isLoginThreadStop = isLoginThreadStop;
	}

	public boolean isResetPort() {
		return isResetPort;
	}

	public void setResetPort(boolean isResetPort) {
		this.isResetPort = isResetPort;
	}
	
	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}
	
	/**
	 * The class implements Cloneable, so super.clone succeeds even though the declared
	 * CloneNotSupportedException still forces callers to catch it.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public LoginRsp getLoginRsp() {
		return loginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}
	
	
}
