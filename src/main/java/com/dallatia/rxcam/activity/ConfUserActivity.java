/*
 * Lists the user accounts of one device and opens an editor for the user that is tapped. onCreate
 * finds the device named by the "devicename" intent extra through DevicesManager and takes the
 * SCDevice singleton. On each resume, if that device is logged in, message 1108 goes to
 * ProcessHandler, which loads the user parameters by the device's DVR id and binds or refreshes
 * the adapter. The adapter reads the shared mConfUserDatas field directly, so replacing that list
 * and notifying the adapter must happen together.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserActivity extends AppBaseActivity
{

	private static final String TAG = ConfUserActivity.class.getSimpleName();
	
	private ListView mUserListView  = null;
	private UserAdapter mUserAdapter = null;
	private ArrayList<ConfUserData> mConfUserDatas = null;
	
	private DevicesManager mDevManager = null;
	public SCDevice mScDevice = null;	
	/**
	 * Stays null when the intent has no "devicename" or the lookup finds nothing; refreshView then
	 * shows connect_fail instead of loading users.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice = null;
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	
		super.onCreate(savedInstanceState);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.conf_user);
		
		initView();
		initDevice();
		setHeadListener();
	}

	private void initView()
	{
		mUserListView = (ListView) findViewById(R.id.conf_user_list);
		// The clicked position indexes mConfUserDatas, and the whole list is sent along, so the
		// editor gets both the index and the data it points into.
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, 
					int groupPosition, long id) {
			        Intent intent = new Intent();  
		            Bundle bundle = new Bundle();  
		            bundle.putInt("position",  groupPosition);
		            bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());    
				    bundle.putInt("channel_num", mCurrEyeHomeDevice.getChannelNum());
		            bundle.putSerializable("user_list",  mConfUserDatas);
		            intent.putExtras(bundle);
	                intent.setClass(ConfUserActivity.this,  ConfUserEditActivity.class);  
	                startActivity(intent);            
			}
		});
	}

	
	private void initDevice() {
		mHandler = new ProcessHandler(this);
		// The null checks let a repeated call reuse instances that already exist.
		if(null == mDevManager){
			mDevManager = DevicesManager.getInstance(this);
		}
		if(null == mScDevice){
			mScDevice = SCDevice.getInstance();
		}
		
		Intent intent = this.getIntent();
		if(null != intent){
			Bundle data = intent.getExtras();
			if(null != data){
				String mCurrDeviceName = data.getString("devicename");
				if(null != mCurrDeviceName){
					mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}
			}
		}
	}
	
	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_user_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_user, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void refreshView() {
		// Loading goes through the handler instead of running inline, so it runs on a later turn
		// of the main looper, after onResume returns.
		if ((null != mCurrEyeHomeDevice) && mCurrEyeHomeDevice.isLogined()) {
			mHandler.sendEmptyMessage(1108);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns 0 when the device rejects the init (negative result) or returns no list, and 1
	 * otherwise, including when mScDevice is null and nothing was loaded.
	 */
	private int initConfUserDatas(){
		int ret = -1;
		if(null != mScDevice){
			ret = mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId());
			if(ret < 0){
				return 0;
			}
			
			// ret is reused here to hold the DVR id, not the init result.
			ret = mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas = mScDevice.getUserParameter(ret);
			
			if(null == mConfUserDatas){
				return 0;
			}
			
			// The first successful load creates and attaches the adapter; later loads only notify
			// it, because getCount and getView read the freshly assigned mConfUserDatas field.
			if(null == mUserAdapter){
				mUserAdapter = new UserAdapter(this);
				mUserListView.setAdapter(mUserAdapter);
			} else {
				mUserAdapter.notifyDataSetChanged();
			}
		}
		return 1;
	}
	
	static class ProcessHandler extends Handler {

		/**
		 * Holding the activity weakly lets it be collected while messages are pending; a message
		 * arriving after that is ignored.
		 */
		WeakReference<ConfUserActivity> mWeakReference;
		public ProcessHandler(ConfUserActivity confUserActivity) {
			mWeakReference = new WeakReference<ConfUserActivity>(confUserActivity);
		}

		public void handleMessage(Message msg) {
			final ConfUserActivity mConfUserActivity = mWeakReference.get();
			if (null != mConfUserActivity) {
				switch (msg.what) {
				case 1108:{
					int res = mConfUserActivity.initConfUserDatas();
					// 0 covers both a failed init and a missing list, so one toast serves both
					// cases.
					if(0 == res){
						Toast.makeText(mConfUserActivity, R.string.get_user_data_fail, Toast.LENGTH_SHORT).show();
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}
	
	class UserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public UserAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			// Reports zero rows before the first successful load.
			return (null == mConfUserDatas) ? 0 : mConfUserDatas.size();
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the ConfUserData at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			
			if(null == convertView){
				// Inflated only for a fresh row; recycled rows reuse the TextView cached in the
				// holder's tag and skip findViewById.
				convertView = mInflater.inflate(R.layout.user_listview_item, null);  
	            holder = new ViewHolder();  
	            holder.userNameText = (TextView)convertView.findViewById(R.id.user_listview_name_text);
	            convertView.setTag(holder);  
			}else{
				holder = (ViewHolder)convertView.getTag();  
			}
			
			ConfUserData confUserData = mConfUserDatas.get(position);
			
			// User names are held as bytes and converted to a UTF-8 string for display.
			holder.userNameText.setText(AppUtil.byteToUTF8Str(confUserData.getUserName()));					
			
			return convertView;
		}

		class ViewHolder
		{
			TextView userNameText;
		}
		
	}

	
	@Override
	protected void onResume()
	{

		application.addActivity(this);
		// Runs on every resume, so coming back from the editor reloads the user list from the
		// device.
		refreshView();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{

		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
