/*
 * Describes a device registered for push messages by its name, push id and device id, plus a
 * delete mark. The two constructors differ only in whether the delete mark is passed in or left
 * false.
 */
package com.dallatia.rxcam.viewdata;

/**
 * 推送消息
 */
public class PushData {
	private String mDeviceName;			/** 设备名称 */
	private String mPushId;				/** 设备的推送id */
	private String mCompanyId;			/** 设备的id */
	/**
	 * Public, so callers can read and write it directly as well as through ismDelFlag and
	 * setmDelFlag.
	 */
	public boolean mDelFlag = false;	/** 标记设备删除 */

	public PushData(String deviceName, String pushId, String companyId) {
		this.mDeviceName = deviceName;
		this.mPushId = pushId;
		this.mCompanyId = companyId;
	}

	public PushData(String deviceName, String pushId, String companyId, boolean delFlag) {
		this.mDeviceName = deviceName;
		this.mPushId = pushId;
		this.mCompanyId = companyId;
		this.mDelFlag = delFlag;
	}

	public String getmDeviceName() {
		return mDeviceName;
	}

	public void setmDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	public String getmPushId() {
		return mPushId;
	}

	public void setmPushId(String mPushId) {
		this.mPushId = mPushId;
	}

	public String getmCompanyId() {
		return mCompanyId;
	}

	public void setmCompanyId(String mCompanyId) {
		this.mCompanyId = mCompanyId;
	}

	public boolean ismDelFlag() {
		return mDelFlag;
	}
	public void setmDelFlag(boolean mDelFlag) {
		this.mDelFlag = mDelFlag;
	}
}
