package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check: 0 (SUCCESS) when the Play services
 * package is installed, else 1 (SERVICE_MISSING).
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			// Only 0 or 1 here, unlike Google Play services, which also reports an outdated,
			// disabled or invalid install.
			return 1;
		}
	}
}
