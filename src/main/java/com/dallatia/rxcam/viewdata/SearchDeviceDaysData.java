/*
 * Holds the parameters of a device day search: date parts, device name or id, channel, a flag
 * value and a month-search switch. Each constructor fills a different subset of these fields.
 */
package com.dallatia.rxcam.viewdata;

public class SearchDeviceDaysData {
	private int year;
	private int month;
	private int days;
	private String deviceName;
	private int channel;
	private int dvrId;
	private long flag; /***标志***/
	private boolean isSearchMonth = false; /**是否按月搜索***/
	
	/**
	 * Leaves dvrId, channel and flag at 0, and isSearchMonth false.
	 */
	public SearchDeviceDaysData(int year,int month,int days,String deviceName){
		this.year = year;
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
	}
	/**
	 * Leaves year, month and channel at 0, and deviceName null.
	 */
	public SearchDeviceDaysData(int dvrId, int days, long flag) {
		this.dvrId = dvrId;
		this.days = days;
		this.flag = flag;
	}
	
	/**
	 * Leaves year and channel at 0. The super() call only runs Object's constructor.
	 */
	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag) {
		super();
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.dvrId = dvrId;
		this.flag = flag;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getDvrId() {
		return dvrId;
	}
	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}
	public long getFlag() {
		return flag;
	}
	public void setFlag(long flag) {
		this.flag = flag;
	}
	public boolean isSearchMonth() {
		return isSearchMonth;
	}
	public void setSearchMonth(boolean isSearchMonth) {
		this.isSearchMonth = isSearchMonth;
	}
	
}
