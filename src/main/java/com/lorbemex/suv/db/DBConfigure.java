/*
 * Persists app and push settings as key-value pairs in a private preferences file, and works out
 * download and image directories. The constructor must run first: it opens the file, creates the
 * single editor that every setter shares, and fills the path fields. Each setter commits at once,
 * so the value is stored before it returns. Getters fall back to a per-key default.
 */
package com.lorbemex.suv.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class DBConfigure {
	private Context mCtx;

	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	/** 推送配置文件的名字 **/
	public static final String SP_FILE_NAME = "push_msg_sp";

	/** 欢迎页面是否已显示 **/
	public boolean hasWelcomeShowed() {
		return sp.getBoolean("welcomeShowTag", false);
	}

	/** 欢迎页面显示标记 **/
	public void setWelcomeShowTag(boolean res) {
		editor.putBoolean("welcomeShowTag", res);
		editor.commit();
	}

	/** 登录注册页面是否已显示 **/
	public boolean hasCheckedShowed() {
		return sp.getBoolean("CheckedShowed", false);
	}

	/** 选择登陆页面显示标记 **/
	public void setCheckedShowed(boolean res) {
		editor.putBoolean("CheckedShowed", res);
		editor.commit();
	}

	/** 接收推送标记 **/
	public boolean isPushAccept() {
		// Defaults to true, so pushes are accepted until this is turned off.
		return sp.getBoolean("pushAcceptTag", true);
	}

	public void setPushAcceptTag(boolean res) {
		editor.putBoolean("pushAcceptTag", res);
		editor.commit();
	}

	/** 用户已在报警服务器注册标记 **/
	public boolean hasRegAlarmServer() {
		// A stored userId of -1 counts as unregistered, the same as having no entry.
		return sp.getInt("userId", -1) != -1;
	}

	public int getUserId() {
		return sp.getInt("userId", -1);
	}

	public void setUserId(int userId) {
		editor.putInt("userId", userId);
		editor.commit();
	}

	/** 是否在线 **/
	public String getUserOnline() {
		return sp.getString("userOnline", null);
	}

	public void setUserOnline(String userId) {
		editor.putString("userOnline", userId);
		editor.commit();
	}

	public int getCloudUserID() {
		return sp.getInt("CloudUserID", -1);
	}

	public void setCloudUserID(int cloudUserID) {
		editor.putInt("CloudUserID", cloudUserID);
		editor.commit();
	}

	/** 变量应用程度名字 **/
	public String getAppName() {
		return sp.getString("appName", null);
	}

	public void setAppName(String appName) {
		editor.putString("appName", appName);
		editor.commit();
	}

	/** 当前使用的push平台 **/
	public String getPushPlat() {
		// Falls back to a built-in platform name when none is stored.
		return sp.getString("pushPlat", "baidu");
	}

	public void setPushPlat(String plat) {
		editor.putString("pushPlat", plat);
		editor.commit();
	}

	/**
	 * Shared with the lookup thread and never reset. It keeps the last resolved address, so a call
	 * can use a result from an earlier call's thread.
	 */
	InetAddress iadd = null;

	/** 推送服务器的地址 **/
	public String getPushServAddr() {
		// Resolution runs on its own thread, and only 200 ms are waited. A slower lookup leaves
		// iadd unchanged for this call.
		new Thread() {

			@Override
			public void run() {
				try {
					iadd = InetAddress.getByName("push.example");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}

		}.start();

		// 给域名解析留出时间
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String serverAddr;

		if (iadd != null) {
			String res[] = iadd.toString().split("/");
			// A stored pushServAdd always wins; the resolved or fixed address is used only as the
			// default.
			serverAddr = sp.getString("pushServAdd", "http://" + res[1] + ":9999");

		} else
			serverAddr = sp.getString("pushServAdd", "http://203.0.113.10:9999");

		return serverAddr;
	}

	public void setPushServAddr(String addr) {
		editor.putString("pushServAdd", addr);
		editor.commit();
	}

	/** 对应平台的用户ID **/
	public String getPlatUserId() {
		return sp.getString("platUserId", null);
	}

	public void setPlatUserId(String userId) {
		editor.putString("platUserId", userId);
		editor.commit();
	}

	/** 是否已经在某一平台注册了 **/
	public boolean hasRegPushPlat() {
		// The empty default makes a missing id and an empty id both read as not registered.
		String info = sp.getString("platUserId", "");
		return !TextUtils.isEmpty(info);
	}

	/** 推送初始化结果 **/
	public boolean isPushInitSucceed() {
		return sp.getBoolean("pushInitResult", false);
	}

	public void setPushInitResult(boolean res) {
		editor.putBoolean("pushInitResult", res);
		editor.commit();
	}

	public long getTempTime() {
		return sp.getLong("tempTime", 0L);
	}

	public void setTempTime(long temptime) {
		editor.putLong("tempTime", temptime);
		editor.commit();
	}

	/* 设备编号 */
	public String getImei() {
		// When nothing is stored, the device id is read from TelephonyManager and saved. The value
		// is then re-read from preferences.
		String imei = sp.getString("imei", "");
		if (imei == "") {
			TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			editor.putString("imei", imei);
			editor.commit();
		}
		return sp.getString("imei", "");
	}

	/* 系统语言 */
	public String getLanguage() {
		// Uses the same caching as getImei, with the default locale's language code.
		String language = sp.getString("language", "");
		if (language == "") {
			Locale locale = Locale.getDefault();
			language = locale.getLanguage();
			editor.putString("language", language);
			editor.commit();
		}
		return sp.getString("language", "");
	}

	/* 设备历史记录 */
	public String getHistoryName() {
		return sp.getString("history", null);
	}

	/**
	 * Scratch flag for setHistoryName's duplicate scan. It is reset before each scan.
	 */
	Boolean isSame = false;

	/**
	 * Keeps history as a comma-separated list without duplicates. With history a,b, adding b
	 * writes nothing and adding c writes a,b,c. With no history yet, the name alone is stored.
	 */
	public void setHistoryName(String name) {
		String tmp = null;
		System.out.println("dbconfig name =" + name);
		if (getHistoryName() == null) {

			tmp = name;

		} else {

			if (getHistoryName().contains(",")) {

				isSame = false;
				String s[] = getHistoryName().split(",");
				for (String a : s) {
					if (a.equals(name)) {

						isSame = true;
						break;

					}

				}

				if (!isSame) {
					tmp = getHistoryName() + "," + name;
					System.out.println(tmp);

				}

			} else {

				if (!(getHistoryName().equals(name)))
					tmp = getHistoryName() + "," + name;

			}

		}

		// tmp stays null for a duplicate, so nothing is written.
		if (tmp != null) {
			editor.putString("history", tmp);
			editor.commit();
		}

	}

	/** download 文件保存路径 */

	private String mFileSavePath;

	private String mDevImageSavePath;






	public String getDevImageSavePath() {
		return mDevImageSavePath;
	}

	/**
	 * Uses external storage when mounted, otherwise the app's files dir. For example, FileManager
	 * gives root/FileManager/ for files and root/ for device images.
	 */
	public void setFileSavePath(String fileSavePath) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File dirFile = Environment.getExternalStorageDirectory();
			mFileSavePath = dirFile.getPath() + "/" + fileSavePath + "/";
			mDevImageSavePath = dirFile.getPath() + "/";

		} else {
			mFileSavePath = mCtx.getFilesDir().getAbsolutePath() + "/" + fileSavePath + "/";

			mDevImageSavePath = mCtx.getFilesDir().getAbsolutePath() + "/";
		}
	}

	public String getFileSavePath() {
		return mFileSavePath;
	}

	public DBConfigure(final Context ctx) {
		this.mCtx = ctx;
		sp = this.mCtx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();

		// Sets both path fields so their getters return values right after construction.
		setFileSavePath("FileManager");
	}
}
