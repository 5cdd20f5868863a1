/*
 * Shows one device's saved snapshots as a full-screen, swipeable gallery, and lets the user share
 * the current image, delete it, or run a slideshow. The device name and start position come from
 * the launching intent. The pager adapter's constructor then loads that device's rows from the
 * images table into imageInfoList. The adapter, the page-change listener and the send and delete
 * actions all index that one list by pager position. For the slideshow, a Timer thread posts
 * message 701 to ProcessHandler, which moves to the next page on the main thread. A touch that
 * barely moves sideways shows or hides the menu overlay.
 */
package com.dallatia.rxcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity 
{

	private Handler                mHandler;
	private TextView               image_name;
	private TextView               image_channel;
	private TextView               image_position_text;
    private TextView			   image_devicename;
	
	private ImagePagerAdapter	   imagePagerAdapter;
	private ViewPager              mViewPager;

	private ImageButton            image_play_btn;
	
	private LinearLayout           image_del_btn_layout;
	private LinearLayout           image_play_btn_layout;
	private LinearLayout           image_send_btn_layout;
	private LinearLayout		   snapshotMenuLayoutBottom;
	private RelativeLayout		   snapshotMenuLayout;
	
	private boolean                isImagePlaying;
	private Timer                  playTimer;
	private String		           imageDIR;
		
	/**
	 * Start page, read from the "position" extra; stays 0 when no extras are passed.
	 */
	private int                    imagePostion = 0; 
    /**
     * The order matters: imageBtnListener treats index 0 as send, 1 as play/pause and 2 as delete.
     */
    private int[]                  imageButtons = { R.id.image_send_btn_layout, R.id.image_play_btn_layout, R.id.image_del_btn_layout};
    /**
     * Touch-down coordinates, compared with the touch-up point in dispatchTouchEvent to tell a tap
     * from a swipe.
     */
    private float	               rawX;
    private float		           rawY;

    private String		   		   deviceName;
    private String		   		   imageName;
	//The minimum distance of slippage ,if less than this distance , no response
	private final int              FLING_MIN_DISTANCE = 5;
	
	/**
	 * One entry per page, filled once by the adapter constructor and shrunk by deleteImage;
	 * getCount returns its size.
	 */
	private ArrayList<ImageNameChannel> imageInfoList = new ArrayList<ImageNameChannel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView (R.layout.snapshotdisplay); 
		
		imageDIR = ApplicationAttr.getSnapshotImageDir();
		image_name = (TextView) findViewById(R.id.image_name_text);
		image_channel = (TextView) findViewById(R.id.image_channel_text);
		image_devicename = (TextView) findViewById(R.id.image_device_text);
		image_position_text = (TextView) findViewById(R.id.image_position_text);
		snapshotMenuLayout = (RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom = (LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);
		initButtons();
 		setHeadListener();
 		
 		Intent intent = getIntent();
 		Bundle bundle = intent.getExtras();
 		// Without extras, deviceName stays null and the gallery opens at page 0.
 		if (bundle != null)
 		{
 	 		deviceName = bundle.getString("devicename");
 	 		imageName = bundle.getString("imagename");
 	 		imagePostion = bundle.getInt("position");
 	 		image_devicename.setText(deviceName);
 	 		image_name.setText(imageName);
 		}
 		
		mViewPager = (ViewPager) findViewById(R.id.snapshot_viewpager);
		// Must run after deviceName is read, because the adapter constructor queries the database
		// with it.
		imagePagerAdapter = new ImagePagerAdapter(SnapshotDisplayActivity.this);
        // Keeps up to four pages on each side of the current one alive, so nearby images are not
        // reloaded on every swipe.
        mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(imagePagerAdapter);
		
		// For example, a start position of 2 with five images shows "3/5".
		if (imageInfoList.size() > 0)
        	image_position_text.setText(
        			new StringBuilder(String.valueOf(imagePostion + 1))
					.append("/")
					.append(imageInfoList.size())
					.toString());
		
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
        mViewPager.setCurrentItem(imagePostion);
        // The channel label for the start page is set here, guarded so that a position past the
        // end of the list is skipped.
        if (bundle != null && imageInfoList.size() > imagePostion)
        	image_channel.setText(
        		new StringBuilder(String.valueOf(getString(R.string.channel)))
					.append(imageInfoList.get(imagePostion).channel).toString());
		
	    mHandler = new ProcessHandler(SnapshotDisplayActivity.this);
		
	}
	
	class ImageNameChannel {
		String name;
		String channel;
	}
	
	@Override
	protected void onResume() 
	{
		application.addActivity(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Stops the slideshow and drops queued 701 messages, so no page change is posted after the
		// activity is gone.
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (mHandler != null)
			mHandler.removeMessages(701);
		application.removeActivity(this);
		super.onDestroy();
	}
	
	private void setHeadListener()
	{
		HeadLayout mHead=(HeadLayout)findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.menu_images_title, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	
	private void initButtons ()
	{
		image_play_btn = (ImageButton) findViewById(R.id.image_play_btn);
			
		image_send_btn_layout = (LinearLayout) findViewById(R.id.image_send_btn_layout);
		image_play_btn_layout = (LinearLayout) findViewById(R.id.image_play_btn_layout);
		image_del_btn_layout = (LinearLayout) findViewById(R.id.image_del_btn_layout);
		image_send_btn_layout.setOnClickListener(imageBtnListener);
		image_play_btn_layout.setOnClickListener(imageBtnListener);
		image_del_btn_layout.setOnClickListener(imageBtnListener);
	}

	View.OnClickListener imageBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Play acts as a toggle. Stopping discards the Timer. Starting schedules a task that
			// first fires after 500 ms and then every 2500 ms. The task runs on the Timer thread,
			// so it only posts a message, and the page change happens in the handler on the main
			// thread.
			if(v.getId() == imageButtons[0]) {
				sendImage();
			} else {
					if(v.getId() == imageButtons[1]) {
						if(isImagePlaying == true) {
							isImagePlaying = false;
							if (playTimer != null) {
								playTimer.cancel();
								playTimer = null;
							}
							image_play_btn.setBackgroundResource(R.drawable.img_play_1);
						}else {
							isImagePlaying = true;
							image_play_btn.setBackgroundResource(R.drawable.play_pause);
							TimerTask imgTask = new TimerTask() {
								public void run() {
									if (mHandler != null) {
										mHandler.sendEmptyMessage(701);	
									}
								}
							};
							// A cancelled Timer cannot schedule new tasks. Stopping sets the field
							// to null, so a fresh Timer is made here.
							if (playTimer == null)
								playTimer = new Timer();
							playTimer.schedule(imgTask, 500, 2500);								
						}
					}
					// Deletion happens only after the user confirms; the negative button just
					// closes the dialog.
					if(v.getId() == imageButtons[2]) {
						new AlertDialog.Builder(SnapshotDisplayActivity.this)
						.setTitle(getString(R.string.delete_file))
						.setPositiveButton(getString(R.string.confirm), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										deleteImage();
									}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
					}
			}
			
		}
	};
	
	/**
	 * Sees every touch before the child views. The event is always passed on to super, so the
	 * pager still gets swipes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
        switch (ev.getAction()) {
            // 点击屏幕
            case MotionEvent.ACTION_DOWN:
            	rawX = ev.getX();
            	rawY = ev.getY();
                break;
            case MotionEvent.ACTION_UP: 
            {
				// Only horizontal movement is measured. A down at x=100 and an up at x=103 differ
				// by 3, which is under 5, so it counts as a tap. An up at x=140 counts as a swipe
				// and leaves the menu alone.
				if (Math.abs(ev.getX()-rawX) < FLING_MIN_DISTANCE)
				{ 
					// A tap inside the bottom button bar keeps the menu open; a tap anywhere else
					// hides it.
					if (snapshotMenuLayout.isShown())
					{
						Rect frame = new Rect();
						snapshotMenuLayoutBottom.getHitRect(frame);
						if ( ! frame.contains((int)rawX, (int)rawY) )
						snapshotMenuLayout.setVisibility(View.GONE);
					}else
						snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
                break;
            }
            default: break;
        }
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * Builds an ACTION_SEND intent with a subject, a body holding the device and channel lines,
	 * and the image file as a stream, then lets the user pick an app.
	 */
	private void sendImage ()
	{
		int locateImage = mViewPager.getCurrentItem();
		if(locateImage != -1 && locateImage< imageInfoList.size()) {
			// The path is imageDIR followed directly by the stored name, with no separator added.
			File file = new File(imageDIR + imageInfoList.get(locateImage).name);
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			
			String subject = getString(R.string.subject);
			String body = "\n";
			body = body + getString(R.string.device) + " : " + deviceName + "\n\n";
			body = body + getString(R.string.channel) + " : " 
						+ imageInfoList.get(locateImage).channel;
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			if (file != null)
			{
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			    emailIntent.setType("application/octet-stream");
				startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_sender)));
			}
		}
			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Wraps around. With five images, index 4 goes to 0. With an empty list, 0 < -1 is false, so
	 * the pager is set to 0.
	 */
	private void playNextImage ()
	{
		int currItem = mViewPager.getCurrentItem();
		if (currItem < imageInfoList.size() - 1)
			currItem += 1;
		else
			currItem = 0;
		mViewPager.setCurrentItem(currItem, true);
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity in memory. Messages that arrive after it is collected are ignored.
	 */
	static class ProcessHandler extends Handler
	{
		WeakReference<SnapshotDisplayActivity> mWeakReference;
		public ProcessHandler(SnapshotDisplayActivity snapshotDisplayActivity)
		{
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(snapshotDisplayActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			SnapshotDisplayActivity mSnapshotDisplayActivity = mWeakReference.get();
			if (mSnapshotDisplayActivity == null)
				return;
			switch (msg.what)
			{
			case 701:
				mSnapshotDisplayActivity.playNextImage();
				break;

			default:
				break;
			}
		}
	}
       
    class ImagePageChangeListener implements ViewPager.OnPageChangeListener{

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Refreshes the name, channel and "n/total" labels for the page now shown.
		 */
		public void onPageSelected(int position) {
			image_name.setText(imageInfoList.get(position).name);
			image_channel.setText(
					new StringBuilder(String.valueOf(getString(R.string.channel)))
						.append(imageInfoList.get(position).channel).toString());
			image_position_text.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(imageInfoList.size())
					.toString());
		}
	}
    
    /**
     * Removes the current image's database row, its file if one exists, and its list entry. It
     * then rebuilds the labels and pages. Deleting index 1 of three leaves two entries: the label
     * reads "2/2", and onPageSelected(1) shows the image that moved into index 1.
     */
    private void deleteImage()
    {
    	int locateImage = mViewPager.getCurrentItem();
		if(locateImage != -1 && locateImage< imageInfoList.size()) {
			String delFilePath = imageDIR + imageInfoList.get(locateImage).name;
			File delFile = new File(delFilePath);
			deleteImageDB(deviceName, imageInfoList.get(locateImage).name);
			if(delFile.exists())
				delFile.delete();
			imageInfoList.remove(locateImage);
			// With no images left, the activity is left through the back action.
			if (imagePagerAdapter.getCount() == 0)
				onBackPressed();
			if (imageInfoList.size() > 0)
	        	image_position_text.setText(
	        			new StringBuilder(String.valueOf(locateImage + 1))
						.append("/")
						.append(imageInfoList.size())
						.toString());
			// The index is unchanged, so the pager does not report a new page: the labels are
			// set as a page change sets them.
			if (locateImage < imageInfoList.size())
				new ImagePageChangeListener().onPageSelected(locateImage);
			// Because getItemPosition returns POSITION_NONE, every page is rebuilt from the
			// shortened list.
			imagePagerAdapter.notifyDataSetChanged();
		}
    }
    
	/**
	 * Deletes the row that matches both device and file name; nothing is done if no database
	 * handle is available.
	 */
	private void deleteImageDB(String deviceName, String fileName) {
		DBhelper dbhelper = DBhelper.getInstance(SnapshotDisplayActivity.this);
		SQLiteDatabase db = dbhelper.getSqlDB();
		if(db != null) {
			String delSql = "delete from images where devicename='" 
					+ AppUtil.sqliteEscape(deviceName) + "' AND imagename='"
					+ fileName + "'";
			db.execSQL(delSql);
		}				
	}
	
	/**
	 * Has one page per imageInfoList entry; each page loads its file asynchronously through
	 * ImageLoader.
	 */
	class ImagePagerAdapter extends PagerAdapter{

    	private Context                      mContext;
    	private LayoutInflater               inflater;
    	private ImageLoader                  imageLoader = ImageLoader.getInstance();
    	private DisplayImageOptions          options;
    	
    	public ImagePagerAdapter (Context ctx)
    	{
    		mContext = ctx;
        	getImagesFromDB();
        	
    		// A placeholder is used while loading and for a missing or failed image. Pages are
    		// cleared before reuse, results are cached on disk, and EXIF orientation is applied.
    		// RGB_565 uses two bytes per pixel instead of four, and images fade in over 300 ms.
    		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultimage)
			.showImageForEmptyUri(R.drawable.defaultimage)
			.showImageOnFail(R.drawable.defaultimage)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
    		inflater = getLayoutInflater();
    	}
    	
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public int getCount() {
			return imageInfoList.size();
		}

		/**
		 * The placeholder is set first so a recycled view never briefly shows another image before
		 * the load finishes.
		 */
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.defaultimage);
			
			String url = "file:///" + imageDIR + imageInfoList.get(position).name;
			imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());

			// Each page's own layout is the key object, which isViewFromObject matches by
			// identity.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
		
		/**
		 * Appends one entry per row in cursor order. Columns 0 and 1 follow the select list: name,
		 * then channel.
		 */
		private void getImagesFromDB() {
			DBhelper helper = DBhelper.getInstance(mContext);
			
			String imageSql = "select imagename,channel from images where devicename='"
										+ AppUtil.sqliteEscape(deviceName) + "'";
			Cursor cur = helper.getSqlDB().rawQuery(imageSql,null);
			
			while(cur.moveToNext()) {
				ImageNameChannel imgInfo = new ImageNameChannel();
				imgInfo.name = cur.getString(0);
				imgInfo.channel = cur.getString(1);
				imageInfoList.add(imgInfo);
			}
			cur.close();
		}
    }
}
