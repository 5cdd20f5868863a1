/*
 * A process-wide Java front for native camera and recorder code: it declares the native calls for
 * login, live view, remote and local playback, recording, snapshots, PTZ, OpenGL rendering and
 * per-device configuration. The static initializer loads the native libraries when the class is
 * first used, so they are in place before any native method runs. Static requestRender and update
 * forward frame and size events to the one registered DataReceiverInterface, while initAudio and
 * write feed PCM setup and data to the one shared AudioPlayer. One instance is handed out through
 * getInstance, and state lives in static fields shared by every caller.
 */
package com.dallatia.rxcam;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.media.AudioPlayer;
import com.dallatia.rxcam.network.DataReceiverInterface;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.util.ArrayList;

public class MobileAPI {
    
    private static final String TAG = MobileAPI.class.getSimpleName();

    /**
     * Private, so it is reached only through destroyAll, after the audio player has been torn
     * down.
     */
    private native void destroy();
    
    public native int init();
    public native int login(String[] serverName, int port, int userName, int password, long session);
    public native int loginOut(int handle);
    
    public native int playStart(int handle,int channel,int year,int month,int day,int hour,int minute,int second,int endHour,int endMinute,int endSecond,boolean clear,long session);
    public native int playStop(int handle, int channel,boolean stopAudio);
    public native void playFF(int handle, int channel, int speed);
    public native long getPlayTime(int handle,int channel);
    public native void playMute(int handle, int channel, int mute);
    public native int playPause(int handle, int channel);
    public native int playResume(int handle, int channel);
    public native int playSeek(int handle, int channel, int year, int month, int day, int hour, int minute, int second, int endHour, int endMinute, int endSecond, boolean clear);
    public native int playRecordStart(int handle, int channel,String path);
    public native int playRecordStop(int handle, int channel);
    public native int snapshot(int handle,int channel,String path,int snapshotType);
    public native int playReplayRecord(int handle, int channel);
    public native int playSingleFrame(int handle, int channel);
    
    public native int liveStart(int handle, int channel, int streamType, long session);
    public native int liveStop(int handle, int channel);
    
    public native int liveStartRecord(int handle, int channel,String path);
    public native int liveStopRecord(int handle, int channel);
    
    public native int liveMute(int handle, int channel, int mute);
    public native int searchDay(int handle, int channel, int year, int month, int day, int recordType,long handler);
    public native int searchMonth(int handle, int channel, int recordType, long handler);
    public native LoginRsp getLoginRsp(int handle);  
    public native int ptzControl(int handle, int channel,int ptzCmd,int action, int step, int speed);
    public native int getChannelNum(int handle);
    public native String getP2PId(int handle);
    public native int getDeviceType(int handle);
    public native ArrayList<Long> getLocalRange();
    public native long getLocalTime();
    public native int startPlaySync();
    public native int localSeek(long timestamp);
    public native int localStart(String path);
    public native int localStop();
    public native int playPauseSync();
    public native int playResumeSync();
    public native void playFFSync(int speed);
    public native long getPlayTimeSync();
    public native SearchChannelObject searchDayDetail(int handle, int channel);
    
    public native void setOpenMenu(boolean openMenu);
    
    public native void opengl2Init();
    public native void setViewport(int x, int y, int width, int height);
    public native int render(int handle, int channel, boolean playSound, int left, int top, int right, int bottom);
    public native void snapshotCapture();
    public native void releaseSnapshotCapture();
    
    public native int createSyncHandle();
    public native void destroySyncHandle();
    public native void localPlayMute(int enable);
    public native int localPlayFF(int fastPlaySpeed);
    public native int localStep();
    public native int localPause();
    public native int localResume();

    public native int stopPlaySync(boolean stopAudio);
    public native int playSingleFrameSync();
    
    public native int getMonthResult(int handle);

