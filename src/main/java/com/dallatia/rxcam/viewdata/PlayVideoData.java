/*
 * Per-window playback state for a video view. It records which dvr and channel the window shows
 * and showed before, status flags, stream type, speed index, the dates being browsed, and the
 * window's search records. Almost everything is a plain field with a getter and setter and no
 * logic. Only isUsed, setUsed, getDvrId, setDvrId and setChannel lock the instance, so only those
 * reads and writes exclude each other across threads.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.SearchChannelObject;

/**
 * 每个窗口回放时的一些信息
 */
public class PlayVideoData {
	
	/** 设备名称 */
	private String deviceName = "";
	
	/** 每个窗口正在播放的dvr id*/
	private int 			dvrId 		= -1;
	
	/** 每个窗口正在播放的通道*/
	private int 			channel 	= -1;
	
	/** 每个窗口播放前正在播放的dvr id*/
	private int 			oldDvrId 	= -1;
	
	/** 每个窗口播放前正在播放的通道*/
	private int 			oldChannel 	= -1;
	
	/** 区分滑动加上减下标*/
	private long 			flag;

	/** 此窗口正在使用*/
	private boolean 		isUsed;
	
	/** 正在重新连接标志*/
	private boolean 		isReopen;

	/** 正在加载标志*/
	private boolean 		isLoading = false;		
	
	/** 已经播放标志*/
	private boolean 		isPlayed = false;
	
	/** 停止标志*/
	private boolean 		isStop = true;
	
	/** 录像标志*/
	private boolean 		isRecording = false;
	
	/** 播放是否暂停 */
	private boolean 		isPause = false;  
	
	/** 码流类型 */
	private int  	 		streamType = -1; 
	
	/** 旧码流类型 */
	private int 	 		oldStreamType = -1;
	
	/** 每个窗口播放的时间*/
	private int 	 		position = -1; 
	
	/** 每个窗口播放的快慢 */
	private int				playSpeedIndex = 4;
	
	/** 是否正在时间条上触摸移动*/
	private boolean 		isDragingTimeBar = false; 
	
	/** 是否打开音频*/
	private boolean 		isOpenAudio = false;

	/**拖动进度条播放标志*/
	private boolean 		isProgressDrag = false;	
	
	/**拖动进度条播放后的等待标志*/
	private boolean 		isProgressDragRun = false;
	
	/** 验证播放暂停后，长时间没有播放，确认判断SDK波多顶端*/
	private int 			largeTimeCount = 0;
	
	/*** 此窗口播放的记录信息*/
	private SearchChannelObject[] searchChannelObjects;
	
	/** 在系列搜索时当前播放的月份*/
	private int 			month; 
	
	/** 在系列搜索时当前播放的年*/
	private int 			year; 
	
	/** 在系列搜索时当前播放的日*/
	private int 			day; 
	
	/** 播放前正在显示的年*/
	private int 			oldYear; 
	
	/** 播放前正在显示的月份*/
	private int 			oldMonth; 
	
	/** 播放前正在显示的日*/
	private int 			oldDay; 
	
	/** 判断是否播放SDK推过来的视频*/
	private boolean			isPush = false;
	
	/** 屏幕切换*/
	private boolean			isNotOnlyShowTime = true;
	
	/**
	 * Starts at 0 and changes only through setPlayCount; nothing in this class increments it.
	 */
	private int 			playCount = 0;	
	
	/*** 播放当前此通道录像的某一天的录像*/
	private boolean			isPlaySearchChannelDay = false; 
	
	/*** 播放成功*/
	private boolean			isPlaySuccessful = false; 
	
	
	/**
	 * Leaves every field at its declared default. dvrId, channel, oldDvrId, oldChannel,
	 * streamType, oldStreamType and position are -1, playSpeedIndex is 4, isStop is true, and flag
	 * is 0.
	 */
	public PlayVideoData() {
		
	}
	
