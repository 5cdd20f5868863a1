/*
 * Feeds an expandable list in which each group row is a device and each child row is one of its
 * channels, all read from the GroupInfo list passed in. Group rows look up the device by name in
 * the shared DevicesManager to show either its DDNS id or its IP and port. They pick a status icon
 * from the login state, the expand state, requestCode and the checkable flag. Child rows alternate
 * two background selectors and show one of two channel icons. Both row kinds reuse inflated views
 * through holder objects kept in the view tag. The group list is kept by reference, not copied, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quasalin.R;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private static final String TAG = ExpandableAdapter.class.getSimpleName();
	private List<GroupInfo> groupList;
	private Context mContext; 
	private LayoutInflater mInflater;
	private DevicesManager devManager = null;
	/**
	 * Set through setRequestCode and 0 until then; the values 2 and 5 make logged-in group icons
	 * follow the expand state.
	 */
	private int requestCode;
	
	/**
	 * When true, logged-in group icons follow the expand state whatever requestCode holds.
	 */
	private Boolean mCheakable;
	public ExpandableAdapter(Context ctx, List<GroupInfo> ls,Boolean cheakable) {
		groupList = ls;
		this.mContext=ctx;
		mInflater = LayoutInflater.from(ctx); 
		this.mCheakable=cheakable;
		devManager = DevicesManager.getInstance(ctx);
	} 
	
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * Returns null rather than throwing for a null group list, a group index at or past the size,
	 * a group without a child list, or a child index at or past its size.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (null != groupList && groupList.size() > groupPosition) {
			List<ChildInfo> childInfos = groupList.get(groupPosition).getListChilds();
            if (null != childInfos && childInfos.size() > childPosition) {
            	return childInfos.get(childPosition);
            }
		}
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Expects a non-null group list and a valid group index, which getChild checks but this does
	 * not; a group whose child list is null counts as having no children.
	 */
	public int getChildrenCount(int groupPosition) {
		List<ChildInfo> childInfos = groupList.get(groupPosition).getListChilds();
        if (null == childInfos) {
        	return 0;
        }
		return childInfos.size();
	}
 
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		// Inflates only when the list offers no recycled row; a recycled row carries its
		// ChildViewHolder in its tag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			holder = new ChildViewHolder();
			holder.channelText = (TextView) convertView
					.findViewById(R.id.live_devicelist_channel_text);
			holder.channelIconImageView = (ImageView) convertView
					.findViewById(R.id.channel_icon_view); 
			convertView.setTag(holder); 
		} else { 
			holder = (ChildViewHolder) convertView.getTag();
		} 

		
	    // Even child positions get one selector and odd ones the other, giving striped rows; e.g.
	    // children 0 and 2 share a background and child 1 gets the other.
	    if (childPosition%2==0){
	    	convertView.setBackgroundResource(R.drawable.live_list_selector_color);
		}else{
			convertView.setBackgroundResource(R.drawable.live_list_selector);
		}
	    
	    ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition); 
	    
	    holder.channelText.setText(childInfo.getName());
	              
	    if(childInfo.isStop()){
	    	holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_playing);
	    }else{
	    	holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel);
	    }
	     
	    if(mCheakable){
	    }
	    
	    return convertView;
	}
 
	public Object getGroup(int groupPosition) {
		if (null == groupList || groupList.size() <= groupPosition) {
			return null;
		}
		return groupList.get(groupPosition);
	}
 
	public int getGroupCount() {
		if (null == groupList) {
			return 0;
		}
		return groupList.size();
	}
 
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
 
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) { 
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
			holder = new ViewHolder();
			holder.devImg=(ImageView)convertView.findViewById(R.id.device_status_img);
			holder.deviceText = (TextView)convertView.findViewById(R.id.multiselect_listview_name_text);
			holder.deviceipText = (TextView)convertView.findViewById(R.id.multiselect_listview_deviceip);
			holder.deviceportText = (TextView)convertView.findViewById(R.id.multiselect_listview_deviceport);
			holder.img = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
			holder.checkSelect=(CheckBox)convertView.findViewById(R.id.multiselect_listview_checkbox); 
			holder.checkSelect.setSelected(false);
			convertView.setTag(holder);
		}else{ 
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The extra image and checkbox are hidden on every bind, so neither appears in any group
		// row, whether it is new or recycled.
		holder.img.setVisibility(View.GONE);
		holder.checkSelect.setVisibility(View.GONE);
		
		GroupInfo groupInfo = (GroupInfo)getGroup(groupPosition); 
		holder.deviceText.setText(groupInfo.getDeviceName());
		
		// Only non-favorite groups look up a device by name. Favorite groups skip the lookup and
		// both hide and clear the two address lines, so a recycled row keeps no stale text.
		if (!groupInfo.isFavorite()) {
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
			holder.deviceipText.setVisibility(View.VISIBLE);
			holder.deviceportText.setVisibility(View.VISIBLE);
			// A DDNS id replaces the address. The id goes in the IP line after the localized label
			// and a colon, and the port line is emptied.
			if (dev.isUseDDNSid()) {
				holder.deviceipText.setText(mContext.getString(R.string.login_ddns_id) + ":" + dev.getDdnsid());
				holder.deviceportText.setText("");
				
			}else {
				holder.deviceipText.setText(dev.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
			}
			
			// Logged-out devices always show the off icon. Logged-in ones show a down arrow only
			// when expanded and either requestCode is 2 or 5 or the adapter is checkable; every
			// other case shows a right arrow.
			if (!dev.isLogined()) {
				holder.devImg.setBackgroundResource(R.drawable.device_state_off);
			}else {
				if (requestCode == 2 || requestCode == 5 || mCheakable) {
					if (isExpanded) {
						holder.devImg.setBackgroundResource(R.drawable.device_arrow_down);
					} else {
						holder.devImg.setBackgroundResource(R.drawable.device_arrow_right);
					}
						
				}else {
					holder.devImg.setBackgroundResource(R.drawable.device_arrow_right);
				}
			}
		}else {
			holder.deviceipText.setVisibility(View.GONE);
			holder.deviceipText.setText("");
			holder.deviceportText.setVisibility(View.GONE);
			holder.deviceportText.setText("");
		}
		
		return convertView;
	}
 
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
 
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
 
	public boolean hasStableIds() {
		return true;
	}
	
	class ChildViewHolder {
		TextView channelText;
		CheckBox favoriteCheakBox;
		ImageView channelIconImageView;
	}
	class ViewHolder{
		TextView deviceText;
		TextView deviceipText;
		TextView deviceportText;
		ImageView img,devImg; 
		CheckBox checkSelect;
	}

	/**
	 * Read only when a group row is bound, so rows already on screen change only after they are
	 * rebound, e.g. through notifyDataSetChanged.
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

}
