/*
 * Gathers the app's shared constants in one place: int codes that tag handler messages and
 * activity requests, action strings for broadcast intents, small enumerations such as live modes,
 * stream quality and network status codes, user right indexes, and three mutable static flags
 * about SDK setup. Nothing here has behavior, and every value except the three flags is a
 * compile-time constant. Java copies such constants into the classes that use them, so a changed
 * int or string takes effect only after those classes are rebuilt. The int codes are plain numbers
 * compared by value, and several groups reuse the same numbers, so a code is only distinct within
 * the context that reads it.
 */
package com.dallatia.rxcam.customwidget;

/**
 * Has no instance state; every member is reached through the class name.
 */
public class Intents {
	public static final int ACTION_DELETE_FILES = 0; // 删除localStorage中缓存的数据
	
	/**
	 * This uses the rxcamhd prefix rather than the com.dallatia.intent.action prefix. Senders and
	 * receivers must use this exact string.
	 */
	public static final String DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO = "com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO";
	
	/**
	 * Codes are not kept in numeric order (101 and 105 here, 110 onward below, with 106 to 109
	 * declared much further down), so finding out whether a value is taken means scanning the
	 * whole class.
	 */
	public final static int ACTION_SELECTED_SHOWVIEWS_MODE = 101;
	public final static int ACTION_HIDE_VIDEO_VIEW = 105;
	
	public static final int ACTION_PTZ_TOOL_SHOW = 110;//如果“Edit”钮为隐藏状态，按"Edit"使ptz工具条显示
	public static final int ACTION_PTZ_TOOL_HIDE = 111;//隐藏ptz工具条
	
	public static final int ACTION_REFRESH_STOPALL_BTN = 146;//播放视频后刷新“停止全部”钮的图片为"All Stop"
	public static final int ACTION_REFRESH_STOP_STOPALL_BTN = 145;//停止全部视频播放后刷新“停止全部”钮的图片为"Stop"
	
	/**
	 * The five direction and stop codes run 112 to 116, right after the toolbar show and hide pair
	 * at 110 and 111.
	 */
	public final static int ACTION_PTZ_ARROW_UP = 112;
	public final static int ACTION_PTZ_ARROW_DOWN = 113;
	public final static int ACTION_PTZ_ARROW_LEFT = 114;
	public final static int ACTION_PTZ_ARROW_RIGHT = 115;
	public final static int ACTION_PTZ_STOP = 116;
	public final static int ACTION_PLAY_PREVIOUS_CHANNEL = 117;//播放上一个视频
	public final static int ACTION_PLAY_NEXT_CHANNEL = 118;//播放下一个视频
	public final static int ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN = 119;//设置所有视频窗口为全屏
	public final static int ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN = 120;//设置所有视频窗口为屏幕默认大小
	public final static int ACTION_PLAY_PREVIOUS_PAGE = 121;//播放上一页
	public final static int ACTION_PLAY_NEXT_PAGE = 122;//播放下一页
	public final static int ACTION_RESTORE_DATA = 123;//恢复系统默认值
	public final static int ACTION_RESET_HIDE_MENU_TIME = 124;//重置隐藏菜单的时间
	public final static int ACTION_STOPALL_PLAY_VIDEOS = 125;//停止所有视频播放
	public final static int ACTION_SET_ALL_VIEWS_FULLSCREEN = 126;// 设置所有视频窗口，停止所有播放gone,set一个视频显示
	public final static int ACTION_REFRESH_CHANNEL_MSG = 127;
	public final static int ACTION_LIVE_PLAY_FAIL = 128;//直播播放失败
	public final static int ACTION_LIVE_RELAY_PLAY = 129;
	public final static int ACTION_SNAPSHOT_TOAST = 130;
	public final static int ACTION_NO_SDCARD_TOAST = 131;//没有存储卡Toast消息
	public final static int ACTION_REFRESH_DEV_LIST_ADD_FAVORITE = 132;//收藏夹添加设备，更新设备列表的收藏夹按钮的状态
	public final static int ACTION_STOP_RELAY_VIDEO_TOAST = 133;
	public final static int ACTION_STOP_ALL_VIDEOS = 134;//停止所有视频
	public final static int ACTION_STOP_SEL_VIDEO = 135;//停止所选视频
	/**
	 * Not the same as ACTION_UPDATE_PASSWD_SUCCESS (301) further down; the two names differ only
	 * in their ending and carry different values, so a receiver must compare against the one its
	 * sender uses.
	 */
	public final static int ACTION_UPDATE_PASSWD_SUCCESSFUL = 136;//修改设备密码成功
	public final static int ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE = 137;//入全屏播放模式,如全屏分辨率与视频分辨率一致，重置视频窗口大小
	public final static int ACTION_EXIT_APP = 138;//退出应用
	public final static int ACTION_SET_RECORD_BTN_IMAGE = 139;
	public final static int ACTION_SELECT_PLAY_VIDEO_TYPE = 140;//在视频回放中，选择播放类型消息
	public final static int ACTION_SELECT_PAGE_MODE = 141;//选择分屏模式消息，是否在更新分屏
	public final static int ACTION_SET_TOOL_BAR_STATE = 142;//设置tool bar 隐藏
	public final static int ACTION_DELETE_DEVICE = 143;//删除设备从数据库和device list table view
	public final static int ACTION_SET_SOUND = 144;
	public final static int ACTION_REFRESH_PLAY_FAIL = 147;//回放或者直播播放失败时
	public final static int ACTION_RESTORE_PLAY = 148;//播放失败时，重新启动播放
	public final static int ACTION_REFRESH_DEV_LIST_DEL_FAVORITE = 149;
    public final static int ACTION_STOP_PLAY_VIDEO_SCROLL_VIEW = 150; // 根据播放状态，设置视频播放是否允许滑动;停止所有和停止某一个情况下要设置视频滑动
    public final static int ACTION_REFRESH_VIDEOVIEW_CHANGE_MENU = 151;

