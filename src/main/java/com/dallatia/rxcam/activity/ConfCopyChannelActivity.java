/*
 * Lets the user tick channels or weekdays as copy targets and returns the ticked zero-based
 * positions. When "sel_type" is 0, rows are a channel label plus 1 to "channel_num", preselected
 * from "sel_channels"; any other type lists a weekday string array, preselected from "sel_week".
 * Row clicks, row checkboxes and the select-all layout all edit one selection list, which the
 * adapter reads to set each checkbox. Save returns that list with result 10001 for channels or
 * 10002 for weeks, and Back finishes without setting a result.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.quasalin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择要复制到的通道或星期
 */
public class ConfCopyChannelActivity extends AppBaseActivity{
	/**TAG日志标识*/
	private static final String TAG = ConfCopyChannelActivity.class.getSimpleName();
	// type: 0 - channel; otherwise - week
	private int mType = 0;
	/**
	 * Row count used by select-all; fixed at 7 in week mode.
	 */
	private int mChannelNum;
	private ChannelAdapter mChannelAdapter = null;
	private ListView mChannelsListView = null;
	private LinearLayout mConfAllLinearLayout = null;
	private List<String> mChannelsList = new ArrayList<String>();
	/**
	 * Zero-based positions of ticked rows, kept in the order they were ticked; channel row 0 is
	 * the one labelled 1.
	 */
	private ArrayList<Integer> mSelChannelsList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_copy_channel_view);
        mConfAllLinearLayout = (LinearLayout)findViewById(R.id.conf_all_channel_layout);
        mChannelsListView = (ListView)findViewById(R.id.conf_copy_channel_listview);
        
        Intent intent = getIntent();
        if(intent != null){
        	// A missing extra defaults to 0, which is channel mode.
        	mType = intent.getIntExtra("sel_type",0);
        	if(mType == 0){
	        	mChannelNum = intent.getIntExtra("channel_num",0);
	        	mChannelsList.clear();
	        	String temp = this.getString(R.string.conf_dev_channel_name_text);
	        	// With channel_num 4 this adds the label followed by 1, 2, 3 and 4, at positions 0
	        	// to 3.
	        	for(int i=1; i<=mChannelNum; i++){
	        		mChannelsList.add(temp+i);
	        	}
	        	//Copy-To
	        	mSelChannelsList.clear();
	        	ArrayList<Integer> mCopySelList = intent.getIntegerArrayListExtra("sel_channels");
	        	if(mCopySelList != null){
	        		mSelChannelsList.addAll(mCopySelList);
	        	}
        	}else{
        		mChannelNum = 7;
        		mChannelsList.clear();
        		mChannelsList.addAll(Arrays.asList(getResources().getStringArray(R.array.schedule_week_arr_sel)));
				//Copy-To
	        	mSelChannelsList.clear();
	        	ArrayList<Integer> mCopySelList = intent.getIntegerArrayListExtra("sel_week");
	        	if(mCopySelList != null){
	        		mSelChannelsList.addAll(mCopySelList);
	        	}
        	}
        }
        
        mConfAllLinearLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				selAllChannels();
			}
		});
        
        mChannelAdapter = new ChannelAdapter(this);
		mChannelsListView.setAdapter(mChannelAdapter);
		mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Toggles the row; the cast makes remove drop the value rather than the element at
				// that index.
				if (!mSelChannelsList.contains(position)) {
					mSelChannelsList.add(position);
				} else if (mSelChannelsList.contains(position)) {
					mSelChannelsList.remove((Integer)position);
				}
				mChannelAdapter.notifyDataSetChanged();
			}
		});
        setHeadListener();
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {		
		application.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 控件事件监听
	 */
	private void setHeadListener(){
		HeadLayout mHead = (HeadLayout)findViewById(R.id.conf_copy_channel_head);		
		mHead.setTitle(R.string.undo, R.string.menu_copy_title, R.string.save);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHead.next_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doCopyAction();
			}			
		});	
	}
	
	private void doCopyAction(){
		Intent intent = new Intent();
		if(mType == 0){
			// Channel picks come back under 10001 and weekday picks under 10002, so the caller can
			// tell which list it received.
			intent.putIntegerArrayListExtra("sel_channels", mSelChannelsList);
			setResult(10001, intent);
		}else{
			intent.putIntegerArrayListExtra("sel_week", mSelChannelsList);
			setResult(10002, intent);
		}
		finish();
	}
	
	private void selAllChannels(){
		// Select-all toggles: with 4 of 4 rows ticked it clears them, and with 3 of 4 it ticks
		// positions 0 to 3.
		if(mSelChannelsList.size() == mChannelNum){
			mSelChannelsList.clear();
		}else{
			mSelChannelsList.clear();
			for(int i=0; i<mChannelNum; i++){
				mSelChannelsList.add(i);
			}
		}
		mChannelAdapter.notifyDataSetChanged();
	}
	
	class ChannelAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ChannelAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mChannelsList.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position, matching the values stored in the selection list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView channelNameTextView;
			CheckBox channelCheckBox;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// Rows are recycled, so the holder is created only for a new view and fetched from the
			// tag otherwise.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.conf_channel_item, null);
				holder = new ViewHolder();
				holder.channelNameTextView = (TextView)convertView.findViewById(R.id.conf_live_channel_name);
				holder.channelCheckBox = (CheckBox)convertView.findViewById(R.id.conf_live_channel_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.channelNameTextView.setText(mChannelsList.get(position));
			// The listener is replaced before setChecked. On a recycled row, the old listener
			// would otherwise edit the previous row's position; with the new one the guarded add
			// or remove does nothing, since the state already matches the list.
			holder.channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						if (!mSelChannelsList.contains(pos)) {
							mSelChannelsList.add(pos);
						}
					}else{
						if (mSelChannelsList.contains(pos)) {
							mSelChannelsList.remove((Integer)pos);
						}
					}
				}
			});
			holder.channelCheckBox.setChecked(mSelChannelsList.contains(pos));
			return convertView;
		}

	}
	
}
