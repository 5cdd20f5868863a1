/*
 * Lists every device that has recorded videos, as rows built from the app's SQLite database. On
 * each resume, recordsDevices reads the distinct device names from the videos table and, for each,
 * counts its videos and looks up its address in dvr_usr, filling parallel arrays at the same
 * index. VideoInfoAdapter reads those arrays to draw one row per device. Tapping a row opens
 * RecordVideosActivity for that device name, and the header's left button opens the host's side
 * menu.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.util.Arrays;

/**
 * 录像管理控件
 */
public class RecordManagerActivity extends AppBaseFragment {

	private static final String TAG = RecordManagerActivity.class.getSimpleName();

	/**
	 * Holds the inflated layout from onCreateView so that onActivityCreated can look up the list
	 * and header inside it.
	 */
	private View parentView;

	/**
	 * Device names from the last recordsDevices call; null when the database is unavailable or has
	 * no videos, which gives the adapter zero rows.
	 */
	private String[] videosLocation = null;
	/**
	 * The four per-device arrays are indexed by the same position as videosLocation, so row i of
	 * every array describes the same device; they start at 32 devices and recordsDevices grows
	 * them when more are found.
	 */
	private String[] videoDDNSName = new String[32];
	private String[] videoIPAddress = new String[32];
	private int[] videoPorts = new int[32];
	private int[] videosCount = new int[32];
	/**
	 * Created lazily in onResume, and only once at least one device exists.
	 */
	private VideoInfoAdapter videoInfoAdapter = null;
	/**
	 * Fetched from the host activity on the first header tap and dropped in onDestroy.
	 */
	private ResideMenu resideMenu;
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		parentView = inflater.inflate(R.layout.recordmanager, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeadListener();
		listView = (ListView) parentView.findViewById(R.id.recordmainlistview);
		// The clicked position indexes videosLocation, which lines up with the adapter rows, so
		// the matching device name is passed under the "devicename" key.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int groupPosition, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devicename", videosLocation[groupPosition]);
				intent.setClass(getActivity(), RecordVideosActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.home, R.string.menu_record_title, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background is cleared while the menu opens, then set back to the selector so
				// the button keeps its press feedback.
				v.setBackgroundResource(R.color.transparent);
				if (resideMenu == null) {
					// The cast requires the host activity to be MainActivity.
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_record);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
	}

	/**
	 * Fills the per-device arrays as a side effect and returns the names. It runs two queries per
	 * device, one for the video count and one for the address.
	 */
	private String[] recordsDevices() {

		SQLiteDatabase db = null;
		DBhelper dbHelper = DBhelper.getInstance(getActivity());
		db = dbHelper.getSqlDB();
		String[] devicesname = null;
		String querySQL = "";

		if (db != null) {
			// Grouping by devicename yields one row per distinct device.
			querySQL = "select devicename from videos group by devicename";
			Cursor cur = db.rawQuery(querySQL, null);
			if (cur == null) {
				devicesname = null;
			} else if (cur.getCount() == 0) {
				cur.close();
				devicesname = null;
			} else {
				devicesname = new String[cur.getCount()];
				// The arrays grow but never shrink. For example, 40 devices copy the 32-slot
				// arrays to length 40 and keep the existing entries.
				if (videosCount.length < devicesname.length) {
					videoDDNSName = Arrays.copyOf(videoDDNSName, devicesname.length);
					videoIPAddress = Arrays.copyOf(videoIPAddress, devicesname.length);
					videoPorts = Arrays.copyOf(videoPorts, devicesname.length);
					videosCount = Arrays.copyOf(videosCount, devicesname.length);
				}
				int nameIndex = cur.getColumnIndex("devicename");
				String queryCountSQL = "select count(*) from videos where devicename='";
				String queryAddressSQL = "select deviceip, deviceport, ddnsid, useddnsid from dvr_usr where devicename='";
				for (int i = 0; i < devicesname.length; i++) {
					if (cur.moveToNext()) {
						devicesname[i] = cur.getString(nameIndex);
						// The name is escaped because it is concatenated into a quoted SQL
						// literal.
						String devName = AppUtil.sqliteEscape(devicesname[i]);
						Cursor countsCur = db.rawQuery(queryCountSQL + devName + "'", null);
						if (countsCur != null && countsCur.getCount() > 0) {
							countsCur.moveToNext();
							int count = countsCur.getInt(0);
							if (count > 0) {
								videosCount[i] = count;
							}
						} else {
							videosCount[i] = 0;
						}
						if (countsCur != null) {
							countsCur.close();
						}
						// Each slot is cleared first, so a device with no dvr_usr row shows no
						// stale address from an earlier call.
						videoDDNSName[i] = null;
						videoIPAddress[i] = null;
						videoPorts[i] = 0;
						Cursor countsCur1 = db.rawQuery(queryAddressSQL + AppUtil.sqliteEscape(devicesname[i]) + "'", null);
						if (countsCur1 != null && countsCur1.getCount() > 0) {
							countsCur1.moveToNext();
							// Column 3 is useddnsid; the ddnsid in column 2 is only taken when it
							// equals 1, otherwise the slot stays empty.
							if (countsCur1.getInt(3) == 1) {
								videoDDNSName[i] = countsCur1.getString(2);
							}
							videoIPAddress[i] = countsCur1.getString(0);
							videoPorts[i] = countsCur1.getInt(1);
						}
						if (countsCur1 != null) {
							countsCur1.close();
						}
					} else {
						// Stops filling if the cursor runs out before the count it reported.
						break;
					}
				}
				cur.close();
				cur = null;
			}
		}
		// Returns null both when the database is null and when no videos exist.
		return devicesname;
	}

	@Override
	public void onResume() {

		// Sets the database path first when it is unset or empty, so that DBhelper can open the
		// database.
		if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
			AppUtil.initDBPath(getActivity());
		}
		videosLocation = recordsDevices();

		// If no devices exist on the first resume, the list keeps no adapter; a later resume that
		// finds devices creates it.
		if (videoInfoAdapter == null && videosLocation != null) {
			videoInfoAdapter = new VideoInfoAdapter(getActivity());
			listView.setAdapter(videoInfoAdapter);
		} else if (videoInfoAdapter != null) {
			videoInfoAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	class VideoInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		VideoInfoAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			// Reads the current videosLocation, so notifyDataSetChanged picks up the refreshed
			// names.
			return (videosLocation != null) ? videosLocation.length : 0;
		}

		/**
		 * Returns the position itself, since rows are looked up by index in the arrays.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New row views are inflated with a holder stored in their tag; recycled views reuse
			// it and skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.record_info, null);
				holder = new ViewHolder();
				holder.deviceText = (TextView) convertView.findViewById(R.id.record_info_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.record_info_deviceip);
				holder.deviceportText = (TextView) convertView.findViewById(R.id.record_info_deviceport);
				holder.infoCountText = (TextView) convertView.findViewById(R.id.record_info_counts_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceText.setText(videosLocation[position]);
			holder.infoCountText.setText(videosCount[position] + " " + getString(R.string.videos));
			if (videoIPAddress[position] == null) {
				// A missing IP means no dvr_usr row matched, so the "device deleted" text is
				// written into the array; recordsDevices resets it to null on the next refresh.
				videoIPAddress[position] = getResources().getString(R.string.device_deleted);
			}
			// A non-empty DDNS name takes the place of IP and port, and the port field is blanked.
			if (videoDDNSName[position] != null && !videoDDNSName[position].equals("")) {
				holder.deviceipText.setText(" " + videoDDNSName[position]);
				holder.deviceportText.setText(" ");
			} else {
				holder.deviceipText.setText(" " + videoIPAddress[position]);
				// A port of 0 or less, including the 0 set when no dvr_usr row matched, is shown
				// as blank.
				if (videoPorts[position] > 0) {
					holder.deviceportText.setText(" " + videoPorts[position]);
				} else {
					holder.deviceportText.setText(" ");
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			TextView infoCountText;
		}

	}
}