    /**
     * Android matches broadcast action strings by their exact text, so any change here must also
     * be made wherever the same text is spelled out, such as a manifest intent filter; most of
     * these use the com.dallatia.intent.action prefix.
     */
    public final static String ACTION_PLAY_LIVE_VIDEO = "com.dallatia.intent.action.PLAY_LIVE_VIDEO";// 启动直播
    public final static String ACTION_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PLAY_ALARM_VIDEO";// 启动点播
    public final static String ACTION_PROGRESS_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO";// 批处理点播
    public final static String ACTION_PROGRESS_LT_MSG = "com.dallatia.intent.action.PROGRESS_LT_MSG";// 长连接推送消息
    public final static String ACTION_DISABLE_DEVICE_PUSH = "com.dallatia.intent.action.DISABLE_DEVICE_PUSH";// 设备禁用Push
    public final static String ACTION_ENABLE_DEVICE_PUSH = "com.dallatia.intent.action.ENABLE_DEVICE_PUSH";// 设备启用Push
    /**
     * Bind and unbind each come as START, SUCCESSFUL, FAIL and END; the action text drops the
     * PUSH_ part of the field name, so searching for the string will not turn up the field name.
     */
    public final static String ACTION_PUSH_DEVICE_BIND_START = "com.dallatia.intent.action.DEVICE_BIND_START";
    public final static String ACTION_PUSH_DEVICE_BIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL";
    public final static String ACTION_PUSH_DEVICE_BIND_FAIL = "com.dallatia.intent.action.DEVICE_BIND_FAIL";
    public final static String ACTION_PUSH_DEVICE_BIND_END = "com.dallatia.intent.action.DEVICE_BIND_END";
    public final static String ACTION_PUSH_DEVICE_UNBIND_START = "com.dallatia.intent.action.DEVICE_UNBIND_START";
    public final static String ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL";
    public final static String ACTION_PUSH_DEVICE_UNBIND_FAIL = "com.dallatia.intent.action.DEVICE_UNBIND_FAIL";
    public final static String ACTION_PUSH_DEVICE_UNBIND_END = "com.dallatia.intent.action.DEVICE_UNBIND_END";
    /**
     * Unlike its neighbours, this is the Google Cloud Messaging receive action rather than an
     * app-defined string, so its text is fixed by that service.
     */
    public final static String ACTION_PROGRESS_TK_MSG = "com.google.android.c2dm.intent.RECEIVE";// 接收来自Google TK消息
    public final static String ACTION_REGISTER_GCM_ONBOOT = "com.dallatia.intent.action.REGISTER_GCM";// 开机启动
    /**
     * The smart push actions add a lowercase smart segment after the action prefix;
     * ACTION_PROGRESS_SMART_MSG further down belongs to the same group.
     */
    public final static String ACTION_START_SMART_INIT = "com.dallatia.intent.action.smart.INIT";
    public final static String ACTION_PROGRESS_SMART_SUBSCRIBE = "com.dallatia.intent.action.smart.SUBSCRIBE";
    /**
     * Local playback codes run 401 to 405; 401 is also INIT_AND_CONSTRAST_SMART_PUSH, so the two
     * cannot be told apart by value and cannot both be case labels of one switch.
     */
    public final static int ACTION_LOCAL_PLAY_SUCCESS = 401; //Local palyback success.
    public final static int ACTION_LOCAL_PLAY_FAIL = 402; //Local palyback failed.
    public final static int ACTION_LOCAL_PLAY_REFRESH_SEEKBAR = 403;//Refresh seekbar for LocalVideo
    public final static int ACTION_LOCAL_PLAY_END = 404; //Local playback ended
    public final static int ACTION_TIMEBAR_TOUCHEVENT = 405; //Touch event on the time bar
	public final static String ACTION_PROGRESS_SMART_MSG = "com.dallatia.intent.action.smart.RECEIVE";// 接收来自Smart Push消息
	