	/**
	 * Sets only dvrId, channel and flag; every other field keeps its default. For example, new
	 * PlayVideoData(2, 5, 7L) reads dvrId 2, channel 5, flag 7 and oldDvrId -1.
	 */
	public PlayVideoData(int dvrId, int channel, long flag) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.flag = flag;
		
	}
	
	/**
	 * Starts at 4; the setter stores any value without a range check.
	 */
	public int getPlaySpeedIndex() {
		return playSpeedIndex;
	}

	public void setPlaySpeedIndex(int playSpeedIndex) {
		this.playSpeedIndex = playSpeedIndex;
	}
	
	/**
	 * Reads -1 until setStreamType is called; oldStreamType starts at -1 the same way.
	 */
	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getOldStreamType() {
		return oldStreamType;
	}

	public void setOldStreamType(int oldStreamType) {
		this.oldStreamType = oldStreamType;
	}
	
	/**
	 * Returns -1 until a position is set.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	/**
	 * Synchronized on this instance, the same lock used by getDvrId, setDvrId and setChannel.
	 */
	public synchronized boolean isUsed() {
		return isUsed;
	}

	public synchronized  void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public synchronized  int getDvrId() {
		return dvrId;
	}

	public synchronized  void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public synchronized  void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isReopen() {
		return isReopen;
	}

	public void setReopen(boolean isReopen) {
		this.isReopen = isReopen;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Starts true on a new instance, while isPlayed, isLoading, isPause and isRecording start
	 * false.
	 */
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isDragingTimeBar() {
		return isDragingTimeBar;
	}

	public void setDragingTimeBar(boolean isDragingTimeBar) {
		this.isDragingTimeBar = isDragingTimeBar;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	/**
	 * Returns the stored array itself, not a copy, or null if none was set.
	 */
	public SearchChannelObject[] getSearchChannelObjects() {
		return searchChannelObjects;
	}

	public void setSearchChannelObjects(SearchChannelObject[] searchChannelObjects) {
		this.searchChannelObjects = searchChannelObjects;
	}

	public boolean isOpenAudio() {
		return isOpenAudio;
	}

	public void setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
	}

	public boolean isProgressDrag() {
		return isProgressDrag;
	}

	public void setProgressDrag(boolean isProgressDrag) {
		this.isProgressDrag = isProgressDrag;
	}

	public boolean isProgressDragRun() {
		return isProgressDragRun;
	}

	public void setProgressDragRun(boolean isProgressDragRun) {
		this.isProgressDragRun = isProgressDragRun;
	}

	public int getLargeTimeCount() {
		return largeTimeCount;
	}

	public void setLargeTimeCount(int largeTimeCount) {
		this.largeTimeCount = largeTimeCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isPlaySearchChannelDay() {
		return isPlaySearchChannelDay;
	}

	public void setPlaySearchChannelDay(boolean isPlaySearchChannelDay) {
		this.isPlaySearchChannelDay = isPlaySearchChannelDay;
	}
	
	public boolean isPlaySuccessful() {
		return isPlaySuccessful;
	}

	public void setPlaySuccessful(boolean isPlaySuccessful) {
		this.isPlaySuccessful = isPlaySuccessful;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public boolean isNotOnlyShowTime() {
		return isNotOnlyShowTime;
	}

	public void setNotOnlyShowTime(boolean isNotOnlyShowTime) {
		this.isNotOnlyShowTime = isNotOnlyShowTime;
	}

	/**
	 * Returns -1 until setOldDvrId is called; oldChannel likewise starts at -1, while oldYear,
	 * oldMonth and oldDay read 0 until set.
	 */
	public int getOldDvrId() {
		return oldDvrId;
	}

	public int getOldChannel() {
		return oldChannel;
	}

	public int getOldYear() {
		return oldYear;
	}

	public int getOldMonth() {
		return oldMonth;
	}

	public int getOldDay() {
		return oldDay;
	}

	public void setOldDvrId(int oldDvrId) {
		this.oldDvrId = oldDvrId;
	}

	public void setOldChannel(int oldChannel) {
		this.oldChannel = oldChannel;
	}

	public void setOldYear(int oldYear) {
		this.oldYear = oldYear;
	}

	public void setOldMonth(int oldMonth) {
		this.oldMonth = oldMonth;
	}

	public void setOldDay(int oldDay) {
		this.oldDay = oldDay;
	}

	/**
	 * Reads 0 unless the three-argument constructor or setFlag supplied a value; the value is
	 * stored and returned as is.
	 */
	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
