/*
 * Serializable value holder describing one device connection: name, host, port, user, password,
 * channel counts, alarm settings, device id and version. It also holds addressing data for several
 * endpoints: a SydeFenPack with its NetMode, and UDP packet, local-external, peer-internal and
 * peer-external IP and port pairs. A UID, status, server index and connection mode complete it.
 * Every member is a plain getter or setter with no validation or cross-field rules. The only logic
 * is that the string setters for host, user, password and device id copy a non-null argument into
 * a new String and store null as null.
 */
package syririo.device;

import com.sydefen.comm.SydeFenPack;

import java.io.Serializable;

public class EyeDeviceInfo implements Serializable {
	/**
	 * SydeFenPack and NetMode are stored as given; serialization requires them to be serializable
	 * as well.
	 */
	private SydeFenPack sydeFenPack = null;
	private SydeFenPack.NetMode netMode;
	protected String sydeFenIp;
	protected int sydeFenPort;
	private String udpPacketIp;
	private int udpPacketPort;
	private String localextIp;
	private int localextPort;
	private String peerintIp;
	private int peerintPort;
	private int peerintUdpPort;
	private String peerextIp;
	private int peerextPort;
	private boolean wlanSearch;
	/**
	 * Whichever constructor runs, uid starts as an empty string, and status, serverIndex and
	 * connMode start at zero.
	 */
	private String uid = "";
	private int status = 0;
	private int serverIndex = 0;

	private String mName = null;
	private String mHost = null;
	private int mPort = 0;
	private String mUser = null;
	private String mPassword = null;
	private byte mDefaultChan = 0;
	private byte mChanTotal = 0;
	private int mAlarmOpen = 0;
	private int mAlarmCount = 0;
	private String mDeviceID = null;
	private int mVeri = 0;
	private int mVersion = 0;
	protected int connMode;
	/**
	 * Leaves mName, mHost, mUser, mPassword and mDeviceID null, unlike the named constructor, so
	 * readers of those getters must allow for null.
	 */
	public EyeDeviceInfo() {
	}

	public EyeDeviceInfo(String name) {
		// The check runs only when the JVM has assertions enabled; otherwise a null name reaches
		// new String(name) and throws NullPointerException.
		assert (name != null);

		// Host, user, password and device id start as empty strings; mDefaultChan is not set here
		// and keeps its initial 0.
		mName = new String(name);
		mHost = new String("");
		mPort = 0;
		mUser = new String("");
		mPassword = new String("");
		mChanTotal = 0;
		mAlarmOpen = 0;
		mAlarmCount = 0;
		mDeviceID = new String("");
		mVeri = 0;
		mVersion = 0;
	}

	/**
	 * The pack is stored by reference, so later changes made to it through another holder show
	 * through this object.
	 */
	public void setSydeFenPack(SydeFenPack sydeFenPack){
		this.sydeFenPack = sydeFenPack;
	}
	public SydeFenPack getSydeFenPack(){
		return sydeFenPack;
	}
	public void setWlanSearch(boolean hasSearch) {
		this.wlanSearch = hasSearch;
	}

	public boolean getWlanSearch() {
		return wlanSearch;
	}

	public void setNetMode(SydeFenPack.NetMode netMode) {
		this.netMode = netMode;
	}

	public SydeFenPack.NetMode getNetMode() {
		return this.netMode;
	}

	public void setUdpPacketIp(String ip) {
		this.udpPacketIp = ip;
	}

	public String getUdpPacketIp() {
		return this.udpPacketIp;
	}

	public void setUdpPacketPort(int port) {
		this.udpPacketPort = port;
	}

	public int getUdpPacketPort() {
		return this.udpPacketPort;
	}

	public void setLocalextIp(String ip) {
		this.localextIp = ip;
	}

	public String getLocalextIp() {
		return this.localextIp;
	}

	public void setLocalextPort(int port) {
		this.localextPort = port;
	}

	public int getLocalextPort() {
		return this.localextPort;
	}

	public void setPeerextIp(String ip) {
		this.peerextIp = ip;
	}

	public String getPeerextIp() {
		return this.peerextIp;
	}

	public void setPeerintIp(String ip) {
		this.peerintIp = ip;
	}

	public String getPeerintIp() {
		return this.peerintIp;
	}

	public void setPeerextPort(int port) {
		this.peerextPort = port;
	}

	public int getPeerextPort() {
		return this.peerextPort;
	}

	public void setPeerintPort(int port) {
		this.peerintPort = port;
	}

	public int getPeerintPort() {
		return this.peerintPort;
	}

	public void setPeerintUdpPort(int port) {
		this.peerintUdpPort = port;
	}

	public int getPeerintUdpPort() {
		return this.peerintUdpPort;
	}

	public void setSydeFenIP(String ip) {
		this.sydeFenIp = ip;
	}

	public String getSydeFenIp() {
		return this.sydeFenIp;
	}

	public void setSydeFenPort(int port) {
		this.sydeFenPort = port;
	}

	public int getSydeFenPort() {
		return this.sydeFenPort;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	public void setServerIndex(int serverIndex) {
		this.serverIndex = serverIndex;
	}
	
	public void setConnectMode(int connectMode) {
		this.connMode = connectMode;
	}
	
	public int getConnectMode() {
		return connMode;
	}
	public String getDeviceName() {
		return mName;
	}

	public String getHost() {
		return mHost;
	}

	/**
	 * Returns the same mHost as getHost.
	 */
	public String getHost2(){
		return mHost;
	}
	/**
	 * A non-null value is copied, and null is stored as null rather than replaced by an empty
	 * string, so getHost can return null after this call.
	 */
	public void setHost(String val) {
		if (val != null)
			mHost = new String(val);
		else
			mHost = null;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int val) {
		mPort = val;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String val) {
		if (val != null)
			mUser = new String(val);
		else
			mUser = null;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String val) {
		if (val != null)
			mPassword = new String(val);
		else
			mPassword = null;
	}

	/**
	 * mDefaultChan and mChanTotal are bytes, so any value above 127 reads back negative.
	 */
	public byte getChanDefault() {
		return mDefaultChan;
	}

	public void setChanDefault(byte chanDefault) {
		mDefaultChan = chanDefault;
	}

	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte chanTotal) {
		mChanTotal = chanTotal;
	}

	public int getAlarmOpen() {
		return mAlarmOpen;
	}

	public void setAlarmOpen(int val) {
		mAlarmOpen = val;
	}

	public int getAlarmCount() {
		return mAlarmCount;
	}

	public void setAlarmCount(int val) {
		mAlarmCount = val;
	}

	/**
	 * Despite this pair's name, the value read and written is mDeviceID.
	 */
	public String getDeviceInfo() {
		return mDeviceID;
	}

	public void setDeviceInfo(String val) {
		if (val != null)
			mDeviceID = new String(val);
		else
			mDeviceID = null;
	}

	public void setVeri(int val) {
		mVeri = val;
	}

	public int getVeri() {
		return mVeri;
	}

	public void setVersion(int val) {
		mVersion = val;
	}

	public int getVersion() {
		return mVersion;
	}

}