    /**
     * This is Android's own connectivity broadcast action written out as text, so it must stay
     * exactly as shown to match the system broadcast.
     */
    public final static String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";// 网络环境发生变化
    public final static String ACTION_SHOW_ALARM_DIALOG = "com.dallatia.intent.action.SHOW_ALARM_DIALOG";
    /**
     * Like DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO, this carries the com.dallatia.rxcamhd prefix, and its
     * text ends in LOGIN_DATA_CHANGE without the REFRESH_VIEW part of the field name.
     */
    public final static String ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";
    

    
	/**
	 * LIVE_MODE and PLAYBACK_MODE are 0 and 1, the same values as LIVE_PLAY_TYPE_CLEAR and
	 * LIVE_PLAY_TYPE_BALANCE, so a stored int means something only once it is known which set it
	 * came from.
	 */
	public final static int LIVE_MODE = 0;
	public final static int PLAYBACK_MODE = 1;
    public final static int LIVE_PLAY_TYPE_CLEAR = 0; // 清晰度模式
    public final static int LIVE_PLAY_TYPE_BALANCE = 1;  // 平衡模式
    public final static int LIVE_PLAY_TYPE_FLUENT = 2; // 流畅模式
	/**
	 * Each LIVE_MODE_n equals the n in its name, for example LIVE_MODE_9 is 9; LIVE_MODE_1 shares
	 * the value 1 with PLAYBACK_MODE.
	 */
	public final static int LIVE_MODE_1 = 1;
	public final static int LIVE_MODE_4 = 4;
	public final static int LIVE_MODE_6 = 6;
	public final static int LIVE_MODE_8 = 8;
	public final static int LIVE_MODE_9 = 9;
	public final static int LIVE_MODE_16 = 16;
	public final static int LIVE_MODE_32 = 32;
	public final static int LIVE_MODE_36 = 36;
	/**
	 * Network status codes run without gaps from 0 to 28, grouped by stage: connection 0 to 3,
	 * login 4 to 10, IP filter and user limit 11 and 12, live preview 13 to 21, record playback 22
	 * to 28.
	 */
	public final static int NET_MSG_CONNECT_START = 0;
	public final static int NET_MSG_CONNECT_SUCCESS = 1;
	public final static int NET_MSG_CONNECT_FAIL = 2;
	public final static int NET_MSG_CONNECT_CLOSED = 3;
	public final static int NET_MSG_LOGIN_REQUEST = 4;
	public final static int NET_MSG_LOGIN_SUCCESS = 5;
	public final static int NET_MSG_LOGIN_USER_LOGINED = 6;
	public final static int NET_MSG_LOGIN_NO_USER_NAME = 7;
	public final static int NET_MSG_LOGIN_PASSWORD_ERROR = 8;
	public final static int NET_MSG_LOGIN_FAIL = 9;
	public final static int NET_MSG_LOGIN_NO_RIGHT = 10;
	
	
	public final static int NET_MSG_IP_FILTER = 11;//IP地址过滤
	public final static int NET_MSG_OVER_MAX_USER = 12;
	public final static int NET_MSG_PREVIEW_WAIT_LOGIN = 13;
	public final static int NET_MSG_PREVIEW_OPEN_STREAM = 14;
	public final static int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;
	public final static int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;
	public final static int NET_MSG_PREVIEW_STREAM_CLOSED = 17;
	public final static int NET_MSG_PREVIEW_DEV_OFF_LIVE = 18;
	public final static int NET_MSG_PREVIEW_DEV_ON_LIVE = 19;
	public final static int NET_MSG_PREVIEW_CLOSE_VIDEO = 20;
	public final static int NET_MSG_PREVIEW_MAX_PREV_NUM_ERR = 21;
	public final static int NET_MSG_RECORD_PLAY_CLOSED = 22;
	public final static int NET_MSG_RECORD_PLAY_NO_DATA = 23;
	public final static int NET_MSG_RECORD_PLAY_WAIT_LOGIN = 24;
	public final static int NET_MSG_RECORD_PLAY_OPEN_STREAM = 25;
	public final static int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;
	public final static int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;
	public final static int NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK = 28;

