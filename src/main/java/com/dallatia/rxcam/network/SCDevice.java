/*
 * Wraps the process-wide MobileAPI handle, mostly forwarding each call with its arguments
 * unchanged. The handle is a public static field, shared with PTZController and with the static
 * snapshot methods, which fill it lazily. Live and playback control calls first call audioStop and
 * then forward. Settings areas are exposed as init, get and set trios keyed by volRefID.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.example.gooanliansdk.SydeFenClient;

import java.util.ArrayList;

/**
 * Lazily created singleton holding the process-wide MobileAPI; the members that do not reach the
 * native layer return a fixed value.
 */
public class SCDevice {
	/**
	 * Set by the private constructor or by the first static snapshot call, whichever runs first.
	 * It is never cleared, so destroyAll leaves it pointing at the same handle.
	 */
	public static MobileAPI mobileApi = null;
	public final static  int TUNNEL_ER_DISCONNECTED         = -30006;
	
	private static int AUTO_DVRID = 1;
	private static SCDevice scDevice = null;

	/**
	 * The null check keeps a handle that a static snapshot method already fetched, so both paths
	 * end up using one MobileAPI object.
	 */
	private SCDevice() {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		} 
	}

	/**
	 * Class-level synchronization keeps two threads racing on the first call from building two
	 * instances.
	 */
	public static synchronized SCDevice getInstance() {
		if (scDevice == null) {
			scDevice = new SCDevice();
		}
		return scDevice;
	}

	private DataReceiverInterface updater = null;

	/**
	 * Only the first non-null listener is stored. If A is set and then B, A stays registered and A
	 * is handed to MobileAPI again. A null first call prints an error and registers nothing; a
	 * null call after A re-registers A.
	 */
	public void setDataUpdater(DataReceiverInterface dataUpdater) {
		if (updater == null)
			updater = dataUpdater;
		if (updater != null) {
			mobileApi.setDataUpdater(updater);
		}else {
			System.err.println("DataReceiverInterface is null");
		}
	}

	public int init() {
		return mobileApi.init();
	}

	public int initP2P(String nodes,int mode) {
		return 1;
	}
	
	public void releaseP2P(int mode) {
		
	}

	public void opengl2Init() {
		mobileApi.opengl2Init();
	}

	/**
	 * Synchronized on the instance, so concurrent logins run one at a time. Any null among ip,
	 * port, user or password returns -1 before the native layer is reached. The strings are passed
	 * in that order, and pf is not forwarded.
	 */
	public synchronized int loginDevice(final String ipaddr, final String port,
			final String loginuser, final String password, String pf, int type,
			int dvrId, int NetMode, long option) {
		String[] strArray = { ipaddr, port, loginuser, password };
		if (strArray[0] == null || strArray[1] == null || strArray[2] == null
				|| strArray[3] == null)
			return -1;
		int ret  = mobileApi.login(strArray,dvrId,type, NetMode, option);
		return ret;
	}

	public int getChannelNum(int dvrId) {
		return mobileApi.getChannelNum(dvrId);
	}
	
	public LoginRsp getLoginRsp(int dvrId) {
		return mobileApi.getLoginRsp(dvrId);
	}

	public int getDeviceType(int dvrId) {
		return mobileApi.getDeviceType(dvrId);
	}

	/**
	 * The logout runs on a new thread, and 1 is returned at once. The return value says nothing
	 * about the outcome, and the logout may still be running when the caller continues.
	 */
	public int logoutDevice(final int dvrId) {
		new Thread() {
			public void run() {
				mobileApi.loginOut(dvrId);
			}
		}.start();
		return 1;
	}

	/**
	 * Like the other live and playback controls here, this stops audio before forwarding. The two
	 * live recording calls and the playback recording and replay calls do not stop audio.
	 */
	public int liveStart(int dvrId, int channel, int StreamType, long option) {
		mobileApi.audioStop();
		return mobileApi.liveStart(dvrId, channel, StreamType, option);
	}

	public int liveStop(int dvrId, int channel) {
		mobileApi.audioStop();
		return mobileApi.liveStop(dvrId, channel);
	}

	public int liveMute(int dvrId, int channel, int mutFlag) {
		mobileApi.audioStop();
		return mobileApi.liveMute(dvrId, channel, mutFlag);
	}

	public void setOpenMenu(boolean isOpen) {
		mobileApi.setOpenMenu(isOpen);
	}

	public void setViewport(int dvrId, int channel, int len, int line) {
		mobileApi.setViewport(dvrId, channel, len, line);
	}

	public int liveStartRecord(int dvrId, int channel, String path) {
		return mobileApi.liveStartRecord(dvrId, channel, path);
	}

	public int liveStopRecord(int dvrId, int channel) {
		return mobileApi.liveStopRecord(dvrId, channel);
	}


	/**
	 * The static snapshot methods fetch the handle themselves when it is null, so they work even
	 * if getInstance was never called.
	 */
	public static void snapshotCapture() {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		mobileApi.snapshotCapture();
	}
	
	public static int snapshot(int dvrId, int channel, String filePath,
			int imageType) {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		return mobileApi.snapshot(dvrId, channel, filePath, imageType);
	}
	
	public static void releaseSnapshotCapture() {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		mobileApi.releaseSnapshotCapture();
	}
	
	public void setFocusedView(int dvrId, int channel) {

	}

	/**
	 * The date and the start and end times go to the native layer as separate fields, not as one
	 * timestamp.
	 */
	public int playStart(int dvrId, int channel, int year, int month, int day,
			int StrHour, int StrMin, int StrSec, int EndHour, int EndMin,
			int EndSec, boolean isReplayRecord, long option) {
		mobileApi.audioStop();
		return mobileApi.playStart(dvrId, channel, year, month, day, StrHour,
				StrMin, StrSec, EndHour, EndMin, EndSec, isReplayRecord, option);

	}

	public int playPause(int dvrId, int channel) {
		mobileApi.audioStop();
		return mobileApi.playPause(dvrId, channel);
	}

	public int playResume(int dvrId, int channel) {
		mobileApi.audioStop();
		return mobileApi.playResume(dvrId, channel);
	}

	public int playSingleFrame(int dvrId, int channel) {
		mobileApi.audioStop();
		return mobileApi.playSingleFrame(dvrId, channel);
	}

	public void playMute(int dvrId, int channel, int mutFlag) {
		mobileApi.audioStop();
		mobileApi.playMute(dvrId, channel, mutFlag);
	}

	public void playFF(int dvrId, int channel, int mFFMultiple) { 
		mobileApi.audioStop();
		mobileApi.playFF(dvrId, channel, mFFMultiple);
	}

	public int playSeek(int dvrId, int channel, int year, int month, int day,
			int StrHour, int StrMin, int StrSec, int EndHour, int EndMin,
			int EndSec, boolean isReplayRecord) {
		mobileApi.audioStop();
		return mobileApi.playSeek(dvrId, channel, year, month, day, StrHour,
				StrMin, StrSec, EndHour, EndMin, EndSec, isReplayRecord);
	}

	public int playReplayRecord(int dvrId, int channel) {
		return mobileApi.playReplayRecord(dvrId, channel);
	}

	public int playStop(int dvrId, int channel, boolean isReplayRecord) {
		mobileApi.audioStop();
		return mobileApi.playStop(dvrId, channel, isReplayRecord);
	}

	public int playRecordStart(int dvrId, int channel, String path) {
		return mobileApi.playRecordStart(dvrId, channel, path);
	}

	public int playRecordStop(int dvrId, int channel) {
		return mobileApi.playRecordStop(dvrId, channel);
	}
	
	public long getPlayTime(int dvrId, int channel) {
		return mobileApi.getPlayTime(dvrId, channel);
	}

	/**
	 * The Sync family takes no dvrId or channel and forwards straight through without stopping
	 * audio first.
	 */
	public int startPlaySync() {
		return mobileApi.startPlaySync();
	}

	public int stopPlaySync(boolean isStop) {
		return mobileApi.stopPlaySync(isStop);
	}
	
	public long getPlayTimeSync() {
		return mobileApi.getPlayTimeSync();
	}

	public void playFFSync(int mFFMultiple) {
		mobileApi.playFFSync(mFFMultiple);
	}

	public int playPauseSync() {
		return mobileApi.playPauseSync();
	}

	public int playResumeSync() {
		return mobileApi.playResumeSync();
	}

	/**
	 * This and the permission and reset calls below skip MobileAPI entirely, so their fixed
	 * results do not reflect any device state.
	 */
	public int getParam(int volrefid, int netdvrid, ChannelParam channelParam) {
		return 1;
	}

	public int setParam(int volrefid, int netdvrid, ChannelParam channelParam) {
		return 1;
	}

	public int getDeviceInfo(int netdvrid, DeviceProperty deviceProperty) {
		return 1;
	}

	public int getUserRight(int netdvrid, UserRightParam userRightParam) {
		return 1;
	}

	public int render(int volref,int id,boolean isHaveTouch,int len,int line,int l,int t) {
		return mobileApi.render(volref,id,isHaveTouch,len,line,l,t);
	}

	public int isAdmin(int voref) {
		return 1;
	}

	public int resetUserPassword(int fid, String password) {
		return 1;
	}

	public int checkPasswordRight(int fid, String userName) {
		return 1;
	}

	public int checkDeviceProductName(int fid) {
		return 1;
	}

	public int resetIPAndPort(int fid, String ipAddr, int port) {
		return 1;
	}

	public byte[] getChannelName(int fid) {
		return null;
	}
	
	public int searchMonth(int dvrId, int year, int month, long option) {
		return mobileApi.searchMonth(dvrId, year, month, option);
	}

	public int getMonthResult(int dvrId) {
		return mobileApi.getMonthResult(dvrId);
	}

	public int searchDay(int dvrId, int channel, int year, int month, int day, int type, long object) {
		
		// A dvrId of 0 or below, or a negative channel, returns -1 without a native call. Channel
		// 0 is accepted, and dvrId 0 is not.
		if(dvrId <= 0 || channel < 0){
			return -1;
		}
		
		return mobileApi.searchDay(dvrId, channel, year, month, day, type, object);
	}
	
	public SearchChannelObject searchDayDetail(int dvrId, int channel) {

		return mobileApi.searchDayDetail(dvrId, channel);

	}

	/**
	 * Does nothing when no handle was ever fetched, so calling it before any other use is
	 * harmless.
	 */
	public static void destroyAll() {
		if (mobileApi != null)
			mobileApi.destroyAll();
	}

	/**
	 * Goes to SydeFenClient rather than MobileAPI, unlike initP2P and releaseP2P, which touch
	 * neither.
	 */
	public void deInitP2P() {
		SydeFenClient.cleanSydeFen();
	}

	public int getUiType(int id) {
		return mobileApi.getUiType(id);
	}

	/**
	 * The settings trios for info, live, sub stream, main stream, network, schedule and user all
	 * forward volRefID and the data lists unchanged.
	 */
	public int initInfoParameter(int volRefID) {
		return mobileApi.initInfoParameter(volRefID);
	}

	public ConfInfoData getInfoParameter(int volRefID) {
		return mobileApi.getInfoParameter(volRefID);
	}

	public int initLiveParameter(int volRefID) {
		return mobileApi.initLiveParameter(volRefID);
	}

	public ConfLiveOsdSetData getConfLiveOsdSetData(int volRefID) {
		return mobileApi.getConfLiveOsdSetData(volRefID);
	}

	public ArrayList<ConfLiveData> getConfLiveDataList(int volRefID) {
		return mobileApi.getConfLiveDataList(volRefID);
	}

	public int setLiveParameter(int volRefID, ArrayList<ConfLiveData> confLiveDataDatas, ConfLiveOsdSetData confLiveOsdSetData) {
		return mobileApi.setLiveParameter(volRefID, confLiveDataDatas, confLiveOsdSetData);
	}

	public int initSubStreamParameter(int volRefID) {
		return mobileApi.initSubStreamParameter(volRefID);
	}

	public ArrayList<ConfSubStreamData> getSubStreamParameter(int volRefID) {
		return mobileApi.getSubStreamParameter(volRefID);
	}

	public int setSubStreamParameter(int volRefID, ArrayList<ConfSubStreamData> confSubStreamDataDatas ) {
		return mobileApi.setSubStreamParameter(volRefID, confSubStreamDataDatas);
	}

	public int initMainStreamParameter(int volRefID) {
		return mobileApi.initMainStreamParameter(volRefID);
	}

	public ArrayList<ConfMainStreamData> getMainStreamParameter(int volRefID) {
		return mobileApi.getMainStreamParameter(volRefID);
	}

	public int setMainStreamParameter(int volRefID, ArrayList<ConfMainStreamData> confMainStreamDatas) {
		return mobileApi.setMainStreamParameter(volRefID, confMainStreamDatas);
	}

	public int initNetworkParameter(int volRefID) {
		return mobileApi.initNetworkParameter(volRefID);
	}

	public ConfNetworkData getNetworkParameter(int volRefID) {
		return mobileApi.getNetworkParameter(volRefID);
	}

	public int setNetworkParameter(int volRefID, ConfNetworkData confNetworkData) {
		return mobileApi.setNetworkParameter(volRefID, confNetworkData);
	}

	public int initScheduleParameter(int volRefID) {
		return mobileApi.initScheduleParameter(volRefID);
	}

	public ArrayList<ConfScheduleData> getScheduleParameter(int volRefID) {
		return mobileApi.getScheduleParameter(volRefID);
	}

	public int setScheduleParameter(int volRefID, ArrayList<ConfScheduleData> confScheduleDatas) {
		return mobileApi.setScheduleParameter(volRefID, confScheduleDatas);
	}

	public int initUserParameter(int volRefID) {
		return mobileApi.initUserParameter(volRefID);
	}

	public ArrayList<ConfUserData> getUserParameter(int volRefID) {
		return mobileApi.getUserParameter(volRefID);
	}

	public int setUserParameter(int volRefID, ArrayList<ConfUserData> confUserDataDatas) {
		return mobileApi.setUserParameter(volRefID, confUserDataDatas);
	}

	public String getP2PId(int volRefID) {
		return mobileApi.getP2PId(volRefID);
	}
}
