/*
 * A fragment that shows a two-row text menu and opens the device manager screen or the favorites
 * manager screen when a row is tapped. The adapter fills the shared listText with string resource
 * ids and gives each row view its entry's resource id as its view id. The click listener then
 * switches on that view id to choose the screen. The header's left button fetches the side menu
 * from the hosting MainActivity on first use and opens it.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.quasalin.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDeviceSelActivity extends AppBaseFragment 
{
	private static final String TAG = FavoriteDeviceSelActivity.class.getSimpleName();
	
	private ResideMenu resideMenu;
	private View parentView;
	/**
	 * String resource ids, one per menu row in display order; the adapter constructor refills this
	 * list, so it stays empty until the adapter is built.
	 */
	private List<Integer> listText = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.help, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = (ListView)parentView.findViewById(R.id.helpmenulistview);
		listView.setAdapter(new MainMenuAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View v, int position, long id) {
				Intent intent = null;
				// getView sets each row's view id to its entry's string resource id, so this
				// switch picks the target by entry rather than by position; any other id falls
				// through and does nothing.
				switch (v.getId()) {
				
					case R.string.menu_device_title:
						intent = new Intent(getActivity(),DeviceManagerActivity.class);
				        startActivity(intent);
						break;
						
					case R.string.setting_favorites:
						intent = new Intent(getActivity(), FavoriteManagerActivity.class);
				        startActivity(intent);
				        break;
				}
			}
		});
		
		HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.help_head);
	    mHead.setTitle(R.string.undo, R.string.menu_help_title, 0);

		// 设置左键监听函数
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				v.setBackgroundResource(R.color.transparent);
				// The side menu is looked up on the first tap only; the cast requires the fragment
				// to be hosted by MainActivity and throws ClassCastException under any other
				// activity.
				if (resideMenu == null) {
					resideMenu=((MainActivity)getActivity()).getResideMenu();
				}				
			    resideMenu.openMenu(R.drawable.menu_device);
				// The background is cleared while the menu opens and is then put back to the
				// selector, so the button keeps its pressed-state drawable for later taps.
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Dropping the reference makes the next tap look up the side menu again from whichever
		// activity then hosts the fragment.
		resideMenu=null;
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			
			// The list is cleared before filling so that building a new adapter leaves exactly two
			// entries and not a growing list of duplicates.
			listText.clear();
			listText.add(R.string.menu_device_title);
			listText.add(R.string.setting_favorites);
		}

		public int getCount() {
			return listText.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The resource id is stored as the view id because the item click listener dispatches
			// on v.getId().
			convertView.setId(listText.get(position));
			// The icon is hidden on every bind, including recycled rows, so all rows show text
			// only.
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText(listText.get(position));

			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
}