	public final static int PROCESS_LOGIN_RESULT = 0;
	public final static int PROCESS_LIVE_RESULT = 1;
	public final static int PROCESS_PLAYBACK_RESULT = 2;

	public static final int OPEN_OR_CLOSE_SMART_PUSH_CALL_BACK = 400;
	public static final int INIT_AND_CONSTRAST_SMART_PUSH = 401;

	public static final int GOBACK_TO_MAINMENU = 2002;
	
	/**
	 * Device add and password codes use 200, 300 to 304, then 600 to 611, with 611 declared before
	 * 608 to 610.
	 */
	public static final int UPDATE_PASSWORD = 200;// 如果是设备第一次登录，用来定义跳转修改密码界面
	public static final int DEVICE_ADD = 300;
	public static final int ACTION_UPDATE_PASSWD_SUCCESS = 301;// 设备密码修改成功
	public static final int ACTION_UPDATE_PASSWD_FAIL = 302;
	public static final int ACTION_PROCESS_UPDATE_PASSWD = 303;
	public static final int ACTION_DISMISS_UPDATE_PASSWD_DIALOG = 304;
	public static final int UPDATE_PASSWORD_LOGINED = 600;
	public static final int ADD_DEV_CON_SUCCESSFUL = 601;
	public static final int ADD_DEV_CON_FAIL = 602;
	public static final int ADD_DEV_DUPLICATE_NAME = 603;
	public static final int ADD_DEV_LOGIN_SUCCESSFUL = 604;
	public static final int ADD_DEV_LOGIN_NORIGHT = 605;
	public static final int ADD_DEV_DISMISS_WAITDIALOG = 606;
	public static final int ADD_DEV_SHOW_WAITDIALOG = 607;
	public static final int ADD_DEV_NO_PRODUCT_NAME = 611;
	public static final int DEV_MAN_DATA_REFRESH = 608;
	public static final int DEV_LOGIN_AGAIN = 609;
	public static final int SAVE_DEVICE_ACTION = 610;

