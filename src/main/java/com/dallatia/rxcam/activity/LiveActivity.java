package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/*
 * Live preview screen: constants, static state, and the view and
 * bookkeeping fields it uses, plus a small holder for per-record state.
 */
public class LiveActivity extends AppBaseFragment {

    /**
     * Upper bound on how many mini views the live screen counts; sizes that depend on the view
     * count should stay within it.
     */
    public static final int MAX_MINIVIEW_COUNT = 36;

    private static final String TAG = LiveActivity.class.getSimpleName();

    private View parentView;
    /**
     * Static, so the flag is shared by every instance and survives recreation of the screen; other
     * classes can read it without holding a reference to this one.
     */
    public static boolean isOnLive = false;
    private LayoutInflater inflater;
    private ModePopupWindow mModePopupWindow;
    private ArrayList<PlayVideoData> mPlayVideoDataList = null;
    int mWidth, mHeight;
    int mViewPageWidthPort, mViewPageHeightPort;
    int mViewPageWidthLand, mViewPageHeightLand;
    private List<MultiViewLayout> pageViews;

    /**
     * Each current value has an old counterpart (position, page, shown views) so a change can be
     * detected by comparing the pair.
     */
    private int currPosition, oldCurrPosition,currPageIndex,totalViews,showViews,pages,oldPage,oldShowViews;

    // 用户被动退出liveactivity
    public boolean isUserOnQuit;
    boolean isPlayFromNotification;
    private DataUpdater mDataUpdater;

    private ProcessHandler mLiveHandler;
    //错误消息界面

    private TextView msgText;
    /**
     * Starts at 0, so the first view has focus until another one is chosen.
     */
    private int focusView = 0;

    private DBhelper mDBhelper;
    private DevicesManager devManager;

    private List<LinearLayout> toolLayoutsList;
    private List<LinearLayout> toolPTZLayoutsList;
    private List<ImageButton> snapshotList;
    private List<LinearLayout> recordList;
    private List<RecordData> recordBtnList;

    int mLand ;

    private boolean isFullScreen;

    private PlayRecordPopupWindow mPlayRecordPopupWindow;
    private ResideMenu resideMenu;
    private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;


    private ArrayList viewList;

    //ptz
    private boolean isPTZDialogInit;


    private Button mClearBtn,mFluentBtn,mBlanceBtn;

    private boolean isPTZToolInit;
    private LinearLayout mPTZtool;




    private Button liveSnapShotHideBtnButton,liveRecordHideBtnButton;
    private Intent pushIntent;
    private Bundle playVideoBundle;
    /**
     * Static and not final, so any class can change this ratio and the new value applies to every
     * instance afterwards.
     */
    public static float mBtnAndBlankScale = 0.75f;
    long  clicktime;

    private boolean isPush,isRegister;
    private DragGridViewAdapter dragGridViewAdapter;


    /**
     * Static, so whether the PTZ tool is shown carries over to the next instance of this screen
     * instead of resetting.
     */
    public static boolean isShowPTZTool = false;

    private LiveVideoViewerManager mLiveVideoViewerManager;

    private VideoViewPager liveViewPager;
    private FrameLayout liveViewPager_layout;
    private LinearLayout liveViewPager_layout_land;
    private LinearLayout liveViewPageIndicator_layout_land;
    private LinearLayout liveViewPageIndicator_layout_port;
    private PageIndicator mIndicator;

    private LinearLayout mLivePlayCloudLayout;
    private LinearLayout mLiveFavoriteLayout;
    private LinearLayout mLiveListLayout;
    private LinearLayout mLivePlayStopLayout, mLivePlayStopAllLayout, mLivePlaySoundLayout, mLivePlayTypeLayout, mLivePlayRecordLayout;
    private ImageView liveplayStopBtn, liveplayStopAllBtn, liveplaySoundBtn;
    //录像
    private ImageView record_all_view;
    /**
     * Sixteen separate fields, one per slot; a slot beyond sixteen needs a new field here and in
     * every place that lists them.
     */
    private ImageView record_view1, record_view2, record_view3, record_view4, record_view5, record_view6,
            record_view7, record_view8, record_view9, record_view10, record_view11,
            record_view12, record_view13, record_view14, record_view15, record_view16;