    /**
     * Each configuration area (info, live/OSD, sub stream, main stream, network, schedule, user)
     * comes as an init/get/set group keyed by the same int handle.
     */
    public native int getUiType(int handle);
    public native int initInfoParameter(int handle);
    public native ConfInfoData getInfoParameter(int handle);
    public native int initLiveParameter(int handle);
    public native ConfLiveOsdSetData getConfLiveOsdSetData(int handle);
    public native ArrayList<ConfLiveData> getConfLiveDataList(int handle);
    public native int setLiveParameter(int handle, ArrayList<ConfLiveData> liveDatas, ConfLiveOsdSetData osdSetData);
    public native int initSubStreamParameter(int handle);
    public native ArrayList<ConfSubStreamData> getSubStreamParameter(int handle);
    public native int setSubStreamParameter(int handle, ArrayList<ConfSubStreamData> subStreamDatas);
    public native int initMainStreamParameter(int handle);
    public native ArrayList<ConfMainStreamData> getMainStreamParameter(int handle);
    public native int setMainStreamParameter(int handle, ArrayList<ConfMainStreamData> mainStreamDatas);
    public native int initNetworkParameter(int handle);
    public native ConfNetworkData getNetworkParameter(int handle);
    public native int setNetworkParameter(int handle, ConfNetworkData networkData);
    public native int initScheduleParameter(int handle);
    public native ArrayList<ConfScheduleData> getScheduleParameter(int handle);
    public native int setScheduleParameter(int handle, ArrayList<ConfScheduleData> scheduleDatas);
    public native int initUserParameter(int handle);
    public native ArrayList<ConfUserData> getUserParameter(int handle);
    public native int setUserParameter(int handle, ArrayList<ConfUserData> userDatas);

    /**
     * Shared static sink for requestRender and update; while it is null those events are dropped.
     */
    private static DataReceiverInterface dataUpdater = null;
    /**
     * Held for the life of the process once getInstance creates it; nothing resets it.
     */
    private static MobileAPI mobileApi = null;
    
    /**
     * Static so the static audio entry points can reach it without an instance; audioDestroy calls
     * destroy on it but keeps the reference, so later initAudio or write calls still go to the
     * same object.
     */
    private static AudioPlayer audioPlayer = null;
    
    /**
     * Audio is released before the native destroy runs.
     */
    public void destroyAll()
    {
    	audioDestroy();
    	destroy();
    }
    
    /**
     * Private so that getInstance is the only way to get an instance; the player is made only if
     * no earlier construction made one.
     */
    private MobileAPI()
    {
        if(audioPlayer == null)
        {
            audioPlayer = new AudioPlayer();
        }
    }
    
    /**
     * Synchronized on the class, so two threads making the first call together still get the same
     * single instance.
     */
    public synchronized static MobileAPI getInstance(){
        if(mobileApi == null){
            mobileApi = new MobileAPI();
        }
        
        return mobileApi;
    }

    /**
     * Passes the redraw request through unchanged; it is a no-op until setDataUpdater has supplied
     * a receiver.
     */
    public static void requestRender(int handle, int channel, long flag)
    {
        if(dataUpdater != null)
            dataUpdater.viewUpdate(handle, channel, flag);
    }
    
    /**
     * Forwards a size or state change (type, width, height) for one handle and channel to the
     * receiver, if one is set.
     */
    public static void update(int type, int width, int height, int handle, int channel, long flag)
    {
        if(dataUpdater != null)
            dataUpdater.update(type, width, height, handle, channel, flag);
    }
    
    /**
     * Sets up the player's stream type, sample rate and channel layout; this must come before
     * write for the data to be played with the right format.
     */
    public static void initAudio(int streamType, int sampleRate, int channelConfig)
    {
        if(audioPlayer != null)
            audioPlayer.init(streamType, sampleRate, channelConfig);
    }
    
    /**
     * Only the PCM bytes reach the player; the session value is not forwarded.
     */
    public static void write(byte[] audioData, long session)
    {
        if(audioPlayer != null)
            audioPlayer.write(audioData);
    }
    
    public void audioStop()
    {
        if(audioPlayer != null)
            audioPlayer.stop();
    }
    
    public void audioDestroy()
    {
        if(audioPlayer != null)
            audioPlayer.destroy();             
    }
    
    /**
     * An instance method that writes the static field, so the receiver it sets serves every
     * caller; passing null silences the render and update callbacks.
     */
    public void setDataUpdater(DataReceiverInterface dataUpdater)
    {
        MobileAPI.dataUpdater = dataUpdater;
    }

    static {
        // The NEON flag picks the decoder build: the packaged ffmpeg library by name, or a library
        // at an explicit file path otherwise.
        if(ApplicationAttr.CPU_ENABLED_NEON)
        {
            try {
                System.loadLibrary("ffmpeg");
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't load ffmpeg library");
            }
        }
        else
        {
            try {
            	// System.load needs a full file path, unlike loadLibrary, which maps a bare name
            	// to the packaged .so.
            	System.load(ApplicationAttr.DisabledNeonLibraryPath);
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't load disabled neon ffmpeg library");
            }
        }

        // Each load is tried separately, so one failure does not stop the rest; a failure is only
        // logged, and the first native call that needs the missing library then throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("ANKOclient");
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "can't load ANKOclient library");
        }

        try {
            System.loadLibrary("RSIOSNet");
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "can't load RSIOSNet library");
        }
    }
}