	public static final int ALARM_PROMPTDIALOG_OK = 906;

	public static final int CHECK_UPDATE_VERSION = 901;
	public static final int CONNECT_UPDATE_SERVER_FAIL = 902;

	public static final int RECORDLIST_VIEW_REFRESH = 800;
	public static final int SNAPSHOT_GRID_VIEW_REFRESH = 700;
	public static final int SNAPSHOT_PLAY_NEXT_IMAGE = 701;

	public final static int PLAY_ALARM_DATA = 905;
	public final static int ALARM_DATA_REFRESH = 900;
	public final static int SHOW_ABOUT_VIEW = 904;

	public final static int DESTROY_INIT = 2000;

	public final static int EXIT_APP = 1000;// 执行退出应用程序初始化设置
	public static final int GOBACK_PROGRESS = 1001;
	public static final int HELP_PAGE_LOAD_FINISH = 702;

	/**
	 * Time bar and playback search codes mostly fall between 201 and 221, with 206 declared
	 * further down as ACTION_COLOSE_WAIT_DIALOG; 106 to 109 here fill the gap left in the block
	 * near the top.
	 */
	public final static int GOTO_MAINVIEW = 100;
	public final static int ACTION_INIT_DEFAULT_TIME_BAR = 201;//初始化时间条
	public final static int ACTION_USER_NO_RIGHT = 106;//没有权限
	public final static int ACTION_USE_CHANNEL_NO_RIGHT = 107;//没有使用通道权限
	public final static int ACTION_REFRESH_VIDEO_VIEW = 109;//刷新视频窗口
	public final static int ACTION_STOP_RELAY_VIDEO = 108;//重用播放线程
	public final static int ACTION_REFRESH_TIME_BAR_INFO = 202;//刷新时间条信息,重置默认时间条,滚动sv到指定位置,设置选择标记,初始化时间信息，刷新btn状态
	public final static int ACTION_PLAY_IN_PROGRESS = 203;//刷新btn状态，"播放进行时"
	public final static int ACTION_RESET_DEFAULT_TIME_BAR = 204;//恢复时间条为上次执行ACTION_INIT_DEFAULT_TIME_BAR action确定的时间条
	public final static int ACTION_REFRESH_TIME_BAR = 205;//刷新时间条布局,初始化画布的高宽,刷新画布
	public final static int ACTION_SEARCH_CHANNEL_DAY = 207;//按年月搜索日
	public final static int ACTION_SEARCH_DAY_DONE = 208;//搜索完成
	public final static int ACTION_REFRESH_PLAYBACKTIME_BARS = 209;//更新时间条
	public final static int ACTION_RESET_PROGRESSDRAG = 210;//重置时间条布局时间拖动布局的位置，并刷新画布
	public final static int ACTION_REFRESH_TIME_BAR_BY_TIME = 211;//通过指定时间刷新时间布局，刷新时间布局位置，重置时间条的刻度，刷新时间刻度布局
	public final static int ACTION_SWAP_DATEINFO = 212;
	public final static int ACTION_TIME_BAR_STOP_SCROLL = 213;// 无信息位置，滚动终止标记，刷新播放进度时间信息时间，刷新按钮状态
	public final static int ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST = 214;//搜索存在录像文件的录像时间段
	public final static int ACTION_INVALIDATE_TIME_BAR_BY_POS = 215;//刷新当前时间指定坐标刷新画布
	public final static int ACTION_SET_PLAYBACK_SEL_VIEW = 216;//设置回放视频窗口为选中状态
	/**
	 * 217, 218 and 219 are each given to two names on neighbouring lines, so a handler that
	 * receives one of these values takes the same branch for both names, and a switch can list
	 * only one name from each pair.
	 */
	public final static int ACTION_GET_SEARCH_MONTH_RES = 217;//搜索指定页面，指定通道月数据
	public final static int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 217;
	public final static int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 218;//set the playbacktimedata done
	public final static int ACTION_SEARCH_MONTH_FAIL = 218;
	public final static int ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE = 219;//SDK调用搜索搜索没有数据
	public final static int ACTION_GET_SEARCH_DAY_RES = 219;//搜索指定页面，指定通道日数据
	public final static int ACTION_SEARCH_DAYS = 220;//搜索指定页面，指定通道指定年月日期的时间段
	public final static int ACTION_DELAY_TIME_BACKGROUND = 221;  //毫秒数
	
