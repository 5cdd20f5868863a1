package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of the device lists: a device (or the favorites) and its channel rows.
 */
public class GroupInfo {

	private String deviceName;

	private boolean favorite;

	/**
	 * Created once and never replaced, so it is never null; rows are added through the list
	 * getListChilds() returns.
	 */
	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}
}
