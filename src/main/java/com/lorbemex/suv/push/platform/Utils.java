/*
 * Reads a string value from the app's manifest meta-data; PushService uses it to fetch api_key.
 */
package com.lorbemex.suv.push.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/**
	 * 获取应用meta-data中的值
	 * 
	 * @param mContext
	 *            上下文
	 * @param metaKey
	 *            meta-data的键
	 * @return 对应的值，获取不到时为null
	 */
	public static String getMetaValue(Context mContext, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// A null context or key, a package that cannot be found, absent meta-data or an absent key
		// all yield null.
		if (mContext == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// getString also yields null when the stored value is not a string.
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}
}