	public final static int ACTION_COLOSE_WAIT_DIALOG = 206; //关闭等待dialog
	public final static int ACTION_CLOSE_SETTING_LAYOUT = 500; //关闭配置主界面
	
	/**
	 * 10001 and 10002 are also SCAN_IP_REQ and SCAN_DEVICE_ID_REQ below, so a copy code and the
	 * scan request code with the same number compare equal.
	 */
	public final static int COPY_CHANNELS = 10001;//复制设备
	public final static int COPY_WEEK = 10002;//复制按周
	
	public static final int TYPE_OF_COPY_CHANNEL= 0;
	public static final int TYPE_OF_COPY_WEEK= 1;
	
	/**
	 * ON is 0 and OFF is 1, the reverse of reading 1 as true, so compare against these names
	 * rather than treating the value as a boolean.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;
	
	public static final int PICTURE = 0;
	public static final int LOCALVIDEO = 1;
	
	//手机扫描摄像机IP请求码
	public static final int SCAN_IP_REQ = 10001;
	//手机扫描摄像机ID请求码
	public static final int SCAN_DEVICE_ID_REQ = 10002;
	//手机扫描摄像机Push Account请求码
	public static final int SCAN_PUSH_ID_REQ = 10003;
	
	public final static int ACTION_SNAPSHOT_ALL_FINISH = 501;

	public final static int REFRASH_BUTTON_BACKGROUND = 10004;
	public static final int ROTATION_SCREEN = 10005;
	/**
	 * Configuration data codes run 1101 to 1108; the SET code takes 1106 between the GET codes, so
	 * no GET code uses 1106.
	 */
	public static final int ACTION_SET_CONF_NETWORK_DATA = 1106;
	
	public static final int ACTION_GET_CONF_INFO_DATA = 1101;
	public static final int ACTION_GET_CONF_LIVE_DATA = 1102;
	public static final int ACTION_GET_CONF_MAINSTREAM_DATA = 1103;
	public static final int ACTION_GET_CONF_SUBSTREAM_DATA = 1104;
	public static final int ACTION_GET_CONF_NETWORK_DATA = 1105;
	public static final int ACTION_GET_CONF_SCHEDULE_DATA = 1107;	
	public static final int ACTION_GET_CONF_USER_DATA = 1108;

	/**
	 * User right indexes run 25 to 31, one value each, listed out of numeric order; they are not
	 * powers of two, so they cannot be combined with bitwise OR as flags.
	 */
	public static final int USER_RIGHT_DISK_MANAGE_INDEX = 28;
	public static final int USER_RIGHT_LOG_SEARCH_INDEX = 31;
	public static final int USER_RIGHT_MAINTAIN_INDEX = 29;
	public static final int USER_RIGHT_PARAMETER_INDEX = 30;
	public static final int USER_RIGHT_MANUAL_RECORD_INDEX = 25;	
	public static final int USER_RIGHT_REMOTE_LOGIN_INDEX = 27;	
	public static final int USER_RIGHT_SEQ_CONTROL_INDEX = 26;	
	
	public static final int BYTES_SIZE = 32;
	
	/**
	 * These three are the only mutable state here: public, static and neither final nor volatile,
	 * so any class can change them, and they start at false and keep their value for the life of
	 * the process.
	 */
	public static boolean isStartInit = false;//判断推送初始化触发时机,是否初始化sdk
	public static boolean isInitLib = false;//是否初始化sdk
	public static boolean isDeInitLib = false;//是否是uninit sdk
	
	
}
