/*
 * Shows a fixed menu of seven configuration pages for one device and opens the page the user taps,
 * passing on the device name this screen was started with. onResume copies the "devicename" extra
 * from the launching intent into mCurrDeviceName, and each item click puts that value into a new
 * intent. The adapter fills the shared listText in its constructor, and the click handler maps
 * list positions 0 to 6 to target activities in that same order, so the string list and the switch
 * must be changed together. The header's back area closes the screen.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.quasalin.R;

import java.util.ArrayList;
import java.util.List;

/*********************************************************************************
** 配置页面
**
*********************************************************************************/

public class ConfigurationActivity extends AppBaseActivity
{
	private static final String TAG = ConfigurationActivity.class.getSimpleName();

	/**
	 * Menu captions in display order; an entry's index is the position the click switch maps to an
	 * activity.
	 */
	private List<String> listText = new ArrayList<String>();
	private String mCurrDeviceName ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		
		setHeadListener();

		initView();
	}

	@Override
	protected void onResume()
	{
		// Registered with the application on each resume and removed only in onDestroy.
		application.addActivity(this);
		super.onResume();
		Intent intent = getIntent();
		if(intent != null)
		{

			Bundle data = intent.getExtras();
			if(data != null)
			{
				// If the extras lack this key the name is null, and that null is what each opened
				// page receives.
				mCurrDeviceName = data.getString("devicename");
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		application.removeActivity(this);
		super.onDestroy();
	}

	private void initView()
	{
        ListView listView = (ListView) findViewById(R.id.mainmenulistview);
        listView.setAdapter(new ConfMenuAdapter(ConfigurationActivity.this));
      
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				
				Bundle data = new Bundle();
				data.putString("devicename", mCurrDeviceName);
				intent.putExtras(data);
				
				// Positions follow the caption order built in ConfMenuAdapter, e.g. position 2 is
				// the sub-stream caption and opens ConfSubStreamActivity; any other position
				// starts nothing.
				switch(position)
				{
					case 0:
						intent.setClass(ConfigurationActivity.this, ConfInfoActivity.class);							
						startActivity(intent);
						break;
					case 1:
						intent.setClass(ConfigurationActivity.this, ConfLiveActivity.class);							
						startActivity(intent);
						break;						
					case 2:
						intent.setClass(ConfigurationActivity.this, ConfSubStreamActivity.class);							
						startActivity(intent);
						break;
					case 3:
						intent.setClass(ConfigurationActivity.this, ConfMainStreamActivity.class);							
						startActivity(intent);
						break;			
					case 4:
						intent.setClass(ConfigurationActivity.this, ConfScheduleActivity.class);								
						startActivity(intent);
						break;
					case 5:
						intent.setClass(ConfigurationActivity.this, ConfNetworkActivity.class);	
						
						startActivity(intent);
						break;
					case 6:
						intent.setClass(ConfigurationActivity.this, ConfUserActivity.class);
						startActivity(intent);
						break;
				   		
					default:
						break;
				}
			}
		});
    }

	
	private void setHeadListener()
	{
		final HeadLayout mHead = (HeadLayout) findViewById(R.id.title_head);
		/*
		 * set texts and corresponding buttons
		 */
		mHead.setTitle(R.string.undo, R.string.menu_config_title, 0);
		/*
		 * click to close this page
		 */	
		mHead.undo_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing returns to whatever screen started this one.
				ConfigurationActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	class ConfMenuAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

        public ConfMenuAdapter(Context context)
        {
        	// Cleared first so that building a second adapter does not append a second set of
        	// seven captions.
        	listText.clear();
            mInflater = LayoutInflater.from(context);
            listText.add(getString(R.string.conf_menu_info));
            listText.add(getString(R.string.conf_menu_live));
            listText.add(getString(R.string.conf_menu_substream));
            listText.add(getString(R.string.conf_menu_mainstream));
            listText.add(getString(R.string.conf_menu_schedule));
            listText.add(getString(R.string.conf_menu_network));
            listText.add(getString(R.string.conf_menu_user));
        }

        public int getCount()
        {
            return listText.size();
        }

        public Object getItem(int position)
        {
            // Returns the position as an Integer, not the caption; callers needing the text must
            // read listText.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled: the holder is built and the icon hidden only when a new row is
            // inflated, and since nothing shows the icon again, recycled rows keep it hidden.
            if (convertView == null)
            {					
            	convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView)convertView.findViewById(R.id.icon);
                holder.menuText = (TextView)convertView.findViewById(R.id.text);
                holder.menuIcon.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder)convertView.getTag();
            }

            holder.menuText.setText(listText.get(position));
            
      
            return convertView;
        }

        class ViewHolder
        {
        	ImageView menuIcon;
            TextView menuText;
        }
    }
}
