/*
 * Holds app-wide settings: final feature switches, fixed identifiers and defaults, plus static
 * directory paths that start null and are filled in by setters from the external-storage or data
 * directory. The final booleans and ints are compile-time constants, so code that reads them is
 * fixed when the app is built. The non-final fields, such as the directories, the NEON switch and
 * the P2P port, can change while the app runs. Each directory getter returns null until its setter
 * has been called.
 */
package com.dallatia.rxcam.db;

import android.os.Environment;

public class ApplicationAttr {
    //=============================================
    //应用功能开关
    public static final boolean SUPPORT_MULTI_LANGUAGE = false;
    
	/**
	 * Being final, these switches can only be changed by rebuilding the app.
	 */
	public static final boolean isCloseLivePlayOnlyUseStopBtn = true;
	public static final boolean isEntryByIDFirst = false;
    //是否进入直接进入画面
    public static final boolean isGoToLive = false;
    //是否启用启动背景图片
	public static final boolean isUseBackgroundPicture = false;
	
	//是否使用图片按钮
	public static final boolean isUseButtonBackground = false;
	
	// 是否添加帮助信息到菜单中  
	public static final boolean isHelpInMenu = false;
	
	// 是否不使用帮助按钮
	public static final boolean isNotUseHelp = false;
	
	// 是否要显示帮助按钮
	public static final boolean isShowHelp = false;
	
	// 是否显示收藏夹按钮
	public static final boolean isShowFavoriteBtn = false;
	
	// 播放时是否为全屏状态
	public static final boolean isShowFullVideoWindow = false;
	
	public static final boolean isStopVideoInFullScreen = false;
	
	// 密码是否可以为空
	public static final boolean PASSWD_CAN_NULL = true;
	
	public static final boolean AUTHORITY_LIMITE = false ; 

	//是否限制密码长度
	public static final boolean PASSWORD_LENGTH_LIMITE = false ; 
	
	public static final boolean isPlaybackMutex = false;
	
	/**
	 * Minimum and maximum are equal, so a length check against this range admits only
	 * six-character passwords.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	public static final int PASSWORD_MAX_LENGTH = 6;
	
	
	public static final boolean isShowLiveStopBtn= true;
	public static final boolean isShowLiveStopAllBtn = true;
	public static final boolean isShowLivePlayTypeBtn = true;
    
	public static final boolean isShowPlaybackTypeBtn = true;
    //设备管理页面是否显示
    public static final boolean isShowDVR = true;
    
	
    public static final boolean isShowLivePTZBtn = true;
    
    /**
     * 应用是否支持LT p2p功能
     */
    public static final boolean SUPPORT_LT_P2P = false; 
    
    /**
     * 应用是否支持vvsee p2p功能
     */
    public static final boolean SUPPORT_VVSEE_P2P = false;
    
    /**
     * 应用是否支持lorex p2p功能
     */
    public static final boolean SUPPORT_LOREX_P2P = false; 
    
    /**
     * 应用是否支持tutk p2p功能
     */
    public static final boolean SUPPORT_TK_P2P = false;
    
    /**
     * 应用是否支持LT推送功能
     */
    public static final boolean SUPPORT_LT_PUSH = false;
    
    
    public static final boolean SUPPORT_TK_PUSH = false;
    
    /**
     * 应用是否支持DDNSID功能
     */
    public static final boolean SUPPORT_DDNSID = false; 
    
    public static final int TYPE_DDNSID = 0;
    
    /**
     * 应用是否支持config功能
     */
    public static final boolean SUPPORT_CONFIG = false; 
    
    
    /**
     * 是否修改默认密码
     */
    public static final boolean CHANGE_DEFAULT_PASSWORD = false;
    
    
    public static final boolean CHECK_PASSWD_RIGHT = false;
    
    //连接设备时是否检查设备的产品信息
    public static final boolean CHECK_DEVICE_PRODUCT_NAME = false;
    
    public static final boolean isDeleteCodeIcon = false;
    
	public static final boolean isOWL = false;
	public static final boolean isHDcam = false;
	public static final boolean isShowPushDialog = false;
	// 是否标题栏下方增加名称
	public static final boolean isAddTitleInTab = false;
	
	//item大小是自动适应还是固定
	public static final boolean isCustomTable = false;
	
	public static final boolean isExpData = false;

	public static final boolean isImpData = false;
	
	// 换台时，是否能添加设备
	public static final boolean isAbleAddDeviceInChannelSel = true;
	
	// 设置界面，是否去掉推送ID编辑
	public static final boolean isDeletePushIDEdit = true;
	
	//===========================================
    
    // 停止推送服务器
    public static final boolean isStopPushServer = false;
    
