/*
 * Shows the stored snapshot images of one device as a thumbnail grid, lets the user open one, and
 * lets the user pick some or all of them to delete. The device name arrives in the launching
 * intent; the adapter reads the matching image names from the images table into imagesList, and
 * thumbnails are decoded by AsyncTask workers into an LruCache shared across the grid. An edit
 * mode, entered from the header button or a long press, turns taps into selection toggles tracked
 * in imageSelectMap and selectedItemCounts. Deletions remove the database row, the file under
 * IMAGE_DIR and the list entry, then refresh the grid through a Handler on the main thread.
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.LoadedDrawable;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.quasalin.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Activity state is shared with the inner adapter and the workers: imagesList, imageSelectMap and
 * selectedItemCounts must stay in step, with the map holding one entry per list position.
 */
public class AsyncSnapShotGridActivity extends AppBaseActivity {

	/**
	 * 快照图片存放路径
	 */
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();

	/**
	 * 数据数组
	 */
	private Vector<String> imagesList = new Vector<String>();

	private Button clearImageBtn;

	private Button delImageBtn;

	/**
	 * 缩略图Grid控件
	 */
	private GridView snapshots = null;

	private SnapShotImagesAdapter snapshotAdapter = null;

	private LinearLayout imageDeleteBar = null;

	private String deviceName = "";

	/**
	 * 编辑,取消按钮
	 */
	private TextView textView = null;

	/**
	 * 快照选中的记录数量
	 */
	private int selectedItemCounts = 0;

	/**
	 * True while the grid is in edit mode, where a tap toggles selection instead of opening the
	 * image.
	 */
	private boolean isDelete = false;

	/**
	 * 是否选中Map 用于图片是否在删除状态下,是否被选中
	 */
	private HashMap<Integer, Boolean> imageSelectMap = new HashMap<Integer, Boolean>();

	/**
	 * 缩略图显示大小
	 */
	private int itemWidth = 128;