    private LinearLayout record_view1_layout, record_view2_layout, record_view3_layout, record_view4_layout, record_view5_layout, record_view6_layout,
            record_view7_layout, record_view8_layout, record_view9_layout, record_view10_layout, record_view11_layout,
            record_view12_layout, record_view13_layout, record_view14_layout, record_view15_layout, record_view16_layout;

    private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;



//抓拍

    private ImageButton snapshot_all_view;
    /**
     * Sixteen per-slot snapshot buttons, in the same slot order as the record views above.
     */
    private ImageButton snapshot_view1, snapshot_view2, snapshot_view3, snapshot_view4, snapshot_view5, snapshot_view6,
            snapshot_view7, snapshot_view8, snapshot_view9, snapshot_view10, snapshot_view11,
            snapshot_view12, snapshot_view13, snapshot_view14, snapshot_view15, snapshot_view16;
    private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour;




    private TimerTaskManager timerTaskManager;

    //PTZ 按钮
    private LinearLayout mCloudLayout;
    private RepeatingImageButton cloudaperture_off, cloudaperture_on, cloudarrow_left, cloudarrow_up, cloudarrow_right,
            cloudarrow_down, cloudfocus_near, cloudfocus_far, cloudscalefocus_near, cloudscalefocus_far;

    private ImageButton cloudspeex,cloudset;

    private PTZCloudListener ptzCloudListener;

    private PTZController ptzController;

    private SeekBar ptzspeexBar;
    private Dialog ptzspeexDialog;
    /**
     * Starts at 0 until the speed bar sets another value.
     */
    private int ptzSpeed = 0;

    private ImageView toolArrowLeftBtn, toolArrowRightBtn;
    private LinearLayout mLiveScreenShottopLayout;
    private LinearLayout mLiveTooLBarLayout,mLiveViewModeLayout;
    private LinearLayout mPTZtoolBarLayout;
    private RelativeLayout liveViewMenu_land,toolbar_explorerLayout;



    /**
     * Static and starts true; like the other static flags it keeps its last value across instances
     * until some code resets it.
     */
    public static boolean isLiveToStop = true;

    private SCDevice scDevice;


    private boolean isOpenAudio;


    private LinearLayout mLivePlayCloudLandLayout;

    /**
     * Declared final with no initializer, so every constructor of this class must assign
     * PLAY_PREVIOUS, PLAY_NEXT and FLING_MIN_DISTANCE exactly once, or the class will not compile.
     */
    public final int PLAY_PREVIOUS;
    public final int PLAY_NEXT;
    private final int FLING_MIN_DISTANCE;

    private ViewGroup container;
    private float rawX;
    /**
     * Static, so a size recorded by one instance remains visible to later instances and to other
     * classes.
     */
    public static  int playToolBarSize;

    private PlayTypePopupWindow mPlayTypePopupWindow;





    /**
     * Two view-index tables, one for views that are recording and one for views that are not.
     */
    private int[] onRecordViews;
    private int[] notRecordViews;
    private Timer relayStopTimer;//延时停流的timer

    private LiveViewPageAdapter mLiveViewPageAdapter;
    private ViewPager mToolBarViewPager;
    private LayoutEffectManager mLayoutEffectManager;
    HeadLayout mHead;

    View.OnTouchListener onLivePlusImageBtnTouchListener;
    View.OnClickListener toolBarBtnonClickListener;
    public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;

    /**
     * Pairs a record button image with the position it currently serves, so one button can be
     * rebound to a different position without a new holder.
     */
    class RecordData {
        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }
        /**
         * Starts at -1, meaning no position has been assigned to this record entry yet; code
         * reading it must treat negative as unbound rather than use it as an index.
         */
        public int position = -1;
        public ImageView imageView;
    }
}