    // 是否显示升级按钮
    public static final boolean isUpdateVersion = false;
    
	/**
	 * Four distinct peer-to-peer type ids, numbered 1 to 4.
	 */
	public static final int P2P_TYPE_LOREX = 1;
	public static final int P2P_TYPE_LANGTAO = 2;
	public static final int P2P_TYPE_TUTK = 3;
	public static final int P2P_TYPE_VVSEE = 4;
	/**
	 * Null until setCrashLogSaveDir runs; the setters end every path with a slash, so file names
	 * can be appended directly.
	 */
	public static String CrashLogDir = null;
	public static String RecordVideoDir = null;
	
	/**
	 * Null until setSnapshotImageDir runs.
	 */
	public static String SnapshotImageDir = null;	
	
	public static final String DefaultPassword = "000000";  
	
	//=================SD卡及数据目录路径
	public static final String SDCARDPATH = Environment.getExternalStorageDirectory()
    .getAbsolutePath();
	
	/**
	 * Both base paths are read once, when the class is first loaded.
	 */
	public static final String DataDir = Environment.getDataDirectory()
    .getAbsolutePath();
	//=========================================
	
	/**
	 * 获取录像文件地址
	 */
	public static String getRecordVideoDir()
	{
		return RecordVideoDir;
	}
	
	/**
	 * Sets the directory for recorded video files.
	 */
	public static void setRecordVideoDir(String dataPath)
	{
		// dataPath is appended directly to the external storage path, so it needs a leading slash:
		// with storage at /sdcard, "/app" gives "/sdcard/app/record/".
		RecordVideoDir = SDCARDPATH+dataPath+"/record/";
	}
	
	/**
	 * 获取图片地址
	 */
	public static String getSnapshotImageDir()
	{
		return SnapshotImageDir;
	}
	
	public static void setSnapshotImageDir(String dataPath)
	{
		// Follows the same pattern as the record directory, ending in images.
		SnapshotImageDir = SDCARDPATH+dataPath+"/images/";
	}
	
	/**
	 * 获取程序Crash时产生的log日志文件路径
	 */
	public static String getCrashLogSaveDir() {
		return CrashLogDir;
	}
	
	public static void setCrashLogSaveDir(String dataPath)
	{
		// Follows the same pattern, ending in crashlog.
		CrashLogDir = SDCARDPATH+dataPath+"/crashlog/";
	}
	
	
	////////////////#############################
	public static final String HttpServerURL = "http://www.server.example";
	
	// 版本信息url地址
	public static final String VERSION_INFO = "http://172.18.6.28:8080/myapp/update_version.xml";	
 	public static final String LOCATION_IP = "127.0.0.1";

	public static final String FLAG_VV_P2P = "CHA";
	public static final String FLAG_VV_P2P_T = "CH";
	public static final String FLAG_DDNSID = "sn";
	public static final String FLAG_LT_P2P = "ai";

	public static final String PORT_DEF_VALUE = "6001";             // 端口默认值
	public static final String USER_DEF_VALUE = "Admin";  
	
	public static final boolean isUserSoundBtn = true;    
	
	public static final boolean isUsedCustomOrientationListener = true;
	
	
	//=================NEON指令架构切换============
	public static boolean CPU_ENABLED_NEON = true;
	/**
	 * Not final, so NEON use and the fallback library name can be switched at run time.
	 */
	public static String  DisabledNeonLibraryPath = "ffmpeg";
	//=================tk穿透端口===================
	public static int TK_P2P_PORT = 9000;
	
	/**用户端标识,1表示android*/
	public static final int PUSH_TYPE = 1;
	
	// 是否使用定制的远程控制背景图片
	public static final boolean isUseCustomRemoteFlag = true;
	
	//================智能推送============
	public static final boolean SUPPORT_SMART_PUSH = true;
	
	public static String P2PStartupDir;
	/**
	 * DBOpenHelper reads this when its class loads to build the database file name, so it must be
	 * set before then.
	 */
	public static String EyeHomeDBDir;
	public static final String DEVICE_LOGIN_FINISH_ACTION = "DeviceLoginFinishAction";
	
	public static String getEyehomedbdir() {
		return EyeHomeDBDir;
	}
	public static void setEyehomedbdir(String eyehomedbdir) {
		// A null, empty or whitespace-only value is ignored and the previous directory is kept;
		// otherwise the value is appended to the data directory as it stands, so "/app/db/" yields
		// the data path followed by "/app/db/".
		if(eyehomedbdir!=null&&!eyehomedbdir.trim().equals(""))
		{
			EyeHomeDBDir = DataDir + eyehomedbdir;
		}
	} 
	
}