	/**
	 * Created in onCreate on the main thread, so posted messages and Runnables run where the grid
	 * reads its data.
	 */
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snapshotgrid);

		snapshots = (GridView) findViewById(R.id.snapshot_gridview);

		// Column width is a quarter of the screen width, capped at 192 pixels; for example 480
		// pixels gives 120, while 1080 gives 270 and is capped to 192.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		if (width > 0) {
			itemWidth = width / 4;
			if (itemWidth > 192) {
				itemWidth = 192;
			}
		}

		snapshots.setColumnWidth(itemWidth);
		snapshots.setSmoothScrollbarEnabled(true);

		/* 以上为Grid控件参数set */

		imageDeleteBar = (LinearLayout) this
				.findViewById(R.id.snapshot_del_bar);

		delImageBtn = (Button) findViewById(R.id.image_del_btn);
		delImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens with no selection; confirming deletes only the selected entries.
				if (selectedItemCounts > 0) {
					new AlertDialog.Builder(
							AsyncSnapShotGridActivity.this)
							.setTitle(
									getString(R.string.delete_file))
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											if (snapshotAdapter != null) {

												snapshotAdapter
														.deleteImageFile("PART");
											}

										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		});

		clearImageBtn = (Button) findViewById(R.id.image_clear_btn);
		clearImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear all is offered only when the list is non-empty; confirming deletes every
				// entry and returns the header and bar to their non-edit look.
				if (imagesList.size() != 0) {
					new AlertDialog.Builder(
							AsyncSnapShotGridActivity.this)
							.setTitle(
									getString(R.string.delete_file))
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {

											if (snapshotAdapter != null) {
												snapshotAdapter
														.deleteImageFile("ALL");
											}
											textView.setText(

													getString(R.string.edit));
											imageDeleteBar
													.setVisibility(View.GONE);
										}
									})
							.setNegativeButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

				}
			}
		});

		// 获取父窗口传递的参数 包括设备名称(存储图片对应设备)
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Without a device name, loadImageSources skips the query and the grid stays empty.
			deviceName = bundle.getString("devicename");
		}
		mHandler = new ProcessHandler(this);
		snapshotAdapter = new SnapShotImagesAdapter(this);

		snapshots.setAdapter(snapshotAdapter);

		snapshots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				// Outside edit mode a tap opens SnapshotDisplayActivity with the device name, the
				// image name and its grid position.
				if (!isDelete) {

					Intent intent = new Intent();

					// 传递参数给Activity SnapshotDisplayActivity
					Bundle imageInfoBundle = new Bundle();
					imageInfoBundle.putString("devicename", deviceName);

					imageInfoBundle.putString("imagename",
							imagesList.get(position));
					imageInfoBundle.putInt("position", position);

					intent.putExtras(imageInfoBundle);

					intent.setClass(AsyncSnapShotGridActivity.this,
							SnapshotDisplayActivity.class);
					startActivity(intent);
				} else {
					// In edit mode a tap flips the position's flag and moves the count with it: a
					// position at false becomes true and the count goes from 0 to 1, and a second
					// tap takes both back.
					if (imageSelectMap.containsKey(position)) {

						Boolean flag = imageSelectMap.get(position);
						if (flag) {
							selectedItemCounts--;
						} else {
							selectedItemCounts++;
						}
						flag = !flag;
						imageSelectMap.put(position, flag);
					} else {
						imageSelectMap.put(position, true);
						selectedItemCounts++;
					}
					dataStateChanged();
				}

			}
		});

		// A long press outside edit mode enters it and selects the pressed item; returning true
		// consumes the event so no tap follows it.
		snapshots.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (!isDelete) {
					isDelete = !isDelete;
					textView.setText(
							getString(R.string.cancel));
					imageDeleteBar.setVisibility(View.VISIBLE);
					selectedItemCounts++;
					imageSelectMap.put(arg2, true);
					dataStateChanged();
				}
				return true;
			}
		});

		// Assigns textView, which the delete, clear and long-press handlers use, so it must run
		// before any of them can fire.
		setHeadListener();
	}

	/**
	 * Resets the count and gives every position from 0 to count-1 an explicit false, so getView
	 * finds an entry for each visible item.
	 */
	private void initMap(int count) {
		selectedItemCounts = 0;
		imageSelectMap.clear();
		for (int i = 0; i < count; i++) {
			imageSelectMap.put(i, false);
		}
	}

	/**
	 * Relabels the delete button with the current count, such as the delete text followed by (3),
	 * and redraws the grid so item backgrounds follow the selection.
	 */
	private void dataStateChanged() {
		if (snapshotAdapter != null) {

			delImageBtn.setText(getResources().getString(R.string.delete) + "(" + selectedItemCounts
					+ ")");
			snapshotAdapter.notifyDataSetChanged();
		}
	}

	private void setHeadListener() {
		// 设置头部按钮
		HeadLayout mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.menu_images_title, R.string.edit);
		textView = mHead.next_tv;
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Leaving edit mode discards the selection by rebuilding the map for the current
				// list.
				isDelete = !isDelete;

				if (isDelete) {

					textView.setText(
							getString(R.string.cancel));
					imageDeleteBar.setVisibility(View.VISIBLE);
				} else {
					textView.setText(
							getString(R.string.edit));
					imageDeleteBar.setVisibility(View.GONE);
					// 重新设置数据源
					initMap(imagesList.size());
					dataStateChanged();

				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads names from the database on each resume so changes made while the activity was
		// hidden show up; on first start this repeats the load done by the adapter constructor.
		application.addActivity(this);

		// 重新加载数据源
		if (snapshotAdapter != null) {
			snapshotAdapter.loadImageSources();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity reachable;
	 * if it is gone the message is dropped and a note goes to CrashHandler.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<AsyncSnapShotGridActivity> mWeakReference;

		public ProcessHandler(AsyncSnapShotGridActivity snapshotGridActivity) {
			mWeakReference = new WeakReference<AsyncSnapShotGridActivity>(
					snapshotGridActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.mWeakReference == null) {
				CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-889");
				return;
			}

			AsyncSnapShotGridActivity mSnapActivity = mWeakReference.get();

			if (mSnapActivity == null) {
				CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-888");
				return;
			}

			switch (msg.what) {
			// Sent by deleteImageFile after a partial delete to redraw the grid and reset the
			// button label.
			case 700: // 图片删除完成
				mSnapActivity.dataStateChanged();
				break;
			}

		}
	}

	/**
	 * Backs the grid with imagesList; each cell is a square ImageView whose drawable either is a
	 * cached thumbnail or a LoadedDrawable tying the cell to its loading worker.
	 */
	class SnapShotImagesAdapter extends BaseAdapter {

		private SQLiteDatabase db = null;

		private DBhelper helper = null;

		public LruCache<String, Bitmap> imageLruCache;

		/**
		 * 数据存储路径
		 */
		public String imageDIR = IMAGE_DIR;

		/**
		 * 图片未加载完成时显示的默认图片
		 */
		private Bitmap defaultBitmap;

		Context mContext;

		SnapShotImagesAdapter(Context context) {
			mContext = context;

			helper = DBhelper.getInstance(mContext);
			db = helper.getSqlDB();

			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.defaultimage);

			// LruCache measures size as an entry count unless sizeOf is overridden, so this holds
			// up to 1024 thumbnails before evicting the least recently used.
			int maxCacheNumber = 1024;

			imageLruCache = new LruCache<String, Bitmap>(maxCacheNumber);

			loadImageSources();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The full file path serves both as the cache key and as the decode path for the
			// worker.
			String imageUrl = imageDIR + imagesList.get(position);

			ImageView imageView;

			if (convertView == null) {
				imageView = new ImageView(this.mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(itemWidth,
						itemWidth));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			// Recycled views get a new tag and possibly a new worker, so a view always points at
			// its current position's image.
			imageView.setTag(imageUrl);

			Bitmap cacheDrawable = loadCacheDrawable(imageUrl);

			if (cacheDrawable == null) {
				// A new worker starts only when the view has no worker already loading this same
				// path; the default bitmap shows until the worker finishes.
				if (cancelOnLoadDuplicateWorker(imageUrl, imageView)) {
					AsyncLoadImageWorker workerLoad = new AsyncLoadImageWorker(
							imageLruCache, imageView);

					workerLoad.execute(imageUrl);

					LoadedDrawable loadedDrawable = new LoadedDrawable(
							workerLoad, // 绑定与图片对应的加载任务,在loadimage 因view改变而调用任务时可取消本次任务
							defaultBitmap); // 加载完成前显示默认图片

					imageView.setImageDrawable(loadedDrawable);

				}
			} else {
				imageView.setImageBitmap(cacheDrawable);
			}

			// Selected items get the begonia_red background and the rest the normal bg color,
			// which is how edit mode shows the selection.
			Boolean flag = imageSelectMap.get(position);
			if (flag) {
				imageView.setBackgroundColor(getResources().getColor(
						R.color.begonia_red));
			} else {
				imageView.setBackgroundColor(getResources().getColor(R.color.bg));
			}

			return imageView;
		}

		/**
		 * 从缓存中获取已加载的图片
		 * 
		 * @param imageUrl
		 * @return 缓存中没有时返回null
		 */
		public Bitmap loadCacheDrawable(String imageUrl) {

			return imageLruCache.get(imageUrl);
		}

		/**
		 * 判断当View发生改变时，判断此View对应的加载是否还和之前的任务符合，如果符合则继续下载
		 * 否则就撤销之前的任务，去执行下载/而是重新加载数据（先检测图片缓存->线程）
		 * 
		 * @param bitmapUrl
		 * @param imageview
		 * @return
		 */
		public boolean cancelOnLoadDuplicateWorker(String bitmapUrl,
				ImageView imageview) {
			// The worker is found through the view's current drawable, so only views still showing
			// a LoadedDrawable can have one.
			AsyncLoadImageWorker bitmapLoadImageWorker = this
					.getAsyncLoadImageWorker(imageview);

			if (bitmapLoadImageWorker != null) {
				// imgUrl is set only when doInBackground runs, so a worker that has not started
				// yet has a null URL and is cancelled here.
				String _bitmapUrl = bitmapLoadImageWorker.imgUrl;
				if ((_bitmapUrl != null) && (_bitmapUrl.equals(bitmapUrl)))
					return false;
				else
					bitmapLoadImageWorker.cancel(true);
			}
			return true;
		}

		/**
		 * 获取与View对应的异步线程任务
		 * 
		 * @param imageview
		 * @return
		 */
		public AsyncLoadImageWorker getAsyncLoadImageWorker(ImageView imageview) {
			if (imageview != null) {
				Drawable drawable = imageview.getDrawable();
				if (drawable instanceof LoadedDrawable) {
					LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
					return loadedDrawable.getLoadImageWorker();
				}
			}
			return null;
		}

		// 重新装载图片源数据
		private void loadImageSources() {

			imagesList.clear();

			// The device name goes through AppUtil.sqliteEscape and is placed inside single quotes
			// in the query text.
			if (db != null && (!deviceName.equals(""))) {

				String imageSql = "select imagename from images where devicename='"
						+ AppUtil.sqliteEscape(deviceName) + "'";

				Cursor cur = db.rawQuery(imageSql, null);

				while (cur.moveToNext()) {
					imagesList.add(cur.getString(0));
				}

				cur.close();
			}

			// The map is rebuilt after every reload so its keys match the new list positions.
			initMap(imagesList.size());

			notifyDataSetChanged();
		}

		/**
		 * 删除图片存储记录数据库项
		 * 
		 * @param fileName
		 *            图片文件路径
		 */
		private void deleteImageDB(String deviceName, String fileName) {

			// A row matches only when both the device name and the image name match, each escaped
			// and quoted.
			if (db != null) {
				String delSql = "delete from images where devicename='"
						+ AppUtil.sqliteEscape(deviceName)
						+ "' AND imagename='" + AppUtil.sqliteEscape(fileName) + "'";
				db.execSQL(delSql);
			}
		}

		private void deleteImageFile(String count) {

			// Both branches zero the count up front, so the button label shows 0 on the next
			// refresh.
			selectedItemCounts = 0;
			String s = IMAGE_DIR;
			if ("PART".equals(count)) {

				Iterator<Map.Entry<Integer, Boolean>> iter = imageSelectMap
						.entrySet().iterator();

				// pos has one slot per list position, filled with -1, and the selected keys are
				// written into the leading slots; for example, with 5 items and positions 1 and 3
				// selected, pos starts as {1, 3, -1, -1, -1} before sorting.
				int[] pos = new int[imageSelectMap.size()];

				for (int size = 0; size < imageSelectMap.size(); size++) {
					pos[size] = -1;

				}

				int k = 0;

				Map.Entry<Integer, Boolean> entry;

				while (iter.hasNext()) {

					entry = iter.next();

					if (entry.getValue()) {
						pos[k++] = entry.getKey();
					}
				}

				// AppUtil.BubbleSort orders pos before the descending removal loop.
				AppUtil.BubbleSort(pos);

				// 从大到小删除,避免下标变化
				for (int i = imageSelectMap.size() - 1; i >= 0; i--) {

					// Slots still at -1 hold no selection and are skipped.
					if (pos[i] >= 0) {
						String delFilePath = imagesList.get(pos[i]);

						deleteImageDB(deviceName, delFilePath);

						String delFilePathDIR = IMAGE_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);

						if (delFile.exists()) {
							delFile.delete();
						}
						// Removing by int index shifts later entries, which is why removal walks
						// from the highest position down.
						imagesList.remove(pos[i]);
					}
				}
				// The partial branch runs on the main thread, so the list and map are updated
				// directly and only the redraw goes through the handler.
				initMap(imagesList.size());

				if (mHandler != null) {
					mHandler.sendEmptyMessage(700);

				}
			} else if ("ALL".equals(count)) {

				// "ALL" runs the file and database deletes off the UI thread, then empties and
				// refreshes the grid on the thread that owns the handler.
				new Thread() {
					public void run() {
						Iterator<String> iter = imagesList.iterator();

						while (iter.hasNext()) {

							String delFilePath = iter.next();

							deleteImageDB(deviceName, delFilePath);

							String delFilePathDIR = IMAGE_DIR + delFilePath;
							File delFile = new File(delFilePathDIR);

							if (delFile.exists()) {
								delFile.delete();
							}

						}

						// imagesList and the selection map are cleared on the main thread, where
						// the grid reads them, and the grid is refreshed there.
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								public void run() {
									imagesList.clear();
									initMap(imagesList.size());
									dataStateChanged();
								}
							});
						}

					};
				}.start();

			}
		}
	}

	/**
	 * Decodes one image file off the main thread into a 128 by 128 thumbnail, then puts it into
	 * its view if that view still belongs to this worker.
	 */
	public class AsyncLoadImageWorker extends AsyncTask<String, Void, Bitmap> {

		public String imgUrl;

		private LruCache<String, Bitmap> imageLruCache;

		/**
		 * A weak reference so a pending decode does not keep a scrolled-away view reachable.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageWorker(LruCache<String, Bitmap> imageLruCache,
				ImageView imgView) {

			this.imageLruCache = imageLruCache;

			imageViewReference = new WeakReference<ImageView>(imgView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			imgUrl = params[0];

			// decodeFile returns null for a missing or undecodable file; then no thumbnail is
			// made, the view gets a null bitmap, and nothing is cached.
			Bitmap bit = BitmapFactory.decodeFile(imgUrl);
			if (bit != null) {
				// The size is fixed at 128 pixels whatever itemWidth is; OPTIONS_RECYCLE_INPUT
				// lets ThumbnailUtils recycle the full-size decode.
				bit = ThumbnailUtils.extractThumbnail(bit, 128, 128,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			return bit;
		}

		// onPostExecute用于UI的更新，它与主线程运行在同一个线程调用当前的Bitmap参数为doInBackground返回的
		@Override
		protected void onPostExecute(Bitmap bit) {

			if (isCancelled()) {
				bit = null;
			}

			if (imageViewReference != null) {
				ImageView imageview = imageViewReference.get();

				// Checks that the view's drawable still carries this worker, so a recycled cell
				// that now shows another image is not overwritten.
				AsyncLoadImageWorker loadImageTask = snapshotAdapter
						.getAsyncLoadImageWorker(imageview);

				if (this == loadImageTask)
					imageview.setImageBitmap(bit);
			}

			// Caching the result lets later getView calls for this path skip the worker.
			if (bit != null) {
				imageLruCache.put(imgUrl, bit);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
