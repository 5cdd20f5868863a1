/*
 * Carries one device user's name, two passwords and flags as raw values, plus a rights object. It
 * is Serializable so it can travel between screens.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.UserRightParam;

import java.io.Serializable;

/**
 * One user of the device; travels between the user screens in an Intent.
 */
public class ConfUserData implements Serializable {

	private static final long serialVersionUID = 1234567890L;

	private byte[] UserName;

	private byte[] Password;

	/** 确认密码 */
	private byte[] Password2;

	private int HaveSwitch;

	private int HaveUser;

	private UserRightParam UserRights;

	public byte[] getUserName() {
		return UserName;
	}

	public void setUserName(byte[] userName) {
		UserName = userName;
	}

	/**
	 * Stored as given; nothing here compares Password with Password2.
	 */
	public void setPassword(byte[] password) {
		Password = password;
	}

	public void setPassword2(byte[] password2) {
		Password2 = password2;
	}

	public int getHaveSwitch() {
		return HaveSwitch;
	}

	public void setHaveSwitch(int haveSwitch) {
		HaveSwitch = haveSwitch;
	}

	public int getHaveUser() {
		return HaveUser;
	}

	public void setHaveUser(int haveUser) {
		HaveUser = haveUser;
	}

	/**
	 * Returns the rights object held here, not a copy.
	 */
	public UserRightParam getUserRights() {
		return UserRights;
	}
}
