/*
 * Hosts the main screen: a slide-out ResideMenu lists eight entries, and picking one swaps the
 * matching fragment into R.id.main_fragment, tagged with that entry's drawable id. Each fragment
 * lookup elsewhere goes through that tag, and currIndexMenu records which one is shown. Broadcasts
 * and layout clicks are routed to the live fragment, starting playback there or switching to it
 * first. A background thread polls the system auto-rotate setting; when it turns on, the window is
 * pinned with NOSENSOR and a handler message starts a custom OrientationEventListener that picks
 * orientations itself, and when it turns off that listener is disabled. onDestroy stops the
 * thread, the pending message and the listener, and destroyInit tears down device, database and
 * P2P state before exiting the process.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Its fragments are found only by tag, so the tag string passed to changeFragment and to every
 * findFragmentByTag call must stay String.valueOf of the same drawable id.
 */
public class MainActivity extends FragmentActivity
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set true in onCreate and false only in onBackPressed; onDestroy does not reset it.
     */
    public static boolean		isCreate				= false;

    public static float			density					= 1.0f;

    /**
     * Created in setUpMenu during onCreate; every handler that closes the menu or checks its state
     * relies on it being non-null.
     */
    public ResideMenu			resideMenu;

    private FragmentManager		mFragmentManager;

    /**
     * Assigned on every fragment switch, but nothing in this class reads it back; lookups use the
     * fragment manager tags.
     */
    private Fragment			currFragment;

    private int					currIndexMenu			= 0;								// drawable id of the selected menu item, 0 if none

    /**
     * One eighth of the screen height at creation, applied to every menu row by setItemWidth; it
     * is not recomputed on rotation.
     */
    private int					itemHeight				= 0;

    /**
     * A ProcessHandler built on the main thread in onCreate, so work posted to it from
     * screenRotateThread runs on the UI thread.
     */
    public Handler				mHandler;

    private MainMenuAdapter		mMainMenuAdapter;

    protected PushRegisterBroadcastReceiver mNotifyReceiver;

    protected IntentFilter		mIntentFilter;

    protected CrashApplication	application;

    private DisplayMetrics		metric;

    private int					mWidth;

    private int					mHeight;

    /**
     * Starts at -1 so the first poll always differs from the setting; afterwards it holds the last
     * seen auto-rotate value, 0 or 1, and is shared with screenRotateThread.
     */
    private int isEnableRotationInSystem = -1;

    /**
     * Menu rows are backed by the outer listText and listImage lists, read by position, so both
     * lists must stay the same length and in the same order.
     */
    class MainMenuAdapter extends BaseAdapter
    {
        private LayoutInflater	mInflater;

        /**
         * Clears both lists first so that building a second adapter does not append a duplicate
         * set of eight rows.
         */
        public MainMenuAdapter(Context context)
        {
            listText.clear();
            listImage.clear();
            mInflater = LayoutInflater.from(context);
            listText.add(getString(R.string.menu_live_title));
            listText.add(getString(R.string.menu_playback_title));
            listText.add(getString(R.string.menu_record_title));
            listText.add(getString(R.string.menu_images_title));
            listText.add(getString(R.string.menu_device_title));
            listText.add(getString(R.string.menu_alarm_title));
            listText.add(getString(R.string.menu_help_title));
            listText.add(getString(R.string.menu_config_title));

            // The drawable ids double as row view ids and fragment tags, so the order here must
            // match the titles above: position 6 pairs the help title with menu_about and position
            // 7 the config title with menu_channel.
            listImage.add(R.drawable.menu_live);
            listImage.add(R.drawable.menu_playback);
            listImage.add(R.drawable.menu_record);
            listImage.add(R.drawable.menu_image);
            listImage.add(R.drawable.menu_device);
            listImage.add(R.drawable.menu_alarm);
            listImage.add(R.drawable.menu_about);
            listImage.add(R.drawable.menu_channel);
        }

        @Override
        public int getCount()
        {
            // Always eight, the number of titles added in the constructor.
            return listText.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than a data object; callers go by the view id
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Standard holder reuse: a new row is inflated only when the list offers no recycled
            // view, otherwise the icon and text views are taken from the tag instead of searched
            // again.
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.menulist, null);

                holder = new ViewHolder();

                holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.menuText = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // the item view's id is its icon's drawable id, used by the click listener
            convertView.setId(listImage.get(position));

            holder.menuIcon.setImageResource(listImage.get(position));
            holder.menuText.setText(listText.get(position));

            // Every row gets the same colour; the selected row is not highlighted here.
            holder.menuText.setTextColor(getResources().getColor(R.color.menu_text_color_up));

            // Row height is reapplied on every bind, since a recycled view may still carry layout
            // params from an earlier pass.
            setItemWidth(convertView);

            return convertView;
        }

        /**
         * Forces the row to full width and itemHeight. Example: a 1920 pixel tall screen gives
         * itemHeight 240, so eight rows fill the height exactly.
         */
        private void setItemWidth(View convertView)
        {
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params == null)
            {
                // A freshly inflated row has no params because it was inflated with a null parent,
                // so new AbsListView params are created and attached.
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                convertView.setLayoutParams(params);
            }
            else
            {
                // Existing params are changed in place; the same object is already attached to the
                // view, so no setLayoutParams call is made.
                params.height = itemHeight;
            }
        }

        class ViewHolder
        {
            ImageView	menuIcon;
            TextView	menuText;
        }
    }

    /**
     * Rows are told apart by view id, which getView set to the row's drawable id, not by the
     * position argument.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
                                                                        {
                                                                            public void onItemClick(AdapterView<?> arg0, View v, int group, long arg3)
                                                                            {
                                                                                // Picking the entry already shown only closes the
                                                                                // menu, so the current fragment is not replaced or
                                                                                // reloaded.
                                                                                if (currIndexMenu == v.getId())
                                                                                {
                                                                                    resideMenu.closeMenu(currIndexMenu);
                                                                                }
                                                                                else
                                                                                {
                                                                                    switch (v.getId())
                                                                                    {
                                                                                        // Each case reuses a fragment still held by the
                                                                                        // fragment manager under its tag, or creates a new
                                                                                        // one, then swaps it in; every case follows this
                                                                                        // same pattern.
                                                                                        case R.drawable.menu_live:
                                                                                        {
                                                                                            LiveActivity someFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new LiveActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_live);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_playback:
                                                                                        {
                                                                                            PlaybackVideosActivity someFragment = (PlaybackVideosActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new PlaybackVideosActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_playback);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_record:
                                                                                        {
                                                                                            RecordManagerActivity someFragment = (RecordManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_record));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new RecordManagerActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_record);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_image:
                                                                                        {
                                                                                            SnapShotManagerActivity someFragment = (SnapShotManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_image));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new SnapShotManagerActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_image);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_device:
                                                                                        {
                                                                                            DeviceManagerActivity someFragment = (DeviceManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_device));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new DeviceManagerActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_device);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_alarm:
                                                                                        {
                                                                                            AlarmManagerActivity someFragment = (AlarmManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_alarm));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new AlarmManagerActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_alarm);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_about:
                                                                                        {
                                                                                            AboutActivity someFragment = (AboutActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_about));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new AboutActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_about);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        case R.drawable.menu_channel:
                                                                                        {
                                                                                            ConfSelDeviceActivity someFragment = (ConfSelDeviceActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_channel));
                                                                                            if (someFragment == null)
                                                                                            {
                                                                                                someFragment = new ConfSelDeviceActivity();
                                                                                            }
                                                                                            changeFragment(someFragment, R.drawable.menu_channel);
                                                                                            currFragment = someFragment;
                                                                                        }
                                                                                            break;
                                                                                        default:
                                                                                            break;
                                                                                    }
                                                                                    // Recorded after the switch, so an id that matches
                                                                                    // no case still becomes currIndexMenu even though no
                                                                                    // fragment changed.
                                                                                    currIndexMenu = v.getId();
                                                                                    resideMenu.closeMenu(currIndexMenu);
                                                                                    // Redraws the menu rows after the selection changes.
                                                                                    mMainMenuAdapter.notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                        };

    /**
     * Menu titles, filled by the MainMenuAdapter constructor and kept index-aligned with
     * listImage.
     */
    private List<String>		listText				= new ArrayList<String>();

    /**
     * Menu drawable ids, which also serve as row view ids, switch cases and fragment tags.
     */
    private List<Integer>		listImage				= new ArrayList<Integer>();

    /**
     * Set by screenRotateThread once it asks for the custom listener to start, and cleared when
     * the listener is stopped; it keeps stopScreenOrientationListener from running before a
     * listener exists.
     */
    private boolean isStartMyScreenOrientationListener;

    private long				waitTime				= 3000;

    private long				touchTime				= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set up the user interface
        setContentView(R.layout.main);
        application = (CrashApplication) getApplication();
        // The support fragment manager, so all fragment switching below uses support-library
        // fragments.
        mFragmentManager = getSupportFragmentManager();

        isCreate = true;

        // Created before the rotation thread starts, because that thread posts message 10005
        // through it.
        mHandler = new ProcessHandler(this);

        metric = new DisplayMetrics();
        // Fills the shared metric object, which onConfigurationChanged refills later.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;

        // Example: with heightPixels 1280 each menu row becomes 160 pixels tall.
        itemHeight = mHeight / 8;

        // Must run before any code below that calls mMainMenuAdapter or resideMenu.
        setUpMenu();

        // Configures the shared ImageLoader singleton once: lower thread priority, one cached size
        // per image in memory, MD5 file names for the disk cache, and newest requests served first
        // (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);

        // Only on a fresh start; when the activity is recreated from saved state the fragment
        // manager restores the shown fragment itself, and no default is forced.
        if (savedInstanceState == null)
        {
            // show the live view first
            LiveActivity someFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
            if (someFragment == null)
            {
                someFragment = new LiveActivity();
            }
            changeFragment(someFragment, R.drawable.menu_live);
            currFragment = someFragment;
            // Called only on a fresh start, after the first fragment has been placed.
            resideMenu.initMenuAnimation();

            // Marks the live entry as current so that tapping it in the menu only closes the menu.
            currIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }

        // Paired with removeActivity in onDestroy.
        application.addActivity(this);

        initBroadcastReceiver();
        // Called after the receiver is registered and before the rotation thread starts.
        AppUtil.initTable(this);

        // 启动screenRotateThread监听系统屏幕旋转开关状态
        startscreenRotateThread();
    }

    /**
     * Kept as a field so onDestroy can interrupt it.
     */
    private Thread screenRotateThread = null;

    /**
     * Polls the system auto-rotate setting every 500 ms and reacts only to changes, comparing
     * against isEnableRotationInSystem.
     */
    private void startscreenRotateThread()
    {
        screenRotateThread = new Thread()
        {
            @Override
            public void run()
            {
                // Ends once the thread is interrupted, either by onDestroy or by the catch block
                // below.
                while (!isInterrupted())
                {
                    // Setting unchanged: sleep and poll again. On the first pass the stored value
                    // is -1, so this never matches and the current setting is always handled once.
                    if (isEnableRotationInSystem == Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0))
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            // The interrupted flag is cleared when sleep throws, so it is set
                            // again here, or the loop condition would never see it and the thread
                            // would keep polling.
                            interrupt();
                        }
                        continue;
                    }

                    // The setting is read again here instead of reusing the first read, so a
                    // change between the two reads is taken from this second value.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    {
                        isEnableRotationInSystem = 1;

                        // Stops the system from rotating the window; from here the custom listener
                        // decides orientation through setScreenOrientation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        // Handled by ProcessHandler on the main thread, where
                        // startScreenOrientationListener creates and enables a new listener.
                        mHandler.sendEmptyMessage(10005);
                        isStartMyScreenOrientationListener = true;
                    }
                    else
                    {
                        // Auto-rotate is off, so the custom listener is disabled if one was
                        // started; the requested orientation is left as it last was.
                        isEnableRotationInSystem = 0;

                        if (isStartMyScreenOrientationListener)
                        {
                            stopScreenOrientationListener();
                            isStartMyScreenOrientationListener = false;
                        }
                    }
                    if (isEnableRotationInSystem == -1)
                    {
                        isEnableRotationInSystem = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                }
            }
        };
        screenRotateThread.start();
    }

    /**
     * Attaches the menu to this activity, then fills its left list with the adapter and the click
     * listener defined above.
     */
    private void setUpMenu()
    {
        // attach the menu to the activity
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);

        resideMenu.setScaleAndTranslationValue(0.8f, 0.75f);

        mMainMenuAdapter = new MainMenuAdapter(this);
        // Hands over both the adapter and onItemClickListener, so row taps reach the switch in
        // that listener.
        resideMenu.setLeftMenuListAdapter(mMainMenuAdapter, onItemClickListener);
    }

    /**
     * Called for the login-successful broadcast; passes its extras to the live fragment and either
     * plays at once or switches to the live entry first.
     */
    private void gotoLivePlayVideo(Bundle data)
    {
        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (liveFragment == null)
        {
            liveFragment = new LiveActivity();
        }

        // The bundle is set before either branch, so a newly created fragment has it when it
        // starts after the switch.
        liveFragment.setPlayVideoBundle(data);

        // Live already shown: play now through the existing fragment. Otherwise the switch shows
        // the fragment, and the bundle set above is left for the fragment to use.
        if (currIndexMenu == R.drawable.menu_live)
        {
            liveFragment.playVideoForDeviceLogined();
        }
        else
        {
            changeFragment(liveFragment, R.drawable.menu_live);
            currFragment = liveFragment;
            currIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same flow as gotoLivePlayVideo, but for the alarm broadcast: the whole intent is passed to
     * the live fragment instead of its extras.
     */
    private void gotoLivePlayVideoByNotification(Intent intent)
    {
        LiveActivity liveFragment = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (liveFragment == null)
        {
            liveFragment = new LiveActivity();
        }

        // Stored before either branch so the fragment can read it whether it is already shown or
        // is being added now.
        liveFragment.setPushIntent(intent);

        if (currIndexMenu == R.drawable.menu_live)
        {
            liveFragment.playVideoByNotification();
        }
        else
        {
            changeFragment(liveFragment, R.drawable.menu_live);
            currFragment = liveFragment;
            currIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the main fragment, tagging it with the menu index.
     * 
     * @param targetFragment
     * @param index
     */
    private void changeFragment(Fragment targetFragment, int index)
    {
        // The tag is the decimal string of the menu's drawable id, which every findFragmentByTag
        // call relies on. commitAllowingStateLoss lets the switch go through even after the
        // activity state has been saved, as when a broadcast arrives while the activity is in the
        // background.
        mFragmentManager.beginTransaction().replace(R.id.main_fragment, targetFragment, String.valueOf(index)).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    /**
     * Runs when the activity handles configuration changes itself; it toggles fullscreen and
     * passes the new width to the menu.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // full screen in landscape only
        if (isOrientationPort())
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Refills the same metric object, so mWidth and mHeight describe the rotated screen;
        // itemHeight keeps its first value.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;
        // The menu width follows the new screen width, so the menu keeps covering the rotated
        // screen.
        resideMenu.setmMenuWidth(mWidth);
    }

    /**
     * Reads the current resource configuration, which is already updated when
     * onConfigurationChanged runs.
     */
    private boolean isOrientationPort()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLand()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * Back always finishes the activity instead of popping fragments, after clearing isCreate.
     */
    @Override
    public void onBackPressed()
    {
        isCreate = false;

        finish();
    }

    /**
     * Full shutdown reached through handler message 2000: stops the shown fragment, releases P2P,
     * closes the database, destroys devices and deletes device records, sets the library flag,
     * then ends the process.
     */
    public void destroyInit()
    {
        // currIndexMenu is 0 only before a menu entry has been recorded, when there is no tagged
        // fragment to stop.
        if(currIndexMenu!=0)
        {
            Fragment someFragment = mFragmentManager.findFragmentByTag(String.valueOf(currIndexMenu));
            someFragment.onStop();
        }
        // P2P is deinitialised before the device objects are destroyed and before the database is
        // closed.
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(this).destroy();
        SCDevice.getInstance();
        SCDevice.destroyAll();
        DevicesManager.getInstance(this).deleteAllDevices();
        com.dallatia.rxcam.customwidget.Intents.isDeInitLib = true;
        
        // Ends the whole process, so onDestroy and the rest of the lifecycle do not run after
        // this.
        System.exit(0);
    }

    /**
     * Checked before super.onResume so fragments resuming afterwards find the directory values
     * set.
     */
    @Override
    protected void onResume()
    {
        // If any of the four directory values is null, AppUtil.initProgramName is called to set
        // them up again.
        if (ApplicationAttr.getSnapshotImageDir() == null || ApplicationAttr.getRecordVideoDir() == null || ApplicationAttr.getCrashLogSaveDir() == null || ApplicationAttr.getEyehomedbdir() == null)
        {
            AppUtil.initProgramName(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Undoes what onCreate set up: receiver, application registration, rotation thread, pending
     * start message and orientation listener.
     */
    @Override
    protected void onDestroy()
    {
        // Null only if onCreate never reached initBroadcastReceiver.
        if (mNotifyReceiver != null)
            unregisterReceiver(mNotifyReceiver);
        application.removeActivity(this);
        com.dallatia.rxcam.customwidget.Intents.isStartInit = false;

        // Interrupting ends the polling loop; a sleep in progress throws and the catch block keeps
        // the flag set.
        if (screenRotateThread != null)
        {
            screenRotateThread.interrupt();
        }
        // Drops a start-listener message that was already queued, so no new listener is created
        // after destruction.
        mHandler.removeMessages(10005);
        // Null when auto-rotate was never seen on during this activity's life.
        if (mOrientationListener != null)
        {
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    /**
     * Creates the receiver and filter only if they are not already present, then registers for six
     * custom actions plus the system close-dialogs action.
     */
    private void initBroadcastReceiver()
    {
        if (mNotifyReceiver == null)
            mNotifyReceiver = new LocalBroadcastReceiver();

        if (mIntentFilter == null)
            mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");

        mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
        mIntentFilter.addAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
        // Registered with the activity context; onDestroy unregisters it.
        registerReceiver(mNotifyReceiver, mIntentFilter);
    }

    /**
     * Extends PushRegisterBroadcastReceiver and adds routing of two playback actions to the live
     * fragment.
     */
    class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The parent class receives every action first; the checks below add behaviour for two
            // of them.
            super.onReceive(context, intent);

            String action = intent.getAction();
            // Both checks run on every broadcast; one action matches at most one branch.
            if (action.equals("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO"))
            {
                gotoLivePlayVideo(intent.getExtras());
            }

            if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO"))
            {
                gotoLivePlayVideoByNotification(intent);
            }
        }
    }

    /**
     * Builds and enables a listener that turns sensor angles into one of four orientation flags;
     * it is started from ProcessHandler once the auto-rotate setting is seen on.
     */
    private final void startScreenOrientationListener()
    {
        mOrientationListener = new OrientationEventListener(MainActivity.this)
        {

            // Rotation speed, in tenths of a degree per millisecond, for the current event.
            float mRotateTimeAtio;
            long  mRotateTime     = 0;
            long  mRotateLastTime = 0;
            // Starts at -1, which is also the value the listener reports when the angle is
            // unknown.
            int   mLastRotation   = -1;

            @Override
            public void onOrientationChanged(int rotation)
            {
                // Folds 330..359 onto 30..1, so the upright band 0..30 covers angles on both sides
                // of 0; 345, for example, becomes 15.
                if (rotation >= 330) rotation = 360 - rotation;

                mRotateTime = System.currentTimeMillis();
                // Two events in the same millisecond are skipped; this also keeps the divisor
                // below from being zero.
                if (mRotateTime != mRotateLastTime)
                {
                    // Example: moving from 10 to 20 degrees over 1000 ms gives 100 / 1000 = 0.1,
                    // which is accepted; the same move in 200 ms gives 0.5 and is ignored. On the
                    // first event the last time is 0, so the divisor is the whole clock value and
                    // the ratio is near 0.
                    mRotateTimeAtio = Math.abs((float) ((rotation - mLastRotation) * 10) / (mRotateTime - mRotateLastTime));

                    // only react when the device is turned slowly
                    if (mRotateTimeAtio < 0.2)
                    {
                        // Four 60 degree bands separated by 30 degree gaps; an angle in a gap
                        // leaves the orientation unchanged. Phones map the bands to flags 0, 1 and
                        // 2 and have no upside-down case, while tablets map all four.
                        if ((rotation >= 0 && rotation <= 30))
                        {
                            if (!AppUtil.isTablet)
                                setScreenOrientation(0);
                            else
                                setScreenOrientation(1);
                        }
                        else if ((rotation >= 240 && rotation <= 300))
                        {
                            // The 240..300 band gives landscape (flag 1) on a phone and reverse
                            // portrait (flag 3) on a tablet.
                            if (!AppUtil.isTablet)
                                setScreenOrientation(1);
                            else
                                setScreenOrientation(3);
                        }

                        else if ((rotation >= 60 && rotation <= 120))
                        {
                            // The 60..120 band gives reverse landscape (flag 2) on a phone and
                            // portrait (flag 0) on a tablet.
                            if (!AppUtil.isTablet)
                                setScreenOrientation(2);
                            else
                                setScreenOrientation(0);
                        }
                        else if ((rotation >= 150 && rotation <= 210))
                        {
                            // On a phone the 150..210 band is ignored, so its orientation stays as
                            // it was.
                            if (AppUtil.isTablet) setScreenOrientation(2);
                        }
                    }

                    // Updated for every event, including ones rejected as too fast, so speed is
                    // always measured against the previous event.
                    mLastRotation = rotation;
                    mRotateLastTime = mRotateTime;
                }

            }

        };
        // The listener receives sensor events only after enable; stopScreenOrientationListener and
        // onDestroy disable it.
        mOrientationListener.enable();

    }

    /**
     * Last flag requested, 0 to 3; it starts at 0, so a first request for portrait is skipped as
     * if portrait had already been requested.
     */
    private int nowScreenStatus;
    /**
     * Maps flag 0 to portrait, 1 to landscape, 2 to reverse landscape and 3 to reverse portrait; a
     * flag equal to the last one requested does nothing, so repeated sensor events do not request
     * the same orientation again.
     */
    private void setScreenOrientation(int flag)
    {
        // Rotation waits while the menu is open or still animating; the sensor request is dropped,
        // not queued, and a later event must ask again.
        if (!resideMenu.isOpened() && resideMenu.isAnimationEnd())
        {
            if (flag == 0 && nowScreenStatus != flag)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                nowScreenStatus = flag;
            }
            else if (flag == 1 && nowScreenStatus != flag)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                nowScreenStatus = flag;
            }
            else if (flag == 2 && nowScreenStatus != flag)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                nowScreenStatus = flag;
            }
            else if (flag == 3 && nowScreenStatus != flag)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                nowScreenStatus = flag;
            }
        }
    }

    /**
     * Disables the listener created in startScreenOrientationListener; screenRotateThread only
     * calls it after setting isStartMyScreenOrientationListener, so the field is set by then.
     */
    private final void stopScreenOrientationListener()
    {

        mOrientationListener.disable();

    }

    private OrientationEventListener mOrientationListener;

    /**
     * In landscape with the live entry shown, passes the x coordinate of each down and up touch to
     * the live fragment before normal dispatch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (isOrientationLand() && currIndexMenu==R.drawable.menu_live)
        {
             FragmentManager fm = getSupportFragmentManager();
             LiveActivity liveFragment = (LiveActivity) fm.findFragmentByTag(String.valueOf(R.drawable.menu_live));
             if (null != liveFragment)
             {

             // Only down and up are passed on; moves and other actions go straight to normal
             // dispatch.
             switch (ev.getAction())
             {
             case MotionEvent.ACTION_DOWN:
             liveFragment.setTouchDown(ev.getX());
             break;
             case MotionEvent.ACTION_UP:
             liveFragment.setTouchUp(ev.getX());
             break;
             }
             }
        }

        // Always passes the event on, so the forwarding above never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    public ResideMenu getResideMenu()
    {
        return resideMenu;
    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed activity in
     * memory; messages arriving after the activity is collected are ignored.
     */
    static class ProcessHandler extends Handler
    {
        WeakReference<MainActivity> mWeakReference;

        public ProcessHandler(MainActivity mainActivity)
        {
            mWeakReference = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Null once the activity has been garbage collected, in which case the message is
            // dropped.
            MainActivity mMainActivity = mWeakReference.get();
            if (mMainActivity != null)
            {
                switch (msg.what)
                {
                    // Message 1000 ends the process directly, with none of the cleanup done by
                    // destroyInit.
                    case 1000:
                    {
                        System.exit(0);
                    }
                        break;
                    // Sent by screenRotateThread when the system auto-rotate setting is seen on.
                    case 10005:
                    {
                        mMainActivity.startScreenOrientationListener();
                    }
                        break;
                    // Message 2000 runs the full teardown in destroyInit, which then exits the
                    // process.
                    case 2000:
                    {
                        mMainActivity.destroyInit();
                    }
                        break;
                }
            }
        }
    }

    /**
     * Routes landscape toolbar clicks to the live fragment by view id; it does nothing if no live
     * fragment is held under its tag.
     */
    public void onClickPass(View v)
    {
        FragmentManager fm = getSupportFragmentManager();
        LiveActivity liveFragment = (LiveActivity) fm.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (null != liveFragment)
        {
            if (v.getId() == R.id.cloudset_btn_layout_land)
            {
                liveFragment.PTZsetDialog();
            }
            else if (v.getId() == R.id.live_cloud_speex_layout_land)
            {
                liveFragment.PTZspeexDialog();
            }
            else if (v.getId() == R.id.liveplaycloud_layout_land)
            {
                // The third view id is passed straight to the live fragment's own toolbar listener
                // along with the clicked view.
                liveFragment.toolBarBtnonClickListener.onClick(v);
            }
        }
    }
    static boolean onExitProgress     = false;

}
